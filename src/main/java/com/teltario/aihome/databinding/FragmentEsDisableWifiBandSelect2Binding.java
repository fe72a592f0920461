package com.teltario.aihome.databinding;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

/**
 * Exposes only the scroll view root; the private constructor allows creation only within this
 * class.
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
}
