/*
 * Binds the fragment_energy_saving_time_schedule_list layout. inflate builds the view tree, and
 * bind finds each required child by id, then either builds the binding or throws an exception
 * naming the first id it could not find. Several fields are looked up under ids whose names differ
 * from the field names, and the toolbar is held as a nested ToolbarWithTextviewBinding. Every
 * field of a constructed instance is non-null, since the private constructor is reached only after
 * all checks pass.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.aihome.R;
import com.teltario.aihome.commonui.GlowProgressBar;

public final class FragmentEnergySavingTimeScheduleListBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView titleText;

  /**
   * A ConstraintLayout Barrier is itself a view, so it needs an id in the layout and is bound just
   * like the buttons.
   */
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final AppCompatButton button1;

  @NonNull
  public final AppCompatButton button2;

  @NonNull
  public final AppCompatButton button3;

  @NonNull
  public final AppCompatButton button4;

  /**
   * Bound from R.id.list_divider, not R.id.divider. icon, groupOne and groupTwo likewise use list_
   * ids, while groupThree uses group_three.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final Group groupOne;

  @NonNull
  public final Group groupTwo;

  @NonNull
  public final Group groupThree;

  @NonNull
  public final ToolbarWithTextviewBinding toolbar;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final GlowProgressBar progressBar;

  /**
   * Exposed as a plain RecyclerView; the binding sets no adapter or layout manager, leaving both
   * to whoever uses it.
   */
  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Parameter order mirrors the call at the end of bind. Four AppCompatButton and three Group
   * parameters sit side by side, so swapping arguments would compile yet bind the wrong views.
   */
  private FragmentEnergySavingTimeScheduleListBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView titleText, @NonNull Barrier barrier, @NonNull AppCompatButton button1,
      @NonNull AppCompatButton button2, @NonNull AppCompatButton button3,
      @NonNull AppCompatButton button4, @NonNull View divider, @NonNull ImageView icon,
      @NonNull Group groupOne, @NonNull Group groupTwo, @NonNull Group groupThree,
      @NonNull ToolbarWithTextviewBinding toolbar, @NonNull TextView emptyText,
      @NonNull GlowProgressBar progressBar, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.barrier = barrier;
    this.button1 = button1;
    this.button2 = button2;
    this.button3 = button3;
    this.button4 = button4;
    this.divider = divider;
    this.icon = icon;
    this.groupOne = groupOne;
    this.groupTwo = groupTwo;
    this.groupThree = groupThree;
    this.toolbar = toolbar;
    this.emptyText = emptyText;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEnergySavingTimeScheduleListBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching, so the returned view is the layout root; it is
    // then attached by hand only if asked.
    View root = inflater.inflate(R.layout.fragment_energy_saving_time_schedule_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEnergySavingTimeScheduleListBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the error thrown below.
    int id;
    // id records the id being tried, so after a break it names the missing view. title_text is
    // checked first and recycler_view last.
    missingId: {
      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.button1;
      AppCompatButton button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button2;
      AppCompatButton button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.button3;
      AppCompatButton button3 = ViewBindings.findChildViewById(rootView, id);
      if (button3 == null) {
        break missingId;
      }

      id = R.id.button4;
      AppCompatButton button4 = ViewBindings.findChildViewById(rootView, id);
      if (button4 == null) {
        break missingId;
      }

      // The field name divider is kept, but the lookup key is list_divider; renaming the id in the
      // layout means changing this constant.
      id = R.id.list_divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.list_icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.list_group_one;
      Group groupOne = ViewBindings.findChildViewById(rootView, id);
      if (groupOne == null) {
        break missingId;
      }

      id = R.id.list_group_two;
      Group groupTwo = ViewBindings.findChildViewById(rootView, id);
      if (groupTwo == null) {
        break missingId;
      }

      id = R.id.group_three;
      Group groupThree = ViewBindings.findChildViewById(rootView, id);
      if (groupThree == null) {
        break missingId;
      }

      // The toolbar view is checked like any other before ToolbarWithTextviewBinding.bind handles
      // the views inside it.
      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarWithTextviewBinding binding_toolbar = ToolbarWithTextviewBinding.bind(toolbar);

      id = R.id.empty_text;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      GlowProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast to NestedScrollView comes only after every lookup succeeds, so a root of another
      // type fails with ClassCastException rather than with the missing-view message.
      return new FragmentEnergySavingTimeScheduleListBinding((NestedScrollView) rootView, titleText,
          barrier, button1, button2, button3, button4, divider, icon, groupOne, groupTwo,
          groupThree, binding_toolbar, emptyText, progressBar, recyclerView);
    }
    // If recycler_view alone is missing, id still holds R.id.recycler_view here, and the message
    // ends with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
