/*
 * Wraps the fragment_wifi_router_prelink_optimization layout, whose root is a NestedScrollView,
 * and binds a Lottie animation view, a title, a description, a guideline, a GlowProgressBar and a
 * button. inflate builds the tree detached, optionally adds it to the parent, and then calls bind.
 * bind looks up the six children in order and throws on the first absent id, so a returned binding
 * has every view non-null.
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
import com.teltario.aihome.commonui.GlowProgressBar;

public final class FragmentWifiRouterPrelinkOptimizationBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView descriptionText;

  /**
   * A Guideline bound from id optimization_guideline; it positions views and draws nothing.
   */
  @NonNull
  public final Guideline splitGuide;

  /**
   * Typed as the app's own GlowProgressBar, bound from id glow_progress_bar, so the layout must
   * declare that class at this id for the typed lookup to fit.
   */
  @NonNull
  public final GlowProgressBar progressBar;

  /**
   * Bound to the view with id optimization_button.
   */
  @NonNull
  public final AppCompatButton actionButton;

  private FragmentWifiRouterPrelinkOptimizationBinding(@NonNull NestedScrollView rootView,
      @NonNull LottieAnimationView animationView, @NonNull TextView titleText,
      @NonNull TextView descriptionText, @NonNull Guideline splitGuide,
      @NonNull GlowProgressBar progressBar, @NonNull AppCompatButton actionButton) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.titleText = titleText;
    this.descriptionText = descriptionText;
    this.splitGuide = splitGuide;
    this.progressBar = progressBar;
    this.actionButton = actionButton;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWifiRouterPrelinkOptimizationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only gives layout params and the attach happens below.
    View root = inflater.inflate(R.layout.fragment_wifi_router_prelink_optimization, parent, false);
    // With attachToParent true, a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWifiRouterPrelinkOptimizationBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks here with id still set, so the constructor runs only when all six
    // views were found.
    missingId: {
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

      id = R.id.text_description;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.optimization_guideline;
      Guideline splitGuide = ViewBindings.findChildViewById(rootView, id);
      if (splitGuide == null) {
        break missingId;
      }

      id = R.id.glow_progress_bar;
      GlowProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.optimization_button;
      AppCompatButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      // The NestedScrollView cast throws a ClassCastException for any other root type.
      return new FragmentWifiRouterPrelinkOptimizationBinding((NestedScrollView) rootView,
          animationView, titleText, descriptionText, splitGuide, progressBar, actionButton);
    }
    // Names the first missing view, e.g. "…com.teltario.aihome:id/glow_progress_bar".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
