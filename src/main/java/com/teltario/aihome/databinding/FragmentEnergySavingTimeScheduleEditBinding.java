/*
 * Wraps an inflated fragment_energy_saving_time_schedule_edit layout and gives callers typed
 * references to its views, so they need no lookups of their own. The static inflate builds the
 * view tree and passes its root to bind. bind looks up each required view by resource id in a
 * fixed order and stops at the first one it cannot find, reporting that id; otherwise it passes
 * every result to the private constructor. Because only bind reaches the constructor, and only
 * after every lookup succeeds, each field of an existing instance holds a non-null view. The
 * toolbar region is kept as a nested ToolbarWithTextviewBinding, and the root must be a
 * NestedScrollView for the cast in bind to succeed.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.aihome.R;
import com.teltario.aihome.commonui.GlowProgressBar;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

public final class FragmentEnergySavingTimeScheduleEditBinding implements ViewBinding {
  /**
   * Top view of the bound layout, the same view bind received. It is private and reached only
   * through getRoot, which returns it with its NestedScrollView type.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final View divider;

  @NonNull
  public final CheckBox checkBox;

  /**
   * Each day chip is found by its own id among the root's descendants, not through dayChipGroup,
   * so where a chip sits in the layout does not change how it is bound.
   */
  @NonNull
  public final Chip chipDay1;

  @NonNull
  public final ChipGroup dayChipGroup;

  @NonNull
  public final Chip chipDay2;

  @NonNull
  public final Chip chipDay3;

  @NonNull
  public final Chip chipDay4;

  @NonNull
  public final Chip chipDay5;

  @NonNull
  public final Chip chipDay6;

  @NonNull
  public final Chip chipDay7;

  @NonNull
  public final LinearLayout repeatSection;

  @NonNull
  public final SwitchCompat switchEnabled;

  @NonNull
  public final SwitchCompat switchRepeat;

  @NonNull
  public final SwitchCompat switchOne;

  @NonNull
  public final SwitchCompat switchTwo;

  @NonNull
  public final LinearLayout sectionTwo;

  @NonNull
  public final TextView summaryText;

  /**
   * A ConstraintLayout Group is a view in its own right, so it needs its id in the layout like any
   * widget, or bind fails on group_one.
   */
  @NonNull
  public final Group groupOne;

  @NonNull
  public final Group groupTwo;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final LinearLayout sectionThree;

  @NonNull
  public final View separator;

  @NonNull
  public final TextView label;

  @NonNull
  public final LinearLayout sectionFour;

  @NonNull
  public final View divider2;

  /**
   * Holds a binding object for the included toolbar layout rather than a View. It is built by
   * passing the view found under R.id.toolbar to ToolbarWithTextviewBinding.bind, and callers
   * reach the toolbar's widgets through it.
   */
  @NonNull
  public final ToolbarWithTextviewBinding toolbar;

  @NonNull
  public final LinearLayout sectionFive;

  @NonNull
  public final View divider3;

  @NonNull
  public final SwitchCompat switchFive;

  @NonNull
  public final GlowProgressBar progressBar;

  @NonNull
  public final View overlay;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final LinearLayout sectionSix;

  @NonNull
  public final TextView hintText;

  /**
   * The seven day ToggleButtons are bound separately from the seven Chips above; nothing in this
   * binding ties the two sets together.
   */
  @NonNull
  public final ToggleButton toggleSun;

  @NonNull
  public final ToggleButton toggleMon;

  @NonNull
  public final ToggleButton toggleTue;

  @NonNull
  public final ToggleButton toggleWed;

  @NonNull
  public final ToggleButton toggleThu;

  @NonNull
  public final ToggleButton toggleFri;

  @NonNull
  public final ToggleButton toggleSat;

  @NonNull
  public final TextView repeatLabel;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final LinearLayout sectionSeven;

  @NonNull
  public final View divider4;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final LinearLayout sectionEight;

  @NonNull
  public final View divider5;

  @NonNull
  public final TextView noteText;

  /**
   * Only bind calls this, after confirming each argument is non-null, so it just stores the
   * references. The parameter order must match the argument list in bind exactly: many parameters
   * share a type, so swapping two would still compile but would mislabel views.
   */
  private FragmentEnergySavingTimeScheduleEditBinding(@NonNull NestedScrollView rootView,
      @NonNull LinearLayout container, @NonNull View divider, @NonNull CheckBox checkBox,
      @NonNull Chip chipDay1, @NonNull ChipGroup dayChipGroup, @NonNull Chip chipDay2,
      @NonNull Chip chipDay3, @NonNull Chip chipDay4, @NonNull Chip chipDay5,
      @NonNull Chip chipDay6, @NonNull Chip chipDay7, @NonNull LinearLayout repeatSection,
      @NonNull SwitchCompat switchEnabled, @NonNull SwitchCompat switchRepeat,
      @NonNull SwitchCompat switchOne, @NonNull SwitchCompat switchTwo,
      @NonNull LinearLayout sectionTwo, @NonNull TextView summaryText, @NonNull Group groupOne,
      @NonNull Group groupTwo, @NonNull ImageView icon, @NonNull LinearLayout sectionThree,
      @NonNull View separator, @NonNull TextView label, @NonNull LinearLayout sectionFour,
      @NonNull View divider2, @NonNull ToolbarWithTextviewBinding toolbar,
      @NonNull LinearLayout sectionFive, @NonNull View divider3, @NonNull SwitchCompat switchFive,
      @NonNull GlowProgressBar progressBar, @NonNull View overlay, @NonNull TextView statusText,
      @NonNull LinearLayout sectionSix, @NonNull TextView hintText, @NonNull ToggleButton toggleSun,
      @NonNull ToggleButton toggleMon, @NonNull ToggleButton toggleTue,
      @NonNull ToggleButton toggleWed, @NonNull ToggleButton toggleThu,
      @NonNull ToggleButton toggleFri, @NonNull ToggleButton toggleSat,
      @NonNull TextView repeatLabel, @NonNull TextView timeText,
      @NonNull LinearLayout sectionSeven, @NonNull View divider4, @NonNull TextView footerText,
      @NonNull LinearLayout sectionEight, @NonNull View divider5, @NonNull TextView noteText) {
    this.rootView = rootView;
    this.container = container;
    this.divider = divider;
    this.checkBox = checkBox;
    this.chipDay1 = chipDay1;
    this.dayChipGroup = dayChipGroup;
    this.chipDay2 = chipDay2;
    this.chipDay3 = chipDay3;
    this.chipDay4 = chipDay4;
    this.chipDay5 = chipDay5;
    this.chipDay6 = chipDay6;
    this.chipDay7 = chipDay7;
    this.repeatSection = repeatSection;
    this.switchEnabled = switchEnabled;
    this.switchRepeat = switchRepeat;
    this.switchOne = switchOne;
    this.switchTwo = switchTwo;
    this.sectionTwo = sectionTwo;
    this.summaryText = summaryText;
    this.groupOne = groupOne;
    this.groupTwo = groupTwo;
    this.icon = icon;
    this.sectionThree = sectionThree;
    this.separator = separator;
    this.label = label;
    this.sectionFour = sectionFour;
    this.divider2 = divider2;
    this.toolbar = toolbar;
    this.sectionFive = sectionFive;
    this.divider3 = divider3;
    this.switchFive = switchFive;
    this.progressBar = progressBar;
    this.overlay = overlay;
    this.statusText = statusText;
    this.sectionSix = sectionSix;
    this.hintText = hintText;
    this.toggleSun = toggleSun;
    this.toggleMon = toggleMon;
    this.toggleTue = toggleTue;
    this.toggleWed = toggleWed;
    this.toggleThu = toggleThu;
    this.toggleFri = toggleFri;
    this.toggleSat = toggleSat;
    this.repeatLabel = repeatLabel;
    this.timeText = timeText;
    this.sectionSeven = sectionSeven;
    this.divider4 = divider4;
    this.footerText = footerText;
    this.sectionEight = sectionEight;
    this.divider5 = divider5;
    this.noteText = noteText;
  }

  /**
   * Narrows the ViewBinding return type to NestedScrollView, so callers can use scroll-view
   * methods on the root without a cast.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates the layout with parent used only as a source of layout parameters, then attaches the
   * root itself when attachToParent is true, and binds the tree. Passing false to the inflater
   * makes it return the layout's own top view rather than the parent, which is what bind needs.
   * When attachToParent is false, the caller adds getRoot to a container later.
   */
  @NonNull
  public static FragmentEnergySavingTimeScheduleEditBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_energy_saving_time_schedule_edit, parent, false);
    if (attachToParent) {
      // Adding the view here gives the same tree the inflater would build when attaching, while
      // root still points at the layout's top view and not at parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Turns an already inflated tree into a binding, so it works for views inflated outside this
   * class as well. Each lookup searches the descendants of rootView by id. The result is either a
   * binding with every field set or a NullPointerException naming the first id, in lookup order,
   * that had no matching view.
   */
  @NonNull
  public static FragmentEnergySavingTimeScheduleEditBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the error thrown below.
    int id;
    // id is reassigned before every lookup, so when a break leaves this block it still holds the
    // id that just failed. The lookups are independent; reordering them only changes which id is
    // reported when several views are missing.
    missingId: {
      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.checkBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.chipDay1;
      Chip chipDay1 = ViewBindings.findChildViewById(rootView, id);
      if (chipDay1 == null) {
        break missingId;
      }

      id = R.id.dayChipGroup;
      ChipGroup dayChipGroup = ViewBindings.findChildViewById(rootView, id);
      if (dayChipGroup == null) {
        break missingId;
      }

      id = R.id.chipDay2;
      Chip chipDay2 = ViewBindings.findChildViewById(rootView, id);
      if (chipDay2 == null) {
        break missingId;
      }

      id = R.id.chipDay3;
      Chip chipDay3 = ViewBindings.findChildViewById(rootView, id);
      if (chipDay3 == null) {
        break missingId;
      }

      id = R.id.chipDay4;
      Chip chipDay4 = ViewBindings.findChildViewById(rootView, id);
      if (chipDay4 == null) {
        break missingId;
      }

      id = R.id.chipDay5;
      Chip chipDay5 = ViewBindings.findChildViewById(rootView, id);
      if (chipDay5 == null) {
        break missingId;
      }

      id = R.id.chipDay6;
      Chip chipDay6 = ViewBindings.findChildViewById(rootView, id);
      if (chipDay6 == null) {
        break missingId;
      }

      id = R.id.chipDay7;
      Chip chipDay7 = ViewBindings.findChildViewById(rootView, id);
      if (chipDay7 == null) {
        break missingId;
      }

      // The R.id constant is the lookup key, not the field name: from here on the layout ids are
      // snake_case while the fields are camelCase, so renaming a field needs no layout change.
      id = R.id.repeat_section;
      LinearLayout repeatSection = ViewBindings.findChildViewById(rootView, id);
      if (repeatSection == null) {
        break missingId;
      }

      id = R.id.switch_enabled;
      SwitchCompat switchEnabled = ViewBindings.findChildViewById(rootView, id);
      if (switchEnabled == null) {
        break missingId;
      }

      id = R.id.switch_repeat;
      SwitchCompat switchRepeat = ViewBindings.findChildViewById(rootView, id);
      if (switchRepeat == null) {
        break missingId;
      }

      id = R.id.switch_one;
      SwitchCompat switchOne = ViewBindings.findChildViewById(rootView, id);
      if (switchOne == null) {
        break missingId;
      }

      id = R.id.switch_two;
      SwitchCompat switchTwo = ViewBindings.findChildViewById(rootView, id);
      if (switchTwo == null) {
        break missingId;
      }

      id = R.id.section_two;
      LinearLayout sectionTwo = ViewBindings.findChildViewById(rootView, id);
      if (sectionTwo == null) {
        break missingId;
      }

      id = R.id.summary_text;
      TextView summaryText = ViewBindings.findChildViewById(rootView, id);
      if (summaryText == null) {
        break missingId;
      }

      id = R.id.group_one;
      Group groupOne = ViewBindings.findChildViewById(rootView, id);
      if (groupOne == null) {
        break missingId;
      }

      id = R.id.group_two;
      Group groupTwo = ViewBindings.findChildViewById(rootView, id);
      if (groupTwo == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.section_three;
      LinearLayout sectionThree = ViewBindings.findChildViewById(rootView, id);
      if (sectionThree == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.section_four;
      LinearLayout sectionFour = ViewBindings.findChildViewById(rootView, id);
      if (sectionFour == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      // The toolbar is first checked as a plain View, so a missing include is reported by its id
      // like any other view before the nested binding is built.
      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Lookups inside the included toolbar are left to ToolbarWithTextviewBinding.bind; only the
      // outer view is checked here. The constructor receives the nested binding, not the view.
      ToolbarWithTextviewBinding binding_toolbar = ToolbarWithTextviewBinding.bind(toolbar);

      id = R.id.section_five;
      LinearLayout sectionFive = ViewBindings.findChildViewById(rootView, id);
      if (sectionFive == null) {
        break missingId;
      }

      id = R.id.divider3;
      View divider3 = ViewBindings.findChildViewById(rootView, id);
      if (divider3 == null) {
        break missingId;
      }

      id = R.id.switch_five;
      SwitchCompat switchFive = ViewBindings.findChildViewById(rootView, id);
      if (switchFive == null) {
        break missingId;
      }

      // Assigning the result to GlowProgressBar casts the found view, so a view of another class
      // under progress_bar throws ClassCastException here rather than reporting a missing id.
      id = R.id.progress_bar;
      GlowProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.overlay;
      View overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.section_six;
      LinearLayout sectionSix = ViewBindings.findChildViewById(rootView, id);
      if (sectionSix == null) {
        break missingId;
      }

      id = R.id.hint_text;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.toggle_sun;
      ToggleButton toggleSun = ViewBindings.findChildViewById(rootView, id);
      if (toggleSun == null) {
        break missingId;
      }

      id = R.id.toggle_mon;
      ToggleButton toggleMon = ViewBindings.findChildViewById(rootView, id);
      if (toggleMon == null) {
        break missingId;
      }

      id = R.id.toggle_tue;
      ToggleButton toggleTue = ViewBindings.findChildViewById(rootView, id);
      if (toggleTue == null) {
        break missingId;
      }

      id = R.id.toggle_wed;
      ToggleButton toggleWed = ViewBindings.findChildViewById(rootView, id);
      if (toggleWed == null) {
        break missingId;
      }

      id = R.id.toggle_thu;
      ToggleButton toggleThu = ViewBindings.findChildViewById(rootView, id);
      if (toggleThu == null) {
        break missingId;
      }

      id = R.id.toggle_fri;
      ToggleButton toggleFri = ViewBindings.findChildViewById(rootView, id);
      if (toggleFri == null) {
        break missingId;
      }

      id = R.id.toggle_sat;
      ToggleButton toggleSat = ViewBindings.findChildViewById(rootView, id);
      if (toggleSat == null) {
        break missingId;
      }

      id = R.id.repeat_label;
      TextView repeatLabel = ViewBindings.findChildViewById(rootView, id);
      if (repeatLabel == null) {
        break missingId;
      }

      id = R.id.time_text;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.section_seven;
      LinearLayout sectionSeven = ViewBindings.findChildViewById(rootView, id);
      if (sectionSeven == null) {
        break missingId;
      }

      id = R.id.divider4;
      View divider4 = ViewBindings.findChildViewById(rootView, id);
      if (divider4 == null) {
        break missingId;
      }

      id = R.id.footer_text;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.section_eight;
      LinearLayout sectionEight = ViewBindings.findChildViewById(rootView, id);
      if (sectionEight == null) {
        break missingId;
      }

      id = R.id.divider5;
      View divider5 = ViewBindings.findChildViewById(rootView, id);
      if (divider5 == null) {
        break missingId;
      }

      // noteText is the last required lookup. A view added to the layout and to this binding needs
      // its own check in this block, a field, a constructor parameter and a matching argument in
      // the call below.
      id = R.id.note_text;
      TextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      // The cast of rootView to NestedScrollView happens only after all lookups pass. A root of
      // another type whose children are all present therefore throws ClassCastException here, not
      // the missing-view error.
      return new FragmentEnergySavingTimeScheduleEditBinding((NestedScrollView) rootView, container,
          divider, checkBox, chipDay1, dayChipGroup, chipDay2, chipDay3, chipDay4, chipDay5,
          chipDay6, chipDay7, repeatSection, switchEnabled, switchRepeat, switchOne, switchTwo,
          sectionTwo, summaryText, groupOne, groupTwo, icon, sectionThree, separator, label,
          sectionFour, divider2, binding_toolbar, sectionFive, divider3, switchFive, progressBar,
          overlay, statusText, sectionSix, hintText, toggleSun, toggleMon, toggleTue, toggleWed,
          toggleThu, toggleFri, toggleSat, repeatLabel, timeText, sectionSeven, divider4, footerText,
          sectionEight, divider5, noteText);
    }
    // Reached only through a break. getResourceName turns the saved id into its full
    // package:type/entry name; if switch_repeat were the first view missing, for example, the
    // message would end in id/switch_repeat.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here makes a layout that lacks a required view fail when bind is called, rather
    // than leaving a null field for later code.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
