/*
 * Exposes only the ConstraintLayout root of a layout that binds no child views. inflate creates
 * the tree and bind wraps it, and getRoot gives the root back to callers.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class FragmentRouterDetailAimesh2Binding implements ViewBinding {
   @NonNull
   private final ConstraintLayout rootView;

   private FragmentRouterDetailAimesh2Binding(@NonNull ConstraintLayout rootView) {
      this.rootView = rootView;
   }

   @NonNull
   public static FragmentRouterDetailAimesh2Binding bind(@NonNull View rootView) {
      // Without child lookups, the binding can fail only on a null root or on a ClassCastException
      // for a root of another type.
      if (rootView != null) {
         return new FragmentRouterDetailAimesh2Binding((ConstraintLayout)rootView);
      } else {
         throw new NullPointerException("rootView");
      }
   }

   @NonNull
   public static FragmentRouterDetailAimesh2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // Inflated without attaching so bind always gets the bare root; a true attachToParent then
      // requires a non-null parent.
      View root = inflater.inflate(2131559044, parent, false);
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
