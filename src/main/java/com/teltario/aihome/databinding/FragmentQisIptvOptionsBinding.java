/*
 * Binds the IPTV options screen: inflate builds the tree and bind finds two option buttons and a
 * description text view in order, casting the root to ConstraintLayout. The first id that cannot
 * be found is reported in a NullPointerException and no binding is made.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentQisIptvOptionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton firstOptionButton;

  @NonNull
  public final AppCompatButton secondOptionButton;

  @NonNull
  public final TextView descriptionText;

  private FragmentQisIptvOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton firstOptionButton, @NonNull AppCompatButton secondOptionButton,
      @NonNull TextView descriptionText) {
    this.rootView = rootView;
    this.firstOptionButton = firstOptionButton;
    this.secondOptionButton = secondOptionButton;
    this.descriptionText = descriptionText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQisIptvOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached; attaching happens only if asked, and then parent must be
    // non-null.
    View root = inflater.inflate(2131558982, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQisIptvOptionsBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // The labelled block lets each failed lookup jump straight to the error path with id still
    // set; e.g. if only the description text is missing, both buttons are found and id ends as the
    // description id.
    missingId: {
      id = 2131363056;
      AppCompatButton firstOptionButton = ViewBindings.findChildViewById(rootView, id);
      if (firstOptionButton == null) {
        break missingId;
      }

      id = 2131364475;
      AppCompatButton secondOptionButton = ViewBindings.findChildViewById(rootView, id);
      if (secondOptionButton == null) {
        break missingId;
      }

      id = 2131364714;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      return new FragmentQisIptvOptionsBinding((ConstraintLayout) rootView, firstOptionButton,
          secondOptionButton, descriptionText);
    }
    // getResourceName turns the failing id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
