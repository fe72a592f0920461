/*
 * Holds the LinearLayout root of layout fragment_vpn_wifi_band_conflict in a ViewBinding; both
 * inflate overloads finish in bind, the single place an instance is created.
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

public final class FragmentVpnWifiBandConflictBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FragmentVpnWifiBandConflictBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVpnWifiBandConflictBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVpnWifiBandConflictBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent shapes layout params only; attach is false so the inflated root is returned and
    // attaching is left to addView.
    View root = inflater.inflate(R.layout.fragment_vpn_wifi_band_conflict, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVpnWifiBandConflictBinding bind(@NonNull View rootView) {
    // Null input throws NullPointerException naming rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A non-LinearLayout root throws ClassCastException here.
    return new FragmentVpnWifiBandConflictBinding((LinearLayout) rootView);
  }
}
