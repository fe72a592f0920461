/*
 * Wraps the FrameLayout root of fragment_launch_change_login_account; the one-argument inflate
 * delegates to the three-argument one, which always hands the new view to bind for the null check
 * and cast.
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
public final class FragmentLaunchChangeLoginAccountBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private FragmentLaunchChangeLoginAccountBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLaunchChangeLoginAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so the root gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLaunchChangeLoginAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and then optionally calling addView keeps attaching in one place; when
    // attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.fragment_launch_change_login_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLaunchChangeLoginAccountBinding bind(@NonNull View rootView) {
    // Rejects null even though the parameter is annotated @NonNull.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException when the root is not a FrameLayout.
    return new FragmentLaunchChangeLoginAccountBinding((FrameLayout) rootView);
  }
}
