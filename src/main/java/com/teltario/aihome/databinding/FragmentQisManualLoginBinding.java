/*
 * Binds the manual login screen: inflate builds the tree and bind collects eighteen child views
 * into final fields. These cover username, password and captcha inputs with their
 * TextInputLayouts, a captcha image with a refresh button, a Group for the captcha section, hint
 * and error texts, a QR scan button, a progress bar and two dividers. Lookups run in a fixed order
 * and stop at the first id not found, throwing a NullPointerException that names it, so a binding
 * exists only when all eighteen views are present. The root is cast to NestedScrollView.
 */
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

public final class FragmentQisManualLoginBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final AppCompatButton nextBtn;

  /**
   * captchaLayout is a ConstraintLayout Group, a helper that references other views by id rather
   * than containing them, yet it must still be found as a child like any other view.
   */
  @NonNull
  public final Group captchaLayout;

  @NonNull
  public final TextInputEditText captchaEditText;

  @NonNull
  public final TextInputLayout captchaInputLayout;

  @NonNull
  public final TextView defaultPwdHint;

  @NonNull
  public final TextView errorMsgText;

  @NonNull
  public final ImageView captchaImage;

  @NonNull
  public final ImageView refreshCaptchaBtn;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final AppCompatButton qrCodeScanBtn;

  @NonNull
  public final ProgressBar loginProgress;

  @NonNull
  public final TextInputEditText pwdEditText;

  @NonNull
  public final TextInputLayout pwdInputLayout;

  @NonNull
  public final TextView passwordHint;

  @NonNull
  public final TextInputEditText usernameEditText;

  @NonNull
  public final TextInputLayout usernameInputLayout;

  @NonNull
  public final View topDivider;

  @NonNull
  public final View bottomDivider;

  /**
   * Parameter order follows the lookup order in bind, and the call there must pass arguments in
   * the same order.
   */
  private FragmentQisManualLoginBinding(@NonNull NestedScrollView rootView,
      @NonNull AppCompatButton nextBtn, @NonNull Group captchaLayout,
      @NonNull TextInputEditText captchaEditText, @NonNull TextInputLayout captchaInputLayout,
      @NonNull TextView defaultPwdHint, @NonNull TextView errorMsgText, @NonNull ImageView captchaImage,
      @NonNull ImageView refreshCaptchaBtn, @NonNull TextView titleText, @NonNull AppCompatButton qrCodeScanBtn,
      @NonNull ProgressBar loginProgress, @NonNull TextInputEditText pwdEditText,
      @NonNull TextInputLayout pwdInputLayout, @NonNull TextView passwordHint,
      @NonNull TextInputEditText usernameEditText,
      @NonNull TextInputLayout usernameInputLayout, @NonNull View topDivider,
      @NonNull View bottomDivider) {
    this.rootView = rootView;
    this.nextBtn = nextBtn;
    this.captchaLayout = captchaLayout;
    this.captchaEditText = captchaEditText;
    this.captchaInputLayout = captchaInputLayout;
    this.defaultPwdHint = defaultPwdHint;
    this.errorMsgText = errorMsgText;
    this.captchaImage = captchaImage;
    this.refreshCaptchaBtn = refreshCaptchaBtn;
    this.titleText = titleText;
    this.qrCodeScanBtn = qrCodeScanBtn;
    this.loginProgress = loginProgress;
    this.pwdEditText = pwdEditText;
    this.pwdInputLayout = pwdInputLayout;
    this.passwordHint = passwordHint;
    this.usernameEditText = usernameEditText;
    this.usernameInputLayout = usernameInputLayout;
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
    // Inflates detached; with attachToParent true the root is then added to parent, which must be
    // non-null.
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
    // id is reassigned before each of the eighteen lookups, so a break leaves the id of the first
    // missing view; e.g. with the captcha image absent, the first six views are found, id holds
    // the captcha image id, and the refresh button onward is never searched.
    missingId: {
      id = 2131362358;
      AppCompatButton nextBtn = ViewBindings.findChildViewById(rootView, id);
      if (nextBtn == null) {
        break missingId;
      }

      id = 2131362398;
      // Group is fetched through the same generic lookup, so a view with this id that is not a
      // Group fails the assignment with ClassCastException.
      Group captchaLayout = ViewBindings.findChildViewById(rootView, id);
      if (captchaLayout == null) {
        break missingId;
      }

      id = 2131362399;
      TextInputEditText captchaEditText = ViewBindings.findChildViewById(rootView, id);
      if (captchaEditText == null) {
        break missingId;
      }

      id = 2131362400;
      TextInputLayout captchaInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (captchaInputLayout == null) {
        break missingId;
      }

      id = 2131362934;
      TextView defaultPwdHint = ViewBindings.findChildViewById(rootView, id);
      if (defaultPwdHint == null) {
        break missingId;
      }

      id = 2131363090;
      TextView errorMsgText = ViewBindings.findChildViewById(rootView, id);
      if (errorMsgText == null) {
        break missingId;
      }

      id = 2131363171;
      ImageView captchaImage = ViewBindings.findChildViewById(rootView, id);
      if (captchaImage == null) {
        break missingId;
      }

      id = 2131363172;
      ImageView refreshCaptchaBtn = ViewBindings.findChildViewById(rootView, id);
      if (refreshCaptchaBtn == null) {
        break missingId;
      }

      id = 2131363593;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131363790;
      // qrCodeScanBtn is assigned as an AppCompatButton, so the view with this id must be that
      // type or a subclass.
      AppCompatButton qrCodeScanBtn = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeScanBtn == null) {
        break missingId;
      }

      id = 2131364133;
      ProgressBar loginProgress = ViewBindings.findChildViewById(rootView, id);
      if (loginProgress == null) {
        break missingId;
      }

      id = 2131364174;
      // The password field and its TextInputLayout are separate required lookups; the same holds
      // for the username and captcha pairs.
      TextInputEditText pwdEditText = ViewBindings.findChildViewById(rootView, id);
      if (pwdEditText == null) {
        break missingId;
      }

      id = 2131364175;
      TextInputLayout pwdInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (pwdInputLayout == null) {
        break missingId;
      }

      id = 2131364717;
      TextView passwordHint = ViewBindings.findChildViewById(rootView, id);
      if (passwordHint == null) {
        break missingId;
      }

      id = 2131364990;
      TextInputEditText usernameEditText = ViewBindings.findChildViewById(rootView, id);
      if (usernameEditText == null) {
        break missingId;
      }

      id = 2131364991;
      TextInputLayout usernameInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (usernameInputLayout == null) {
        break missingId;
      }

      // The two dividers are the last lookups, so the error names one of them only when every
      // input above was found.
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

      // All eighteen references were checked above, and the arguments must line up with the
      // constructor's parameter order.
      return new FragmentQisManualLoginBinding((NestedScrollView) rootView, nextBtn,
          captchaLayout, captchaEditText, captchaInputLayout, defaultPwdHint, errorMsgText, captchaImage, refreshCaptchaBtn,
          titleText, qrCodeScanBtn, loginProgress, pwdEditText, pwdInputLayout, passwordHint,
          usernameEditText, usernameInputLayout, topDivider, bottomDivider);
    }
    // Only a break reaches this line; getResourceName gives the package-qualified name of the
    // failing id for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
