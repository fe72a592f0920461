/*
 * Wraps the root of the wifi_input_layout layout; no child views are bound, so the binding carries
 * only that root. Callers may inflate the layout or bind an existing view, and both paths go
 * through bind.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.teltario.aihome.R;

/**
 * Binding with no view fields.
 */
public final class WifiInputLayoutBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    private WifiInputLayoutBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static WifiInputLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WifiInputLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToParent false lets the inflater apply parent-based layout
        // parameters without attaching; addView then attaches the view when asked.
        View root = inflater.inflate(R.layout.wifi_input_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WifiInputLayoutBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new WifiInputLayoutBinding((View) rootView);
    }
}
