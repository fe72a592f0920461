/*
 * Collects the children of a NestedScrollView-rooted layout into one object: a button, an
 * ImageFilterView, four text views, an anchor view and three error-handling item rows. Each row is
 * wrapped in its own ViewgroupErrorHandleItemBinding. inflate builds the tree and calls bind,
 * which resolves the children one by one, nests the item bindings as their views are found, and
 * throws if any child is absent. The fields are final and set once, so a binding stays tied to the
 * tree it was bound to.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valvibex.aiwizardlibrary.R;

public final class FragmentQisWiredErrorHandleBinding implements ViewBinding {
   @NonNull
   private final NestedScrollView rootView;

   @NonNull
   public final AppCompatButton button;

   @NonNull
   public final TextView fourthText;

   @NonNull
   public final ImageFilterView imageFilterView;

   @NonNull
   public final ViewgroupErrorHandleItemBinding itemFirst;

   @NonNull
   public final ViewgroupErrorHandleItemBinding itemSecond;

   @NonNull
   public final ViewgroupErrorHandleItemBinding itemThird;

   @NonNull
   public final TextView firstText;

   @NonNull
   public final TextView secondText;

   @NonNull
   public final TextView thirdText;

   /**
    * Typed as a plain View, so bind applies no cast and accepts any view type with that ID.
    */
   @NonNull
   public final View anchorView;

   /**
    * The argument order follows the lookup order in bind, not the order the fields are declared
    * in.
    */
   private FragmentQisWiredErrorHandleBinding(@NonNull NestedScrollView rootView, @NonNull ViewgroupErrorHandleItemBinding itemFirst, @NonNull AppCompatButton button, @NonNull ImageFilterView imageFilterView, @NonNull TextView firstText, @NonNull TextView secondText, @NonNull TextView thirdText, @NonNull ViewgroupErrorHandleItemBinding itemSecond, @NonNull ViewgroupErrorHandleItemBinding itemThird, @NonNull TextView fourthText, @NonNull View anchorView) {
      this.rootView = rootView;
      this.itemFirst = itemFirst;
      this.button = button;
      this.imageFilterView = imageFilterView;
      this.firstText = firstText;
      this.secondText = secondText;
      this.thirdText = thirdText;
      this.itemSecond = itemSecond;
      this.itemThird = itemThird;
      this.fourthText = fourthText;
      this.anchorView = anchorView;
   }

   @NonNull
   public static FragmentQisWiredErrorHandleBinding bind(@NonNull View rootView) {
      // id is reassigned before every lookup, so it always names the child being resolved. If,
      // say, secondText is missing, id is 2131363594 at the throw and the message shows that
      // resource's name.
      int id = 2131362252;
      View itemFirstView = ViewBindings.findChildViewById(rootView, 2131362252);
      if (itemFirstView != null) {
         // Each item binding is built as soon as its view is found, so the three item bindings are
         // created in layout order, interleaved with the other lookups.
         ViewgroupErrorHandleItemBinding itemFirst = ViewgroupErrorHandleItemBinding.bind(itemFirstView);
         id = 2131362355;
         AppCompatButton button = (AppCompatButton)ViewBindings.findChildViewById(rootView, 2131362355);
         if (button != null) {
            // Unlike the other lookups, this ID comes from the imported R class; the lookup and
            // the error path both use the same R.id.icon value.
            id = R.id.icon;
            ImageFilterView imageFilterView = (ImageFilterView)ViewBindings.findChildViewById(rootView, R.id.icon);
            if (imageFilterView != null) {
               id = 2131363593;
               TextView firstText = (TextView)ViewBindings.findChildViewById(rootView, 2131363593);
               if (firstText != null) {
                  id = 2131363594;
                  TextView secondText = (TextView)ViewBindings.findChildViewById(rootView, 2131363594);
                  if (secondText != null) {
                     id = 2131364257;
                     TextView thirdText = (TextView)ViewBindings.findChildViewById(rootView, 2131364257);
                     if (thirdText != null) {
                        id = 2131364275;
                        View itemSecondView = ViewBindings.findChildViewById(rootView, 2131364275);
                        if (itemSecondView != null) {
                           ViewgroupErrorHandleItemBinding itemSecond = ViewgroupErrorHandleItemBinding.bind(itemSecondView);
                           id = 2131364295;
                           View itemThirdView = ViewBindings.findChildViewById(rootView, 2131364295);
                           if (itemThirdView != null) {
                              ViewgroupErrorHandleItemBinding itemThird = ViewgroupErrorHandleItemBinding.bind(itemThirdView);
                              id = 2131364862;
                              TextView fourthText = (TextView)ViewBindings.findChildViewById(rootView, 2131364862);
                              if (fourthText != null) {
                                 id = 2131365009;
                                 View anchorView = ViewBindings.findChildViewById(rootView, 2131365009);
                                 if (anchorView != null) {
                                    return new FragmentQisWiredErrorHandleBinding((NestedScrollView)rootView, itemFirst, button, imageFilterView, firstText, secondText, thirdText, itemSecond, itemThird, fourthText, anchorView);
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // Only reached when one of the ten lookups returned null. A view of the wrong type throws
      // ClassCastException at its cast instead of landing here.
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   @NonNull
   public static FragmentQisWiredErrorHandleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // parent is passed only for layout parameters; the root is added to it below when
      // attachToParent is true, which then needs a non-null parent.
      View root = inflater.inflate(2131559028, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public NestedScrollView getRoot() {
      return this.rootView;
   }
}
