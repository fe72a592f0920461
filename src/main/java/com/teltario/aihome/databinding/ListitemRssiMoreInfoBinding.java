package com.teltario.aihome.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * The root is typed as plain View, so bind accepts any view class without a cast.
 */
public final class ListitemRssiMoreInfoBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    private ListitemRssiMoreInfoBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ListitemRssiMoreInfoBinding bind(@NonNull View rootView) {
        // Null is the only input rejected here; no other check follows.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new ListitemRssiMoreInfoBinding(rootView);
    }
}
