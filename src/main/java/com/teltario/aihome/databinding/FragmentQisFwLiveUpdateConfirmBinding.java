/*
 * Binds the firmware live-update confirm screen: inflate builds the view tree and passes its root
 * to bind, which looks up six child views in a fixed order and stores them in final fields. The
 * root must be a NestedScrollView, since bind casts it. Lookups stop at the first missing view and
 * bind throws a NullPointerException naming it, so the constructor is reached only when every view
 * was found.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valvibex.aiwizardlibrary.R;

public final class FragmentQisFwLiveUpdateConfirmBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final AppCompatButton confirmButton;

  @NonNull
  public final ImageFilterView icon;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final AppCompatButton cancelButton;

  @NonNull
  public final View divider;

  private FragmentQisFwLiveUpdateConfirmBinding(@NonNull NestedScrollView rootView,
      @NonNull AppCompatButton confirmButton, @NonNull ImageFilterView icon,
      @NonNull TextView titleText, @NonNull TextView messageText,
      @NonNull AppCompatButton cancelButton, @NonNull View divider) {
    this.rootView = rootView;
    this.confirmButton = confirmButton;
    this.icon = icon;
    this.titleText = titleText;
    this.messageText = messageText;
    this.cancelButton = cancelButton;
    this.divider = divider;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQisFwLiveUpdateConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false, so parent only supplies layout params and the view stays
    // detached; when attachToParent is true, parent must be non-null because addView is called on
    // it.
    View root = inflater.inflate(2131558973, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQisFwLiveUpdateConfirmBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // Each lookup sets id before searching, so a break leaves id holding the first missing view;
    // e.g. if icon is absent, confirmButton is found, id is the icon id and the block exits before
    // titleText is searched.
    missingId: {
      id = 2131362368;
      AppCompatButton confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageFilterView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = 2131363593;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131363594;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = 2131364864;
      AppCompatButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = 2131365009;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      return new FragmentQisFwLiveUpdateConfirmBinding((NestedScrollView) rootView, confirmButton,
          icon, titleText, messageText, cancelButton, divider);
    }
    // getResourceName turns the numeric id into its package-qualified resource name for the
    // message; this line runs only after a break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
