/*
 * Wraps the Wi-Fi-enable guide layout, keeping just the FrameLayout root; inflate builds the tree
 * and bind null-checks and wraps it.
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
public final class FragmentQisGuideWifiEnableBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private FragmentQisGuideWifiEnableBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQisGuideWifiEnableBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is inflated detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQisGuideWifiEnableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the next step so that the inflater returns the inflated root, which is
    // what bind must wrap.
    View root = inflater.inflate(R.layout.fragment_qis_guide_wifi_enable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQisGuideWifiEnableBinding bind(@NonNull View rootView) {
    // A null root throws NullPointerException with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type fails this cast.
    return new FragmentQisGuideWifiEnableBinding((FrameLayout) rootView);
  }
}
