package com.teltario.aihome.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Exposes only its LinearLayout root; instances can be created only inside this class.
 */
public final class FragmentEulaBinding implements ViewBinding {
  private final LinearLayout rootView;

  private FragmentEulaBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
