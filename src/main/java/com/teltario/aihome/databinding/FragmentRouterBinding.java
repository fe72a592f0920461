/*
 * Holds the RelativeLayout root of a layout and exposes no child views. inflate produces the tree,
 * bind wraps it, and getRoot returns the root.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class FragmentRouterBinding implements ViewBinding {
   @NonNull
   private final RelativeLayout rootView;

   private FragmentRouterBinding(@NonNull RelativeLayout rootView) {
      this.rootView = rootView;
   }

   @NonNull
   public static FragmentRouterBinding bind(@NonNull View rootView) {
      // The only checks are the null test and the cast; a root other than a RelativeLayout throws
      // ClassCastException.
      if (rootView != null) {
         return new FragmentRouterBinding((RelativeLayout)rootView);
      } else {
         throw new NullPointerException("rootView");
      }
   }

   @NonNull
   public static FragmentRouterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // Inflation leaves the root unattached; it is added below only on request, and only to a
      // non-null parent.
      View root = inflater.inflate(2131559042, parent, false);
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
