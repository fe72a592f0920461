/*
 * Binds a LinearLayout-rooted layout that contains an included title item, an included toolbar and
 * a RecyclerView. bind finds each include's root view and wraps it in its own nested binding, then
 * finds the list, and throws with the missing view's name if any is absent. inflate feeds bind a
 * freshly built tree.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentRouterMloBhBandBinding implements ViewBinding {
   @NonNull
   private final LinearLayout rootView;

   @NonNull
   public final RecyclerView recyclerView;

   @NonNull
   public final ListitemListTitleBinding titleItem;

   @NonNull
   public final ToolbarWithTextviewBinding toolbarItem;

   private FragmentRouterMloBhBandBinding(@NonNull LinearLayout rootView, @NonNull ListitemListTitleBinding titleItem, @NonNull ToolbarWithTextviewBinding toolbarItem, @NonNull RecyclerView recyclerView) {
      this.rootView = rootView;
      this.titleItem = titleItem;
      this.toolbarItem = toolbarItem;
      this.recyclerView = recyclerView;
   }

   @NonNull
   public static FragmentRouterMloBhBandBinding bind(@NonNull View rootView) {
      // id names the lookup in progress so the error can report it. If the title item is found but
      // the toolbar is not, id is 2131363765 at the throw.
      int id = 2131363722;
      View itemView = ViewBindings.findChildViewById(rootView, 2131363722);
      if (itemView != null) {
         ListitemListTitleBinding titleItem = ListitemListTitleBinding.bind(itemView);
         id = 2131363765;
         // itemView is reused for the second include; the title binding was already built from its
         // first value, so overwriting it loses nothing.
         itemView = ViewBindings.findChildViewById(rootView, 2131363765);
         if (itemView != null) {
            ToolbarWithTextviewBinding toolbarItem = ToolbarWithTextviewBinding.bind(itemView);
            id = 2131364244;
            RecyclerView recyclerView = (RecyclerView)ViewBindings.findChildViewById(rootView, 2131364244);
            if (recyclerView != null) {
               return new FragmentRouterMloBhBandBinding((LinearLayout)rootView, titleItem, toolbarItem, recyclerView);
            }
         }
      }

      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   @NonNull
   public static FragmentRouterMloBhBandBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // Inflated unattached so bind sees the root itself; a true attachToParent then needs a
      // non-null parent.
      View root = inflater.inflate(2131559051, parent, false);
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
