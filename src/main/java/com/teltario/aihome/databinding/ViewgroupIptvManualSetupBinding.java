/*
 * Gives typed access to the fourteen views of layout viewgroup_iptv_manual_setup. Both inflate
 * paths pass a detached root to bind, which looks up each id from a fixed table and throws at the
 * first one that is absent. It then hands the filled array by position to the private constructor,
 * which casts each slot to its field's type, so the table order and the constructor's indices must
 * be changed together.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.teltario.aihome.R;

/**
 * Holds the views of layout viewgroup_iptv_manual_setup. Each view is found once in bind and kept as a final
 * reference, and every field is non-null once the object exists.
 */
public final class ViewgroupIptvManualSetupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText internetVidInput;

  @NonNull
  public final TextInputLayout internetVidLayout;

  @NonNull
  public final TextInputEditText internetPrioInput;

  @NonNull
  public final TextInputLayout internetPrioLayout;

  @NonNull
  public final TextInputEditText iptvVidInput;

  @NonNull
  public final TextInputLayout iptvVidLayout;

  @NonNull
  public final TextInputEditText iptvPrioInput;

  @NonNull
  public final TextInputLayout iptvPrioLayout;

  @NonNull
  public final TextInputEditText voipVidInput;

  @NonNull
  public final TextInputLayout voipVidLayout;

  @NonNull
  public final TextInputEditText voipPrioInput;

  @NonNull
  public final TextInputLayout voipPrioLayout;

  @NonNull
  public final TextView iptvPortDescText;

  @NonNull
  public final TextView voipPortDescText;

  /**
   * Slot i holds the view found for ids[i]; for example, views[4] comes from R.id.iptv_vid_input
   * and becomes iptvVidInput. A slot holding another class throws ClassCastException.
   */
  private ViewgroupIptvManualSetupBinding(@NonNull LinearLayout rootView, @NonNull View[] views) {
    this.rootView = rootView;
    this.internetVidInput = (TextInputEditText) views[0];
    this.internetVidLayout = (TextInputLayout) views[1];
    this.internetPrioInput = (TextInputEditText) views[2];
    this.internetPrioLayout = (TextInputLayout) views[3];
    this.iptvVidInput = (TextInputEditText) views[4];
    this.iptvVidLayout = (TextInputLayout) views[5];
    this.iptvPrioInput = (TextInputEditText) views[6];
    this.iptvPrioLayout = (TextInputLayout) views[7];
    this.voipVidInput = (TextInputEditText) views[8];
    this.voipVidLayout = (TextInputLayout) views[9];
    this.voipPrioInput = (TextInputEditText) views[10];
    this.voipPrioLayout = (TextInputLayout) views[11];
    this.iptvPortDescText = (TextView) views[12];
    this.voipPortDescText = (TextView) views[13];
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewgroupIptvManualSetupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewgroupIptvManualSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that the inflater returns the new root; parent only lends its layout
    // params. Attaching, when asked for, is done here.
    View root = inflater.inflate(R.layout.viewgroup_iptv_manual_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewgroupIptvManualSetupBinding bind(@NonNull View rootView) {
    // Checked explicitly so that a null root fails with a message naming the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // Index k here must match views[k] in the constructor: the input and layout ids alternate for
    // internet, iptv and voip, then come the two description texts.
    int[] ids = {R.id.internet_vid_input,
        R.id.internet_vid_layout,
        R.id.internet_prio_input,
        R.id.internet_prio_layout,
        R.id.iptv_vid_input,
        R.id.iptv_vid_layout,
        R.id.iptv_prio_input,
        R.id.iptv_prio_layout,
        R.id.voip_vid_input,
        R.id.voip_vid_layout,
        R.id.voip_prio_input,
        R.id.voip_prio_layout,
        R.id.iptv_port_desc_text,
        R.id.voip_port_desc_text};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      // findViewById checks the root itself and all of its descendants, so a matching id at any
      // depth satisfies the lookup.
      views[i] = rootView.findViewById(ids[i]);
      // With several ids missing, only the earliest one in the table is reported.
      if (views[i] == null) {
        throw new NullPointerException("Missing required view with ID: "
            .concat(rootView.getResources().getResourceName(ids[i])));
      }
    }
    // A root that is not a LinearLayout throws ClassCastException here.
    return new ViewgroupIptvManualSetupBinding((LinearLayout) rootView, views);
  }
}
