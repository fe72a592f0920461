package com.teltario.aihome.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Binds a layout with a ConstraintLayout root and no child views, so bind does no id lookups.
 */
public final class ListItemScheduleBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    private ListItemScheduleBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListItemScheduleBinding bind(@NonNull View rootView) {
        // A null root fails here, naming the parameter. A root of another type fails at the cast
        // below.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new ListItemScheduleBinding((ConstraintLayout) rootView);
    }
}
