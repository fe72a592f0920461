/*
 * Binds layout aiwizard_fragment_wan_manual_setup, whose root is a FrameLayout; both inflate
 * overloads funnel into bind, the only caller of the private constructor, so each instance holds
 * one non-null root returned by getRoot.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.teltario.aihome.R;

/**
 * Declares no view fields.
 */
public final class AiwizardFragmentWanManualSetupBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private AiwizardFragmentWanManualSetupBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiwizardFragmentWanManualSetupBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, leaving the new root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiwizardFragmentWanManualSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout params to the inflater; attaching happens solely
    // through addView.
    View root = inflater.inflate(R.layout.aiwizard_fragment_wan_manual_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiwizardFragmentWanManualSetupBinding bind(@NonNull View rootView) {
    // Explicit guard: a null view throws NullPointerException naming rootView before any cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new AiwizardFragmentWanManualSetupBinding((FrameLayout) rootView);
  }
}
