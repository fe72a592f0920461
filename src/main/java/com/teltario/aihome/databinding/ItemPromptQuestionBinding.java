/*
 * Binds a LinearLayout root together with the one AppCompatButton it must contain, looking the
 * button up by id once in bind so callers reach it through the button field. Only the
 * three-argument inflate is offered, and it feeds the new tree straight into bind.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemPromptQuestionBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final AppCompatButton button;

  private ItemPromptQuestionBinding(LinearLayout rootView, AppCompatButton button) {
    this.rootView = rootView;
    this.button = button;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ItemPromptQuestionBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The layout is named by a numeric resource id; attachToParent true needs a non-null parent
    // for the addView below.
    View root = inflater.inflate(2131559151, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemPromptQuestionBinding bind(View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = 2131362351;
      AppCompatButton button = ViewBindings.findChildViewById(rootView, id);
      // A null result jumps past the return to the error path, with id still holding the button's
      // id.
      if (button == null) {
        break missingId;
      }

      return new ItemPromptQuestionBinding((LinearLayout) rootView, button);
    }
    // Converts the numeric id into its resource name so the exception message names the view
    // rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
