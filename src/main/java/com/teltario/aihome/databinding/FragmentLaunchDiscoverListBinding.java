/*
 * Exposes the FrameLayout root of fragment_launch_discover_list through ViewBinding; the root
 * reaches the final field only through bind.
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
 * Implements ViewBinding; this class body holds no view fields.
 */
public final class FragmentLaunchDiscoverListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private FragmentLaunchDiscoverListBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLaunchDiscoverListBinding inflate(@NonNull LayoutInflater inflater) {
    // Short form: detached root, no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLaunchDiscoverListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params during inflation; addView attaches the root when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_launch_discover_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLaunchDiscoverListBinding bind(@NonNull View rootView) {
    // Turns a null root into a NullPointerException naming the parameter, since the annotation is
    // not enforced.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Needs a FrameLayout root, or the cast fails.
    return new FragmentLaunchDiscoverListBinding((FrameLayout) rootView);
  }
}
