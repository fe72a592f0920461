/*
 * Binds the ConstraintLayout root of dialog_fragment_slide_to_reset to its seven required
 * children: footer, primary, secondary and title text, an icon, a progress bar and a
 * SlideToActView. inflate always inflates unattached and may then add the root to a parent before
 * calling bind. bind checks each child in a fixed order and throws at the first absent one, so a
 * built binding holds no null field.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.aihome.R;
import com.teltario.aihome.commonui.SlideToActView;

public final class DialogFragmentSlideToResetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView textPrimary;

  @NonNull
  public final TextView textSecondary;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * A custom view from the project's commonui package, resolved and type-checked like the platform
   * widgets.
   */
  @NonNull
  public final SlideToActView slideToResetView;

  @NonNull
  public final TextView titleView;

  private DialogFragmentSlideToResetBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView footerText, @NonNull ImageView iconView, @NonNull TextView textPrimary,
      @NonNull TextView textSecondary, @NonNull ProgressBar progressBar,
      @NonNull SlideToActView slideToResetView, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.footerText = footerText;
    this.iconView = iconView;
    this.textPrimary = textPrimary;
    this.textSecondary = textSecondary;
    this.progressBar = progressBar;
    this.slideToResetView = slideToResetView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentSlideToResetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the next step, so a true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_fragment_slide_to_reset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentSlideToResetBinding bind(@NonNull View rootView) {
    // Kept outside the block so the id of the failed lookup survives the break.
    int id;
    missingId: {
      // Written before the lookup; if footerText and iconView are found but textPrimary is not, id
      // holds 2131363593 when control leaves the block.
      id = 2131362393;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = 2131363226;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = 2131363593;
      TextView textPrimary = ViewBindings.findChildViewById(rootView, id);
      if (textPrimary == null) {
        break missingId;
      }

      id = 2131363594;
      TextView textSecondary = ViewBindings.findChildViewById(rootView, id);
      if (textSecondary == null) {
        break missingId;
      }

      id = 2131364133;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = 2131364479;
      SlideToActView slideToResetView = ViewBindings.findChildViewById(rootView, id);
      if (slideToResetView == null) {
        break missingId;
      }

      id = 2131364733;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // All seven children exist at this point; only the root cast to ConstraintLayout can still
      // fail.
      return new DialogFragmentSlideToResetBinding((ConstraintLayout) rootView, footerText,
          iconView, textPrimary, textSecondary, progressBar, slideToResetView, titleView);
    }
    // The resource name, not the numeric id, goes into the message so the missing view is readable
    // in the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
