/*
 * Binds a layout with a NestedScrollView root to a status icon, a GlowProgressBar, two text views
 * and a Guideline. inflate creates the tree detached, adds it to the parent when requested, and
 * passes the root to bind. bind requires all five children and throws naming the first missing id.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.aihome.commonui.GlowProgressBar;

public final class FragmentQisWanApplyCheckBinding implements ViewBinding {
  private final NestedScrollView rootView;

  public final ImageView statusIcon;

  public final GlowProgressBar progressBar;

  public final TextView titleText;

  public final TextView messageText;

  /**
   * A Guideline only positions other views inside a ConstraintLayout and draws nothing. bind still
   * requires it, so removing it from the layout makes bind throw.
   */
  public final Guideline guideline;

  private FragmentQisWanApplyCheckBinding(NestedScrollView rootView,
      ImageView statusIcon, GlowProgressBar progressBar,
      TextView titleText, TextView messageText, Guideline guideline) {
    this.rootView = rootView;
    this.statusIcon = statusIcon;
    this.progressBar = progressBar;
    this.titleText = titleText;
    this.messageText = messageText;
    this.guideline = guideline;
  }

  public NestedScrollView getRoot() {
    return rootView;
  }

  public static FragmentQisWanApplyCheckBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(2131558999, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentQisWanApplyCheckBinding bind(View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Assigning id before each lookup keeps the failed id for the code after the block. The
      // lookups run in ascending id order.
      id = 2131364110;
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = 2131364134;
      // A view with this id that is not a GlowProgressBar throws ClassCastException at this
      // assignment, before the null check.
      GlowProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = 2131364712;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131364713;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = 2131365056;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      // The cast of the root to NestedScrollView runs only once all five children are found.
      return new FragmentQisWanApplyCheckBinding((NestedScrollView) rootView, statusIcon,
          progressBar, titleText, messageText, guideline);
    }
    // Reached only after a break; the failed id becomes a resource name in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
