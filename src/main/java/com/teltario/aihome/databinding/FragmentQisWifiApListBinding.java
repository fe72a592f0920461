/*
 * Binds the fragment_qis_wifi_ap_list layout: an included toolbar wrapped in a
 * ViewgroupQisToolbarBinding, a SwipeRefreshLayout, a RecyclerView, a progress bar and two text
 * views. Both inflate overloads end in bind, which resolves the six ids in a fixed order. It wraps
 * the toolbar view in its own binding first and throws on the first id it cannot find. Each field
 * refers to a view in the tree under the root passed to bind.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.aihome.R;

/**
 * Holds the views of layout fragment_qis_wifi_ap_list. Each view is found once in bind and kept as a final
 * reference, and every field is non-null once the object exists.
 */
public final class FragmentQisWifiApListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding, not a view; the toolbar's inner views are reached through this object.
   */
  @NonNull
  public final ViewgroupQisToolbarBinding toolbar;

  /**
   * Found by its own id, separately from deviceRecyclerView, wherever each sits in the layout.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final RecyclerView deviceRecyclerView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView listTitle;

  @NonNull
  public final TextView listSubtitle;

  /**
   * Private, so every instance comes from bind with all seven references checked.
   */
  private FragmentQisWifiApListBinding(@NonNull ConstraintLayout rootView, @NonNull ViewgroupQisToolbarBinding toolbar, @NonNull SwipeRefreshLayout swipeRefresh, @NonNull RecyclerView deviceRecyclerView, @NonNull ProgressBar progressBar, @NonNull TextView listTitle, @NonNull TextView listSubtitle) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.swipeRefresh = swipeRefresh;
    this.deviceRecyclerView = deviceRecyclerView;
    this.progressBar = progressBar;
    this.listTitle = listTitle;
    this.listSubtitle = listSubtitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQisWifiApListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no parent layout params and is
    // not added anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQisWifiApListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that the inflater returns the new root; parent only lends its layout
    // params. Attaching, when asked for, is done here.
    View root = inflater.inflate(R.layout.fragment_qis_wifi_ap_list, parent, false);
    // Passing attachToParent as true requires a non-null parent, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQisWifiApListBinding bind(@NonNull View rootView) {
    // Declared before the labeled block so that it keeps the last id tried after a break.
    int id;
    // Each id is set before its lookup, so after a break it names the first view not found.
    missingId: {
      id = R.id.toolbar;
      // Looked up as a plain View first, so a missing toolbar is reported by its id before any
      // nested binding is made.
      View toolbarView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarView == null) {
        break missingId;
      }
      // Runs only for a non-null view; anything the nested bind throws leaves this method without
      // a binding.
      ViewgroupQisToolbarBinding toolbar = ViewgroupQisToolbarBinding.bind(toolbarView);

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.device_recycler_view;
      RecyclerView deviceRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (deviceRecyclerView == null) {
        break missingId;
      }

      // progress_bar is also used by other layouts, but the search covers only this root's
      // children.
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.list_title;
      TextView listTitle = ViewBindings.findChildViewById(rootView, id);
      if (listTitle == null) {
        break missingId;
      }

      id = R.id.list_subtitle;
      TextView listSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (listSubtitle == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed; the cast throws ClassCastException if the root
      // is not a ConstraintLayout.
      return new FragmentQisWifiApListBinding((ConstraintLayout) rootView, toolbar, swipeRefresh, deviceRecyclerView, progressBar, listTitle, listSubtitle);
    }
    // Turns the int id into a resource name such as com.teltario.aihome:id/list_title for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
