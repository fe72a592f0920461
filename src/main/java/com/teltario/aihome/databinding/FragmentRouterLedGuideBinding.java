/*
 * Holds only the ConstraintLayout root of a layout with no child view fields. inflate builds the
 * tree and bind wraps it, and getRoot returns the root.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class FragmentRouterLedGuideBinding implements ViewBinding {
   @NonNull
   private final ConstraintLayout rootView;

   private FragmentRouterLedGuideBinding(@NonNull ConstraintLayout rootView) {
      this.rootView = rootView;
   }

   @NonNull
   public static FragmentRouterLedGuideBinding bind(@NonNull View rootView) {
      // Without any child lookups, bind can fail only on a null root or on a cast that throws
      // ClassCastException.
      if (rootView != null) {
         return new FragmentRouterLedGuideBinding((ConstraintLayout)rootView);
      } else {
         throw new NullPointerException("rootView");
      }
   }

   @NonNull
   public static FragmentRouterLedGuideBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // Inflated unattached so parent just lends layout parameters; attachToParent true then adds
      // the root to a parent that must be non-null.
      View root = inflater.inflate(2131559050, parent, false);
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
