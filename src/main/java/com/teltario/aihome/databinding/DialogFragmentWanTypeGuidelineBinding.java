/*
 * Binds the NestedScrollView root of dialog_fragment_wan_type_guideline to seventeen required
 * children: three numbered sets of divider, Group, body, link and title, plus a guide title and a
 * next button. inflate creates the tree detached, optionally adds it to a parent, and passes it to
 * bind. bind finds each child by id in a fixed order; the first one absent ends the search and
 * raises an exception carrying its resource name. Only when all seventeen are found does the
 * private constructor run, so callers can use every field without null checks.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.aihome.R;

public final class DialogFragmentWanTypeGuidelineBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Typed as a plain View, so any view class with this id satisfies the lookup.
   */
  @NonNull
  public final View firstDivider;

  /**
   * A ConstraintLayout Group is itself a View subclass, which is why it can be found by id like
   * the widgets it controls.
   */
  @NonNull
  public final Group firstGroup;

  @NonNull
  public final TextView firstBody;

  @NonNull
  public final TextView firstLink;

  @NonNull
  public final TextView firstTitle;

  @NonNull
  public final AppCompatButton nextButton;

  @NonNull
  public final TextView guideTitle;

  @NonNull
  public final View secondDivider;

  @NonNull
  public final Group secondGroup;

  @NonNull
  public final TextView secondBody;

  @NonNull
  public final TextView secondLink;

  @NonNull
  public final TextView secondTitle;

  @NonNull
  public final View thirdDivider;

  @NonNull
  public final Group thirdGroup;

  @NonNull
  public final TextView thirdBody;

  @NonNull
  public final TextView thirdLink;

  @NonNull
  public final TextView thirdTitle;

  /**
   * Private; bind is the only caller and passes it the root plus seventeen views already checked
   * for null.
   */
  private DialogFragmentWanTypeGuidelineBinding(@NonNull NestedScrollView rootView,
      @NonNull View firstDivider, @NonNull Group firstGroup, @NonNull TextView firstBody,
      @NonNull TextView firstLink, @NonNull TextView firstTitle,
      @NonNull AppCompatButton nextButton, @NonNull TextView guideTitle,
      @NonNull View secondDivider, @NonNull Group secondGroup, @NonNull TextView secondBody,
      @NonNull TextView secondLink, @NonNull TextView secondTitle, @NonNull View thirdDivider,
      @NonNull Group thirdGroup, @NonNull TextView thirdBody, @NonNull TextView thirdLink,
      @NonNull TextView thirdTitle) {
    this.rootView = rootView;
    this.firstDivider = firstDivider;
    this.firstGroup = firstGroup;
    this.firstBody = firstBody;
    this.firstLink = firstLink;
    this.firstTitle = firstTitle;
    this.nextButton = nextButton;
    this.guideTitle = guideTitle;
    this.secondDivider = secondDivider;
    this.secondGroup = secondGroup;
    this.secondBody = secondBody;
    this.secondLink = secondLink;
    this.secondTitle = secondTitle;
    this.thirdDivider = thirdDivider;
    this.thirdGroup = thirdGroup;
    this.thirdBody = thirdBody;
    this.thirdLink = thirdLink;
    this.thirdTitle = thirdTitle;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentWanTypeGuidelineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here, so parent only shapes layout params; the following step does the
    // attach and needs a non-null parent when the flag is true.
    View root = inflater.inflate(R.layout.dialog_fragment_wan_type_guideline, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentWanTypeGuidelineBinding bind(@NonNull View rootView) {
    // Lives outside the labeled block so the failing id is still readable after a break.
    int id;
    // Every break jumps to the exception below; the block itself can only end by returning a
    // complete binding.
    missingId: {
      // Set before each lookup; if firstDivider is found but firstGroup is not, id is 2131362767
      // when the break fires and the message names that resource.
      id = 2131362766;
      View firstDivider = ViewBindings.findChildViewById(rootView, id);
      if (firstDivider == null) {
        break missingId;
      }

      id = 2131362767;
      Group firstGroup = ViewBindings.findChildViewById(rootView, id);
      if (firstGroup == null) {
        break missingId;
      }

      id = 2131362769;
      TextView firstBody = ViewBindings.findChildViewById(rootView, id);
      if (firstBody == null) {
        break missingId;
      }

      id = 2131362770;
      TextView firstLink = ViewBindings.findChildViewById(rootView, id);
      if (firstLink == null) {
        break missingId;
      }

      id = 2131362771;
      TextView firstTitle = ViewBindings.findChildViewById(rootView, id);
      if (firstTitle == null) {
        break missingId;
      }

      // Lookups follow this fixed order, so when several views are missing only the first in the
      // order is reported.
      id = 2131362795;
      AppCompatButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = 2131363274;
      TextView guideTitle = ViewBindings.findChildViewById(rootView, id);
      if (guideTitle == null) {
        break missingId;
      }

      id = 2131364075;
      View secondDivider = ViewBindings.findChildViewById(rootView, id);
      if (secondDivider == null) {
        break missingId;
      }

      id = 2131364076;
      Group secondGroup = ViewBindings.findChildViewById(rootView, id);
      if (secondGroup == null) {
        break missingId;
      }

      id = 2131364078;
      TextView secondBody = ViewBindings.findChildViewById(rootView, id);
      if (secondBody == null) {
        break missingId;
      }

      id = 2131364079;
      TextView secondLink = ViewBindings.findChildViewById(rootView, id);
      if (secondLink == null) {
        break missingId;
      }

      id = 2131364084;
      TextView secondTitle = ViewBindings.findChildViewById(rootView, id);
      if (secondTitle == null) {
        break missingId;
      }

      id = 2131364573;
      View thirdDivider = ViewBindings.findChildViewById(rootView, id);
      if (thirdDivider == null) {
        break missingId;
      }

      id = 2131364574;
      Group thirdGroup = ViewBindings.findChildViewById(rootView, id);
      if (thirdGroup == null) {
        break missingId;
      }

      id = 2131364575;
      TextView thirdBody = ViewBindings.findChildViewById(rootView, id);
      if (thirdBody == null) {
        break missingId;
      }

      id = 2131364576;
      TextView thirdLink = ViewBindings.findChildViewById(rootView, id);
      if (thirdLink == null) {
        break missingId;
      }

      id = 2131364577;
      TextView thirdTitle = ViewBindings.findChildViewById(rootView, id);
      if (thirdTitle == null) {
        break missingId;
      }

      // The root cast is the last possible failure: a root that is not a NestedScrollView throws
      // ClassCastException after all children were found.
      return new DialogFragmentWanTypeGuidelineBinding((NestedScrollView) rootView, firstDivider,
          firstGroup, firstBody, firstLink, firstTitle, nextButton, guideTitle, secondDivider,
          secondGroup, secondBody, secondLink, secondTitle, thirdDivider, thirdGroup, thirdBody,
          thirdLink, thirdTitle);
    }
    // Converts the failing id to its package:type/entry resource name before building the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
