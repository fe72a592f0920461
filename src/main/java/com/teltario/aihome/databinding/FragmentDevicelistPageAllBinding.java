/*
 * Wraps the FrameLayout root of one layout and binds no child views. inflate builds the view tree
 * and passes it to bind, which checks and casts the root.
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

public final class FragmentDevicelistPageAllBinding implements ViewBinding {
        /**
         * The only state, returned by getRoot.
         */
        @NonNull
        private final FrameLayout rootView;

        private FragmentDevicelistPageAllBinding(@NonNull FrameLayout rootView) {
                this.rootView = rootView;
        }

        @Override
        @NonNull
        public FrameLayout getRoot() {
                return rootView;
        }

        @NonNull
        public static FragmentDevicelistPageAllBinding inflate(@NonNull LayoutInflater inflater) {
                // A null parent and false produce a root that is not attached and has no layout
                // params from a parent.
                return inflate(inflater, null, false);
        }

        @NonNull
        public static FragmentDevicelistPageAllBinding inflate(@NonNull LayoutInflater inflater,
                @Nullable ViewGroup parent, boolean attachToParent) {
                // The inflater is told not to attach. The step below does that when attachToParent
                // is true, and parent must be non-null in that case.
                View root = inflater.inflate(R.layout.fragment_devicelist_page_all, parent, false);
                if (attachToParent) {
                        parent.addView(root);
                }
                return bind(root);
        }

        @NonNull
        public static FragmentDevicelistPageAllBinding bind(@NonNull View rootView) {
                // Rejects null at runtime, which the NonNull mark alone does not.
                if (rootView == null) {
                        throw new NullPointerException("rootView");
                }

                // A root that is not a FrameLayout fails here with a ClassCastException.
                return new FragmentDevicelistPageAllBinding((FrameLayout) rootView);
        }
}
