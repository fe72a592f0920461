/*
 * Binds fragment_es_disable_wifi_band_select2, whose binding carries no child views, so bind only
 * checks the root for null and casts it to NestedScrollView.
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
 * Exposes only the scroll view root.
 */
public final class FragmentEsDisableWifiBandSelect2Binding implements ViewBinding {
  private final NestedScrollView rootView;

  private FragmentEsDisableWifiBandSelect2Binding(@NonNull NestedScrollView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEsDisableWifiBandSelect2Binding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root gets no parent-derived layout params and is never
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEsDisableWifiBandSelect2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_es_disable_wifi_band_select2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEsDisableWifiBandSelect2Binding bind(@NonNull View rootView) {
    // Casting null succeeds in Java, so this check is what stops a binding whose getRoot would
    // return null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FragmentEsDisableWifiBandSelect2Binding((NestedScrollView) rootView);
  }
}
