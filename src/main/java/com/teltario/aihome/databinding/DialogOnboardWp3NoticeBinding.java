/*
 * Wraps the dialog_onboard_wp3_notice layout in a ViewBinding whose only reference is its
 * FrameLayout root; no child views are looked up. Both inflate overloads end in bind, which can
 * also be called directly on a view inflated elsewhere.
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

public final class DialogOnboardWp3NoticeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private DialogOnboardWp3NoticeBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOnboardWp3NoticeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOnboardWp3NoticeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets parent supply layout params without attaching, and
    // addView below attaches only on request.
    View root = inflater.inflate(R.layout.dialog_onboard_wp3_notice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOnboardWp3NoticeBinding bind(@NonNull View rootView) {
    // Without this check a null would pass the cast and be stored, breaking the non-null contract
    // of getRoot.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new DialogOnboardWp3NoticeBinding((FrameLayout) rootView);
  }
}
