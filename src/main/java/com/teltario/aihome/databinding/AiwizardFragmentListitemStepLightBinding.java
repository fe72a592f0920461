/*
 * Inflates or adopts the aiwizard_fragment_listitem_step_light view tree and keeps its
 * LinearLayout root; bind holds the only checks, a null test and a cast, and getRoot returns what
 * bind stored.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.teltario.aihome.R;

/**
 * Declares no view fields.
 */
public final class AiwizardFragmentListitemStepLightBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private AiwizardFragmentListitemStepLightBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiwizardFragmentListitemStepLightBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiwizardFragmentListitemStepLightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because false reaches the inflater, the root is added to parent at most once, by the addView
    // call below.
    View root = inflater.inflate(R.layout.aiwizard_fragment_listitem_step_light, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiwizardFragmentListitemStepLightBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // ClassCastException here if the view is some other type than LinearLayout.
    return new AiwizardFragmentListitemStepLightBinding((LinearLayout) rootView);
  }
}
