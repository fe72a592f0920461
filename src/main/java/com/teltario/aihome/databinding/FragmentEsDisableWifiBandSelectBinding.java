package com.teltario.aihome.databinding;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

/**
 * Holds just a scroll view root with no child fields; only this class can construct it.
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
}
