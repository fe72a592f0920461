/*
 * Gives typed access to a ConstraintLayout screen that holds three text views, a scroll view, a
 * checkbox, three buttons, two linear layouts, two plain views and a guideline. inflate builds the
 * tree detached, optionally adds it to a parent, and hands it to bind, which looks up each
 * required child by id in a fixed order. bind either returns a binding whose fields all point at
 * found views or throws NullPointerException naming the first id it could not find. All fields are
 * final, so a binding stays tied to the views that were present when bind ran.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.aihome.commonui.SelectedItemCheckBox;
import com.valvibex.aiwizardlibrary.R;

/**
 * 依照佈局命名規則自動產生的 ViewBinding，
 * 功能等同 findViewById() 呼叫的精簡版。
 */
public final class FragmentPolicyBinding implements ViewBinding {
  /**
   * The inflated top view. getRoot returns it, and bind also stores the same object, cast, in
   * containerLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final AppCompatButton confirmButton;

  @NonNull
  public final SelectedItemCheckBox checkBox;

  /**
   * Not looked up by id: bind assigns the root itself here, so this field and getRoot refer to one
   * object.
   */
  @NonNull
  public final ConstraintLayout containerLayout;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final View dividerView;

  @NonNull
  public final AppCompatButton cancelButton;

  @NonNull
  public final View spacerView;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final AppCompatButton agreeButton;

  @NonNull
  public final TextView bodyText;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView titleText;

  private FragmentPolicyBinding(@NonNull ConstraintLayout rootView, @NonNull TextView headerText,
      @NonNull LinearLayout footerLayout, @NonNull AppCompatButton confirmButton,
      @NonNull SelectedItemCheckBox checkBox, @NonNull ConstraintLayout containerLayout,
      @NonNull LinearLayout bottomLayout, @NonNull View dividerView,
      @NonNull AppCompatButton cancelButton, @NonNull View spacerView, @NonNull Guideline guideline,
      @NonNull AppCompatButton agreeButton, @NonNull TextView bodyText,
      @NonNull ScrollView scrollView, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.headerText = headerText;
    this.footerLayout = footerLayout;
    this.confirmButton = confirmButton;
    this.checkBox = checkBox;
    this.containerLayout = containerLayout;
    this.bottomLayout = bottomLayout;
    this.dividerView = dividerView;
    this.cancelButton = cancelButton;
    this.spacerView = spacerView;
    this.guideline = guideline;
    this.agreeButton = agreeButton;
    this.bodyText = bodyText;
    this.scrollView = scrollView;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPolicyBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the caller must add getRoot to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent so layout params can be built, but false for attaching, so inflate returns the
    // layout's own root rather than parent, which is what bind needs.
    View root = inflater.inflate(2131558929, parent, false);
    // Attaching after inflating leaves the result unchanged; a true flag with a null parent throws
    // NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPolicyBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each step sets id before its lookup, so after a break id still holds the one that failed.
    // For example, if confirmButton is absent, the block exits before checkBox is searched and id
    // keeps the button's id.
    missingId: {
      id = 2131362064;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = 2131362066;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = 2131362067;
      AppCompatButton confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = 2131362467;
      SelectedItemCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      // Reuses the root view, cast to ConstraintLayout, instead of searching for it; a root of
      // another type throws ClassCastException here.
      ConstraintLayout containerLayout = (ConstraintLayout) rootView;

      id = 2131362577;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = 2131362679;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = 2131362790;
      AppCompatButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = 2131362798;
      View spacerView = ViewBindings.findChildViewById(rootView, id);
      if (spacerView == null) {
        break missingId;
      }

      id = 2131363092;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = 2131363934;
      AppCompatButton agreeButton = ViewBindings.findChildViewById(rootView, id);
      if (agreeButton == null) {
        break missingId;
      }

      id = 2131364360;
      TextView bodyText = ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      id = 2131364361;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // Resolved from the imported library R class, unlike the literal ids around it.
      id = R.id.title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only when every lookup found a view, so no field of the new binding is null.
      return new FragmentPolicyBinding((ConstraintLayout) rootView, headerText, footerLayout,
          confirmButton, checkBox, containerLayout, bottomLayout, dividerView, cancelButton,
          spacerView, guideline, agreeButton, bodyText, scrollView, titleText);
    }
    // Runs only after a break; getResourceName turns the failing id into its full resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
