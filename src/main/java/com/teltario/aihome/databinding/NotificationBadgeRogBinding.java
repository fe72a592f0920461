/*
 * Binding for notification_badge_rog that stores only its FrameLayout root; it is created by bind,
 * either directly or after one of the inflate overloads.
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

/**
 * Binding type with no view fields of its own.
 */
public final class NotificationBadgeRogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private NotificationBadgeRogBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationBadgeRogBinding inflate(@NonNull LayoutInflater inflater) {
    // Calls the full overload with null and false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationBadgeRogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params and is never attached to by the inflater; the addView
    // below attaches when attachToParent is true.
    View root = inflater.inflate(R.layout.notification_badge_rog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationBadgeRogBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException for a root that is not a FrameLayout.
    return new NotificationBadgeRogBinding((FrameLayout) rootView);
  }
}
