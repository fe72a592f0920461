/*
 * Wraps just the ConstraintLayout root of its layout, without child view fields. inflate builds
 * the tree and bind stores the root that getRoot returns.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class FragmentRouterCpuBinding implements ViewBinding {
   @NonNull
   private final ConstraintLayout rootView;

   private FragmentRouterCpuBinding(@NonNull ConstraintLayout rootView) {
      this.rootView = rootView;
   }

   @NonNull
   public static FragmentRouterCpuBinding bind(@NonNull View rootView) {
      // Nothing else is looked up, so bind fails only for a null root or a root that cannot be
      // cast to ConstraintLayout.
      if (rootView != null) {
         return new FragmentRouterCpuBinding((ConstraintLayout)rootView);
      } else {
         throw new NullPointerException("rootView");
      }
   }

   @NonNull
   public static FragmentRouterCpuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // parent supplies layout parameters only; the add below runs when attachToParent is true and
      // needs a non-null parent.
      View root = inflater.inflate(2131559043, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public ConstraintLayout getRoot() {
      return this.rootView;
   }
}
