/*
 * Binds the IPTV setup screen, which nests other bindings: besides a next button, a progress bar
 * and a title, bind finds five container views and wraps each with its own binding class, three of
 * them ViewgroupIptvPortInfoBinding. Lookups run in a fixed order and stop at the first missing
 * view with a NullPointerException naming it, and each nested bind runs as soon as its container
 * is found. The root is cast to ConstraintLayout.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentQisIptvSetupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton nextButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView titleText;

  /**
   * The three port-info fields share one binding type but wrap different container views, each
   * looked up by its own id.
   */
  @NonNull
  public final ViewgroupIptvPortInfoBinding firstPortInfo;

  @NonNull
  public final ViewgroupIptvPortInfoBinding secondPortInfo;

  @NonNull
  public final ViewgroupIptvSelectBinding selectSection;

  @NonNull
  public final ViewgroupIptvPortInfoBinding thirdPortInfo;

  @NonNull
  public final ViewgroupIptvManualSetupBinding manualSetupSection;

  private FragmentQisIptvSetupBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton nextButton, @NonNull ProgressBar progressBar,
      @NonNull TextView titleText, @NonNull ViewgroupIptvPortInfoBinding firstPortInfo,
      @NonNull ViewgroupIptvPortInfoBinding secondPortInfo,
      @NonNull ViewgroupIptvSelectBinding selectSection,
      @NonNull ViewgroupIptvPortInfoBinding thirdPortInfo,
      @NonNull ViewgroupIptvManualSetupBinding manualSetupSection) {
    this.rootView = rootView;
    this.nextButton = nextButton;
    this.progressBar = progressBar;
    this.titleText = titleText;
    this.firstPortInfo = firstPortInfo;
    this.secondPortInfo = secondPortInfo;
    this.selectSection = selectSection;
    this.thirdPortInfo = thirdPortInfo;
    this.manualSetupSection = manualSetupSection;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQisIptvSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation is detached; when attachToParent is true the branch adds the root, so parent must
    // be non-null then.
    View root = inflater.inflate(2131558984, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQisIptvSetupBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // id tracks the view being searched, so after a break it names the first missing one; e.g.
    // with the select section absent, the first two port-info containers are found and bound, and
    // id ends as the select section id.
    missingId: {
      id = 2131363790;
      AppCompatButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = 2131364133;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = 2131364715;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131365014;
      // The container is found as a plain View and only then handed to the nested binding's bind
      // as its root.
      View firstPortInfo = ViewBindings.findChildViewById(rootView, id);
      if (firstPortInfo == null) {
        break missingId;
      }
      // This nested bind runs before later containers are searched, so any exception it throws
      // propagates from here and later lookups never happen.
      ViewgroupIptvPortInfoBinding binding_firstPortInfo = ViewgroupIptvPortInfoBinding.bind(firstPortInfo);

      id = 2131365017;
      View secondPortInfo = ViewBindings.findChildViewById(rootView, id);
      if (secondPortInfo == null) {
        break missingId;
      }
      ViewgroupIptvPortInfoBinding binding_secondPortInfo = ViewgroupIptvPortInfoBinding.bind(secondPortInfo);

      id = 2131365023;
      View selectSection = ViewBindings.findChildViewById(rootView, id);
      if (selectSection == null) {
        break missingId;
      }
      ViewgroupIptvSelectBinding binding_selectSection = ViewgroupIptvSelectBinding.bind(selectSection);

      id = 2131365033;
      View thirdPortInfo = ViewBindings.findChildViewById(rootView, id);
      if (thirdPortInfo == null) {
        break missingId;
      }
      ViewgroupIptvPortInfoBinding binding_thirdPortInfo = ViewgroupIptvPortInfoBinding.bind(thirdPortInfo);

      id = 2131365035;
      View manualSetupSection = ViewBindings.findChildViewById(rootView, id);
      if (manualSetupSection == null) {
        break missingId;
      }
      ViewgroupIptvManualSetupBinding binding_manualSetupSection = ViewgroupIptvManualSetupBinding.bind(manualSetupSection);

      // The three port-info bindings are passed as first, second and third in the order the
      // constructor expects.
      return new FragmentQisIptvSetupBinding((ConstraintLayout) rootView, nextButton, progressBar,
          titleText, binding_firstPortInfo, binding_secondPortInfo, binding_selectSection,
          binding_thirdPortInfo, binding_manualSetupSection);
    }
    // Reached only through a break in this method; exceptions thrown inside nested binds do not
    // come here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
