/*
 * Wraps the LinearLayout root of one layout and exposes no child views. Each inflate overload ends
 * in bind, which rejects null and casts the root.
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

public final class FragmentDevicelistPageBaseBinding implements ViewBinding {
    /**
     * The single field, returned unchanged by getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    private FragmentDevicelistPageBaseBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentDevicelistPageBaseBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent and false give a root with no attachment and no layout params from a
        // parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentDevicelistPageBaseBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is skipped by the inflater and done below only on request, which requires a
        // non-null parent.
        View root = inflater.inflate(R.layout.fragment_devicelist_page_base, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentDevicelistPageBaseBinding bind(@NonNull View rootView) {
        // Runtime guard, because the NonNull mark on the parameter is not enforced.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws a ClassCastException if the root is not a LinearLayout.
        return new FragmentDevicelistPageBaseBinding((LinearLayout) rootView);
    }
}
