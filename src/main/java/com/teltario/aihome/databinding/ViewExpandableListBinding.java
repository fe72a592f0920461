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

import com.teltario.aihome.R;

/**
 * Holds the views of layout view_expandable_list. Each view is found once in bind and kept as a final
 * reference, and every field is non-null once the object exists.
 */
public final class ViewExpandableListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListitemExpandableCheckBinding listItem;

  @NonNull
  public final RecyclerView recyclerView;

  private ViewExpandableListBinding(@NonNull LinearLayout rootView, @NonNull ListitemExpandableCheckBinding listItem, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.listItem = listItem;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewExpandableListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewExpandableListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that the inflater returns the new root; parent only lends its layout
    // params. Attaching, when asked for, is done here.
    View root = inflater.inflate(R.layout.view_expandable_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewExpandableListBinding bind(@NonNull View rootView) {
    int id;
    // Each id is set before its lookup, so after a break it names the first view not found.
    missingId: {
      id = R.id.list_item;
      View listItemView = ViewBindings.findChildViewById(rootView, id);
      if (listItemView == null) {
        break missingId;
      }
      ListitemExpandableCheckBinding listItem = ListitemExpandableCheckBinding.bind(listItemView);

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new ViewExpandableListBinding((LinearLayout) rootView, listItem, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
