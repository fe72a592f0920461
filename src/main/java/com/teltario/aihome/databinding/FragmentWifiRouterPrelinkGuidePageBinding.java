/*
 * Wraps the fragment_wifi_router_prelink_guide_page layout, whose root is a NestedScrollView, and
 * binds a Lottie animation view, two text views, a button, a guideline, a content layout and a
 * divider. inflate builds the tree detached, adds it to the parent only when asked, and hands the
 * root to bind. bind resolves the seven children by id in a fixed order and throws with the first
 * missing id, so a returned binding holds every view.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.teltario.aihome.R;

public final class FragmentWifiRouterPrelinkGuidePageBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Bound from id guide_animation_view.
   */
  @NonNull
  public final LottieAnimationView animationView;

  /**
   * Bound to the view with id text_heading.
   */
  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final AppCompatButton actionButton;

  /**
   * A Guideline bound from id guide_page_guideline; it only positions other views.
   */
  @NonNull
  public final Guideline splitGuide;

  @NonNull
  public final LinearLayout contentLayout;

  /**
   * Typed as a plain View, so only generic View methods are available on it without a cast.
   */
  @NonNull
  public final View dividerView;

  private FragmentWifiRouterPrelinkGuidePageBinding(@NonNull NestedScrollView rootView,
      @NonNull LottieAnimationView animationView, @NonNull TextView titleText,
      @NonNull TextView descriptionText, @NonNull AppCompatButton actionButton,
      @NonNull Guideline splitGuide, @NonNull LinearLayout contentLayout,
      @NonNull View dividerView) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.titleText = titleText;
    this.descriptionText = descriptionText;
    this.actionButton = actionButton;
    this.splitGuide = splitGuide;
    this.contentLayout = contentLayout;
    this.dividerView = dividerView;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWifiRouterPrelinkGuidePageBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout params, because attachToRoot is false here.
    View root = inflater.inflate(R.layout.fragment_wifi_router_prelink_guide_page, parent, false);
    // A true flag needs a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWifiRouterPrelinkGuidePageBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks to the throw below with id left at the view that was not found.
    missingId: {
      // Order matters: the first missing view in this sequence is the one named in the error.
      id = R.id.guide_animation_view;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.text_heading;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.text_description;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.button_action;
      AppCompatButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.guide_page_guideline;
      Guideline splitGuide = ViewBindings.findChildViewById(rootView, id);
      if (splitGuide == null) {
        break missingId;
      }

      id = R.id.content_layout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.divider_view;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      // Fails with a ClassCastException if the root of the layout is not a NestedScrollView.
      return new FragmentWifiRouterPrelinkGuidePageBinding((NestedScrollView) rootView,
          animationView, titleText, descriptionText, actionButton, splitGuide, contentLayout,
          dividerView);
    }
    // Reports the first lookup that failed, e.g. "…com.teltario.aihome:id/content_layout".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
