/*
 * Wraps the FrameLayout root of the qsg_bottom_bar layout; inflate produces the views, and bind
 * wraps the root without child lookups.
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
 * Binding type with no view fields of its own.
 */
public final class QsgBottomBarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private QsgBottomBarBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QsgBottomBarBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflate with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QsgBottomBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because the inflater never attaches, root is the layout root; a true attachToParent then
    // adds it to parent, which must be non-null.
    View root = inflater.inflate(R.layout.qsg_bottom_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QsgBottomBarBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a FrameLayout.
    return new QsgBottomBarBinding((FrameLayout) rootView);
  }
}
