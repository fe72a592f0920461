package com.teltario.aihome.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binds a layout with a LinearLayout root and no child views, so bind performs no id lookups.
 */
public final class ListItemPrelinkNoDeviceGuideMsgBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private ListItemPrelinkNoDeviceGuideMsgBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListItemPrelinkNoDeviceGuideMsgBinding bind(@NonNull View rootView) {
        // A null root fails here, naming the parameter. A root of another type fails at the cast
        // below.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new ListItemPrelinkNoDeviceGuideMsgBinding((LinearLayout) rootView);
    }
}
