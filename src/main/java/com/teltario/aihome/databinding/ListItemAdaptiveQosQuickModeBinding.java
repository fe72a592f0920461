/*
 * Binds a RelativeLayout root and five required children, two ImageViews, a FrameLayout and two
 * TextViews, resolving each by id in bind and exposing them as final fields. icon and title take
 * their ids from the R class imported above; the other three use numeric ids. Only the
 * three-argument inflate exists, and it hands the new tree to bind.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valvibex.aiwizardlibrary.R;

public final class ListItemAdaptiveQosQuickModeBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final ImageView icon;

  public final ImageView secondaryIcon;

  public final FrameLayout container;

  public final TextView subtitle;

  public final TextView title;

  private ListItemAdaptiveQosQuickModeBinding(RelativeLayout rootView, ImageView icon,
      ImageView secondaryIcon, FrameLayout container, TextView subtitle, TextView title) {
    this.rootView = rootView;
    this.icon = icon;
    this.secondaryIcon = secondaryIcon;
    this.container = container;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ListItemAdaptiveQosQuickModeBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent only lends layout params here; with attachToParent true it must be non-null for the
    // addView below.
    View root = inflater.inflate(2131559165, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ListItemAdaptiveQosQuickModeBinding bind(View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Each lookup sets id before searching, so when a later lookup fails, id holds that view's
      // id and not an earlier one.
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = 2131363170;
      ImageView secondaryIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondaryIcon == null) {
        break missingId;
      }

      id = 2131363191;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = 2131363712;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed; the cast throws ClassCastException if the root
      // is not a RelativeLayout.
      return new ListItemAdaptiveQosQuickModeBinding((RelativeLayout) rootView, icon, secondaryIcon,
          container, subtitle, title);
    }
    // Turns the failing id into its resource name for the message; a failed third lookup, for
    // example, reports the container's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
