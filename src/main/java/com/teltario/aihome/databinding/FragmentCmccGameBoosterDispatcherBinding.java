/*
 * Exposes only the FrameLayout root of one inflated layout and binds no children. The inflate
 * overloads build the tree and pass it to bind, which null-checks and casts the root before
 * wrapping it.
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

public final class FragmentCmccGameBoosterDispatcherBinding implements ViewBinding {
        /**
         * Holds the root for getRoot and is assigned once.
         */
        @NonNull
        private final FrameLayout rootView;

        private FragmentCmccGameBoosterDispatcherBinding(@NonNull FrameLayout rootView) {
                this.rootView = rootView;
        }

        @Override
        @NonNull
        public FrameLayout getRoot() {
                return rootView;
        }

        @NonNull
        public static FragmentCmccGameBoosterDispatcherBinding inflate(@NonNull LayoutInflater inflater) {
                // Shortcut that inflates with no parent and no attachment, so the root receives no
                // layout params from a parent.
                return inflate(inflater, null, false);
        }

        @NonNull
        public static FragmentCmccGameBoosterDispatcherBinding inflate(@NonNull LayoutInflater inflater,
                @Nullable ViewGroup parent, boolean attachToParent) {
                // parent lets the inflater choose layout params, and false leaves attaching to the
                // explicit step below. That step needs a non-null parent when attachToParent is
                // true.
                View root = inflater.inflate(R.layout.fragment_cmcc_game_booster_dispatcher, parent, false);
                if (attachToParent) {
                        parent.addView(root);
                }
                return bind(root);
        }

        @NonNull
        public static FragmentCmccGameBoosterDispatcherBinding bind(@NonNull View rootView) {
                // Runtime guard for the NonNull parameter, which the annotation alone does not
                // enforce.
                if (rootView == null) {
                        throw new NullPointerException("rootView");
                }

                // A root that is not a FrameLayout fails here with a ClassCastException.
                return new FragmentCmccGameBoosterDispatcherBinding((FrameLayout) rootView);
        }
}
