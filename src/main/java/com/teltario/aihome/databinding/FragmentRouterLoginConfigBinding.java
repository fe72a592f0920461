/*
 * Wraps the RelativeLayout root of a layout that exposes no child views. inflate creates the tree
 * and bind keeps its root for getRoot.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class FragmentRouterLoginConfigBinding implements ViewBinding {
   @NonNull
   private final RelativeLayout rootView;

   private FragmentRouterLoginConfigBinding(@NonNull RelativeLayout rootView) {
      this.rootView = rootView;
   }

   @NonNull
   public static FragmentRouterLoginConfigBinding bind(@NonNull View rootView) {
      // bind does no lookups, so it fails only on a null root or when the root is not a
      // RelativeLayout and the cast throws ClassCastException.
      if (rootView != null) {
         return new FragmentRouterLoginConfigBinding((RelativeLayout)rootView);
      } else {
         throw new NullPointerException("rootView");
      }
   }

   @NonNull
   public static FragmentRouterLoginConfigBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // parent only supplies layout parameters here; the root is added afterwards when
      // attachToParent is true, which needs a non-null parent.
      View root = inflater.inflate(2131559052, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public RelativeLayout getRoot() {
      return this.rootView;
   }
}
