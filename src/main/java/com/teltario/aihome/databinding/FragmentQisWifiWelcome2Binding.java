/*
 * Looks up the children of a layout rooted in a NestedScrollView and keeps them in public final
 * fields: a button, a text view, an image view, a guideline and three repeated option rows.
 * inflate creates the view tree and passes its root to bind. bind resolves each child in a fixed
 * order and wraps the three option rows in ViewgroupOptionItemBinding objects. It throws as soon
 * as any child is absent, and getRoot returns the scroll view that bind cast from the root.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentQisWifiWelcome2Binding implements ViewBinding {
   @NonNull
   private final NestedScrollView rootView;

   @NonNull
   public final AppCompatButton button;

   /**
    * Each of the three option rows is its own nested binding, built from a separate child view;
    * the rows share a type but not an instance.
    */
   @NonNull
   public final ViewgroupOptionItemBinding optionItemFirst;

   @NonNull
   public final ViewgroupOptionItemBinding optionItemSecond;

   @NonNull
   public final ViewgroupOptionItemBinding optionItemThird;

   @NonNull
   public final Guideline guideline;

   @NonNull
   public final TextView textView;

   @NonNull
   public final ImageView imageView;

   /**
    * Private, so instances come only from bind, which has already null-checked every argument.
    */
   private FragmentQisWifiWelcome2Binding(@NonNull NestedScrollView rootView, @NonNull AppCompatButton button, @NonNull ViewgroupOptionItemBinding optionItemFirst, @NonNull TextView textView, @NonNull ImageView imageView, @NonNull Guideline guideline, @NonNull ViewgroupOptionItemBinding optionItemSecond, @NonNull ViewgroupOptionItemBinding optionItemThird) {
      this.rootView = rootView;
      this.button = button;
      this.optionItemFirst = optionItemFirst;
      this.textView = textView;
      this.imageView = imageView;
      this.guideline = guideline;
      this.optionItemSecond = optionItemSecond;
      this.optionItemThird = optionItemThird;
   }

   @NonNull
   public static FragmentQisWifiWelcome2Binding bind(@NonNull View rootView) {
      // id always holds the resource ID of the lookup in progress, so the error below names
      // exactly the view that failed. For example, if the button is found but the first option row
      // is not, id is still 2131362545 when control falls through.
      int id = 2131362056;
      AppCompatButton button = (AppCompatButton)ViewBindings.findChildViewById(rootView, 2131362056);
      if (button != null) {
         id = 2131362545;
         View optionItemFirstView = ViewBindings.findChildViewById(rootView, 2131362545);
         if (optionItemFirstView != null) {
            ViewgroupOptionItemBinding optionItemFirst = ViewgroupOptionItemBinding.bind(optionItemFirstView);
            id = 2131363594;
            TextView textView = (TextView)ViewBindings.findChildViewById(rootView, 2131363594);
            if (textView != null) {
               id = 2131364110;
               ImageView imageView = (ImageView)ViewBindings.findChildViewById(rootView, 2131364110);
               if (imageView != null) {
                  id = 2131365098;
                  Guideline guideline = (Guideline)ViewBindings.findChildViewById(rootView, 2131365098);
                  if (guideline != null) {
                     id = 2131365105;
                     View optionItemSecondView = ViewBindings.findChildViewById(rootView, 2131365105);
                     if (optionItemSecondView != null) {
                        ViewgroupOptionItemBinding optionItemSecond = ViewgroupOptionItemBinding.bind(optionItemSecondView);
                        id = 2131365165;
                        View optionItemThirdView = ViewBindings.findChildViewById(rootView, 2131365165);
                        if (optionItemThirdView != null) {
                           ViewgroupOptionItemBinding optionItemThird = ViewgroupOptionItemBinding.bind(optionItemThirdView);
                           return new FragmentQisWifiWelcome2Binding((NestedScrollView)rootView, button, optionItemFirst, textView, imageView, guideline, optionItemSecond, optionItemThird);
                        }
                     }
                  }
               }
            }
         }
      }

      // Reached only when some lookup returned null. getResourceName turns the failing ID into its
      // resource name for the message, and throws Resources.NotFoundException instead if these
      // resources do not know the ID.
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   @NonNull
   public static FragmentQisWifiWelcome2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // Inflates without attaching, so parent only supplies layout parameters. When attachToParent
      // is true the root is added afterwards, which needs a non-null parent.
      View root = inflater.inflate(2131559027, parent, false);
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
