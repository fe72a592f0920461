/*
 * Wraps the FrameLayout root of listitem_textview_two_line; both inflate overloads create the tree
 * and delegate to bind, which checks for null and casts.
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
public final class ListitemTextviewTwoLineBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ListitemTextviewTwoLineBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemTextviewTwoLineBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the root has no container params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemTextviewTwoLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout params; attaching is left to addView below, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.listitem_textview_two_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemTextviewTwoLineBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a FrameLayout.
    return new ListitemTextviewTwoLineBinding((FrameLayout) rootView);
  }
}
