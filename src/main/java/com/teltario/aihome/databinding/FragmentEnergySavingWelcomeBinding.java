/*
 * Binds the fragment_energy_saving_welcome layout. It looks up a ThemeFillButton, two images, a
 * Lottie animation view, a text view and an included toolbar by id, then stores them in a binding
 * whose root is a NestedScrollView. bind checks each id in turn and throws an exception naming the
 * first one that is absent.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.teltario.aihome.R;
import com.teltario.aihome.commonui.ThemeFillButton;

public final class FragmentEnergySavingWelcomeBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ThemeFillButton button;

  @NonNull
  public final ImageView imageA;

  @NonNull
  public final ImageView imageB;

  @NonNull
  public final LottieAnimationView animation;

  @NonNull
  public final TextView text;

  /**
   * Typed as ToolbarBinding, a different included-layout binding from the
   * ToolbarWithTextviewBinding used by the schedule bindings, so the views reachable through it
   * are those that ToolbarBinding exposes.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  private FragmentEnergySavingWelcomeBinding(@NonNull NestedScrollView rootView,
      @NonNull ThemeFillButton button, @NonNull ImageView imageA, @NonNull ImageView imageB,
      @NonNull LottieAnimationView animation, @NonNull TextView text,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.button = button;
    this.imageA = imageA;
    this.imageB = imageB;
    this.animation = animation;
    this.text = text;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEnergySavingWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_energy_saving_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEnergySavingWelcomeBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the error thrown below.
    int id;
    // The first failing id is left in id. With all six views present, control falls through to the
    // return and never reaches the throw.
    missingId: {
      id = R.id.button;
      ThemeFillButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.image_a;
      ImageView imageA = ViewBindings.findChildViewById(rootView, id);
      if (imageA == null) {
        break missingId;
      }

      id = R.id.image_b;
      ImageView imageB = ViewBindings.findChildViewById(rootView, id);
      if (imageB == null) {
        break missingId;
      }

      id = R.id.animation;
      LottieAnimationView animation = ViewBindings.findChildViewById(rootView, id);
      if (animation == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Only the toolbar's outer view is checked here; ToolbarBinding.bind handles its children.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      return new FragmentEnergySavingWelcomeBinding((NestedScrollView) rootView, button, imageA,
          imageB, animation, text, binding_toolbar);
    }
    // getResourceName expands the saved int into a readable resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
