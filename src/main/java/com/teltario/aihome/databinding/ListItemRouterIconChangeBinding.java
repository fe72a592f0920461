/*
 * Wraps an inflated layout whose root is itself an AppCompatCheckedTextView, so the root is the
 * whole row and there are no child fields. Inflate feeds bind, which checks and casts that root.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.viewbinding.ViewBinding;

import com.teltario.aihome.R;

public final class ListItemRouterIconChangeBinding implements ViewBinding {
    @NonNull
    private final AppCompatCheckedTextView rootView;

    private ListItemRouterIconChangeBinding(@NonNull AppCompatCheckedTextView rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public AppCompatCheckedTextView getRoot() {
        return rootView;
    }

    @NonNull
    public static ListItemRouterIconChangeBinding inflate(@NonNull LayoutInflater inflater) {
        // Defaults to no parent and no attach, leaving the view without container layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListItemRouterIconChangeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater from returning the parent, so bind always receives the
        // checked text view itself.
        View root = inflater.inflate(R.layout.list_item_router_icon_change, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListItemRouterIconChangeBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root of another class fails this cast.
        return new ListItemRouterIconChangeBinding((AppCompatCheckedTextView) rootView);
    }
}
