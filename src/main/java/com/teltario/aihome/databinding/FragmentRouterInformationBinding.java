/*
 * Wraps the ConstraintLayout root of a layout without exposing child views. inflate creates the
 * view tree and bind stores its root, and getRoot hands that root back.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class FragmentRouterInformationBinding implements ViewBinding {
   @NonNull
   private final ConstraintLayout rootView;

   private FragmentRouterInformationBinding(@NonNull ConstraintLayout rootView) {
      this.rootView = rootView;
   }

   @NonNull
   public static FragmentRouterInformationBinding bind(@NonNull View rootView) {
      // bind resolves no children; its only failure paths are a null root and a ClassCastException
      // for a root of any other type.
      if (rootView != null) {
         return new FragmentRouterInformationBinding((ConstraintLayout)rootView);
      } else {
         throw new NullPointerException("rootView");
      }
   }

   @NonNull
   public static FragmentRouterInformationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // parent is used for layout parameters only; adding the root happens afterwards and needs a
      // non-null parent when requested.
      View root = inflater.inflate(2131559049, parent, false);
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
