/*
 * Gives typed access to the views of the fragment_qis_wan_detect layout: a product image and name,
 * a LinearLayout, a progress bar and two buttons. inflate builds the view tree from the layout and
 * passes its root to bind. bind finds the six children by id and stops at the first one that is
 * absent. It calls the private constructor only when all six are found. A caller that already
 * holds the tree can skip inflate and call bind directly.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.aihome.R;

/**
 * Holds the views of layout fragment_qis_wan_detect. Each view is found once in bind and kept as a final
 * reference, and every field is non-null once the object exists.
 */
public final class FragmentQisWanDetectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView productImage;

  @NonNull
  public final TextView productName;

  /**
   * Typed as LinearLayout because bind assigns the lookup result to that type, so a view of
   * another class under progress_layout fails there with ClassCastException.
   */
  @NonNull
  public final LinearLayout progressLayout;

  @NonNull
  public final ProgressBar detectProgressBar;

  /**
   * detectButton and manualSetupButton have the same type but separate ids; bind checks
   * detect_button first, so when both are gone the error names detect_button.
   */
  @NonNull
  public final AppCompatButton detectButton;

  @NonNull
  public final AppCompatButton manualSetupButton;

  /**
   * Only bind calls this, after every argument has passed its null check.
   */
  private FragmentQisWanDetectBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView productImage, @NonNull TextView productName, @NonNull LinearLayout progressLayout, @NonNull ProgressBar detectProgressBar, @NonNull AppCompatButton detectButton, @NonNull AppCompatButton manualSetupButton) {
    this.rootView = rootView;
    this.productImage = productImage;
    this.productName = productName;
    this.progressLayout = progressLayout;
    this.detectProgressBar = detectProgressBar;
    this.detectButton = detectButton;
    this.manualSetupButton = manualSetupButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQisWanDetectBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the caller must add the returned root to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQisWanDetectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that the inflater returns the new root; parent only lends its layout
    // params. Attaching, when asked for, is done here.
    View root = inflater.inflate(R.layout.fragment_qis_wan_detect, parent, false);
    // With attachToParent true the parent must be non-null, because addView is called on it
    // without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQisWanDetectBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so the code after the block can report which view
    // was missing.
    int id;
    // Each id is set before its lookup, so after a break it names the first view not found.
    missingId: {
      // product_image is looked up first, so it is the id reported when the root holds none of
      // these views.
      id = R.id.product_image;
      ImageView productImage = ViewBindings.findChildViewById(rootView, id);
      if (productImage == null) {
        break missingId;
      }

      id = R.id.product_name;
      TextView productName = ViewBindings.findChildViewById(rootView, id);
      if (productName == null) {
        break missingId;
      }

      id = R.id.progress_layout;
      LinearLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.detect_progress_bar;
      ProgressBar detectProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (detectProgressBar == null) {
        break missingId;
      }

      id = R.id.detect_button;
      AppCompatButton detectButton = ViewBindings.findChildViewById(rootView, id);
      if (detectButton == null) {
        break missingId;
      }

      id = R.id.manual_setup_button;
      AppCompatButton manualSetupButton = ViewBindings.findChildViewById(rootView, id);
      if (manualSetupButton == null) {
        break missingId;
      }

      // The root is cast here, after all lookups, so a wrong root type fails only once every child
      // has been found.
      return new FragmentQisWanDetectBinding((ConstraintLayout) rootView, productImage, productName, progressLayout, detectProgressBar, detectButton, manualSetupButton);
    }
    // The message carries the resource name instead of the bare int, for example
    // com.teltario.aihome:id/detect_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
