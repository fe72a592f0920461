/*
 * Wraps the root of one layout for which the binding exposes no child views, so callers only get
 * getRoot. Inflation, with or without a parent, always ends in bind, which just stores the root.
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
public final class ViewgruopBackhaulGuideInfoBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    private ViewgruopBackhaulGuideInfoBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewgruopBackhaulGuideInfoBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent the inflater has no parent from which to build layout parameters for
        // the root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewgruopBackhaulGuideInfoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached and then added by hand only when asked, so the parent receives the
        // view at most once.
        View root = inflater.inflate(R.layout.viewgruop_backhaul_guide_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewgruopBackhaulGuideInfoBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new ViewgruopBackhaulGuideInfoBinding((View) rootView);
    }
}
