/*
 * Binds the ConstraintLayout root of dialog_fragment_social_account_login to six required
 * children: a login button, description, footer and title text, a logo image and a RecyclerView
 * account list. bind resolves them one by one, leaves at the first null and throws with that
 * view's resource name, so the private constructor only sees found views.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.aihome.R;

public final class DialogFragmentSocialAccountLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton loginButton;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final TextView titleText;

  /**
   * A RecyclerView found like any other child; this binding sets no adapter or layout manager on
   * it.
   */
  @NonNull
  public final RecyclerView accountList;

  private DialogFragmentSocialAccountLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton loginButton, @NonNull TextView descriptionText,
      @NonNull ImageView logoImage, @NonNull TextView footerText, @NonNull TextView titleText,
      @NonNull RecyclerView accountList) {
    this.rootView = rootView;
    this.loginButton = loginButton;
    this.descriptionText = descriptionText;
    this.logoImage = logoImage;
    this.footerText = footerText;
    this.titleText = titleText;
    this.accountList = accountList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentSocialAccountLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the parent only lends layout params; a true flag then attaches it,
    // which requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_fragment_social_account_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentSocialAccountLoginBinding bind(@NonNull View rootView) {
    // Holds the last id tried, which after a break is the one that failed.
    int id;
    missingId: {
      // Each id is assigned ahead of its lookup; with loginButton and descriptionText present and
      // logoImage absent, the message uses the resource name of 2131363591.
      id = 2131362394;
      AppCompatButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = 2131362591;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = 2131363591;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = 2131363593;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = 2131363594;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131364244;
      RecyclerView accountList = ViewBindings.findChildViewById(rootView, id);
      if (accountList == null) {
        break missingId;
      }

      // Reached only when all six lookups returned non-null; the root cast can still throw if the
      // layout's root is not a ConstraintLayout.
      return new DialogFragmentSocialAccountLoginBinding((ConstraintLayout) rootView, loginButton,
          descriptionText, logoImage, footerText, titleText, accountList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing child surfaces as NullPointerException, the same type the single-root bindings
    // throw for a null view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
