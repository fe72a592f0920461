/*
 * Exposes the FrameLayout root of fragment_listitem_button; inflate produces the view tree and
 * always hands it to bind for the null check and cast.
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
 * Implements ViewBinding; declares no view fields.
 */
public final class FragmentListitemButtonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private FragmentListitemButtonBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentListitemButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, leaving placement to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentListitemButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false during inflation; the addView below attaches when asked, and attachToParent
    // true with a null parent throws.
    View root = inflater.inflate(R.layout.fragment_listitem_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentListitemButtonBinding bind(@NonNull View rootView) {
    // Rejects null, since @NonNull is only an annotation.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root must be a FrameLayout for this cast to succeed.
    return new FragmentListitemButtonBinding((FrameLayout) rootView);
  }
}
