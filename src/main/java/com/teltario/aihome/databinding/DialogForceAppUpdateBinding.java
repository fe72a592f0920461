/*
 * Wraps the FrameLayout root of the dialog_force_app_update layout, created by inflate or passed
 * to bind.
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
 * Declares no view fields in its class body.
 */
public final class DialogForceAppUpdateBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private DialogForceAppUpdateBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogForceAppUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and false: the root comes back detached, with no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogForceAppUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation; a true flag attaches next and then needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_force_app_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogForceAppUpdateBinding bind(@NonNull View rootView) {
    // The cast below would accept null, so this check is what keeps the root non-null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another class throws ClassCastException here.
    return new DialogForceAppUpdateBinding((FrameLayout) rootView);
  }
}
