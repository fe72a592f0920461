/*
 * Holds the FrameLayout root of one inflated layout and exposes no child views. Both inflate
 * overloads pass the new tree to bind, which rejects null and casts the root before wrapping it.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.teltario.aihome.R;

public final class FragmentDevicelistPageAllAimesh2Binding implements ViewBinding {
        /**
         * Set once by the private constructor and handed back by getRoot.
         */
        @NonNull
        private final FrameLayout rootView;

        private FragmentDevicelistPageAllAimesh2Binding(@NonNull FrameLayout rootView) {
                this.rootView = rootView;
        }

        @Override
        @NonNull
        public FrameLayout getRoot() {
                return rootView;
        }

        @NonNull
        public static FragmentDevicelistPageAllAimesh2Binding inflate(@NonNull LayoutInflater inflater) {
                // Delegates with a null parent and false, which yields a detached root without
                // layout params from a parent.
                return inflate(inflater, null, false);
        }

        @NonNull
        public static FragmentDevicelistPageAllAimesh2Binding inflate(@NonNull LayoutInflater inflater,
                @Nullable ViewGroup parent, boolean attachToParent) {
                // parent shapes the layout params, while false means the inflater does not attach.
                // Attaching happens below only on request, with a non-null parent.
                View root = inflater.inflate(R.layout.fragment_devicelist_page_all_aimesh_2, parent, false);
                if (attachToParent) {
                        parent.addView(root);
                }
                return bind(root);
        }

        @NonNull
        public static FragmentDevicelistPageAllAimesh2Binding bind(@NonNull View rootView) {
                // Explicit runtime null check, since the NonNull mark does not enforce one.
                if (rootView == null) {
                        throw new NullPointerException("rootView");
                }

                // Throws a ClassCastException if the root is not a FrameLayout.
                return new FragmentDevicelistPageAllAimesh2Binding((FrameLayout) rootView);
        }
}
