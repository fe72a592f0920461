/*
 * Wraps the ScrollView root of the aiwizard_fragment_staticipsetting layout: inflate builds the
 * view tree and hands it to bind, which rejects null, casts the root and stores it for getRoot.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.teltario.aihome.R;

/**
 * Declares no view fields.
 */
public final class AiwizardFragmentStaticipsettingBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  private AiwizardFragmentStaticipsettingBinding(@NonNull ScrollView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static AiwizardFragmentStaticipsettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attach, so the caller places the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiwizardFragmentStaticipsettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflater attach stays false; when attachToParent is true, the addView below adds the root
    // exactly once.
    View root = inflater.inflate(R.layout.aiwizard_fragment_staticipsetting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiwizardFragmentStaticipsettingBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a ScrollView fails this cast with ClassCastException.
    return new AiwizardFragmentStaticipsettingBinding((ScrollView) rootView);
  }
}
