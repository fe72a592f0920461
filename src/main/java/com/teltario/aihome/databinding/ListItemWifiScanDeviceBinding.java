package com.teltario.aihome.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binds a layout with a RelativeLayout root and no child views, so bind does no id lookups.
 */
public final class ListItemWifiScanDeviceBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    private ListItemWifiScanDeviceBinding(@NonNull RelativeLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListItemWifiScanDeviceBinding bind(@NonNull View rootView) {
        // A null root fails here, naming the parameter. A root of another type fails at the cast
        // below.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new ListItemWifiScanDeviceBinding((RelativeLayout) rootView);
    }
}
