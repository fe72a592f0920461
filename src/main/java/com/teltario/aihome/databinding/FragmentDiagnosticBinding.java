/*
 * Wraps the ScrollView root of one inflated layout and exposes no child views. inflate creates the
 * tree and hands it to bind, which null-checks and casts the root before wrapping it.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.teltario.aihome.R;

public final class FragmentDiagnosticBinding implements ViewBinding {
        /**
         * The only field, assigned by the private constructor and returned by getRoot.
         */
        @NonNull
        private final ScrollView rootView;

        private FragmentDiagnosticBinding(@NonNull ScrollView rootView) {
                this.rootView = rootView;
        }

        @Override
        @NonNull
        public ScrollView getRoot() {
                return rootView;
        }

        @NonNull
        public static FragmentDiagnosticBinding inflate(@NonNull LayoutInflater inflater) {
                // A null parent and false leave the root detached and without layout params from a
                // parent.
                return inflate(inflater, null, false);
        }

        @NonNull
        public static FragmentDiagnosticBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                boolean attachToParent) {
                // The inflater only takes layout params from parent because false is passed.
                // Attaching happens below on request, with a non-null parent.
                View root = inflater.inflate(R.layout.fragment_diagnostic, parent, false);
                if (attachToParent) {
                        parent.addView(root);
                }
                return bind(root);
        }

        @NonNull
        public static FragmentDiagnosticBinding bind(@NonNull View rootView) {
                // Explicit null check, because the NonNull mark is not enforced at runtime.
                if (rootView == null) {
                        throw new NullPointerException("rootView");
                }

                // Throws a ClassCastException if the root is not a ScrollView.
                return new FragmentDiagnosticBinding((ScrollView) rootView);
        }
}
