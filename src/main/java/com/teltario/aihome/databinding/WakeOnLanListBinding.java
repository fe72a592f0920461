/*
 * Holds the inflated root of the wake_on_lan_list layout with no child views bound, so getRoot is
 * its only accessor. The one-argument inflate delegates to the three-argument form, which always
 * ends in bind.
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
public final class WakeOnLanListBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    private WakeOnLanListBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static WakeOnLanListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WakeOnLanListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.wake_on_lan_list, parent, false);
        if (attachToParent) {
            // Added here rather than by the inflater, so the view is attached only once.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WakeOnLanListBinding bind(@NonNull View rootView) {
        // A null root fails here with a message naming the parameter, instead of producing a
        // binding around null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new WakeOnLanListBinding((View) rootView);
    }
}
