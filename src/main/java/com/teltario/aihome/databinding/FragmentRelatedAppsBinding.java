/*
 * Wraps only the ConstraintLayout root of its layout, with no child fields. inflate constructs the
 * view tree and bind stores its root for getRoot to return.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class FragmentRelatedAppsBinding implements ViewBinding {
   @NonNull
   private final ConstraintLayout rootView;

   private FragmentRelatedAppsBinding(@NonNull ConstraintLayout rootView) {
      this.rootView = rootView;
   }

   @NonNull
   public static FragmentRelatedAppsBinding bind(@NonNull View rootView) {
      // With nothing else to look up, bind fails only on a null root or on a ClassCastException
      // for a root that is not a ConstraintLayout.
      if (rootView != null) {
         return new FragmentRelatedAppsBinding((ConstraintLayout)rootView);
      } else {
         throw new NullPointerException("rootView");
      }
   }

   @NonNull
   public static FragmentRelatedAppsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // parent is used for layout parameters only; the root is added to it afterwards when
      // attachToParent is true, which then needs a non-null parent.
      View root = inflater.inflate(2131559036, parent, false);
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
