package com.teltario.aihome.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Holds only the ConstraintLayout root. The constructor is private, and no inflate or bind is
 * declared in this class.
 */
public final class FragmentQisWifiRouterQrCodeConnectingBinding implements ViewBinding {
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout rootView;

  private FragmentQisWifiRouterQrCodeConnectingBinding(
      @NonNull androidx.constraintlayout.widget.ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
    return rootView;
  }
}
