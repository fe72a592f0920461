/*
 * Binds a LinearLayout root plus twelve child views of mixed types as typed fields, so callers
 * reach them without searching by id. inflate creates the tree from an integer layout id and hands
 * the root to bind. bind looks the children up one at a time in a fixed order and builds the
 * binding only when every one is found. The private constructor is called only from bind, so each
 * field of an instance is non-null.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

public final class FragmentScheduleRebootBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView summaryText;

  @NonNull
  public final TextInputLayout startInputLayout;

  @NonNull
  public final AutoCompleteTextView startDropdown;

  /**
   * Typed as plain View, so a view of any class carrying this id satisfies the lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final RecyclerView secondRecyclerView;

  @NonNull
  public final LinearLayout optionsLayout;

  @NonNull
  public final SwitchCompat enableSwitch;

  @NonNull
  public final LinearLayout detailsLayout;

  @NonNull
  public final AutoCompleteTextView endDropdown;

  @NonNull
  public final TextInputLayout endInputLayout;

  private FragmentScheduleRebootBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull TextView titleText,
      @NonNull TextView summaryText, @NonNull TextInputLayout startInputLayout,
      @NonNull AutoCompleteTextView startDropdown, @NonNull View divider,
      @NonNull RecyclerView secondRecyclerView, @NonNull LinearLayout optionsLayout,
      @NonNull SwitchCompat enableSwitch, @NonNull LinearLayout detailsLayout,
      @NonNull AutoCompleteTextView endDropdown, @NonNull TextInputLayout endInputLayout) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.titleText = titleText;
    this.summaryText = summaryText;
    this.startInputLayout = startInputLayout;
    this.startDropdown = startDropdown;
    this.divider = divider;
    this.secondRecyclerView = secondRecyclerView;
    this.optionsLayout = optionsLayout;
    this.enableSwitch = enableSwitch;
    this.detailsLayout = detailsLayout;
    this.endDropdown = endDropdown;
    this.endInputLayout = endInputLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScheduleRebootBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScheduleRebootBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the return value is the inflated root, not parent, which is the view bind
    // searches.
    View root = inflater.inflate(2131559069, parent, false);
    // With attachToParent true, parent must be non-null for addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScheduleRebootBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the id of the lookup
    // that failed, for the message below.
    int id;
    // Each step sets id, then searches; a null result breaks out and skips every later lookup, so
    // only the first missing view in this order is reported. Example: if titleText is absent, id
    // stays at its second value, the found recyclerView is discarded and the exception names that
    // id.
    missingId: {
      id = 2131362641;
      // findChildViewById is generic, so its result is cast to the declared type at assignment; a
      // view with this id but of another class throws ClassCastException instead of breaking out.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = 2131362642;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131362643;
      TextView summaryText = ViewBindings.findChildViewById(rootView, id);
      if (summaryText == null) {
        break missingId;
      }

      id = 2131362644;
      TextInputLayout startInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (startInputLayout == null) {
        break missingId;
      }

      id = 2131362645;
      AutoCompleteTextView startDropdown = ViewBindings.findChildViewById(rootView, id);
      if (startDropdown == null) {
        break missingId;
      }

      id = 2131362663;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = 2131364236;
      RecyclerView secondRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (secondRecyclerView == null) {
        break missingId;
      }

      id = 2131364237;
      LinearLayout optionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (optionsLayout == null) {
        break missingId;
      }

      id = 2131364339;
      SwitchCompat enableSwitch = ViewBindings.findChildViewById(rootView, id);
      if (enableSwitch == null) {
        break missingId;
      }

      id = 2131364627;
      LinearLayout detailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsLayout == null) {
        break missingId;
      }

      id = 2131364842;
      AutoCompleteTextView endDropdown = ViewBindings.findChildViewById(rootView, id);
      if (endDropdown == null) {
        break missingId;
      }

      id = 2131364843;
      TextInputLayout endInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (endInputLayout == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned views; the root itself must be a
      // LinearLayout for this cast.
      return new FragmentScheduleRebootBinding((LinearLayout) rootView, recyclerView, titleText,
          summaryText, startInputLayout, startDropdown, divider, secondRecyclerView, optionsLayout, enableSwitch, detailsLayout, endDropdown, endInputLayout);
    }
    // The message carries the resource name of the failing id rather than its raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
