/*
 * Binding for layout fragment_time_schedule_v3 with only its FrameLayout root; both inflate
 * overloads end in bind, which checks and casts that root.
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

public final class FragmentTimeScheduleV3Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private FragmentTimeScheduleV3Binding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTimeScheduleV3Binding inflate(@NonNull LayoutInflater inflater) {
    // No parent, no attach: the root is inflated on its own.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTimeScheduleV3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the return value is the inflated root; parent, when given, still
    // supplies layout params.
    View root = inflater.inflate(R.layout.fragment_time_schedule_v3, parent, false);
    // Throws NullPointerException if parent is null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTimeScheduleV3Binding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A non-FrameLayout root throws ClassCastException.
    return new FragmentTimeScheduleV3Binding((FrameLayout) rootView);
  }
}
