/*
 * Builds a binding for layout fragment_router_samba whose only held view is the FrameLayout root;
 * the one-argument inflate delegates to the three-argument one, which inflates and then calls
 * bind.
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

public final class FragmentRouterSambaBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private FragmentRouterSambaBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRouterSambaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRouterSambaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_router_samba, parent, false);
    // Requires a non-null parent when attachToParent is true, since addView is called on it
    // directly; with the one-argument inflate this branch never runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRouterSambaBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a FrameLayout fails here with ClassCastException.
    return new FragmentRouterSambaBinding((FrameLayout) rootView);
  }
}
