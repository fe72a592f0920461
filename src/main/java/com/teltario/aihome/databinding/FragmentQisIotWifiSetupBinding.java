/*
 * Binds the IoT Wi-Fi setup screen: inflate creates the tree and bind collects eleven child views
 * into final fields, among them the password and confirm-password fields with their
 * TextInputLayouts and a PwdStrengthView. bind searches in a fixed order and throws a
 * NullPointerException naming the first id it cannot find, so a built binding has every field set.
 * The root is cast to NestedScrollView, and only the three-argument inflate exists, so callers
 * always pass a parent and an attach flag.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.aihome.settings.PwdStrengthView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Instances come only from bind through the private constructor, and each field refers to a view
 * found beneath rootView.
 */
public final class FragmentQisIotWifiSetupBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ImageView backIcon;

  @NonNull
  public final ImageView helpIcon;

  @NonNull
  public final AppCompatButton nextButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final AppCompatButton skipButton;

  @NonNull
  public final TextInputEditText passwordInput;

  @NonNull
  public final TextInputLayout passwordLayout;

  @NonNull
  public final PwdStrengthView passwordStrengthView;

  @NonNull
  public final TextInputEditText confirmPasswordInput;

  @NonNull
  public final TextInputLayout confirmPasswordLayout;

  private FragmentQisIotWifiSetupBinding(@NonNull NestedScrollView rootView,
      @NonNull ImageView backIcon, @NonNull ImageView helpIcon, @NonNull AppCompatButton nextButton,
      @NonNull TextView titleText, @NonNull TextView subtitleText,
      @NonNull AppCompatButton skipButton, @NonNull TextInputEditText passwordInput,
      @NonNull TextInputLayout passwordLayout, @NonNull PwdStrengthView passwordStrengthView,
      @NonNull TextInputEditText confirmPasswordInput,
      @NonNull TextInputLayout confirmPasswordLayout) {
    this.rootView = rootView;
    this.backIcon = backIcon;
    this.helpIcon = helpIcon;
    this.nextButton = nextButton;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.skipButton = skipButton;
    this.passwordInput = passwordInput;
    this.passwordLayout = passwordLayout;
    this.passwordStrengthView = passwordStrengthView;
    this.confirmPasswordInput = confirmPasswordInput;
    this.confirmPasswordLayout = confirmPasswordLayout;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQisIotWifiSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached; if attachToParent is true the next branch adds the root to parent, which
    // then must not be null.
    View root = inflater.inflate(2131558981, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQisIotWifiSetupBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // id is set before every lookup, so when a search returns null the break leaves id naming that
    // view; e.g. with helpIcon absent, backIcon is found, id becomes the helpIcon id, and
    // nextButton onward is never searched.
    missingId: {
      id = 2131363230;
      ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      id = 2131363284;
      ImageView helpIcon = ViewBindings.findChildViewById(rootView, id);
      if (helpIcon == null) {
        break missingId;
      }

      id = 2131363418;
      AppCompatButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = 2131363593;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131363594;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131363790;
      AppCompatButton skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      // The edit text and its TextInputLayout are separate lookups, so a layout that provides one
      // without the other still fails here.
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

      // findChildViewById returns its result through a generic type, so a view with this id that
      // is not a PwdStrengthView fails at this assignment with ClassCastException.
      id = 2131364179;
      PwdStrengthView passwordStrengthView = ViewBindings.findChildViewById(rootView, id);
      if (passwordStrengthView == null) {
        break missingId;
      }

      id = 2131364550;
      TextInputEditText confirmPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordInput == null) {
        break missingId;
      }

      id = 2131364551;
      TextInputLayout confirmPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordLayout == null) {
        break missingId;
      }

      // Every argument has been checked non-null above; the order must match the constructor's
      // parameters.
      return new FragmentQisIotWifiSetupBinding((NestedScrollView) rootView, backIcon, helpIcon,
          nextButton, titleText, subtitleText, skipButton, passwordInput, passwordLayout,
          passwordStrengthView, confirmPasswordInput, confirmPasswordLayout);
    }
    // Reached only through a break; getResourceName yields the package-qualified resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
