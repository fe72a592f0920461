package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Binds eighteen views of this layout, including username, password and confirm-password inputs
 * with their layouts, a progress bar and two dividers.
 */
public final class FragmentQisManualLoginBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final AppCompatButton nextButton;

  /**
   * A ConstraintLayout Group; setting its visibility changes the views it references rather than a
   * view of its own.
   */
  @NonNull
  public final Group detailsGroup;

  @NonNull
  public final TextInputEditText usernameInput;

  @NonNull
  public final TextInputLayout usernameLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final ImageView helpIcon;

  @NonNull
  public final ImageView infoIcon;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final AppCompatButton submitButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextInputEditText passwordInput;

  @NonNull
  public final TextInputLayout passwordLayout;

  @NonNull
  public final TextView passwordHint;

  @NonNull
  public final TextInputEditText confirmPasswordInput;

  @NonNull
  public final TextInputLayout confirmPasswordLayout;

  @NonNull
  public final View topDivider;

  @NonNull
  public final View bottomDivider;

  private FragmentQisManualLoginBinding(@NonNull NestedScrollView rootView,
      @NonNull AppCompatButton nextButton, @NonNull Group detailsGroup,
      @NonNull TextInputEditText usernameInput, @NonNull TextInputLayout usernameLayout,
      @NonNull TextView titleText, @NonNull TextView subtitleText, @NonNull ImageView helpIcon,
      @NonNull ImageView infoIcon, @NonNull TextView errorText, @NonNull AppCompatButton submitButton,
      @NonNull ProgressBar progressBar, @NonNull TextInputEditText passwordInput,
      @NonNull TextInputLayout passwordLayout, @NonNull TextView passwordHint,
      @NonNull TextInputEditText confirmPasswordInput,
      @NonNull TextInputLayout confirmPasswordLayout, @NonNull View topDivider,
      @NonNull View bottomDivider) {
    // References are stored as given; the binding never reads or alters the views.
    this.rootView = rootView;
    this.nextButton = nextButton;
    this.detailsGroup = detailsGroup;
    this.usernameInput = usernameInput;
    this.usernameLayout = usernameLayout;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.helpIcon = helpIcon;
    this.infoIcon = infoIcon;
    this.errorText = errorText;
    this.submitButton = submitButton;
    this.progressBar = progressBar;
    this.passwordInput = passwordInput;
    this.passwordLayout = passwordLayout;
    this.passwordHint = passwordHint;
    this.confirmPasswordInput = confirmPasswordInput;
    this.confirmPasswordLayout = confirmPasswordLayout;
    this.topDivider = topDivider;
    this.bottomDivider = bottomDivider;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQisManualLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131558986, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQisManualLoginBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    missingId: {
      id = 2131362358;
      AppCompatButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      // The Group is looked up like any view, so its ID must be on a descendant of rootView.
      id = 2131362398;
      Group detailsGroup = ViewBindings.findChildViewById(rootView, id);
      if (detailsGroup == null) {
        break missingId;
      }

      id = 2131362399;
      TextInputEditText usernameInput = ViewBindings.findChildViewById(rootView, id);
      if (usernameInput == null) {
        break missingId;
      }

      id = 2131362400;
      TextInputLayout usernameLayout = ViewBindings.findChildViewById(rootView, id);
      if (usernameLayout == null) {
        break missingId;
      }

      id = 2131362934;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131363090;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131363171;
      ImageView helpIcon = ViewBindings.findChildViewById(rootView, id);
      if (helpIcon == null) {
        break missingId;
      }

      id = 2131363172;
      ImageView infoIcon = ViewBindings.findChildViewById(rootView, id);
      if (infoIcon == null) {
        break missingId;
      }

      id = 2131363593;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = 2131363790;
      AppCompatButton submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = 2131364133;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = 2131364174;
      TextInputEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = 2131364175;
      TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = 2131364717;
      TextView passwordHint = ViewBindings.findChildViewById(rootView, id);
      if (passwordHint == null) {
        break missingId;
      }

      id = 2131364990;
      TextInputEditText confirmPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordInput == null) {
        break missingId;
      }

      id = 2131364991;
      TextInputLayout confirmPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordLayout == null) {
        break missingId;
      }

      id = 2131365000;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      id = 2131365010;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a NestedScrollView; a different root throws
      // ClassCastException here.
      return new FragmentQisManualLoginBinding((NestedScrollView) rootView, nextButton,
          detailsGroup, usernameInput, usernameLayout, titleText, subtitleText, helpIcon, infoIcon,
          errorText, submitButton, progressBar, passwordInput, passwordLayout, passwordHint,
          confirmPasswordInput, confirmPasswordLayout, topDivider, bottomDivider);
    }
    // Only reached via a break; id then holds the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
