/*
 * Gives typed access to a ConstraintLayout screen with an animation view, a guideline, a progress
 * bar and a status text. The one inflate overload builds the tree detached, optionally attaches
 * it, and hands it to bind, which finds the four children by id in a fixed order. bind returns a
 * binding only when all four are present; otherwise it throws NullPointerException naming the
 * first absent id.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.teltario.aihome.commonui.GlowProgressBar;

/**
 * 依照佈局命名規則自動產生的 ViewBinding，
 * 功能等同 findViewById() 呼叫的精簡版。
 */
public final class FragmentQisAccountBindingProcessingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final GlowProgressBar progressBar;

  @NonNull
  public final TextView statusText;

  private FragmentQisAccountBindingProcessingBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView animationView, @NonNull Guideline guideline,
      @NonNull GlowProgressBar progressBar, @NonNull TextView statusText) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.guideline = guideline;
    this.progressBar = progressBar;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Only this three-argument overload exists in the class, so every caller picks the parent and
   * the attach flag.
   */
  @NonNull
  public static FragmentQisAccountBindingProcessingBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent for layout params but false for attaching, so inflate returns the layout's own
    // root, which is what bind expects.
    View root = inflater.inflate(2131558965, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQisAccountBindingProcessingBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // id is set before each lookup, so a break leaves it on the failing one; if the guideline is
    // absent, the progress bar and text are never searched.
    missingId: {
      id = 2131363573;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      id = 2131364106;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = 2131364134;
      // A view of another class under this id fails the generic assignment with
      // ClassCastException, not the null check.
      GlowProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = 2131364690;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      return new FragmentQisAccountBindingProcessingBinding((ConstraintLayout) rootView,
          animationView, guideline, progressBar, statusText);
    }
    // Runs only after a break, turning the failing id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
