/*
 * Gathers the children of a NestedScrollView-rooted screen into public final fields: three
 * buttons, a toolbar, an image, two text views, a guideline and an anchor view. inflate builds the
 * layout without attaching it and calls bind. bind fetches the nine children in a fixed sequence,
 * casting each to its field type. It either returns a fully populated binding or throws, naming
 * the first child it could not find.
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
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentQrCodeGuideBinding implements ViewBinding {
   @NonNull
   private final NestedScrollView rootView;

   /**
    * Declared as a plain View, so no cast is applied and its concrete type is left open.
    */
   @NonNull
   public final View anchorView;

   @NonNull
   public final AppCompatButton firstButton;

   @NonNull
   public final Guideline guideline;

   @NonNull
   public final ImageView imageView;

   @NonNull
   public final AppCompatButton secondButton;

   @NonNull
   public final AppCompatButton thirdButton;

   @NonNull
   public final TextView descriptionText;

   @NonNull
   public final Toolbar toolbar;

   @NonNull
   public final TextView textView;

   /**
    * Private; only bind calls it, after every argument has passed its null check.
    */
   private FragmentQrCodeGuideBinding(@NonNull NestedScrollView rootView, @NonNull ImageView imageView, @NonNull AppCompatButton firstButton, @NonNull AppCompatButton secondButton, @NonNull TextView textView, @NonNull Toolbar toolbar, @NonNull Guideline guideline, @NonNull AppCompatButton thirdButton, @NonNull TextView descriptionText, @NonNull View anchorView) {
      this.rootView = rootView;
      this.imageView = imageView;
      this.firstButton = firstButton;
      this.secondButton = secondButton;
      this.textView = textView;
      this.toolbar = toolbar;
      this.guideline = guideline;
      this.thirdButton = thirdButton;
      this.descriptionText = descriptionText;
      this.anchorView = anchorView;
   }

   @NonNull
   public static FragmentQrCodeGuideBinding bind(@NonNull View rootView) {
      // id tracks the current lookup so the error path can name it. If imageView, firstButton and
      // secondButton are found but textView is not, id is 2131363593 when the chain falls through.
      int id = 2131362124;
      ImageView imageView = (ImageView)ViewBindings.findChildViewById(rootView, 2131362124);
      if (imageView != null) {
         id = 2131362314;
         AppCompatButton firstButton = (AppCompatButton)ViewBindings.findChildViewById(rootView, 2131362314);
         if (firstButton != null) {
            id = 2131362332;
            AppCompatButton secondButton = (AppCompatButton)ViewBindings.findChildViewById(rootView, 2131362332);
            if (secondButton != null) {
               id = 2131363593;
               TextView textView = (TextView)ViewBindings.findChildViewById(rootView, 2131363593);
               if (textView != null) {
                  id = 2131363765;
                  Toolbar toolbar = (Toolbar)ViewBindings.findChildViewById(rootView, 2131363765);
                  if (toolbar != null) {
                     id = 2131364190;
                     Guideline guideline = (Guideline)ViewBindings.findChildViewById(rootView, 2131364190);
                     if (guideline != null) {
                        id = 2131364450;
                        AppCompatButton thirdButton = (AppCompatButton)ViewBindings.findChildViewById(rootView, 2131364450);
                        if (thirdButton != null) {
                           id = 2131364724;
                           TextView descriptionText = (TextView)ViewBindings.findChildViewById(rootView, 2131364724);
                           if (descriptionText != null) {
                              id = 2131365010;
                              View anchorView = ViewBindings.findChildViewById(rootView, 2131365010);
                              if (anchorView != null) {
                                 // The root itself is never looked up; it is cast to
                                 // NestedScrollView here, which throws ClassCastException if the
                                 // layout's root has another type.
                                 return new FragmentQrCodeGuideBinding((NestedScrollView)rootView, imageView, firstButton, secondButton, textView, toolbar, guideline, thirdButton, descriptionText, anchorView);
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // Reached on the first null lookup. Later lookups are not attempted, so each call reports
      // only one missing view.
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   @NonNull
   public static FragmentQrCodeGuideBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // Attaching is deferred so bind always receives the bare root; with attachToParent true the
      // root is then added, which requires a non-null parent.
      View root = inflater.inflate(2131559029, parent, false);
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
