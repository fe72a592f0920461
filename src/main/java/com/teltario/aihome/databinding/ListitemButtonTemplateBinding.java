/*
 * Wraps an inflated layout rooted at a RelativeLayout with no child views bound. Each inflate
 * overload ends in bind, which rejects null and casts the root.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.teltario.aihome.R;

public final class ListitemButtonTemplateBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    private ListitemButtonTemplateBinding(@NonNull RelativeLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListitemButtonTemplateBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and attachToParent false.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListitemButtonTemplateBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment is left to the addView below, so this returns the layout root.
        View root = inflater.inflate(R.layout.listitem_button_template, parent, false);
        if (attachToParent) {
            // Reached only for attachToParent true, when parent must not be null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListitemButtonTemplateBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException for a root of another class.
        return new ListitemButtonTemplateBinding((RelativeLayout) rootView);
    }
}
