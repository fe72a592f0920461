/*
 * Holds the LinearLayout root of a layout and exposes no child views. inflate builds the tree,
 * bind wraps its root, and getRoot returns it.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class FragmentRecyclerViewBinding implements ViewBinding {
   @NonNull
   private final LinearLayout rootView;

   private FragmentRecyclerViewBinding(@NonNull LinearLayout rootView) {
      this.rootView = rootView;
   }

   @NonNull
   public static FragmentRecyclerViewBinding bind(@NonNull View rootView) {
      // bind resolves no children; it rejects a null root, and the cast throws ClassCastException
      // if the root is not a LinearLayout.
      if (rootView != null) {
         return new FragmentRecyclerViewBinding((LinearLayout)rootView);
      } else {
         throw new NullPointerException("rootView");
      }
   }

   @NonNull
   public static FragmentRecyclerViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // Inflated unattached so parent only contributes layout parameters; a true attachToParent
      // needs a non-null parent for the add below.
      View root = inflater.inflate(2131559035, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public LinearLayout getRoot() {
      return this.rootView;
   }
}
