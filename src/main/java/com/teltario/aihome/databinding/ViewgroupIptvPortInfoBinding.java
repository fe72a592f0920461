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
 * Holds the views of layout viewgroup_iptv_port_info. Each view is found once in bind and kept as a final
 * reference, and every field is non-null once the object exists.
 */
public final class ViewgroupIptvPortInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ViewgroupIptvPortInfoBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewgroupIptvPortInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewgroupIptvPortInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that the inflater returns the new root; parent only lends its layout
    // params. Attaching, when asked for, is done here.
    View root = inflater.inflate(R.layout.viewgroup_iptv_port_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewgroupIptvPortInfoBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new ViewgroupIptvPortInfoBinding((LinearLayout) rootView);
  }
}
