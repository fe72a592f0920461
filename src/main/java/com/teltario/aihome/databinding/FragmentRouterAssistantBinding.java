/*
 * Binds a ConstraintLayout-rooted screen made of three image buttons, a RecyclerView, an inner
 * ConstraintLayout, six numbered text views, a Group, an EditText and a title text view. inflate
 * builds the tree and calls bind, which makes fourteen lookups in a fixed order and stops at the
 * first one that returns null. The fields are public and final, so callers read views straight
 * from the binding but cannot replace them.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valvibex.aiwizardlibrary.R;

public final class FragmentRouterAssistantBinding implements ViewBinding {
   @NonNull
   private final ConstraintLayout rootView;

   /**
    * A nested ConstraintLayout distinct from rootView; getRoot never returns it.
    */
   @NonNull
   public final ConstraintLayout contentLayout;

   @NonNull
   public final EditText editText;

   @NonNull
   public final Group group;

   @NonNull
   public final ImageButton firstImageButton;

   @NonNull
   public final ImageButton secondImageButton;

   @NonNull
   public final ImageButton thirdImageButton;

   @NonNull
   public final RecyclerView recyclerView;

   @NonNull
   public final TextView titleText;

   /**
    * The six text view fields are declared out of numeric order, but bind fills them in order from
    * one to six.
    */
   @NonNull
   public final TextView textViewFive;

   @NonNull
   public final TextView textViewFour;

   @NonNull
   public final TextView textViewOne;

   @NonNull
   public final TextView textViewSix;

   @NonNull
   public final TextView textViewThree;

   @NonNull
   public final TextView textViewTwo;

   /**
    * Takes fifteen views in bind's lookup order. It is private, so only bind, after all its null
    * checks, can build an instance.
    */
   private FragmentRouterAssistantBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton firstImageButton, @NonNull ImageButton secondImageButton, @NonNull RecyclerView recyclerView, @NonNull ConstraintLayout contentLayout, @NonNull TextView textViewOne, @NonNull TextView textViewTwo, @NonNull TextView textViewThree, @NonNull TextView textViewFour, @NonNull TextView textViewFive, @NonNull TextView textViewSix, @NonNull Group group, @NonNull EditText editText, @NonNull TextView titleText, @NonNull ImageButton thirdImageButton) {
      this.rootView = rootView;
      this.firstImageButton = firstImageButton;
      this.secondImageButton = secondImageButton;
      this.recyclerView = recyclerView;
      this.contentLayout = contentLayout;
      this.textViewOne = textViewOne;
      this.textViewTwo = textViewTwo;
      this.textViewThree = textViewThree;
      this.textViewFour = textViewFour;
      this.textViewFive = textViewFive;
      this.textViewSix = textViewSix;
      this.group = group;
      this.editText = editText;
      this.titleText = titleText;
      this.thirdImageButton = thirdImageButton;
   }

   @NonNull
   public static FragmentRouterAssistantBinding bind(@NonNull View rootView) {
      // id follows the lookup in progress. For example, if the first seven lookups succeed and
      // textViewFour is missing, id is 2131364198 when control reaches the throw.
      int id = 2131362077;
      ImageButton firstImageButton = (ImageButton)ViewBindings.findChildViewById(rootView, 2131362077);
      if (firstImageButton != null) {
         id = 2131362456;
         ImageButton secondImageButton = (ImageButton)ViewBindings.findChildViewById(rootView, 2131362456);
         if (secondImageButton != null) {
            id = 2131362458;
            RecyclerView recyclerView = (RecyclerView)ViewBindings.findChildViewById(rootView, 2131362458);
            if (recyclerView != null) {
               id = 2131364136;
               ConstraintLayout contentLayout = (ConstraintLayout)ViewBindings.findChildViewById(rootView, 2131364136);
               if (contentLayout != null) {
                  id = 2131364181;
                  TextView textViewOne = (TextView)ViewBindings.findChildViewById(rootView, 2131364181);
                  if (textViewOne != null) {
                     id = 2131364182;
                     TextView textViewTwo = (TextView)ViewBindings.findChildViewById(rootView, 2131364182);
                     if (textViewTwo != null) {
                        id = 2131364183;
                        TextView textViewThree = (TextView)ViewBindings.findChildViewById(rootView, 2131364183);
                        if (textViewThree != null) {
                           id = 2131364198;
                           TextView textViewFour = (TextView)ViewBindings.findChildViewById(rootView, 2131364198);
                           if (textViewFour != null) {
                              id = 2131364199;
                              TextView textViewFive = (TextView)ViewBindings.findChildViewById(rootView, 2131364199);
                              if (textViewFive != null) {
                                 id = 2131364200;
                                 TextView textViewSix = (TextView)ViewBindings.findChildViewById(rootView, 2131364200);
                                 if (textViewSix != null) {
                                    id = 2131364293;
                                    Group group = (Group)ViewBindings.findChildViewById(rootView, 2131364293);
                                    if (group != null) {
                                       // This ID and the title's come from the imported R class
                                       // instead of raw constants; the lookup and the error
                                       // message use the same value.
                                       id = R.id.text;
                                       // The view at R.id.text must be an EditText; a plain
                                       // TextView there fails the cast with ClassCastException
                                       // rather than producing the missing-view error.
                                       EditText editText = (EditText)ViewBindings.findChildViewById(rootView, R.id.text);
                                       if (editText != null) {
                                          id = R.id.title;
                                          TextView titleText = (TextView)ViewBindings.findChildViewById(rootView, R.id.title);
                                          if (titleText != null) {
                                             id = 2131365041;
                                             ImageButton thirdImageButton = (ImageButton)ViewBindings.findChildViewById(rootView, 2131365041);
                                             // thirdImageButton is looked up last, after the
                                             // title, even though it is the third button field.
                                             if (thirdImageButton != null) {
                                                // All fourteen children were found, so the root is
                                                // cast to ConstraintLayout and the binding is built.
                                                return new FragmentRouterAssistantBinding((ConstraintLayout)rootView, firstImageButton, secondImageButton, recyclerView, contentLayout, textViewOne, textViewTwo, textViewThree, textViewFour, textViewFive, textViewSix, group, editText, titleText, thirdImageButton);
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
               }
            }
         }
      }

      // Only one missing view is reported even if several are absent, because the nested checks
      // stop at the first null.
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   @NonNull
   public static FragmentRouterAssistantBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // parent is used for layout parameters only; when attachToParent is true the root is added
      // below, which needs a non-null parent.
      View root = inflater.inflate(2131559039, parent, false);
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
