/*
 * Wraps the LinearLayout root of R.layout.list_item_ble_connecting_device and returns it typed
 * from getRoot. Each inflate path ends in bind, which rejects null and casts to LinearLayout.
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

public final class ListItemBleConnectingDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ListItemBleConnectingDeviceBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemBleConnectingDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent gives the root no container layout params and leaves it detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemBleConnectingDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_ble_connecting_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemBleConnectingDeviceBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Here the root must be a LinearLayout; any other type throws ClassCastException.
    return new ListItemBleConnectingDeviceBinding((LinearLayout) rootView);
  }
}
