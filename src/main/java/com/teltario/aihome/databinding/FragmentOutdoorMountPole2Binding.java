package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.aihome.R;

/**
 * Holds the views of layout fragment_outdoor_mount_pole2. Each view is found once in bind and kept as a final
 * reference, and every field is non-null once the object exists.
 */
public final class FragmentOutdoorMountPole2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text2;

  @NonNull
  public final TextView text3;

  private FragmentOutdoorMountPole2Binding(@NonNull ConstraintLayout rootView, @NonNull TextView text1, @NonNull TextView text2, @NonNull TextView text3) {
    this.rootView = rootView;
    this.text1 = text1;
    this.text2 = text2;
    this.text3 = text3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOutdoorMountPole2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOutdoorMountPole2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that the inflater returns the new root; parent only lends its layout
    // params. Attaching, when asked for, is done here.
    View root = inflater.inflate(R.layout.fragment_outdoor_mount_pole2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOutdoorMountPole2Binding bind(@NonNull View rootView) {
    int id;
    // Each id is set before its lookup, so after a break it names the first view not found.
    missingId: {
      id = R.id.text1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text2;
      TextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      id = R.id.text3;
      TextView text3 = ViewBindings.findChildViewById(rootView, id);
      if (text3 == null) {
        break missingId;
      }

      return new FragmentOutdoorMountPole2Binding((ConstraintLayout) rootView, text1, text2, text3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
