/*
 * Binds a LinearLayout root and eight required children: two ImageButtons, a Lottie animation
 * view, a LinearLayout, two ThemeSolidButtons and two TextViews. bind looks them up one by one in
 * a fixed order and returns a binding only when all eight are found; the first null lookup stops
 * the search and causes a NullPointerException naming that id. inflate creates the layout and
 * passes its root to bind.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.teltario.aihome.commonui.ThemeSolidButton;

public final class ViewAssistantAiBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final LottieAnimationView animation;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final ImageButton menuButton;

  @NonNull
  public final ThemeSolidButton primaryButton;

  @NonNull
  public final ThemeSolidButton secondaryButton;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  /**
   * Parameters are in bind's lookup order, which differs from the field order; several share a
   * type (two TextViews, two ThemeSolidButtons, two ImageButtons), so a swapped argument compiles
   * yet wires the wrong view.
   */
  private ViewAssistantAiBinding(@NonNull LinearLayout rootView, @NonNull TextView subtitle,
      @NonNull LinearLayout content, @NonNull ThemeSolidButton primaryButton,
      @NonNull LottieAnimationView animation, @NonNull ThemeSolidButton secondaryButton,
      @NonNull TextView title, @NonNull ImageButton backButton,
      @NonNull ImageButton menuButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.animation = animation;
    this.content = content;
    this.menuButton = menuButton;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAssistantAiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, shapes the root's layout params only; a true attachToParent adds the
    // root through addView and needs a non-null parent.
    View root = inflater.inflate(2131559391, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAssistantAiBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out with id set to the missing view.
    missingId: {
      // Lookups run top to bottom and stop at the first miss; for example, if subtitle and content
      // are found but primaryButton is not, id holds the primaryButton value and the five later
      // lookups never run.
      id = 2131362128;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = 2131362371;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = 2131362391;
      ThemeSolidButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = 2131363539;
      LottieAnimationView animation = ViewBindings.findChildViewById(rootView, id);
      if (animation == null) {
        break missingId;
      }

      id = 2131363934;
      ThemeSolidButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = 2131364198;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = 2131364741;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      // This is the last lookup; reaching it means the seven before it succeeded.
      id = 2131364767;
      ImageButton menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; another type throws ClassCastException even after
      // every child was found.
      return new ViewAssistantAiBinding((LinearLayout) rootView, subtitle, content, primaryButton,
          animation, secondaryButton, title, backButton, menuButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
