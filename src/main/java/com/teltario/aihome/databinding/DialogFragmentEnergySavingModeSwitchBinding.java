/*
 * Gives typed, non-null access to the eleven child views of the
 * dialog_fragment_energy_saving_mode_switch layout, whose root is a ConstraintLayout. The children
 * are a normal-mode and a scheduler-mode set of layout, icon, radio button, title and summary
 * views, plus a confirm button. inflate builds the tree unattached, optionally adds it to a
 * parent, and hands it to bind. bind looks up each child by id in a fixed order; the first one
 * missing ends the search and raises an exception naming its resource.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.aihome.R;
import com.teltario.aihome.commonui.ThemeFillButton;

public final class DialogFragmentEnergySavingModeSwitchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView normalModeSummary;

  @NonNull
  public final ConstraintLayout normalModeLayout;

  @NonNull
  public final ImageView normalModeIcon;

  @NonNull
  public final RadioButton normalModeRadio;

  @NonNull
  public final TextView normalModeTitle;

  @NonNull
  public final ThemeFillButton confirmButton;

  @NonNull
  public final ConstraintLayout schedulerModeLayout;

  @NonNull
  public final TextView schedulerModeSummary;

  @NonNull
  public final ImageView schedulerModeIcon;

  @NonNull
  public final RadioButton schedulerModeRadio;

  @NonNull
  public final TextView schedulerModeTitle;

  /**
   * Private and reached only from bind after all eleven lookups succeed, which keeps every public
   * field non-null.
   */
  private DialogFragmentEnergySavingModeSwitchBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView normalModeSummary, @NonNull ConstraintLayout normalModeLayout,
      @NonNull ImageView normalModeIcon, @NonNull RadioButton normalModeRadio,
      @NonNull TextView normalModeTitle, @NonNull ThemeFillButton confirmButton,
      @NonNull ConstraintLayout schedulerModeLayout, @NonNull TextView schedulerModeSummary,
      @NonNull ImageView schedulerModeIcon, @NonNull RadioButton schedulerModeRadio,
      @NonNull TextView schedulerModeTitle) {
    this.rootView = rootView;
    this.normalModeSummary = normalModeSummary;
    this.normalModeLayout = normalModeLayout;
    this.normalModeIcon = normalModeIcon;
    this.normalModeRadio = normalModeRadio;
    this.normalModeTitle = normalModeTitle;
    this.confirmButton = confirmButton;
    this.schedulerModeLayout = schedulerModeLayout;
    this.schedulerModeSummary = schedulerModeSummary;
    this.schedulerModeIcon = schedulerModeIcon;
    this.schedulerModeRadio = schedulerModeRadio;
    this.schedulerModeTitle = schedulerModeTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentEnergySavingModeSwitchBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so parent only supplies layout params; the next step attaches,
    // and a true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_fragment_energy_saving_mode_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentEnergySavingModeSwitchBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the id whose lookup
    // failed.
    int id;
    // Each break out of this block skips the remaining lookups and the return and lands on the
    // exception below; the block cannot fall through because it ends in a return.
    missingId: {
      // The id is stored before each lookup so the failure path reports the right view: if the
      // first three succeed and normalModeRadio is absent, id is 2131362082 at the break.
      id = 2131362075;
      // A view found under this id but of another class fails with ClassCastException at the
      // assignment, not through the missing-view path.
      TextView normalModeSummary = ViewBindings.findChildViewById(rootView, id);
      if (normalModeSummary == null) {
        break missingId;
      }

      id = 2131362076;
      ConstraintLayout normalModeLayout = ViewBindings.findChildViewById(rootView, id);
      if (normalModeLayout == null) {
        break missingId;
      }

      id = 2131362077;
      ImageView normalModeIcon = ViewBindings.findChildViewById(rootView, id);
      if (normalModeIcon == null) {
        break missingId;
      }

      id = 2131362082;
      RadioButton normalModeRadio = ViewBindings.findChildViewById(rootView, id);
      if (normalModeRadio == null) {
        break missingId;
      }

      id = 2131362084;
      TextView normalModeTitle = ViewBindings.findChildViewById(rootView, id);
      if (normalModeTitle == null) {
        break missingId;
      }

      id = 2131362840;
      ThemeFillButton confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = 2131364349;
      ConstraintLayout schedulerModeLayout = ViewBindings.findChildViewById(rootView, id);
      if (schedulerModeLayout == null) {
        break missingId;
      }

      id = 2131364350;
      TextView schedulerModeSummary = ViewBindings.findChildViewById(rootView, id);
      if (schedulerModeSummary == null) {
        break missingId;
      }

      id = 2131364351;
      ImageView schedulerModeIcon = ViewBindings.findChildViewById(rootView, id);
      if (schedulerModeIcon == null) {
        break missingId;
      }

      id = 2131364352;
      RadioButton schedulerModeRadio = ViewBindings.findChildViewById(rootView, id);
      if (schedulerModeRadio == null) {
        break missingId;
      }

      id = 2131364353;
      TextView schedulerModeTitle = ViewBindings.findChildViewById(rootView, id);
      if (schedulerModeTitle == null) {
        break missingId;
      }

      // The root cast comes last, so a root that is not a ConstraintLayout fails with
      // ClassCastException even after every child was found.
      return new DialogFragmentEnergySavingModeSwitchBinding((ConstraintLayout) rootView,
          normalModeSummary, normalModeLayout, normalModeIcon, normalModeRadio, normalModeTitle,
          confirmButton, schedulerModeLayout, schedulerModeSummary, schedulerModeIcon,
          schedulerModeRadio, schedulerModeTitle);
    }
    // getResourceName gives the package:type/entry name of the failed id for the message; the
    // local can share the label's name because labels live in their own namespace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
