/*
 * Wraps the views of the fragment_wan_manual_setup layout, whose root is a NestedScrollView, in
 * typed final fields. inflate builds the view tree from the layout without attaching it, adds it
 * to the parent only when asked, and then hands the root to bind. bind looks up fourteen child
 * views by id in a fixed order. It either returns a binding that holds every one of them or throws
 * on the first id it cannot find, so a returned binding never holds a null view.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.aihome.R;

public final class FragmentWanManualSetupBinding implements ViewBinding {
  @NonNull
  public final AppCompatButton primaryButton;

  @NonNull
  public final ConstraintLayout containerLayout;

  /**
   * Bound to the view with id button_action, not to an id named for a secondary button.
   */
  @NonNull
  public final AppCompatButton secondaryButton;

  @NonNull
  public final LinearLayout sectionLayout;

  /**
   * Bound to the view with id section_title.
   */
  @NonNull
  public final TextView titleText;

  @NonNull
  public final RecyclerView listView;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Bound to the view with id tv_status.
   */
  @NonNull
  public final TextView statusText;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final LinearLayout detailLayout;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final RecyclerView itemList;

  @NonNull
  public final TextView footerText;

  /**
   * Private, so bind is the only way to build an instance, and bind passes in only views it has
   * already found to be non-null.
   */
  private FragmentWanManualSetupBinding(@NonNull NestedScrollView rootView,
      @NonNull AppCompatButton primaryButton, @NonNull ConstraintLayout containerLayout,
      @NonNull AppCompatButton secondaryButton, @NonNull LinearLayout sectionLayout,
      @NonNull TextView titleText, @NonNull RecyclerView listView, @NonNull TextView subtitleText,
      @NonNull ProgressBar progressBar, @NonNull TextView statusText, @NonNull ImageView iconImage,
      @NonNull LinearLayout detailLayout, @NonNull TextView hintText,
      @NonNull RecyclerView itemList, @NonNull TextView footerText) {
    this.rootView = rootView;
    this.primaryButton = primaryButton;
    this.containerLayout = containerLayout;
    this.secondaryButton = secondaryButton;
    this.sectionLayout = sectionLayout;
    this.titleText = titleText;
    this.listView = listView;
    this.subtitleText = subtitleText;
    this.progressBar = progressBar;
    this.statusText = statusText;
    this.iconImage = iconImage;
    this.detailLayout = detailLayout;
    this.hintText = hintText;
    this.itemList = itemList;
    this.footerText = footerText;
  }

  /**
   * The root of the tree; getRoot returns it so callers get the whole hierarchy rather than a
   * single child.
   */
  @NonNull
  private final NestedScrollView rootView;

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWanManualSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching is requested, so here parent only supplies layout
    // params and the add happens below; a null parent leaves the root without them.
    View root = inflater.inflate(R.layout.fragment_wan_manual_setup, parent, false);
    // With attachToParent true, parent must be non-null, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a layout that lacks a required view throws while the root is
    // already in the parent.
    return bind(root);
  }

  @NonNull
  public static FragmentWanManualSetupBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: each failed lookup breaks out to the throw below with id still set to the
    // missing view, and the constructor is skipped.
    missingId: {
      id = R.id.button_primary;
      // Lookups run in this order, so if this view and a later one are both missing, only this one
      // is reported.
      AppCompatButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.container_layout;
      ConstraintLayout containerLayout = ViewBindings.findChildViewById(rootView, id);
      if (containerLayout == null) {
        break missingId;
      }

      id = R.id.button_action;
      AppCompatButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = R.id.section_layout;
      LinearLayout sectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (sectionLayout == null) {
        break missingId;
      }

      id = R.id.section_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.list_view;
      RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.text_subtitle;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.icon_image;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.detail_layout;
      LinearLayout detailLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailLayout == null) {
        break missingId;
      }

      id = R.id.hint_text;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.item_list;
      RecyclerView itemList = ViewBindings.findChildViewById(rootView, id);
      if (itemList == null) {
        break missingId;
      }

      id = R.id.footer_text;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // The cast assumes the layout root is a NestedScrollView; any other root type fails here
      // with a ClassCastException, after all fourteen lookups have succeeded.
      return new FragmentWanManualSetupBinding((NestedScrollView) rootView, primaryButton,
          containerLayout, secondaryButton, sectionLayout, titleText, listView, subtitleText,
          progressBar, statusText, iconImage, detailLayout, hintText, itemList, footerText);
    }
    // getResourceName gives the full name, so a missing footer reads "Missing required view with
    // ID: com.teltario.aihome:id/footer_text".
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as a NullPointerException, so a caller that wants to handle it must
    // catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
