/*
 * Binds a screen with a NestedScrollView root holding a CheckBox, an AppCompatButton and five
 * TextViews. The only inflate overload inflates the layout without attaching, adds it to parent
 * when asked, and calls bind. bind resolves the children in the order textView, checkBox,
 * secondTextView, button, thirdTextView, fourthTextView, fifthTextView and throws on the first
 * that is absent, so a returned binding holds all seven.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.aihome.R;

public final class FragmentAccountDeleteAlert1Binding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final AppCompatButton button;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView secondTextView;

  @NonNull
  public final TextView thirdTextView;

  @NonNull
  public final TextView fourthTextView;

  @NonNull
  public final TextView fifthTextView;

  /**
   * Takes the views in the lookup order of bind rather than the field declaration order; each one
   * is then stored in the field of the same name.
   */
  private FragmentAccountDeleteAlert1Binding(@NonNull NestedScrollView rootView,
      @NonNull TextView textView, @NonNull CheckBox checkBox,
      @NonNull TextView secondTextView, @NonNull AppCompatButton button,
      @NonNull TextView thirdTextView, @NonNull TextView fourthTextView,
      @NonNull TextView fifthTextView) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.button = button;
    this.textView = textView;
    this.secondTextView = secondTextView;
    this.thirdTextView = thirdTextView;
    this.fourthTextView = fourthTextView;
    this.fifthTextView = fifthTextView;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccountDeleteAlert1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params since attachToRoot is false; with attachToParent
    // true a null parent makes the addView call throw NullPointerException.
    View root = inflater.inflate(2131558745, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAccountDeleteAlert1Binding bind(@NonNull View rootView) {
    // Tracks the id being looked up, so if any lookup breaks out, the message names that id; a
    // layout without fourthTextView, for example, reports that entry's resource name.
    int id;
    // Each lookup that returns null breaks to the throw below, skipping the remaining lookups and
    // the constructor.
    missingId: {
      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.checkBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.secondTextView;
      TextView secondTextView = ViewBindings.findChildViewById(rootView, id);
      if (secondTextView == null) {
        break missingId;
      }

      id = R.id.button;
      AppCompatButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.thirdTextView;
      TextView thirdTextView = ViewBindings.findChildViewById(rootView, id);
      if (thirdTextView == null) {
        break missingId;
      }

      id = R.id.fourthTextView;
      TextView fourthTextView = ViewBindings.findChildViewById(rootView, id);
      if (fourthTextView == null) {
        break missingId;
      }

      id = R.id.fifthTextView;
      TextView fifthTextView = ViewBindings.findChildViewById(rootView, id);
      if (fifthTextView == null) {
        break missingId;
      }

      // ClassCastException here means the root given to bind is not a NestedScrollView.
      return new FragmentAccountDeleteAlert1Binding((NestedScrollView) rootView, textView, checkBox,
          secondTextView, button, thirdTextView, fourthTextView, fifthTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
