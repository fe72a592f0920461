/*
 * Wraps the fragment_wifi_router_internet_connection layout, whose root is a NestedScrollView, and
 * binds a Lottie animation view, a title, a guideline, a description and a button. inflate builds
 * the tree detached, adds it to the parent only when asked, and then calls bind. bind looks up the
 * five children in a fixed order and throws on the first one that is absent, so a returned binding
 * has every view.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class FragmentWifiRouterInternetConnectionBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final TextView titleText;

  /**
   * A ConstraintLayout Guideline bound from id split_guide; it positions other views and shows no
   * content of its own.
   */
  @NonNull
  public final Guideline splitGuide;

  @NonNull
  public final TextView descriptionText;

  /**
   * Bound to the view with id button_action.
   */
  @NonNull
  public final AppCompatButton actionButton;

  private FragmentWifiRouterInternetConnectionBinding(@NonNull NestedScrollView rootView,
      @NonNull LottieAnimationView animationView, @NonNull TextView titleText,
      @NonNull Guideline splitGuide, @NonNull TextView descriptionText,
      @NonNull AppCompatButton actionButton) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.titleText = titleText;
    this.splitGuide = splitGuide;
    this.descriptionText = descriptionText;
    this.actionButton = actionButton;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWifiRouterInternetConnectionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the add below is the only attach; when a parent is given, it sets
    // layout params only.
    View root = inflater.inflate(R.layout.fragment_wifi_router_internet_connection, parent, false);
    // A true flag with a null parent throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWifiRouterInternetConnectionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The order of these lookups decides which id is reported when several views are missing.
      id = R.id.animation_view;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.split_guide;
      Guideline splitGuide = ViewBindings.findChildViewById(rootView, id);
      if (splitGuide == null) {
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

      // The NestedScrollView cast fails with a ClassCastException for any other root type.
      return new FragmentWifiRouterInternetConnectionBinding((NestedScrollView) rootView,
          animationView, titleText, splitGuide, descriptionText, actionButton);
    }
    // id still holds the failed lookup, for example R.id.split_guide, which gives
    // "…com.teltario.aihome:id/split_guide".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
