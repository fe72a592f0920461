/*
 * Wraps the ConstraintLayout root of a layout that exposes no child views. inflate builds the tree
 * and bind stores its root for getRoot.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class FragmentQsg1Binding implements ViewBinding {
   @NonNull
   private final ConstraintLayout rootView;

   private FragmentQsg1Binding(@NonNull ConstraintLayout rootView) {
      this.rootView = rootView;
   }

   @NonNull
   public static FragmentQsg1Binding bind(@NonNull View rootView) {
      // With no children to resolve, the only checks are this null test and the cast; a root of
      // another type throws ClassCastException.
      if (rootView != null) {
         return new FragmentQsg1Binding((ConstraintLayout)rootView);
      } else {
         throw new NullPointerException("rootView");
      }
   }

   @NonNull
   public static FragmentQsg1Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // Inflated unattached, so parent only lends layout parameters; attachToParent true then
      // needs a non-null parent.
      View root = inflater.inflate(2131559030, parent, false);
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
