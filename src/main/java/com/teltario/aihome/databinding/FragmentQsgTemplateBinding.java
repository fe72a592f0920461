/*
 * Wraps the RelativeLayout root of a layout without exposing any child views. inflate builds the
 * tree and bind turns that root into the binding returned by getRoot.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class FragmentQsgTemplateBinding implements ViewBinding {
   @NonNull
   private final RelativeLayout rootView;

   private FragmentQsgTemplateBinding(@NonNull RelativeLayout rootView) {
      this.rootView = rootView;
   }

   @NonNull
   public static FragmentQsgTemplateBinding bind(@NonNull View rootView) {
      // The only validation is this null check; the cast throws ClassCastException if the root is
      // not a RelativeLayout.
      if (rootView != null) {
         return new FragmentQsgTemplateBinding((RelativeLayout)rootView);
      } else {
         throw new NullPointerException("rootView");
      }
   }

   @NonNull
   public static FragmentQsgTemplateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // Inflates without attaching so bind sees the root itself; attachToParent true then adds it
      // to a parent that must be non-null.
      View root = inflater.inflate(2131559032, parent, false);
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
