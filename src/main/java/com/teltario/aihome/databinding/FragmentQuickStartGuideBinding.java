/*
 * Wraps the ConstraintLayout root of a layout that has no bound child views. inflate builds the
 * tree and passes it to bind, whose result exposes the root through getRoot.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class FragmentQuickStartGuideBinding implements ViewBinding {
   @NonNull
   private final ConstraintLayout rootView;

   private FragmentQuickStartGuideBinding(@NonNull ConstraintLayout rootView) {
      this.rootView = rootView;
   }

   @NonNull
   public static FragmentQuickStartGuideBinding bind(@NonNull View rootView) {
      // There are no child lookups, so the only failures are a null root and a ClassCastException
      // when the root is not a ConstraintLayout.
      if (rootView != null) {
         return new FragmentQuickStartGuideBinding((ConstraintLayout)rootView);
      } else {
         throw new NullPointerException("rootView");
      }
   }

   @NonNull
   public static FragmentQuickStartGuideBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // The root is inflated unattached so parent only lends layout parameters; attaching
      // afterwards requires a non-null parent.
      View root = inflater.inflate(2131559034, parent, false);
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
