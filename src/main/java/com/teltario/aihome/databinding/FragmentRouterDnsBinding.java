/*
 * Wraps the LinearLayout root of a layout with no bound child views. inflate builds the tree and
 * bind stores its root for getRoot.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class FragmentRouterDnsBinding implements ViewBinding {
   @NonNull
   private final LinearLayout rootView;

   private FragmentRouterDnsBinding(@NonNull LinearLayout rootView) {
      this.rootView = rootView;
   }

   @NonNull
   public static FragmentRouterDnsBinding bind(@NonNull View rootView) {
      // No children are resolved, so only a null root or a root that is not a LinearLayout makes
      // this fail.
      if (rootView != null) {
         return new FragmentRouterDnsBinding((LinearLayout)rootView);
      } else {
         throw new NullPointerException("rootView");
      }
   }

   @NonNull
   public static FragmentRouterDnsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // parent lends layout parameters only; attaching afterwards needs a non-null parent.
      View root = inflater.inflate(2131559045, parent, false);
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
