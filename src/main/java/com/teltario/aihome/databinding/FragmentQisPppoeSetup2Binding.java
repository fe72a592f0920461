/*
 * Wraps the views of the fragment_qis_pppoe_setup2 layout in one object whose fields point
 * straight at its title, the username and password edit texts with their layouts, a hint text, a
 * progress bar and a submit button. Both inflate overloads end in bind. bind looks up the eight
 * child views by id in a fixed order. It either builds the object with one constructor call or
 * throws, naming the first id it could not find. Instances share no state, and each call to bind
 * or inflate returns a new binding over the views it is given.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.teltario.aihome.R;

/**
 * Holds the views of layout fragment_qis_pppoe_setup2. Each view is found once in bind and kept as a final
 * reference, and every field is non-null once the object exists.
 */
public final class FragmentQisPppoeSetup2Binding implements ViewBinding {
  /**
   * Kept private and typed as ConstraintLayout; getRoot hands it out, and bind casts the root it
   * receives to this type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextInputLayout usernameLayout;

  /**
   * The edit text has its own id and is looked up directly under the root, not reached through
   * usernameLayout.
   */
  @NonNull
  public final TextInputEditText usernameInput;

  @NonNull
  public final TextInputLayout passwordLayout;

  @NonNull
  public final TextInputEditText passwordInput;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final AppCompatButton submitButton;

  /**
   * Private, so instances come only from bind; it stores the references as given and checks
   * nothing, because bind has already ruled out nulls.
   */
  private FragmentQisPppoeSetup2Binding(@NonNull ConstraintLayout rootView, @NonNull TextView titleText, @NonNull TextInputLayout usernameLayout, @NonNull TextInputEditText usernameInput, @NonNull TextInputLayout passwordLayout, @NonNull TextInputEditText passwordInput, @NonNull TextView hintText, @NonNull ProgressBar loadingBar, @NonNull AppCompatButton submitButton) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.usernameLayout = usernameLayout;
    this.usernameInput = usernameInput;
    this.passwordLayout = passwordLayout;
    this.passwordInput = passwordInput;
    this.hintText = hintText;
    this.loadingBar = loadingBar;
    this.submitButton = submitButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQisPppoeSetup2Binding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the new root gets no layout params from a container, and passing false
    // keeps the addView branch from running on that null parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQisPppoeSetup2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that the inflater returns the new root; parent only lends its layout
    // params. Attaching, when asked for, is done here.
    View root = inflater.inflate(R.layout.fragment_qis_pppoe_setup2, parent, false);
    // Passing attachToParent as true needs a non-null parent, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQisPppoeSetup2Binding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that it is still in scope for the error message after
    // a break.
    int id;
    // Each id is set before its lookup, so after a break it names the first view not found.
    missingId: {
      id = R.id.title_text;
      // findChildViewById searches only below the given root, so ids such as title_text that other
      // layouts also use do not clash here.
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.username_layout;
      TextInputLayout usernameLayout = ViewBindings.findChildViewById(rootView, id);
      if (usernameLayout == null) {
        break missingId;
      }

      id = R.id.username_input;
      TextInputEditText usernameInput = ViewBindings.findChildViewById(rootView, id);
      if (usernameInput == null) {
        break missingId;
      }

      id = R.id.password_layout;
      TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.password_input;
      TextInputEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.hint_text;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.loading_bar;
      ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      id = R.id.submit_button;
      AppCompatButton submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind is given a root that is not a ConstraintLayout,
      // so callers must pass this layout's own root view.
      return new FragmentQisPppoeSetup2Binding((ConstraintLayout) rootView, titleText, usernameLayout, usernameInput, passwordLayout, passwordInput, hintText, loadingBar, submitButton);
    }
    // Reached only through a break; getResourceName turns the int id into its full name, for
    // example com.teltario.aihome:id/hint_text when the hint view is the first one missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
