package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valvibex.aiwizardlibrary.R;

/**
 * 依照佈局命名規則自動產生的 ViewBinding，
 * 功能等同 findViewById() 呼叫的精簡版。
 */
public final class FragmentPpConfirmDisagreeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton confirmButton;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ConstraintLayout innerLayout;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final LinearLayout actionsLayout;

  @NonNull
  public final AppCompatButton cancelButton;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView bodyText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView footerText;

  private FragmentPpConfirmDisagreeBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton confirmButton, @NonNull ConstraintLayout contentLayout,
      @NonNull ConstraintLayout innerLayout, @NonNull Guideline guideline,
      @NonNull ImageView iconImage, @NonNull LinearLayout actionsLayout,
      @NonNull AppCompatButton cancelButton, @NonNull NestedScrollView scrollView,
      @NonNull TextView bodyText, @NonNull TextView titleText, @NonNull TextView footerText) {
    this.rootView = rootView;
    this.confirmButton = confirmButton;
    this.contentLayout = contentLayout;
    this.innerLayout = innerLayout;
    this.guideline = guideline;
    this.iconImage = iconImage;
    this.actionsLayout = actionsLayout;
    this.cancelButton = cancelButton;
    this.scrollView = scrollView;
    this.bodyText = bodyText;
    this.titleText = titleText;
    this.footerText = footerText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPpConfirmDisagreeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is attached to nothing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPpConfirmDisagreeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed here, so the parent only shapes layout params. Attaching happens
    // below only on request.
    View root = inflater.inflate(2131558935, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPpConfirmDisagreeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // id is set before every lookup, so leaving the block early reports the first view missing in
    // this order.
    missingId: {
      id = 2131362546;
      AppCompatButton confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      // The root is reused as contentLayout rather than looked up. A non-ConstraintLayout root
      // throws ClassCastException.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = 2131362577;
      // The view with this id must be a ConstraintLayout. Any other class fails the cast with
      // ClassCastException, not the missing-view message.
      ConstraintLayout innerLayout = ViewBindings.findChildViewById(rootView, id);
      if (innerLayout == null) {
        break missingId;
      }

      id = 2131363092;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      // This id is taken from the imported library R class.
      id = R.id.icon;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = 2131363384;
      LinearLayout actionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionsLayout == null) {
        break missingId;
      }

      id = 2131364233;
      AppCompatButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = 2131364361;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = 2131364680;
      TextView bodyText = ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      id = R.id.title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131365090;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // The first argument and contentLayout are the same object, so getRoot() and contentLayout
      // return one view.
      return new FragmentPpConfirmDisagreeBinding((ConstraintLayout) rootView, confirmButton,
          contentLayout, innerLayout, guideline, iconImage, actionsLayout, cancelButton, scrollView,
          bodyText, titleText, footerText);
    }
    // getResourceName throws Resources.NotFoundException for an id with no resource entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
