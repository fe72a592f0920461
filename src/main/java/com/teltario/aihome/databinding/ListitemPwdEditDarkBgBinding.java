/*
 * Wraps an inflated layout rooted at a ConstraintLayout with no child fields. Both inflate forms
 * end in bind, which null-checks and casts the root kept for getRoot.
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

public final class ListitemPwdEditDarkBgBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    private ListitemPwdEditDarkBgBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListitemPwdEditDarkBgBinding inflate(@NonNull LayoutInflater inflater) {
        // Produces a standalone root: no parent, no attach.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListitemPwdEditDarkBgBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent shapes layout params only; this call returns the layout root.
        View root = inflater.inflate(R.layout.listitem_pwd_edit_dark_bg, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind wraps the same root whether or not addView ran.
        return bind(root);
    }

    @NonNull
    public static ListitemPwdEditDarkBgBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Other root classes throw ClassCastException.
        return new ListitemPwdEditDarkBgBinding((ConstraintLayout) rootView);
    }
}
