/*
 * Holds the NestedScrollView root of an inflated tree plus five required children: an image, two
 * text views, a button and a progress bar. inflate creates the tree and always ends in bind, which
 * looks up each id in turn. bind builds the holder only when all five are found; otherwise it
 * throws NullPointerException naming the first absent id.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentQisWifiRouterIpConflictBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView detailText;

  @NonNull
  public final AppCompatButton actionButton;

  @NonNull
  public final ProgressBar progressBar;

  private FragmentQisWifiRouterIpConflictBinding(@NonNull NestedScrollView rootView,
      @NonNull ImageView iconImage, @NonNull TextView titleText, @NonNull TextView detailText,
      @NonNull AppCompatButton actionButton, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.iconImage = iconImage;
    this.titleText = titleText;
    this.detailText = detailText;
    this.actionButton = actionButton;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQisWifiRouterIpConflictBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching, then attaches by hand. With attachToParent true,
    // a null parent throws NullPointerException at addView.
    View root = inflater.inflate(2131559015, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQisWifiRouterIpConflictBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Each id is assigned before its lookup, so the code after the block can report exactly the
      // lookup that came back null.
      id = 2131363591;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = 2131363593;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131363594;
      TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = 2131363790;
      // The lookup's type comes from the assignment. A view of a different class at this id
      // therefore throws ClassCastException on this line rather than breaking out.
      AppCompatButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = 2131364134;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the top view is not a NestedScrollView.
      return new FragmentQisWifiRouterIpConflictBinding((NestedScrollView) rootView, iconImage,
          titleText, detailText, actionButton, progressBar);
    }
    // Example: if only the progress bar is absent, the first four lookups pass and id keeps the
    // last assigned value. getResourceName then turns that value into the package:type/name text
    // of the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
