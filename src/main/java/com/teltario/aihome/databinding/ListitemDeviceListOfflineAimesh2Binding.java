package com.teltario.aihome.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Binds a layout with a ConstraintLayout root and no child views. bind therefore does no id
 * lookups.
 */
public final class ListitemDeviceListOfflineAimesh2Binding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    private ListitemDeviceListOfflineAimesh2Binding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListitemDeviceListOfflineAimesh2Binding bind(@NonNull View rootView) {
        // A null root fails here, naming the parameter. A root of another type fails at the cast
        // below.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new ListitemDeviceListOfflineAimesh2Binding((ConstraintLayout) rootView);
    }
}
