/*
 * Holds a NestedScrollView root and eleven required children: four text views, two buttons, two
 * images, a LinearLayout, a ConstraintLayout Group and a SwitchCompat. inflate creates the tree
 * and always finishes in bind, which resolves each child by id in a fixed sequence and constructs
 * the holder only when all eleven are found. On the first null lookup bind throws
 * NullPointerException naming that id, so no view field of a returned holder is null.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentQisWifiSetupBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final AppCompatButton primaryButton;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ImageView secondIcon;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final AppCompatButton secondaryButton;

  @NonNull
  public final TextView statusText;

  /**
   * Group is a ConstraintLayout helper that applies its visibility to the views it references. It
   * is required here like any visible child.
   */
  @NonNull
  public final Group toggleGroup;

  @NonNull
  public final SwitchCompat enableSwitch;

  /**
   * With four TextView, two button and two image parameters, a swapped argument still compiles, so
   * the order must match the call at the end of bind.
   */
  private FragmentQisWifiSetupBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView titleText, @NonNull AppCompatButton primaryButton,
      @NonNull ImageView iconImage, @NonNull LinearLayout contentLayout,
      @NonNull ImageView secondIcon, @NonNull TextView descriptionText,
      @NonNull TextView hintText, @NonNull AppCompatButton secondaryButton,
      @NonNull TextView statusText, @NonNull Group toggleGroup,
      @NonNull SwitchCompat enableSwitch) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.primaryButton = primaryButton;
    this.iconImage = iconImage;
    this.contentLayout = contentLayout;
    this.secondIcon = secondIcon;
    this.descriptionText = descriptionText;
    this.hintText = hintText;
    this.secondaryButton = secondaryButton;
    this.statusText = statusText;
    this.toggleGroup = toggleGroup;
    this.enableSwitch = enableSwitch;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQisWifiSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent for layout params without attaching; the addView below then needs
    // parent to be non-null.
    View root = inflater.inflate(2131559026, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQisWifiSetupBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = 2131362933;
      // Each lookup takes its type from the assignment. A view of a different class at the id
      // therefore throws ClassCastException here instead of breaking out to the missing-view path.
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131363090;
      AppCompatButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = 2131363230;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = 2131363283;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131363284;
      ImageView secondIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondIcon == null) {
        break missingId;
      }

      id = 2131363593;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = 2131363594;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = 2131363790;
      AppCompatButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = 2131363966;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = 2131364483;
      Group toggleGroup = ViewBindings.findChildViewById(rootView, id);
      if (toggleGroup == null) {
        break missingId;
      }

      id = 2131364485;
      SwitchCompat enableSwitch = ViewBindings.findChildViewById(rootView, id);
      if (enableSwitch == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's top view is not a
      // NestedScrollView.
      return new FragmentQisWifiSetupBinding((NestedScrollView) rootView, titleText, primaryButton,
          iconImage, contentLayout, secondIcon, descriptionText, hintText, secondaryButton,
          statusText, toggleGroup, enableSwitch);
    }
    // Example: if only the switch is missing, the ten earlier lookups pass and id holds the
    // switch's id. getResourceName turns that id into a package:type/name string for the message,
    // or throws Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
