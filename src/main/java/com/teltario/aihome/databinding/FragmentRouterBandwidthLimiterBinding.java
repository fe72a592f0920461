/*
 * Wraps the ConstraintLayout root of a layout that exposes no child views. inflate builds the view
 * tree and passes it to bind, whose binding returns that root from getRoot.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class FragmentRouterBandwidthLimiterBinding implements ViewBinding {
   @NonNull
   private final ConstraintLayout rootView;

   private FragmentRouterBandwidthLimiterBinding(@NonNull ConstraintLayout rootView) {
      this.rootView = rootView;
   }

   @NonNull
   public static FragmentRouterBandwidthLimiterBinding bind(@NonNull View rootView) {
      // bind does no lookups, so the only failure paths are this null check and a
      // ClassCastException when the root is some other layout type.
      if (rootView != null) {
         return new FragmentRouterBandwidthLimiterBinding((ConstraintLayout)rootView);
      } else {
         throw new NullPointerException("rootView");
      }
   }

   @NonNull
   public static FragmentRouterBandwidthLimiterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // parent lends only layout parameters at inflation; the root is added to it afterwards,
      // which needs a non-null parent when attachToParent is true.
      View root = inflater.inflate(2131559041, parent, false);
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
