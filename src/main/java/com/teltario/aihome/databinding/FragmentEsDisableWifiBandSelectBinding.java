/*
 * Binds fragment_es_disable_wifi_band_select with no child lookups: inflate builds the tree, and
 * bind rejects a null root and casts it to NestedScrollView.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.teltario.aihome.R;

/**
 * Holds just a scroll view root with no child fields.
 */
public final class FragmentEsDisableWifiBandSelectBinding implements ViewBinding {
  private final NestedScrollView rootView;

  private FragmentEsDisableWifiBandSelectBinding(@NonNull NestedScrollView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEsDisableWifiBandSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the caller adds getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEsDisableWifiBandSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_es_disable_wifi_band_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEsDisableWifiBandSelectBinding bind(@NonNull View rootView) {
    // The cast below would let null through, so without this check a null root would yield a
    // binding whose getRoot returns null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other view type throws ClassCastException here.
    return new FragmentEsDisableWifiBandSelectBinding((NestedScrollView) rootView);
  }
}
