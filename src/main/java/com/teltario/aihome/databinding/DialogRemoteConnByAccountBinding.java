/*
 * Binds six views of the dialog_remote_conn_by_account layout under a ConstraintLayout root: a
 * plain View, three TextViews, an ImageView and an AppCompatButton. inflate creates the root
 * unattached, adds it to parent on request, and passes it to bind, which resolves each child and
 * throws on the first one absent, so every field of a returned binding is non-null.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valvibex.aiwizardlibrary.R;

/**
 * Binds layout dialog_remote_conn_by_account with a ConstraintLayout root. The layout id comes
 * from com.teltario.aihome.R, while the unqualified R in this file is com.valvibex.aiwizardlibrary.R.
 */
public final class DialogRemoteConnByAccountBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed only as View, so callers get no widget-specific methods from it; it is found under the
   * bottom id of the library R.
   */
  @NonNull
  public final View bottomView;

  @NonNull
  public final AppCompatButton button;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView secondTextView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView titleView;

  /**
   * Parameters follow the lookup order in bind, with textView second rather than in field order;
   * keep both lists in step when adding a view.
   */
  private DialogRemoteConnByAccountBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bottomView, @NonNull TextView textView, @NonNull AppCompatButton button,
      @NonNull ImageView imageView, @NonNull TextView secondTextView,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.bottomView = bottomView;
    this.button = button;
    this.imageView = imageView;
    this.secondTextView = secondTextView;
    this.textView = textView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRemoteConnByAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRemoteConnByAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so parent only shapes layout params; a true attachToParent with a null
    // parent makes addView throw NullPointerException.
    View root = inflater.inflate(com.teltario.aihome.R.layout.dialog_remote_conn_by_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRemoteConnByAccountBinding bind(@NonNull View rootView) {
    // Holds the id being resolved, so the exception below names the first view that was missing.
    int id;
    missingId: {
      // The bottom and title lookups use the library R imported above, while the four lookups in
      // between qualify their ids with the app R.
      id = R.id.bottom;
      View bottomView = ViewBindings.findChildViewById(rootView, id);
      if (bottomView == null) {
        break missingId;
      }

      id = com.teltario.aihome.R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = com.teltario.aihome.R.id.button;
      AppCompatButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = com.teltario.aihome.R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = com.teltario.aihome.R.id.secondTextView;
      TextView secondTextView = ViewBindings.findChildViewById(rootView, id);
      if (secondTextView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      return new DialogRemoteConnByAccountBinding((ConstraintLayout) rootView, bottomView, textView,
          button, imageView, secondTextView, titleView);
    }
    // Reached only through a break; for example, a missing imageView stops the lookups there and
    // its resource name goes into the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
