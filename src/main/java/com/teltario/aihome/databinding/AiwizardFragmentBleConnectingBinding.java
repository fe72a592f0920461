/*
 * Wraps the FrameLayout root of the aiwizard_fragment_ble_connecting layout: inflate builds the
 * view tree and hands it to bind, which rejects null, casts the root and stores it for getRoot.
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
public final class AiwizardFragmentBleConnectingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private AiwizardFragmentBleConnectingBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiwizardFragmentBleConnectingBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attach, so the caller places the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiwizardFragmentBleConnectingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflater attach stays false; when attachToParent is true, the addView below adds the root
    // exactly once.
    View root = inflater.inflate(R.layout.aiwizard_fragment_ble_connecting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiwizardFragmentBleConnectingBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a FrameLayout fails this cast with ClassCastException.
    return new AiwizardFragmentBleConnectingBinding((FrameLayout) rootView);
  }
}
