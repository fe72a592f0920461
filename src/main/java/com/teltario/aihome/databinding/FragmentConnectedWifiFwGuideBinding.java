/*
 * Binds only the ConstraintLayout root of one inflated layout and has no child fields. inflate
 * creates the tree and delegates to bind, which checks and casts the root.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.teltario.aihome.R;

public final class FragmentConnectedWifiFwGuideBinding implements ViewBinding {
    /**
     * The wrapped root. It is final and returned by getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    private FragmentConnectedWifiFwGuideBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentConnectedWifiFwGuideBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so nothing is attached and no layout params come from a
        // parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentConnectedWifiFwGuideBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false leaves attaching to the code below, which runs only when attachToParent is
        // true and needs parent to be non-null.
        View root = inflater.inflate(R.layout.fragment_connected_wifi_fw_guide, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentConnectedWifiFwGuideBinding bind(@NonNull View rootView) {
        // The NonNull mark is not enforced at runtime, so a null root is rejected here by name.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Any root type other than ConstraintLayout throws a ClassCastException.
        return new FragmentConnectedWifiFwGuideBinding((ConstraintLayout) rootView);
    }
}
