package com.teltario.aihome.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Binds a layout with a ConstraintLayout root and no child views. bind therefore does no id
 * lookups at all.
 */
public final class ListItemWirelessScheduleTimeCardBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    private ListItemWirelessScheduleTimeCardBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListItemWirelessScheduleTimeCardBinding bind(@NonNull View rootView) {
        // A null root fails here, naming the parameter. A root of another type fails at the cast
        // below.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new ListItemWirelessScheduleTimeCardBinding((ConstraintLayout) rootView);
    }
}
