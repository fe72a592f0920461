/*
 * Binds a ConstraintLayout-rooted layout holding a button, a divider, a RecyclerView, a Group and
 * a title text view. inflate creates the tree, and bind resolves the five children in order,
 * throwing with the name of the first one it cannot find.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valvibex.aiwizardlibrary.R;

public final class FragmentRestoreListBinding implements ViewBinding {
   @NonNull
   private final ConstraintLayout rootView;

   @NonNull
   public final AppCompatButton button;

   @NonNull
   public final View dividerView;

   /**
    * Stored as a Group, so the cast in bind requires the view at this ID to be a Group.
    */
   @NonNull
   public final Group group;

   @NonNull
   public final RecyclerView recyclerView;

   @NonNull
   public final TextView titleText;

   private FragmentRestoreListBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatButton button, @NonNull View dividerView, @NonNull RecyclerView recyclerView, @NonNull Group group, @NonNull TextView titleText) {
      this.rootView = rootView;
      this.button = button;
      this.dividerView = dividerView;
      this.recyclerView = recyclerView;
      this.group = group;
      this.titleText = titleText;
   }

   @NonNull
   public static FragmentRestoreListBinding bind(@NonNull View rootView) {
      // id is set before each lookup. If the RecyclerView is missing, for example, id is
      // 2131364244 at the throw and the message names that resource.
      int id = 2131362140;
      AppCompatButton button = (AppCompatButton)ViewBindings.findChildViewById(rootView, 2131362140);
      if (button != null) {
         id = 2131362798;
         View dividerView = ViewBindings.findChildViewById(rootView, 2131362798);
         if (dividerView != null) {
            id = 2131364244;
            RecyclerView recyclerView = (RecyclerView)ViewBindings.findChildViewById(rootView, 2131364244);
            if (recyclerView != null) {
               id = 2131364260;
               Group group = (Group)ViewBindings.findChildViewById(rootView, 2131364260);
               if (group != null) {
                  // This ID is taken from the imported R class rather than a raw constant; it is
                  // the last child checked before construction.
                  id = R.id.title;
                  TextView titleText = (TextView)ViewBindings.findChildViewById(rootView, R.id.title);
                  if (titleText != null) {
                     return new FragmentRestoreListBinding((ConstraintLayout)rootView, button, dividerView, recyclerView, group, titleText);
                  }
               }
            }
         }
      }

      // Only reached when a lookup returns null; getResourceName throws
      // Resources.NotFoundException instead if the ID is not known.
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   @NonNull
   public static FragmentRestoreListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // parent supplies layout parameters only; the root is attached afterwards, which needs a
      // non-null parent when attachToParent is true.
      View root = inflater.inflate(2131559037, parent, false);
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
