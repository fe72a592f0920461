/*
 * Holds the FrameLayout root of R.layout.list_item_family_time_schedule_edit. inflate builds the
 * tree and optionally adds it to parent, then bind checks, casts and stores it with no child
 * lookups.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.teltario.aihome.R;

public final class ListItemFamilyTimeScheduleEditBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ListItemFamilyTimeScheduleEditBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemFamilyTimeScheduleEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemFamilyTimeScheduleEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater only borrows parent's layout params; attaching happens below and requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.list_item_family_time_schedule_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemFamilyTimeScheduleEditBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of the wrong type fails at this cast with ClassCastException.
    return new ListItemFamilyTimeScheduleEditBinding((FrameLayout) rootView);
  }
}
