/*
 * Wraps an inflated layout whose root is a CheckedTextView, so the whole item is that one view and
 * no child fields exist. Inflate feeds bind, which null-checks and casts it.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.teltario.aihome.R;

public final class ListTimeZoneItemBinding implements ViewBinding {
    @NonNull
    private final CheckedTextView rootView;

    private ListTimeZoneItemBinding(@NonNull CheckedTextView rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public CheckedTextView getRoot() {
        return rootView;
    }

    @NonNull
    public static ListTimeZoneItemBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attach.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListTimeZoneItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // False here returns the checked text view itself rather than the parent.
        View root = inflater.inflate(R.layout.list_time_zone_item, parent, false);
        if (attachToParent) {
            // Needs a non-null parent when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListTimeZoneItemBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root of another class throws ClassCastException.
        return new ListTimeZoneItemBinding((CheckedTextView) rootView);
    }
}
