/*
 * Holds only the ConstraintLayout root of a layout that exposes no child views. inflate produces
 * the tree and bind wraps its root, which callers read through getRoot.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class FragmentRouterPreferableApBinding implements ViewBinding {
   @NonNull
   private final ConstraintLayout rootView;

   private FragmentRouterPreferableApBinding(@NonNull ConstraintLayout rootView) {
      this.rootView = rootView;
   }

   @NonNull
   public static FragmentRouterPreferableApBinding bind(@NonNull View rootView) {
      // Nothing beyond the root is resolved, so a null root throws NullPointerException and a root
      // of another type throws ClassCastException in the cast.
      if (rootView != null) {
         return new FragmentRouterPreferableApBinding((ConstraintLayout)rootView);
      } else {
         throw new NullPointerException("rootView");
      }
   }

   @NonNull
   public static FragmentRouterPreferableApBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // Inflated without attaching so parent only lends layout parameters; the add below runs on
      // request and needs a non-null parent.
      View root = inflater.inflate(2131559055, parent, false);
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
