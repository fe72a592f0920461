/*
 * Binds the ConstraintLayout root of dialog_fragment_energy_saving_start to its four required
 * children: an action button, a line chart, and summary and title text. bind resolves them in
 * order and throws with the first absent view's resource name, so the constructor only ever
 * receives found views.
 */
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
import com.teltario.aihome.commonui.ThemeFillButton;
import com.github.mikephil.charting.charts.LineChart;

public final class DialogFragmentEnergySavingStartBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ThemeFillButton actionButton;

  /**
   * A LineChart from the MPAndroidChart library, found by id like the other children.
   */
  @NonNull
  public final LineChart energyChart;

  @NonNull
  public final TextView summaryView;

  @NonNull
  public final TextView titleView;

  private DialogFragmentEnergySavingStartBinding(@NonNull ConstraintLayout rootView,
      @NonNull ThemeFillButton actionButton, @NonNull LineChart energyChart,
      @NonNull TextView summaryView, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.energyChart = energyChart;
    this.summaryView = summaryView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentEnergySavingStartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching waits for the next step, which
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_fragment_energy_saving_start, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentEnergySavingStartBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Set before the lookup so a missing actionButton leaves 2131362083 in id for the message
      // below.
      id = 2131362083;
      ThemeFillButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = 2131363512;
      LineChart energyChart = ViewBindings.findChildViewById(rootView, id);
      if (energyChart == null) {
        break missingId;
      }

      id = 2131363593;
      TextView summaryView = ViewBindings.findChildViewById(rootView, id);
      if (summaryView == null) {
        break missingId;
      }

      id = 2131363611;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded; a root that is not a ConstraintLayout throws
      // ClassCastException here.
      return new DialogFragmentEnergySavingStartBinding((ConstraintLayout) rootView, actionButton,
          energyChart, summaryView, titleView);
    }
    // Builds the message from the resource name of the id that failed, not from the field name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
