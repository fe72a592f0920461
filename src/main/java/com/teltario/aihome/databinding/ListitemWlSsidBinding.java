/*
 * Binding for listitem_wl_ssid that holds only the FrameLayout root; inflate produces the tree,
 * and bind null-checks and casts it.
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
public final class ListitemWlSsidBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ListitemWlSsidBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemWlSsidBinding inflate(@NonNull LayoutInflater inflater) {
    // Forwards a null parent and false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemWlSsidBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params; attaching follows through addView, so a true flag with
    // a null parent fails there.
    View root = inflater.inflate(R.layout.listitem_wl_ssid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemWlSsidBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      // An explicit guard, since the non-null annotation alone does not stop a null argument at
      // run time.
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException.
    return new ListitemWlSsidBinding((FrameLayout) rootView);
  }
}
