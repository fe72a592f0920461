/*
 * Holds a NestedScrollView root and five required children: an ImageFilterView, two text views, a
 * GlowProgressBar and a Guideline. inflate creates the tree and always hands it to bind, which
 * finds each child by id in sequence and throws NullPointerException naming the first missing one.
 * The imported R is com.valvibex.aiwizardlibrary.R, so an unqualified R in this file never means
 * com.teltario.aihome.R.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.aihome.commonui.GlowProgressBar;
import com.valvibex.aiwizardlibrary.R;

public final class FragmentQisWifiRouterSettingUp2Binding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ImageFilterView icon;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  /**
   * Typed as GlowProgressBar, so a view of any other class at this id fails with
   * ClassCastException during bind.
   */
  @NonNull
  public final GlowProgressBar progressBar;

  @NonNull
  public final Guideline guideline;

  /**
   * The two TextView parameters share a type, so bind must pass titleText and subtitleText in this
   * order.
   */
  private FragmentQisWifiRouterSettingUp2Binding(@NonNull NestedScrollView rootView,
      @NonNull ImageFilterView icon, @NonNull TextView titleText, @NonNull TextView subtitleText,
      @NonNull GlowProgressBar progressBar, @NonNull Guideline guideline) {
    this.rootView = rootView;
    this.icon = icon;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.progressBar = progressBar;
    this.guideline = guideline;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQisWifiRouterSettingUp2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching it; the optional addView after this needs a
    // non-null parent.
    View root = inflater.inflate(2131559022, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQisWifiRouterSettingUp2Binding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // This id comes from com.valvibex.aiwizardlibrary.R rather than a literal, so the layout must
      // carry that library's icon id for this lookup to succeed.
      id = R.id.icon;
      ImageFilterView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = 2131363593;
      // Assigning into the TextView type throws ClassCastException when the view at the id is of
      // another class, before any null check runs.
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131363594;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131364134;
      GlowProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = 2131364443;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's top view is not a
      // NestedScrollView.
      return new FragmentQisWifiRouterSettingUp2Binding((NestedScrollView) rootView, icon, titleText,
          subtitleText, progressBar, guideline);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
