/*
 * Wraps an inflated layout whose root is a LinearLayout and exposes no child views. Both inflate
 * overloads end in bind, which checks and casts the root, and getRoot hands back that same
 * instance.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.teltario.aihome.R;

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
    public static ListItemPrelinkNoDeviceGuideMsgBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the inflated root gets no layout params from a container and is
        // never attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListItemPrelinkNoDeviceGuideMsgBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false the inflater returns the layout's own root rather than the
        // parent; a parent, if given, only shapes its layout params.
        View root = inflater.inflate(R.layout.list_item_prelink_no_device_guide_msg, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListItemPrelinkNoDeviceGuideMsgBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new ListItemPrelinkNoDeviceGuideMsgBinding((LinearLayout) rootView);
    }
}
