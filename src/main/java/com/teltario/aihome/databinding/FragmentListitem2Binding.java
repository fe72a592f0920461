/*
 * Holds the LinearLayout root of fragment_listitem2; inflate creates it, bind null-checks and
 * casts it, and getRoot returns the stored object.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.teltario.aihome.R;

/**
 * Implements ViewBinding; declares no child view references.
 */
public final class FragmentListitem2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FragmentListitem2Binding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentListitem2Binding inflate(@NonNull LayoutInflater inflater) {
    // Short form giving a detached root with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentListitem2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so addView is the only attach step; with attachToParent true a
    // null parent throws there.
    View root = inflater.inflate(R.layout.fragment_listitem2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentListitem2Binding bind(@NonNull View rootView) {
    // Fails fast on null since the annotation is not enforced.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Requires the root to be a LinearLayout.
    return new FragmentListitem2Binding((LinearLayout) rootView);
  }
}
