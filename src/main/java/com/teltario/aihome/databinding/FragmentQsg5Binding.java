/*
 * Holds only the ConstraintLayout root of a layout that exposes no child views. inflate creates
 * the tree and hands it to bind, and getRoot returns what bind stored.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class FragmentQsg5Binding implements ViewBinding {
   @NonNull
   private final ConstraintLayout rootView;

   private FragmentQsg5Binding(@NonNull ConstraintLayout rootView) {
      this.rootView = rootView;
   }

   @NonNull
   public static FragmentQsg5Binding bind(@NonNull View rootView) {
      // No child lookups happen, so the binding fails only on a null root or on a cast that throws
      // ClassCastException for a non-ConstraintLayout root.
      if (rootView != null) {
         return new FragmentQsg5Binding((ConstraintLayout)rootView);
      } else {
         throw new NullPointerException("rootView");
      }
   }

   @NonNull
   public static FragmentQsg5Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // parent supplies layout parameters only; the root is attached afterwards when asked, which
      // needs a non-null parent.
      View root = inflater.inflate(2131559031, parent, false);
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
