/*
 * Binds the firmware live-update progress screen by inflating its layout and handing the root to
 * bind, which finds an icon, two text views and a GlowProgressBar in that order. bind casts the
 * root to NestedScrollView and throws a NullPointerException naming the first child it cannot
 * find, so every public field is non-null once construction succeeds.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.aihome.commonui.GlowProgressBar;
import com.valvibex.aiwizardlibrary.R;

public final class FragmentQisFwLiveUpdateProgressBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ImageFilterView icon;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final GlowProgressBar glowProgressBar;

  private FragmentQisFwLiveUpdateProgressBinding(@NonNull NestedScrollView rootView,
      @NonNull ImageFilterView icon, @NonNull TextView titleText, @NonNull TextView messageText,
      @NonNull GlowProgressBar glowProgressBar) {
    this.rootView = rootView;
    this.icon = icon;
    this.titleText = titleText;
    this.messageText = messageText;
    this.glowProgressBar = glowProgressBar;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQisFwLiveUpdateProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done separately below and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(2131558974, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQisFwLiveUpdateProgressBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // ViewBindings.findChildViewById searches the root's children, so a view whose id matches only
    // the root itself is not found here.
    missingId: {
      id = R.id.icon;
      ImageFilterView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = 2131363593;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131363594;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = 2131364134;
      // The progress bar is looked up last, so when an earlier view is missing the error names
      // that view instead.
      GlowProgressBar glowProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (glowProgressBar == null) {
        break missingId;
      }

      return new FragmentQisFwLiveUpdateProgressBinding((NestedScrollView) rootView, icon,
          titleText, messageText, glowProgressBar);
    }
    // Reached only through a break; id then still holds the id whose lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
