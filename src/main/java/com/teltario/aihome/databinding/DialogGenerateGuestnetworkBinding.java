/*
 * Wraps the FrameLayout root of the dialog_generate_guestnetwork layout, whether just inflated or
 * handed to bind.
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
 * Declares no view fields in its class body.
 */
public final class DialogGenerateGuestnetworkBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private DialogGenerateGuestnetworkBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGenerateGuestnetworkBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so the root comes back detached with no layout
    // params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGenerateGuestnetworkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached; a true flag attaches in the next step, which requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.dialog_generate_guestnetwork, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGenerateGuestnetworkBinding bind(@NonNull View rootView) {
    // Stops a null from passing the cast below and yielding a rootless binding.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Fails with ClassCastException if the layout's root is not a FrameLayout.
    return new DialogGenerateGuestnetworkBinding((FrameLayout) rootView);
  }
}
