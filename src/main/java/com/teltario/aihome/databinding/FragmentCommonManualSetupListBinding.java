/*
 * Binds the ConstraintLayout root of one layout and exposes no child views. inflate creates the
 * tree and hands it to bind for the null check and cast.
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

public final class FragmentCommonManualSetupListBinding implements ViewBinding {
    /**
     * Set once by the private constructor and returned by getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    private FragmentCommonManualSetupListBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentCommonManualSetupListBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached: the parent is null and nothing is attached, so no layout params come
        // from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCommonManualSetupListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false defers attaching to the step below, which runs only when attachToParent is true
        // and then needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_common_manual_setup_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentCommonManualSetupListBinding bind(@NonNull View rootView) {
        // The NonNull mark is not checked at runtime, so a null root is rejected here with a named
        // message.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws a ClassCastException if the root is not a ConstraintLayout.
        return new FragmentCommonManualSetupListBinding((ConstraintLayout) rootView);
    }
}
