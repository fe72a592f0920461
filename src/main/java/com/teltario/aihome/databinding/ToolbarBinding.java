package com.teltario.aihome.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

public final class ToolbarBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  private ToolbarBinding(@NonNull Toolbar rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarBinding bind(@NonNull View rootView) {
    // With no child lookups, nothing else rejects null. Casting null succeeds in Java, so this
    // check keeps a null root out.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root must itself be a Toolbar, or this cast throws a ClassCastException.
    return new ToolbarBinding((Toolbar) rootView);
  }
}
