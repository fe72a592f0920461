/*
 * Wraps the fragment_wifi7_disable_alert layout, whose root is a ConstraintLayout, as typed fields
 * for a confirm button, a title, an icon and a message. inflate builds the tree detached, adds it
 * to the parent only when asked, and passes the root to bind. bind finds the four children by id
 * in order and throws with the name of the first missing one, so a returned binding has every
 * field set.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.aihome.R;

public final class FragmentWifi7DisableAlertBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton confirmButton;

  /**
   * Bound to the view with id alert_title.
   */
  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView iconImage;

  /**
   * Bound to the view with id text_heading, not to an id named for a message.
   */
  @NonNull
  public final TextView messageText;

  private FragmentWifi7DisableAlertBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton confirmButton, @NonNull TextView titleText,
      @NonNull ImageView iconImage, @NonNull TextView messageText) {
    this.rootView = rootView;
    this.confirmButton = confirmButton;
    this.titleText = titleText;
    this.iconImage = iconImage;
    this.messageText = messageText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWifi7DisableAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent only lends layout params; with attachToParent true, a null parent makes the
    // addView below throw.
    View root = inflater.inflate(R.layout.fragment_wifi7_disable_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWifi7DisableAlertBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves id holding the lookup that failed and skips the constructor.
    missingId: {
      id = R.id.button_confirm;
      AppCompatButton confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.alert_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.alert_icon;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.text_heading;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      // Fails with a ClassCastException if the layout root is not a ConstraintLayout.
      return new FragmentWifi7DisableAlertBinding((ConstraintLayout) rootView, confirmButton,
          titleText, iconImage, messageText);
    }
    // id still holds the failed lookup, so an absent confirm button reports "…ID:
    // com.teltario.aihome:id/button_confirm".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
