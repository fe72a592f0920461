package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.aihome.R;

/**
 * Holds the views of layout fragment_qis_restore_final. Each view is found once in bind and kept as a final
 * reference, and every field is non-null once the object exists.
 */
public final class FragmentQisRestoreFinalBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView statusImage;

  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final AppCompatButton actionButton;

  private FragmentQisRestoreFinalBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView statusImage, @NonNull LinearLayout buttonContainer, @NonNull AppCompatButton actionButton) {
    this.rootView = rootView;
    this.statusImage = statusImage;
    this.buttonContainer = buttonContainer;
    this.actionButton = actionButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQisRestoreFinalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQisRestoreFinalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that the inflater returns the new root; parent only lends its layout
    // params. Attaching, when asked for, is done here.
    View root = inflater.inflate(R.layout.fragment_qis_restore_final, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQisRestoreFinalBinding bind(@NonNull View rootView) {
    int id;
    // Each id is set before its lookup, so after a break it names the first view not found.
    missingId: {
      id = R.id.status_image;
      ImageView statusImage = ViewBindings.findChildViewById(rootView, id);
      if (statusImage == null) {
        break missingId;
      }

      id = R.id.button_container;
      LinearLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = R.id.action_button;
      AppCompatButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      return new FragmentQisRestoreFinalBinding((ConstraintLayout) rootView, statusImage, buttonContainer, actionButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
