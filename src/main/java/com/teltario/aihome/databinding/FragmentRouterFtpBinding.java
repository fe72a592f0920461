/*
 * Wraps the ConstraintLayout root of its layout and binds no child views. inflate creates the tree
 * and passes it to bind, which keeps the root for getRoot.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class FragmentRouterFtpBinding implements ViewBinding {
   @NonNull
   private final ConstraintLayout rootView;

   private FragmentRouterFtpBinding(@NonNull ConstraintLayout rootView) {
      this.rootView = rootView;
   }

   @NonNull
   public static FragmentRouterFtpBinding bind(@NonNull View rootView) {
      // With no child lookups, a null root throws NullPointerException here and a root of another
      // type throws ClassCastException in the cast.
      if (rootView != null) {
         return new FragmentRouterFtpBinding((ConstraintLayout)rootView);
      } else {
         throw new NullPointerException("rootView");
      }
   }

   @NonNull
   public static FragmentRouterFtpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // parent contributes layout parameters only; when attachToParent is true the root is added
      // afterwards, so parent must be non-null.
      View root = inflater.inflate(2131559047, parent, false);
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
