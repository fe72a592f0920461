/*
 * Exposes the ConstraintLayout root of R.layout.fragment_qis_wifi_router_wifi_setup and no
 * children. bind therefore cannot fail on a missing child id, only on a null or wrongly typed
 * root.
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
public final class FragmentQisWifiRouterWifiSetupBinding implements ViewBinding {
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout rootView;

  private FragmentQisWifiRouterWifiSetupBinding(
      @NonNull androidx.constraintlayout.widget.ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQisWifiRouterWifiSetupBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to calling the three-argument form with a null parent and false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQisWifiRouterWifiSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the inflated view itself rather than the parent, which
    // the cast in bind relies on.
    View root = inflater.inflate(R.layout.fragment_qis_wifi_router_wifi_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQisWifiRouterWifiSetupBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the top view is of another class.
    return new FragmentQisWifiRouterWifiSetupBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView);
  }
}
