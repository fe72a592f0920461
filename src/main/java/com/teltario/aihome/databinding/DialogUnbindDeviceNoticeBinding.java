/*
 * Binds the dialog_unbind_device_notice layout, whose root is a NestedScrollView, to a
 * ThemeFillButton and three TextViews. Only the three-argument inflate exists, so callers always
 * supply a parent and an attach flag; it inflates the layout and hands the root to bind. bind
 * checks each child in turn and throws on the first one missing, so a returned binding holds all
 * four.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.aihome.R;
import com.teltario.aihome.commonui.ThemeFillButton;

public final class DialogUnbindDeviceNoticeBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ThemeFillButton button;

  @NonNull
  public final TextView secondTextView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView thirdTextView;

  /**
   * Parameter order matches the lookups and the constructor call in bind; keep them aligned when
   * adding a view.
   */
  private DialogUnbindDeviceNoticeBinding(@NonNull NestedScrollView rootView,
      @NonNull ThemeFillButton button, @NonNull TextView secondTextView,
      @NonNull TextView textView, @NonNull TextView thirdTextView) {
    this.rootView = rootView;
    this.button = button;
    this.secondTextView = secondTextView;
    this.textView = textView;
    this.thirdTextView = thirdTextView;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUnbindDeviceNoticeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only supplies layout params; a true attachToParent with
    // a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_unbind_device_notice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUnbindDeviceNoticeBinding bind(@NonNull View rootView) {
    // The id of the lookup in progress stays here after a break, so the message below names the
    // missing view; with no thirdTextView, for example, it reports that entry's resource name.
    int id;
    missingId: {
      id = R.id.button;
      ThemeFillButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.secondTextView;
      TextView secondTextView = ViewBindings.findChildViewById(rootView, id);
      if (secondTextView == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.thirdTextView;
      TextView thirdTextView = ViewBindings.findChildViewById(rootView, id);
      if (thirdTextView == null) {
        break missingId;
      }

      // The cast requires the argument of bind to be a NestedScrollView; otherwise
      // ClassCastException is thrown after all four views were found.
      return new DialogUnbindDeviceNoticeBinding((NestedScrollView) rootView, button, secondTextView,
          textView, thirdTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
