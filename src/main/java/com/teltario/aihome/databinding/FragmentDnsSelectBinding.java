/*
 * Holds the ScrollView root of one layout and binds no children. Both inflate overloads pass the
 * new tree to bind, which checks for null, casts the root and wraps it.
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

public final class FragmentDnsSelectBinding implements ViewBinding {
        /**
         * Final root view, returned unchanged by getRoot.
         */
        @NonNull
        private final ScrollView rootView;

        private FragmentDnsSelectBinding(@NonNull ScrollView rootView) {
                this.rootView = rootView;
        }

        @Override
        @NonNull
        public ScrollView getRoot() {
                return rootView;
        }

        @NonNull
        public static FragmentDnsSelectBinding inflate(@NonNull LayoutInflater inflater) {
                // Inflates with no parent, so the root is not attached and has no layout params
                // from a parent.
                return inflate(inflater, null, false);
        }

        @NonNull
        public static FragmentDnsSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                boolean attachToParent) {
                // false stops the inflater from attaching. The step below attaches the root when
                // asked, and that needs a non-null parent.
                View root = inflater.inflate(R.layout.fragment_dns_select, parent, false);
                if (attachToParent) {
                        parent.addView(root);
                }
                return bind(root);
        }

        @NonNull
        public static FragmentDnsSelectBinding bind(@NonNull View rootView) {
                // Rejects a null root with a named message, since the NonNull mark does not check
                // at runtime.
                if (rootView == null) {
                        throw new NullPointerException("rootView");
                }

                // A root that is not a ScrollView fails here with a ClassCastException.
                return new FragmentDnsSelectBinding((ScrollView) rootView);
        }
}
