/*
 * Wraps the ConstraintLayout root of a layout with no bound child views. inflate builds the tree
 * and passes it to bind, and getRoot returns the root that bind stored.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class FragmentRouterParentalControlBinding implements ViewBinding {
   @NonNull
   private final ConstraintLayout rootView;

   private FragmentRouterParentalControlBinding(@NonNull ConstraintLayout rootView) {
      this.rootView = rootView;
   }

   @NonNull
   public static FragmentRouterParentalControlBinding bind(@NonNull View rootView) {
      // There are no child lookups, so the binding fails only when the root is null or is not a
      // ConstraintLayout, the second case throwing ClassCastException.
      if (rootView != null) {
         return new FragmentRouterParentalControlBinding((ConstraintLayout)rootView);
      } else {
         throw new NullPointerException("rootView");
      }
   }

   @NonNull
   public static FragmentRouterParentalControlBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // parent gives layout parameters only; the root is attached afterwards, which requires a
      // non-null parent when attachToParent is true.
      View root = inflater.inflate(2131559053, parent, false);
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
