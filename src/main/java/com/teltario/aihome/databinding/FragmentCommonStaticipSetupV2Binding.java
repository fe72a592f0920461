/*
 * Holds the ConstraintLayout root of one layout and binds no child views. inflate builds the view
 * tree and passes it to bind, which null-checks and casts the root.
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

public final class FragmentCommonStaticipSetupV2Binding implements ViewBinding {
    /**
     * Assigned once in the constructor and returned by getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    private FragmentCommonStaticipSetupV2Binding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentCommonStaticipSetupV2Binding inflate(@NonNull LayoutInflater inflater) {
        // Uses a null parent and no attachment, so the root is detached and has no layout params
        // from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCommonStaticipSetupV2Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the inflater from attaching the root, and the step below attaches it only on
        // request. That requires a non-null parent.
        View root = inflater.inflate(R.layout.fragment_common_staticip_setup_v2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentCommonStaticipSetupV2Binding bind(@NonNull View rootView) {
        // Rejects a null root at runtime, which the NonNull mark by itself does not do.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Fails with a ClassCastException if the root is not a ConstraintLayout.
        return new FragmentCommonStaticipSetupV2Binding((ConstraintLayout) rootView);
    }
}
