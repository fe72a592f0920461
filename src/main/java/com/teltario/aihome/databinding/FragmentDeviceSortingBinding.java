/*
 * Gives typed access to the LinearLayout root of one layout and binds no children. inflate creates
 * the tree and hands it to bind, which null-checks and casts the root.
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

public final class FragmentDeviceSortingBinding implements ViewBinding {
        /**
         * Final root view that getRoot returns unchanged.
         */
        @NonNull
        private final LinearLayout rootView;

        private FragmentDeviceSortingBinding(@NonNull LinearLayout rootView) {
                this.rootView = rootView;
        }

        @Override
        @NonNull
        public LinearLayout getRoot() {
                return rootView;
        }

        @NonNull
        public static FragmentDeviceSortingBinding inflate(@NonNull LayoutInflater inflater) {
                // Inflates with no parent, so the root is not attached and gets no layout params
                // from a parent.
                return inflate(inflater, null, false);
        }

        @NonNull
        public static FragmentDeviceSortingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                boolean attachToParent) {
                // false leaves attaching to the step below, which runs only when attachToParent is
                // true and then needs a non-null parent.
                View root = inflater.inflate(R.layout.fragment_device_sorting, parent, false);
                if (attachToParent) {
                        parent.addView(root);
                }
                return bind(root);
        }

        @NonNull
        public static FragmentDeviceSortingBinding bind(@NonNull View rootView) {
                // The NonNull mark has no runtime effect, so a null root is caught here with a
                // named message.
                if (rootView == null) {
                        throw new NullPointerException("rootView");
                }

                // A root of any type other than LinearLayout throws a ClassCastException.
                return new FragmentDeviceSortingBinding((LinearLayout) rootView);
        }
}
