/*
 * Turns an inflated dialog_wpa3_notice view into a binding that stores only its FrameLayout root.
 * The short inflate calls the long one with a null parent, and every path constructs the object in
 * bind.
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

public final class DialogWpa3NoticeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private DialogWpa3NoticeBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWpa3NoticeBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root detached and without layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWpa3NoticeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_wpa3_notice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWpa3NoticeBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Only FrameLayout views pass this cast; others throw ClassCastException.
    return new DialogWpa3NoticeBinding((FrameLayout) rootView);
  }
}
