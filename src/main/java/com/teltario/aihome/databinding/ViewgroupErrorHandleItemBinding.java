package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.aihome.R;

/**
 * Holds the views of layout viewgroup_error_handle_item. Each view is found once in bind and kept as a final
 * reference, and every field is non-null once the object exists.
 */
public final class ViewgroupErrorHandleItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView description;

  private ViewgroupErrorHandleItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon, @NonNull TextView title, @NonNull TextView description) {
    this.rootView = rootView;
    this.icon = icon;
    this.title = title;
    this.description = description;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewgroupErrorHandleItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewgroupErrorHandleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that the inflater returns the new root; parent only lends its layout
    // params. Attaching, when asked for, is done here.
    View root = inflater.inflate(R.layout.viewgroup_error_handle_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewgroupErrorHandleItemBinding bind(@NonNull View rootView) {
    int id;
    // Each id is set before its lookup, so after a break it names the first view not found.
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      return new ViewgroupErrorHandleItemBinding((LinearLayout) rootView, icon, title, description);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
