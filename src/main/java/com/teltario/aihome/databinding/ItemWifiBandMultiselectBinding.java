/*
 * Gives typed access to the FrameLayout root of R.layout.item_wifi_band_multiselect. The inflate
 * overloads and direct bind calls share one null check and cast before the root is stored.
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

public final class ItemWifiBandMultiselectBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ItemWifiBandMultiselectBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWifiBandMultiselectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWifiBandMultiselectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater borrows parent's layout params without attaching; attachToParent true then
    // needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.item_wifi_band_multiselect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWifiBandMultiselectBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Casting a root of another type throws ClassCastException.
    return new ItemWifiBandMultiselectBinding((FrameLayout) rootView);
  }
}
