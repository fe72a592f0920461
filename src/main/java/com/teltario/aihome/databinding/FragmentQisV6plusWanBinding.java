/*
 * Binds a layout with a ConstraintLayout root to two buttons, an icon and two text views. inflate
 * builds the tree detached, optionally adds it to the parent, then calls bind. bind finds the five
 * children by id and either returns a binding or throws naming the first id not found.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentQisV6plusWanBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final AppCompatButton primaryButton;

  public final ImageView iconImage;

  public final AppCompatButton secondaryButton;

  public final TextView titleText;

  public final TextView subtitleText;

  private FragmentQisV6plusWanBinding(ConstraintLayout rootView,
      AppCompatButton primaryButton, ImageView iconImage,
      AppCompatButton secondaryButton, TextView titleText,
      TextView subtitleText) {
    this.rootView = rootView;
    this.primaryButton = primaryButton;
    this.iconImage = iconImage;
    this.secondaryButton = secondaryButton;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragmentQisV6plusWanBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null, because the detached root is then added
    // with addView.
    View root = inflater.inflate(2131558998, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentQisV6plusWanBinding bind(View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // id is updated before every lookup, so after a break it holds the failed one. The lookups
      // go in ascending id order, so the lowest missing id is the one reported.
      id = 2131362056;
      AppCompatButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = 2131363215;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      // Same id number as secondaryButton in FragmentQisSdnMainWifiSetupBinding and
      // FragmentQisStaticIpSetup2Binding; here it is found only under this binding's root.
      id = 2131363790;
      AppCompatButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = 2131364710;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131365077;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // The cast to ConstraintLayout happens only after all five lookups pass, so a wrong root
      // type surfaces as ClassCastException rather than a missing-view error.
      return new FragmentQisV6plusWanBinding((ConstraintLayout) rootView, primaryButton, iconImage,
          secondaryButton, titleText, subtitleText);
    }
    // getResourceName throws Resources.NotFoundException itself if the id is unknown, so the
    // message is built only for ids these resources know.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
