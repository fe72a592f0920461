/*
 * Wraps an inflated layout whose root is held as a plain View, so any root class is accepted and
 * no child fields exist. Inflate builds the tree, and bind only checks it for null.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.teltario.aihome.R;

public final class ListitemRssiMoreInfoBinding implements ViewBinding {
    /**
     * Typed as View, so getRoot callers must cast themselves to reach subclass methods.
     */
    @NonNull
    private final View rootView;

    private ListitemRssiMoreInfoBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ListitemRssiMoreInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListitemRssiMoreInfoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false returns this root rather than the parent.
        View root = inflater.inflate(R.layout.listitem_rssi_more_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListitemRssiMoreInfoBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // No cast happens here, so this step cannot throw ClassCastException whatever the root
        // class.
        return new ListitemRssiMoreInfoBinding(rootView);
    }
}
