/*
 * Holds the LinearLayout root of one inflated layout and binds no child views. inflate creates the
 * view tree and delegates to bind, which null-checks, casts and wraps the root.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.teltario.aihome.R;

public final class FragmentDevicesDetailBinding implements ViewBinding {
        /**
         * Final root reference that getRoot returns.
         */
        @NonNull
        private final LinearLayout rootView;

        private FragmentDevicesDetailBinding(@NonNull LinearLayout rootView) {
                this.rootView = rootView;
        }

        @Override
        @NonNull
        public LinearLayout getRoot() {
                return rootView;
        }

        @NonNull
        public static FragmentDevicesDetailBinding inflate(@NonNull LayoutInflater inflater) {
                // Inflates detached, with no parent, so the root gets no layout params from a
                // parent.
                return inflate(inflater, null, false);
        }

        @NonNull
        public static FragmentDevicesDetailBinding inflate(@NonNull LayoutInflater inflater,
                @Nullable ViewGroup parent, boolean attachToParent) {
                // false keeps the inflater from attaching. When attachToParent is true the root is
                // added below, and parent must then be non-null.
                View root = inflater.inflate(R.layout.fragment_devices_detail, parent, false);
                if (attachToParent) {
                        parent.addView(root);
                }
                return bind(root);
        }

        @NonNull
        public static FragmentDevicesDetailBinding bind(@NonNull View rootView) {
                // The NonNull mark does not block null at runtime, so this check throws an
                // exception naming rootView.
                if (rootView == null) {
                        throw new NullPointerException("rootView");
                }

                // A root that is not a LinearLayout fails here with a ClassCastException.
                return new FragmentDevicesDetailBinding((LinearLayout) rootView);
        }
}
