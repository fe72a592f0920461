/*
 * Holds typed references to the views of the dialog_ollama layout: a LinearLayout root, two
 * TextInputLayouts with their TextInputEditTexts, a RadioGroup with two RadioButtons, and a
 * confirm button. Both inflate overloads inflate the layout unattached, add it to the parent if
 * asked, and pass the root to bind. bind resolves every child by id before the private constructor
 * stores them, so a binding either holds all eight views or is not created.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltario.aihome.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class DialogOllamaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText editText;

  @NonNull
  public final TextInputLayout inputLayout;

  @NonNull
  public final TextInputLayout secondInputLayout;

  @NonNull
  public final TextInputEditText secondEditText;

  @NonNull
  public final AppCompatButton confirmButton;

  /**
   * Bound to the radioButtonChat id, while secondRadioButton is bound to radioButtonGenerate; the
   * field names do not carry those ids.
   */
  @NonNull
  public final RadioButton radioButton;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioButton secondRadioButton;

  /**
   * Takes the views in the order bind finds them, which is not the field declaration order, so a
   * new view must go into this parameter list and into the constructor call in bind at matching
   * positions.
   */
  private DialogOllamaBinding(@NonNull LinearLayout rootView, @NonNull TextInputEditText editText,
      @NonNull TextInputLayout inputLayout, @NonNull TextInputLayout secondInputLayout,
      @NonNull TextInputEditText secondEditText, @NonNull RadioGroup radioGroup,
      @NonNull RadioButton radioButton, @NonNull RadioButton secondRadioButton,
      @NonNull AppCompatButton confirmButton) {
    this.rootView = rootView;
    this.editText = editText;
    this.inputLayout = inputLayout;
    this.secondInputLayout = secondInputLayout;
    this.secondEditText = secondEditText;
    this.radioGroup = radioGroup;
    this.radioButton = radioButton;
    this.secondRadioButton = secondRadioButton;
    this.confirmButton = confirmButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOllamaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOllamaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false, so it only shapes the layout params and
    // inflate returns the layout root itself; the addView below attaches it and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_ollama, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOllamaBinding bind(@NonNull View rootView) {
    // Keeps the id of the lookup in progress, so after a break it still names the first view that
    // was not found.
    int id;
    // Each failed lookup breaks out of this labeled block, which skips the constructor and reaches
    // the throw; lookups stop at the first miss, so a missing radioButtonGenerate leaves
    // confirmButton unchecked.
    missingId: {
      id = R.id.editText;
      TextInputEditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.inputLayout;
      TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      id = R.id.secondInputLayout;
      TextInputLayout secondInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondInputLayout == null) {
        break missingId;
      }

      id = R.id.secondEditText;
      TextInputEditText secondEditText = ViewBindings.findChildViewById(rootView, id);
      if (secondEditText == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.radioButtonChat;
      RadioButton radioButton = ViewBindings.findChildViewById(rootView, id);
      if (radioButton == null) {
        break missingId;
      }

      id = R.id.radioButtonGenerate;
      RadioButton secondRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (secondRadioButton == null) {
        break missingId;
      }

      id = R.id.confirmButton;
      AppCompatButton confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view given to bind is not a LinearLayout, even
      // when all children were found.
      return new DialogOllamaBinding((LinearLayout) rootView, editText, inputLayout,
          secondInputLayout, secondEditText, radioGroup, radioButton, secondRadioButton,
          confirmButton);
    }
    // getResourceName turns the recorded id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
