/*
 * Exposes nothing but the ConstraintLayout root of its layout, with no child view fields. inflate
 * creates the view tree, bind wraps the root, and getRoot hands that root back.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class FragmentQsgWallMountedGuideBinding implements ViewBinding {
   @NonNull
   private final ConstraintLayout rootView;

   private FragmentQsgWallMountedGuideBinding(@NonNull ConstraintLayout rootView) {
      this.rootView = rootView;
   }

   @NonNull
   public static FragmentQsgWallMountedGuideBinding bind(@NonNull View rootView) {
      // Nothing beyond the root is resolved, so a null root raises NullPointerException and a root
      // of another type fails the cast with ClassCastException.
      if (rootView != null) {
         return new FragmentQsgWallMountedGuideBinding((ConstraintLayout)rootView);
      } else {
         throw new NullPointerException("rootView");
      }
   }

   @NonNull
   public static FragmentQsgWallMountedGuideBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // parent only provides layout parameters here; adding the root to it happens below and needs
      // a non-null parent when attachToParent is true.
      View root = inflater.inflate(2131559033, parent, false);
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
