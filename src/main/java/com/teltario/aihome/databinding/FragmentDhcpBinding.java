/*
 * Binds only the ScrollView root of one layout. inflate builds the tree and passes it to bind,
 * which checks the root and wraps it.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.teltario.aihome.R;

public final class FragmentDhcpBinding implements ViewBinding {
    /**
     * Set once and returned by getRoot.
     */
    @NonNull
    private final ScrollView rootView;

    private FragmentDhcpBinding(@NonNull ScrollView rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentDhcpBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the root is not attached and gets no layout params from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentDhcpBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false defers attaching to the step below, which needs a non-null parent when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_dhcp, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentDhcpBinding bind(@NonNull View rootView) {
        // Catches a null root at runtime, which the NonNull mark does not.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root of another type throws a ClassCastException.
        return new FragmentDhcpBinding((ScrollView) rootView);
    }
}
