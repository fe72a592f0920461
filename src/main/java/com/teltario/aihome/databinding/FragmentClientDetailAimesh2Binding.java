/*
 * Wraps the LinearLayout root of one layout and binds no children. Callers either inflate a new
 * tree, which is then passed to bind, or bind an existing root directly.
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

public final class FragmentClientDetailAimesh2Binding implements ViewBinding {
        /**
         * Final and set only by the private constructor; getRoot hands back this same view.
         */
        @NonNull
        private final LinearLayout rootView;

        private FragmentClientDetailAimesh2Binding(@NonNull LinearLayout rootView) {
                this.rootView = rootView;
        }

        @Override
        @NonNull
        public LinearLayout getRoot() {
                return rootView;
        }

        @NonNull
        public static FragmentClientDetailAimesh2Binding inflate(@NonNull LayoutInflater inflater) {
                // Passes a null parent and no attachment, so the root is created free-standing,
                // without layout params from a parent.
                return inflate(inflater, null, false);
        }

        @NonNull
        public static FragmentClientDetailAimesh2Binding inflate(@NonNull LayoutInflater inflater,
                @Nullable ViewGroup parent, boolean attachToParent) {
                // false means the inflater never attaches the root itself. When attachToParent is
                // true it is added below, and that requires a non-null parent.
                View root = inflater.inflate(R.layout.fragment_client_detail_aimesh_2, parent, false);
                if (attachToParent) {
                        parent.addView(root);
                }
                return bind(root);
        }

        @NonNull
        public static FragmentClientDetailAimesh2Binding bind(@NonNull View rootView) {
                // Guards against null even though the parameter is marked NonNull, because that
                // mark is not checked at runtime.
                if (rootView == null) {
                        throw new NullPointerException("rootView");
                }

                // Any root type other than LinearLayout throws a ClassCastException.
                return new FragmentClientDetailAimesh2Binding((LinearLayout) rootView);
        }
}
