/*
 * Holds only the ConstraintLayout root of a layout that exposes no child views. inflate produces
 * the tree, bind wraps the root, and getRoot returns that same root.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class FragmentRouterFirmwareUpdateBinding implements ViewBinding {
   @NonNull
   private final ConstraintLayout rootView;

   private FragmentRouterFirmwareUpdateBinding(@NonNull ConstraintLayout rootView) {
      this.rootView = rootView;
   }

   @NonNull
   public static FragmentRouterFirmwareUpdateBinding bind(@NonNull View rootView) {
      // bind performs no lookups, so its only failures are this null check and a
      // ClassCastException when the root is not a ConstraintLayout.
      if (rootView != null) {
         return new FragmentRouterFirmwareUpdateBinding((ConstraintLayout)rootView);
      } else {
         throw new NullPointerException("rootView");
      }
   }

   @NonNull
   public static FragmentRouterFirmwareUpdateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // The root is inflated unattached so parent only provides layout parameters; the add below
      // needs a non-null parent.
      View root = inflater.inflate(2131559046, parent, false);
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
