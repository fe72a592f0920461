/*
 * Holds the root ConstraintLayout of one inflated layout and exposes no child views. inflate
 * builds the tree and hands it to bind, which only checks for null and casts the root.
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

public final class FragmentClientBindingBinding implements ViewBinding {
        /**
         * The only state here. It is set once in the constructor and returned by getRoot.
         */
        @NonNull
        private final ConstraintLayout rootView;

        private FragmentClientBindingBinding(@NonNull ConstraintLayout rootView) {
                this.rootView = rootView;
        }

        @Override
        @NonNull
        public ConstraintLayout getRoot() {
                return rootView;
        }

        @NonNull
        public static FragmentClientBindingBinding inflate(@NonNull LayoutInflater inflater) {
                // Delegates with a null parent and false, so the root is neither attached nor
                // sized by a parent's layout params.
                return inflate(inflater, null, false);
        }

        @NonNull
        public static FragmentClientBindingBinding inflate(@NonNull LayoutInflater inflater,
                @Nullable ViewGroup parent, boolean attachToParent) {
                // The parent lends layout params while false defers attaching, which happens below
                // only when asked. That case requires a non-null parent.
                View root = inflater.inflate(R.layout.fragment_client_binding, parent, false);
                if (attachToParent) {
                        parent.addView(root);
                }
                return bind(root);
        }

        @NonNull
        public static FragmentClientBindingBinding bind(@NonNull View rootView) {
                // Annotations do not stop a null at runtime, so this explicit check throws an
                // exception labelled with the parameter name.
                if (rootView == null) {
                        throw new NullPointerException("rootView");
                }

                // A root that is not a ConstraintLayout throws a ClassCastException here.
                return new FragmentClientBindingBinding((ConstraintLayout) rootView);
        }
}
