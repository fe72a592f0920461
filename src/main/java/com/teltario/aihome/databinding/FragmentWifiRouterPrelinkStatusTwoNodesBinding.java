/*
 * Wraps the fragment_wifi_router_prelink_status_two_nodes layout, whose root is a
 * NestedScrollView, and binds two node animations, a connector animation, two text views, a
 * button, an icon for the second node, a guideline and a divider. inflate builds the tree
 * detached, optionally adds it to the parent, and calls bind. bind looks up the nine children in
 * order and throws with the first missing id, so a returned binding holds every view.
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

public final class FragmentWifiRouterPrelinkStatusTwoNodesBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Bound from id pair_node_one_animation.
   */
  @NonNull
  public final LottieAnimationView nodeOneAnimation;

  @NonNull
  public final LottieAnimationView nodeTwoAnimation;

  /**
   * Bound to the view with id text_heading, not to an id named for a node.
   */
  @NonNull
  public final TextView nodeOneText;

  /**
   * Bound to the view with id text_description.
   */
  @NonNull
  public final TextView nodeTwoText;

  @NonNull
  public final AppCompatButton actionButton;

  /**
   * Only the second node has an icon field; the first node has none in this binding.
   */
  @NonNull
  public final ImageView nodeTwoIcon;

  /**
   * A Guideline bound from id two_nodes_guideline; it positions views and shows nothing.
   */
  @NonNull
  public final Guideline splitGuide;

  @NonNull
  public final LottieAnimationView connectorAnimation;

  @NonNull
  public final View dividerView;

  private FragmentWifiRouterPrelinkStatusTwoNodesBinding(@NonNull NestedScrollView rootView,
      @NonNull LottieAnimationView nodeOneAnimation, @NonNull LottieAnimationView nodeTwoAnimation,
      @NonNull TextView nodeOneText, @NonNull TextView nodeTwoText,
      @NonNull AppCompatButton actionButton, @NonNull ImageView nodeTwoIcon,
      @NonNull Guideline splitGuide, @NonNull LottieAnimationView connectorAnimation,
      @NonNull View dividerView) {
    this.rootView = rootView;
    this.nodeOneAnimation = nodeOneAnimation;
    this.nodeTwoAnimation = nodeTwoAnimation;
    this.nodeOneText = nodeOneText;
    this.nodeTwoText = nodeTwoText;
    this.actionButton = actionButton;
    this.nodeTwoIcon = nodeTwoIcon;
    this.splitGuide = splitGuide;
    this.connectorAnimation = connectorAnimation;
    this.dividerView = dividerView;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWifiRouterPrelinkStatusTwoNodesBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Here the parent, if given, only supplies layout params; the attach happens below.
    View root = inflater.inflate(R.layout.fragment_wifi_router_prelink_status_two_nodes, parent, false);
    // With attachToParent true, parent must be non-null, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWifiRouterPrelinkStatusTwoNodesBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks here with id still set to the missing view, so the constructor never
    // receives a null.
    missingId: {
      id = R.id.pair_node_one_animation;
      LottieAnimationView nodeOneAnimation = ViewBindings.findChildViewById(rootView, id);
      if (nodeOneAnimation == null) {
        break missingId;
      }

      id = R.id.pair_node_two_animation;
      LottieAnimationView nodeTwoAnimation = ViewBindings.findChildViewById(rootView, id);
      if (nodeTwoAnimation == null) {
        break missingId;
      }

      id = R.id.text_heading;
      TextView nodeOneText = ViewBindings.findChildViewById(rootView, id);
      if (nodeOneText == null) {
        break missingId;
      }

      id = R.id.text_description;
      TextView nodeTwoText = ViewBindings.findChildViewById(rootView, id);
      if (nodeTwoText == null) {
        break missingId;
      }

      id = R.id.button_action;
      AppCompatButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.pair_node_two_icon;
      ImageView nodeTwoIcon = ViewBindings.findChildViewById(rootView, id);
      if (nodeTwoIcon == null) {
        break missingId;
      }

      id = R.id.two_nodes_guideline;
      Guideline splitGuide = ViewBindings.findChildViewById(rootView, id);
      if (splitGuide == null) {
        break missingId;
      }

      id = R.id.connector_animation;
      LottieAnimationView connectorAnimation = ViewBindings.findChildViewById(rootView, id);
      if (connectorAnimation == null) {
        break missingId;
      }

      id = R.id.divider_view;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      // The NestedScrollView cast throws a ClassCastException for any other root type.
      return new FragmentWifiRouterPrelinkStatusTwoNodesBinding((NestedScrollView) rootView,
          nodeOneAnimation, nodeTwoAnimation, nodeOneText, nodeTwoText, actionButton, nodeTwoIcon,
          splitGuide, connectorAnimation, dividerView);
    }
    // Reports the first missing view in lookup order, e.g.
    // "…com.teltario.aihome:id/pair_node_two_icon".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
