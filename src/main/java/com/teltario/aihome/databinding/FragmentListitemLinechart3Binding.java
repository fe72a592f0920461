/*
 * Wraps the FrameLayout root of fragment_listitem_linechart3; inflate creates the view and passes
 * it to bind, where the null check and cast happen before the root is stored.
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
 * Implements ViewBinding; declares no child view references.
 */
public final class FragmentListitemLinechart3Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private FragmentListitemLinechart3Binding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentListitemLinechart3Binding inflate(@NonNull LayoutInflater inflater) {
    // Short form: no parent and no attach, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentListitemLinechart3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached keeps attaching in one place; with attachToParent true, addView runs and
    // a null parent throws.
    View root = inflater.inflate(R.layout.fragment_listitem_linechart3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentListitemLinechart3Binding bind(@NonNull View rootView) {
    // Catches null even though the parameter is annotated @NonNull.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // ClassCastException unless the root is a FrameLayout.
    return new FragmentListitemLinechart3Binding((FrameLayout) rootView);
  }
}
