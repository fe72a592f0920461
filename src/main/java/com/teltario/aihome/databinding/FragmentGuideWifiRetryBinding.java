/*
 * Exposes the root ConstraintLayout of an inflated layout and nothing else. inflate builds the
 * tree, then bind null-checks and casts it.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.teltario.aihome.R;

public final class FragmentGuideWifiRetryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private FragmentGuideWifiRetryBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGuideWifiRetryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGuideWifiRetryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the layout's own root for bind, while parent, if given, still
    // supplies LayoutParams.
    View root = inflater.inflate(R.layout.fragment_guide_wifi_retry, parent, false);
    if (attachToParent) {
      // When attachToParent is true, a null parent makes addView throw NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGuideWifiRetryBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // With no child lookups, a root of another type fails only here as ClassCastException.
    return new FragmentGuideWifiRetryBinding((ConstraintLayout) rootView);
  }
}
