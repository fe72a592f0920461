/*
 * Binds the fragment_qis_wifi_ap_setup layout. It holds an EditText ssidInput, a password
 * TextInputLayout with its TextInputEditText and an ImageButton toggle, a progress bar, a next
 * button, and an included toolbar wrapped in ToolbarWithTextviewBinding. inflate builds the tree
 * and passes its root to bind. bind finds the seven ids in order and creates the object only when
 * all are present; otherwise it throws for the first missing id. The toolbar is resolved last, so
 * its nested binding is made only after every plain view has been found.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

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
 * Holds the views of layout fragment_qis_wifi_ap_setup. Each view is found once in bind and kept as a final
 * reference, and every field is non-null once the object exists.
 */
public final class FragmentQisWifiApSetupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A plain EditText, unlike passwordInput, which is a TextInputEditText.
   */
  @NonNull
  public final EditText ssidInput;

  /**
   * Looked up by its own id; passwordInput is found separately and not through this layout.
   */
  @NonNull
  public final TextInputLayout passwordLayout;

  @NonNull
  public final TextInputEditText passwordInput;

  /**
   * An ImageButton with its own id, separate from passwordLayout, so bind fails on password_toggle
   * if the layout lacks it.
   */
  @NonNull
  public final ImageButton passwordToggle;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppCompatButton nextButton;

  /**
   * Declared last and looked up last in bind, after next_button.
   */
  @NonNull
  public final ToolbarWithTextviewBinding toolbarLayout;

  /**
   * Private, and its parameter order differs from the order of bind's lookups only in where the
   * toolbar binding comes.
   */
  private FragmentQisWifiApSetupBinding(@NonNull ConstraintLayout rootView, @NonNull EditText ssidInput, @NonNull TextInputLayout passwordLayout, @NonNull TextInputEditText passwordInput, @NonNull ImageButton passwordToggle, @NonNull ProgressBar progressBar, @NonNull AppCompatButton nextButton, @NonNull ToolbarWithTextviewBinding toolbarLayout) {
    this.rootView = rootView;
    this.ssidInput = ssidInput;
    this.passwordLayout = passwordLayout;
    this.passwordInput = passwordInput;
    this.passwordToggle = passwordToggle;
    this.progressBar = progressBar;
    this.nextButton = nextButton;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQisWifiApSetupBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the addView branch never runs here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQisWifiApSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that the inflater returns the new root; parent only lends its layout
    // params. Attaching, when asked for, is done here.
    View root = inflater.inflate(R.layout.fragment_qis_wifi_ap_setup, parent, false);
    // Passing attachToParent as true needs a non-null parent, because addView is called on it
    // without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQisWifiApSetupBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the view that was not found.
    int id;
    // Each id is set before its lookup, so after a break it names the first view not found.
    missingId: {
      id = R.id.ssid_input;
      EditText ssidInput = ViewBindings.findChildViewById(rootView, id);
      if (ssidInput == null) {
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

      id = R.id.password_toggle;
      ImageButton passwordToggle = ViewBindings.findChildViewById(rootView, id);
      if (passwordToggle == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.next_button;
      AppCompatButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      // Fetched as a plain View because ToolbarWithTextviewBinding.bind, not this class, looks up
      // the toolbar's children.
      View toolbarLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayoutView == null) {
        break missingId;
      }
      // Runs only after the null check above, so the nested bind always gets a found view.
      ToolbarWithTextviewBinding toolbarLayout = ToolbarWithTextviewBinding.bind(toolbarLayoutView);

      // The cast throws ClassCastException if the root passed to bind is not a ConstraintLayout.
      return new FragmentQisWifiApSetupBinding((ConstraintLayout) rootView, ssidInput, passwordLayout, passwordInput, passwordToggle, progressBar, nextButton, toolbarLayout);
    }
    // Converts the int id into a full resource name, such as com.teltario.aihome:id/toolbar_layout
    // when the toolbar is the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
