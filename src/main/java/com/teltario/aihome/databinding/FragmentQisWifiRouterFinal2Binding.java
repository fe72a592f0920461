/*
 * Wraps a view tree rooted at a NestedScrollView and exposes seventeen required children as final
 * fields. Nine of them are held as ListItemPrelinkFinalInfoBinding holders instead of raw views.
 * inflate builds the tree from a layout resource, optionally adds it to a parent, and always
 * finishes through bind. bind looks each child up by id in one fixed sequence and calls the
 * private constructor only after every lookup has succeeded. On the first null lookup it throws
 * NullPointerException carrying that id's resource name, so no view field of a returned holder is
 * null.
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
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * The class is final and its constructor is private, so outside code gets an instance only through
 * inflate or bind.
 */
public final class FragmentQisWifiRouterFinal2Binding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Holds the holder that ListItemPrelinkFinalInfoBinding.bind returned for the child found by id;
   * prelinkInfo2 through prelinkInfo9 are built the same way from their own ids.
   */
  @NonNull
  public final ListItemPrelinkFinalInfoBinding prelinkInfo1;

  @NonNull
  public final ListItemPrelinkFinalInfoBinding prelinkInfo2;

  @NonNull
  public final AppCompatButton primaryButton;

  @NonNull
  public final AppCompatButton secondaryButton;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView titleText;

  /**
   * Typed only as View, so the lookup for this id accepts any view class and cannot fail on type.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final TextView detailText;

  @NonNull
  public final ListItemPrelinkFinalInfoBinding prelinkInfo3;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final AppCompatButton actionButton;

  @NonNull
  public final ListItemPrelinkFinalInfoBinding prelinkInfo4;

  @NonNull
  public final ListItemPrelinkFinalInfoBinding prelinkInfo5;

  @NonNull
  public final ListItemPrelinkFinalInfoBinding prelinkInfo6;

  @NonNull
  public final ListItemPrelinkFinalInfoBinding prelinkInfo7;

  @NonNull
  public final ListItemPrelinkFinalInfoBinding prelinkInfo8;

  @NonNull
  public final ListItemPrelinkFinalInfoBinding prelinkInfo9;

  /**
   * Several parameters share a type: nine holders, three buttons and three text views. Swapping
   * two of them still compiles, so the order here must match the call at the end of bind.
   */
  private FragmentQisWifiRouterFinal2Binding(@NonNull NestedScrollView rootView,
      @NonNull ListItemPrelinkFinalInfoBinding prelinkInfo1,
      @NonNull ListItemPrelinkFinalInfoBinding prelinkInfo2, @NonNull AppCompatButton primaryButton,
      @NonNull AppCompatButton secondaryButton, @NonNull ImageView iconImage,
      @NonNull TextView titleText, @NonNull View divider, @NonNull TextView detailText,
      @NonNull ListItemPrelinkFinalInfoBinding prelinkInfo3, @NonNull TextView infoText,
      @NonNull AppCompatButton actionButton,
      @NonNull ListItemPrelinkFinalInfoBinding prelinkInfo4,
      @NonNull ListItemPrelinkFinalInfoBinding prelinkInfo5,
      @NonNull ListItemPrelinkFinalInfoBinding prelinkInfo6,
      @NonNull ListItemPrelinkFinalInfoBinding prelinkInfo7,
      @NonNull ListItemPrelinkFinalInfoBinding prelinkInfo8,
      @NonNull ListItemPrelinkFinalInfoBinding prelinkInfo9) {
    this.rootView = rootView;
    this.prelinkInfo1 = prelinkInfo1;
    this.prelinkInfo2 = prelinkInfo2;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.iconImage = iconImage;
    this.titleText = titleText;
    this.divider = divider;
    this.detailText = detailText;
    this.prelinkInfo3 = prelinkInfo3;
    this.infoText = infoText;
    this.actionButton = actionButton;
    this.prelinkInfo4 = prelinkInfo4;
    this.prelinkInfo5 = prelinkInfo5;
    this.prelinkInfo6 = prelinkInfo6;
    this.prelinkInfo7 = prelinkInfo7;
    this.prelinkInfo8 = prelinkInfo8;
    this.prelinkInfo9 = prelinkInfo9;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Passes false to the inflater so the parent only supplies layout params, then adds the root
   * itself when attachToParent is set. With attachToParent true, a null parent makes addView throw
   * NullPointerException. bind runs after the optional add, so a missing view throws with the root
   * already attached.
   */
  @NonNull
  public static FragmentQisWifiRouterFinal2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131559013, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks children in one fixed sequence and wraps each prelinkInfo child right after finding it.
   * If one of those nested bind calls throws, the ids that follow it here are never looked up.
   */
  @NonNull
  public static FragmentQisWifiRouterFinal2Binding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The method returns successfully only from the return at the end of this block; the code
    // after the block is reached only through a break.
    missingId: {
      id = 2131361881;
      View prelinkInfo1;
      // The raw child is held only long enough to be wrapped; the holder keeps the wrapper, not
      // this view.
      prelinkInfo1 = ViewBindings.findChildViewById(rootView, id);
      if (prelinkInfo1 == null) {
        break missingId;
      }
      ListItemPrelinkFinalInfoBinding binding_prelinkInfo1;
      binding_prelinkInfo1 = ListItemPrelinkFinalInfoBinding.bind(prelinkInfo1);

      id = 2131362037;
      View prelinkInfo2;
      prelinkInfo2 = ViewBindings.findChildViewById(rootView, id);
      if (prelinkInfo2 == null) {
        break missingId;
      }
      ListItemPrelinkFinalInfoBinding binding_prelinkInfo2;
      binding_prelinkInfo2 = ListItemPrelinkFinalInfoBinding.bind(prelinkInfo2);

      id = 2131363005;
      // findChildViewById takes its type from this assignment. A view of another class at this id
      // therefore throws ClassCastException on this line instead of taking the null branch.
      AppCompatButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = 2131363491;
      AppCompatButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = 2131363591;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = 2131363594;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131364363;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = 2131364367;
      TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = 2131364369;
      View prelinkInfo3;
      prelinkInfo3 = ViewBindings.findChildViewById(rootView, id);
      if (prelinkInfo3 == null) {
        break missingId;
      }
      ListItemPrelinkFinalInfoBinding binding_prelinkInfo3;
      binding_prelinkInfo3 = ListItemPrelinkFinalInfoBinding.bind(prelinkInfo3);

      id = 2131364606;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = 2131365050;
      AppCompatButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = 2131365119;
      View prelinkInfo4;
      prelinkInfo4 = ViewBindings.findChildViewById(rootView, id);
      if (prelinkInfo4 == null) {
        break missingId;
      }
      ListItemPrelinkFinalInfoBinding binding_prelinkInfo4;
      binding_prelinkInfo4 = ListItemPrelinkFinalInfoBinding.bind(prelinkInfo4);

      id = 2131365122;
      View prelinkInfo5;
      prelinkInfo5 = ViewBindings.findChildViewById(rootView, id);
      if (prelinkInfo5 == null) {
        break missingId;
      }
      ListItemPrelinkFinalInfoBinding binding_prelinkInfo5;
      binding_prelinkInfo5 = ListItemPrelinkFinalInfoBinding.bind(prelinkInfo5);

      id = 2131365123;
      View prelinkInfo6;
      prelinkInfo6 = ViewBindings.findChildViewById(rootView, id);
      if (prelinkInfo6 == null) {
        break missingId;
      }
      ListItemPrelinkFinalInfoBinding binding_prelinkInfo6;
      binding_prelinkInfo6 = ListItemPrelinkFinalInfoBinding.bind(prelinkInfo6);

      id = 2131365126;
      View prelinkInfo7;
      prelinkInfo7 = ViewBindings.findChildViewById(rootView, id);
      if (prelinkInfo7 == null) {
        break missingId;
      }
      ListItemPrelinkFinalInfoBinding binding_prelinkInfo7;
      binding_prelinkInfo7 = ListItemPrelinkFinalInfoBinding.bind(prelinkInfo7);

      id = 2131365127;
      View prelinkInfo8;
      prelinkInfo8 = ViewBindings.findChildViewById(rootView, id);
      if (prelinkInfo8 == null) {
        break missingId;
      }
      ListItemPrelinkFinalInfoBinding binding_prelinkInfo8;
      binding_prelinkInfo8 = ListItemPrelinkFinalInfoBinding.bind(prelinkInfo8);

      id = 2131365134;
      View prelinkInfo9;
      prelinkInfo9 = ViewBindings.findChildViewById(rootView, id);
      if (prelinkInfo9 == null) {
        break missingId;
      }
      ListItemPrelinkFinalInfoBinding binding_prelinkInfo9;
      binding_prelinkInfo9 = ListItemPrelinkFinalInfoBinding.bind(prelinkInfo9);

      // Casting rootView throws ClassCastException if the layout's top view is not a
      // NestedScrollView; none of the lookups above test the root's own type.
      return new FragmentQisWifiRouterFinal2Binding((NestedScrollView) rootView,
          binding_prelinkInfo1, binding_prelinkInfo2, primaryButton, secondaryButton, iconImage,
          titleText, divider, detailText, binding_prelinkInfo3, infoText, actionButton, binding_prelinkInfo4,
          binding_prelinkInfo5, binding_prelinkInfo6, binding_prelinkInfo7, binding_prelinkInfo8,
          binding_prelinkInfo9);
    }
    // getResourceName turns the int id into a package:type/name string for the message. It throws
    // Resources.NotFoundException instead if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Example: if the secondaryButton lookup returns null, id still holds the value set just
    // before that lookup. The message names that id, and the ids after it are never checked.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
