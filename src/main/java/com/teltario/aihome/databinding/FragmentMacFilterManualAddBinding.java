/*
 * Holds the FrameLayout root of fragment_mac_filter_manual_add behind ViewBinding; inflate creates
 * the view and bind null-checks, casts and stores it for getRoot.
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
 * Implements ViewBinding; no view fields are declared.
 */
public final class FragmentMacFilterManualAddBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private FragmentMacFilterManualAddBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMacFilterManualAddBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes null and false, so the root takes no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMacFilterManualAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used only for layout params; attaching happens through addView when attachToParent
    // is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_mac_filter_manual_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMacFilterManualAddBinding bind(@NonNull View rootView) {
    // Rejects null even though the parameter is annotated @NonNull.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast needs a FrameLayout root.
    return new FragmentMacFilterManualAddBinding((FrameLayout) rootView);
  }
}
