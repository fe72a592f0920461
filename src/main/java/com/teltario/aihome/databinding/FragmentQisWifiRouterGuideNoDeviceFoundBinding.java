/*
 * Gives typed access to the ConstraintLayout root of
 * R.layout.fragment_qis_wifi_router_guide_no_device_found and nothing else. bind accepts any
 * non-null ConstraintLayout, since no child ids are checked.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.teltario.aihome.R;

/**
 * Holds only the ConstraintLayout root; the constructor is private.
 */
public final class FragmentQisWifiRouterGuideNoDeviceFoundBinding implements ViewBinding {
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout rootView;

  private FragmentQisWifiRouterGuideNoDeviceFoundBinding(@NonNull androidx.constraintlayout.widget.ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQisWifiRouterGuideNoDeviceFoundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQisWifiRouterGuideNoDeviceFoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // At this point the parent is used only for layout params. Attaching happens on the next
    // lines, so bind sees the same root either way.
    View root = inflater.inflate(R.layout.fragment_qis_wifi_router_guide_no_device_found, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQisWifiRouterGuideNoDeviceFoundBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      // Casting null would succeed, so without this check a null root would produce a holder whose
      // getRoot returns null.
      throw new NullPointerException("rootView");
    }

    // A root of any other view class fails this cast with ClassCastException.
    return new FragmentQisWifiRouterGuideNoDeviceFoundBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView);
  }
}
