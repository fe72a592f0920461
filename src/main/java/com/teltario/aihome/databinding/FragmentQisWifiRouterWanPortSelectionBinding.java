/*
 * Holds a LinearLayout root and one required RecyclerView. inflate builds the tree from a layout
 * resource, and bind finds the list by id, throwing NullPointerException with the id's resource
 * name if it is absent.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentQisWifiRouterWanPortSelectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Only found here; this holder sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView portList;

  private FragmentQisWifiRouterWanPortSelectionBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView portList) {
    this.rootView = rootView;
    this.portList = portList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQisWifiRouterWanPortSelectionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, supplies layout params only. With attachToParent true, a null parent
    // throws NullPointerException at addView.
    View root = inflater.inflate(2131559023, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQisWifiRouterWanPortSelectionBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the missing view.
    int id;
    missingId: {
      id = 2131364244;
      RecyclerView portList = ViewBindings.findChildViewById(rootView, id);
      if (portList == null) {
        break missingId;
      }

      // Throws ClassCastException if the top view is not a LinearLayout, even when the list was
      // found.
      return new FragmentQisWifiRouterWanPortSelectionBinding((LinearLayout) rootView, portList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
