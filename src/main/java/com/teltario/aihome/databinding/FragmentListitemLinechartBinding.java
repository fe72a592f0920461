/*
 * Holds the LinearLayout root of fragment_listitem_linechart; both inflate overloads end in bind,
 * so every instance passes the same null check and cast.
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
 * Implements ViewBinding; no view fields are declared.
 */
public final class FragmentListitemLinechartBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FragmentListitemLinechartBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentListitemLinechartBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes null and false, so the returned root is free-standing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentListitemLinechartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent shapes the root's layout params only; addView attaches it when attachToParent is
    // true, and parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_listitem_linechart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentListitemLinechartBinding bind(@NonNull View rootView) {
    // Rejects null because @NonNull is not checked at runtime, naming the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Requires a LinearLayout root.
    return new FragmentListitemLinechartBinding((LinearLayout) rootView);
  }
}
