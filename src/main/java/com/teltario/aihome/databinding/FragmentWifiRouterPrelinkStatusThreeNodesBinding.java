/*
 * Wraps the fragment_wifi_router_prelink_status_three_nodes layout, whose root is a
 * NestedScrollView, and binds three node animations, two connector animations, text and icons for
 * the first two nodes, a status text, a button, a guideline and a divider. inflate builds the tree
 * detached, adds it to the parent only when asked, and passes the root to bind. bind looks up all
 * thirteen children by id in a fixed order. It either builds the binding from all of them or
 * throws with the first id that is missing.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.teltario.aihome.R;

public final class FragmentWifiRouterPrelinkStatusThreeNodesBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final LottieAnimationView nodeOneAnimation;

  @NonNull
  public final LottieAnimationView nodeTwoAnimation;

  /**
   * The third node has only an animation here; this binding has no text or icon field for it.
   */
  @NonNull
  public final LottieAnimationView nodeThreeAnimation;

  /**
   * Bound to the view with id text_description.
   */
  @NonNull
  public final TextView statusText;

  /**
   * Bound to the view with id button_action.
   */
  @NonNull
  public final AppCompatButton actionButton;

  @NonNull
  public final TextView nodeOneText;

  @NonNull
  public final ImageView nodeOneIcon;

  @NonNull
  public final TextView nodeTwoText;

  @NonNull
  public final ImageView nodeTwoIcon;

  /**
   * A Guideline bound from id three_nodes_guideline; it only positions other views.
   */
  @NonNull
  public final Guideline splitGuide;

  /**
   * Bound from id connector_one_animation.
   */
  @NonNull
  public final LottieAnimationView connectorOneAnimation;

  /**
   * Bound from id connector_two_animation.
   */
  @NonNull
  public final LottieAnimationView connectorTwoAnimation;

  /**
   * Typed as a plain View, so only View methods apply without a cast.
   */
  @NonNull
  public final View dividerView;

  private FragmentWifiRouterPrelinkStatusThreeNodesBinding(@NonNull NestedScrollView rootView,
      @NonNull LottieAnimationView nodeOneAnimation, @NonNull LottieAnimationView nodeTwoAnimation,
      @NonNull LottieAnimationView nodeThreeAnimation, @NonNull TextView statusText,
      @NonNull AppCompatButton actionButton, @NonNull TextView nodeOneText,
      @NonNull ImageView nodeOneIcon, @NonNull TextView nodeTwoText,
      @NonNull ImageView nodeTwoIcon, @NonNull Guideline splitGuide,
      @NonNull LottieAnimationView connectorOneAnimation,
      @NonNull LottieAnimationView connectorTwoAnimation, @NonNull View dividerView) {
    this.rootView = rootView;
    this.nodeOneAnimation = nodeOneAnimation;
    this.nodeTwoAnimation = nodeTwoAnimation;
    this.nodeThreeAnimation = nodeThreeAnimation;
    this.statusText = statusText;
    this.actionButton = actionButton;
    this.nodeOneText = nodeOneText;
    this.nodeOneIcon = nodeOneIcon;
    this.nodeTwoText = nodeTwoText;
    this.nodeTwoIcon = nodeTwoIcon;
    this.splitGuide = splitGuide;
    this.connectorOneAnimation = connectorOneAnimation;
    this.connectorTwoAnimation = connectorTwoAnimation;
    this.dividerView = dividerView;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWifiRouterPrelinkStatusThreeNodesBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent contributes layout params only and does not receive the
    // root here.
    View root = inflater.inflate(R.layout.fragment_wifi_router_prelink_status_three_nodes, parent, false);
    // A true flag with a null parent throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWifiRouterPrelinkStatusThreeNodesBinding bind(@NonNull View rootView) {
    int id;
    // Each break jumps past the constructor to the throw, with id naming the view that failed.
    missingId: {
      // When several views are missing, only the first in this lookup order is reported.
      id = R.id.node_one_animation;
      LottieAnimationView nodeOneAnimation = ViewBindings.findChildViewById(rootView, id);
      if (nodeOneAnimation == null) {
        break missingId;
      }

      id = R.id.node_two_animation;
      LottieAnimationView nodeTwoAnimation = ViewBindings.findChildViewById(rootView, id);
      if (nodeTwoAnimation == null) {
        break missingId;
      }

      id = R.id.node_three_animation;
      LottieAnimationView nodeThreeAnimation = ViewBindings.findChildViewById(rootView, id);
      if (nodeThreeAnimation == null) {
        break missingId;
      }

      id = R.id.text_description;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.button_action;
      AppCompatButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.node_one_text;
      TextView nodeOneText = ViewBindings.findChildViewById(rootView, id);
      if (nodeOneText == null) {
        break missingId;
      }

      id = R.id.node_one_icon;
      ImageView nodeOneIcon = ViewBindings.findChildViewById(rootView, id);
      if (nodeOneIcon == null) {
        break missingId;
      }

      id = R.id.node_two_text;
      TextView nodeTwoText = ViewBindings.findChildViewById(rootView, id);
      if (nodeTwoText == null) {
        break missingId;
      }

      id = R.id.node_two_icon;
      ImageView nodeTwoIcon = ViewBindings.findChildViewById(rootView, id);
      if (nodeTwoIcon == null) {
        break missingId;
      }

      id = R.id.three_nodes_guideline;
      Guideline splitGuide = ViewBindings.findChildViewById(rootView, id);
      if (splitGuide == null) {
        break missingId;
      }

      id = R.id.connector_one_animation;
      LottieAnimationView connectorOneAnimation = ViewBindings.findChildViewById(rootView, id);
      if (connectorOneAnimation == null) {
        break missingId;
      }

      id = R.id.connector_two_animation;
      LottieAnimationView connectorTwoAnimation = ViewBindings.findChildViewById(rootView, id);
      if (connectorTwoAnimation == null) {
        break missingId;
      }

      id = R.id.divider_view;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      // Throws a ClassCastException if the layout root is not a NestedScrollView, even though all
      // thirteen lookups succeeded.
      return new FragmentWifiRouterPrelinkStatusThreeNodesBinding((NestedScrollView) rootView,
          nodeOneAnimation, nodeTwoAnimation, nodeThreeAnimation, statusText, actionButton,
          nodeOneText, nodeOneIcon, nodeTwoText, nodeTwoIcon, splitGuide, connectorOneAnimation,
          connectorTwoAnimation, dividerView);
    }
    // id still holds the failed lookup, e.g. "…com.teltario.aihome:id/connector_two_animation".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
