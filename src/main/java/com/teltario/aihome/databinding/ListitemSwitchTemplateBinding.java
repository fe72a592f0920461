/*
 * Binds a RelativeLayout root and two required children, a Switch and a TextView, looked up by id
 * below the root. inflate creates the tree and calls bind; bind resolves each child in turn and
 * either builds the binding or throws, naming the first id it could not find.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ListitemSwitchTemplateBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Switch switchControl;

  @NonNull
  public final TextView label;

  private ListitemSwitchTemplateBinding(@NonNull RelativeLayout rootView,
      @NonNull Switch switchControl, @NonNull TextView label) {
    this.rootView = rootView;
    this.switchControl = switchControl;
    this.label = label;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemSwitchTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true the parent must be non-null, because addView is called on it.
    View root = inflater.inflate(2131559267, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemSwitchTemplateBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out with id set to the missing view.
    missingId: {
      id = 2131363943;
      Switch switchControl = ViewBindings.findChildViewById(rootView, id);
      if (switchControl == null) {
        break missingId;
      }

      // If the switch was found but this lookup returns null, id still holds this value when the
      // block is left, so the error names the label's resource rather than the switch's.
      id = 2131364766;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      return new ListitemSwitchTemplateBinding((RelativeLayout) rootView, switchControl, label);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
