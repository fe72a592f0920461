/*
 * Binds the fragment_qis_wan_disconnect_error_handle layout: three included item views, each
 * wrapped in a ViewgroupErrorHandleItemBinding, plus a footer text and an action button. inflate
 * creates the tree and hands its root to bind, which walks the five ids in order and throws on the
 * first one that is absent. For each included item, bind first finds a plain View by id. Only once
 * that view is known to be non-null does it pass it to ViewgroupErrorHandleItemBinding.bind, so
 * those three fields hold bindings rather than views.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.aihome.R;

/**
 * Holds the views of layout fragment_qis_wan_disconnect_error_handle. Each view is found once in bind and kept as a final
 * reference, and every field is non-null once the object exists.
 */
public final class FragmentQisWanDisconnectErrorHandleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The three item fields share one binding type and differ only by the id used to find their
   * view: error_item_one, error_item_two or error_item_three.
   */
  @NonNull
  public final ViewgroupErrorHandleItemBinding errorItemOne;

  @NonNull
  public final ViewgroupErrorHandleItemBinding errorItemTwo;

  @NonNull
  public final ViewgroupErrorHandleItemBinding errorItemThree;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final AppCompatButton actionButton;

  /**
   * Stores the nested bindings and views exactly as bind produced them.
   */
  private FragmentQisWanDisconnectErrorHandleBinding(@NonNull ConstraintLayout rootView, @NonNull ViewgroupErrorHandleItemBinding errorItemOne, @NonNull ViewgroupErrorHandleItemBinding errorItemTwo, @NonNull ViewgroupErrorHandleItemBinding errorItemThree, @NonNull TextView footerText, @NonNull AppCompatButton actionButton) {
    this.rootView = rootView;
    this.errorItemOne = errorItemOne;
    this.errorItemTwo = errorItemTwo;
    this.errorItemThree = errorItemThree;
    this.footerText = footerText;
    this.actionButton = actionButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQisWanDisconnectErrorHandleBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQisWanDisconnectErrorHandleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that the inflater returns the new root; parent only lends its layout
    // params. Attaching, when asked for, is done here.
    View root = inflater.inflate(R.layout.fragment_qis_wan_disconnect_error_handle, parent, false);
    // Passing attachToParent as true needs a non-null parent, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQisWanDisconnectErrorHandleBinding bind(@NonNull View rootView) {
    // Updated before each lookup, including the three item ids, so a missing item view is reported
    // by its own id.
    int id;
    // Each id is set before its lookup, so after a break it names the first view not found.
    missingId: {
      id = R.id.error_item_one;
      // Fetched as a plain View, because the nested binding, not this class, looks up the children
      // inside it.
      View errorItemOneView = ViewBindings.findChildViewById(rootView, id);
      if (errorItemOneView == null) {
        break missingId;
      }
      // Runs only after the null check, so the nested bind always gets a found view; anything it
      // throws passes out of this bind unchanged.
      ViewgroupErrorHandleItemBinding errorItemOne = ViewgroupErrorHandleItemBinding.bind(errorItemOneView);

      id = R.id.error_item_two;
      View errorItemTwoView = ViewBindings.findChildViewById(rootView, id);
      if (errorItemTwoView == null) {
        break missingId;
      }
      ViewgroupErrorHandleItemBinding errorItemTwo = ViewgroupErrorHandleItemBinding.bind(errorItemTwoView);

      id = R.id.error_item_three;
      View errorItemThreeView = ViewBindings.findChildViewById(rootView, id);
      if (errorItemThreeView == null) {
        break missingId;
      }
      // The third item is bound before footer_text is looked up, so a missing footer is found only
      // after all three nested binds have run.
      ViewgroupErrorHandleItemBinding errorItemThree = ViewgroupErrorHandleItemBinding.bind(errorItemThreeView);

      id = R.id.footer_text;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.action_button;
      AppCompatButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout here, which throws ClassCastException for a root of
      // any other type.
      return new FragmentQisWanDisconnectErrorHandleBinding((ConstraintLayout) rootView, errorItemOne, errorItemTwo, errorItemThree, footerText, actionButton);
    }
    // Reached only through a break, when id still holds the id of the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
