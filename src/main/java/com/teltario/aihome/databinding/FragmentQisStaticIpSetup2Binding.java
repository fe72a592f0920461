/*
 * Binds a layout with a NestedScrollView root to five input pairs, each a TextInputEditText with
 * its TextInputLayout, plus an info TextView and an action button. inflate builds the tree
 * detached, attaches it to the parent when asked, and passes the root to bind. bind looks up all
 * twelve children by id, then either returns a fully populated binding through the private
 * constructor or throws naming the first missing id.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class FragmentQisStaticIpSetup2Binding implements ViewBinding {
  private final NestedScrollView rootView;

  /**
   * In each of the five pairs, the edit field's id is one below its layout's id, and bind looks up
   * the edit field first.
   */
  public final TextInputEditText firstEdit;

  public final TextInputLayout firstLayout;

  public final TextInputEditText secondEdit;

  public final TextInputLayout secondLayout;

  public final TextInputEditText thirdEdit;

  public final TextInputLayout thirdLayout;

  public final TextInputEditText fourthEdit;

  public final TextInputLayout fourthLayout;

  /**
   * Bound from the same id number that FragmentQisSdnMainWifiSetupBinding binds as titleText. Each
   * binding searches only under its own root.
   */
  public final TextView infoText;

  /**
   * Same id number as secondaryButton in FragmentQisSdnMainWifiSetupBinding and
   * FragmentQisV6plusWanBinding.
   */
  public final AppCompatButton actionButton;

  public final TextInputEditText fifthEdit;

  public final TextInputLayout fifthLayout;

  /**
   * Private and called only from bind. The twelve view arguments are stored as given, and their
   * order must match bind's call because the pairs share types and a swap would still compile.
   */
  private FragmentQisStaticIpSetup2Binding(NestedScrollView rootView,
      TextInputEditText firstEdit, TextInputLayout firstLayout,
      TextInputEditText secondEdit, TextInputLayout secondLayout,
      TextInputEditText thirdEdit, TextInputLayout thirdLayout,
      TextInputEditText fourthEdit, TextInputLayout fourthLayout,
      TextView infoText, AppCompatButton actionButton,
      TextInputEditText fifthEdit, TextInputLayout fifthLayout) {
    this.rootView = rootView;
    this.firstEdit = firstEdit;
    this.firstLayout = firstLayout;
    this.secondEdit = secondEdit;
    this.secondLayout = secondLayout;
    this.thirdEdit = thirdEdit;
    this.thirdLayout = thirdLayout;
    this.fourthEdit = fourthEdit;
    this.fourthLayout = fourthLayout;
    this.infoText = infoText;
    this.actionButton = actionButton;
    this.fifthEdit = fifthEdit;
    this.fifthLayout = fifthLayout;
  }

  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * attachToParent true requires a non-null parent. The root is inflated detached, so the returned
   * view is the layout root itself, which bind expects.
   */
  public static FragmentQisStaticIpSetup2Binding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131558997, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentQisStaticIpSetup2Binding bind(View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Setting id before each lookup lets the code after the block report exactly the lookup that
      // failed. The order is ascending by id, so the lowest missing id is the one reported.
      id = 2131362826;
      TextInputEditText firstEdit = ViewBindings.findChildViewById(rootView, id);
      if (firstEdit == null) {
        break missingId;
      }

      id = 2131362827;
      TextInputLayout firstLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstLayout == null) {
        break missingId;
      }

      id = 2131362828;
      TextInputEditText secondEdit = ViewBindings.findChildViewById(rootView, id);
      if (secondEdit == null) {
        break missingId;
      }

      id = 2131362829;
      TextInputLayout secondLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondLayout == null) {
        break missingId;
      }

      id = 2131363047;
      TextInputEditText thirdEdit = ViewBindings.findChildViewById(rootView, id);
      if (thirdEdit == null) {
        break missingId;
      }

      id = 2131363048;
      TextInputLayout thirdLayout = ViewBindings.findChildViewById(rootView, id);
      if (thirdLayout == null) {
        break missingId;
      }

      id = 2131363316;
      TextInputEditText fourthEdit = ViewBindings.findChildViewById(rootView, id);
      if (fourthEdit == null) {
        break missingId;
      }

      id = 2131363317;
      TextInputLayout fourthLayout = ViewBindings.findChildViewById(rootView, id);
      if (fourthLayout == null) {
        break missingId;
      }

      id = 2131363593;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = 2131363790;
      AppCompatButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = 2131364599;
      TextInputEditText fifthEdit = ViewBindings.findChildViewById(rootView, id);
      if (fifthEdit == null) {
        break missingId;
      }

      id = 2131364600;
      TextInputLayout fifthLayout = ViewBindings.findChildViewById(rootView, id);
      if (fifthLayout == null) {
        break missingId;
      }

      // If the layout root is not a NestedScrollView, this throws ClassCastException even though
      // all twelve lookups passed.
      return new FragmentQisStaticIpSetup2Binding((NestedScrollView) rootView, firstEdit,
          firstLayout, secondEdit, secondLayout, thirdEdit, thirdLayout, fourthEdit, fourthLayout,
          infoText, actionButton, fifthEdit, fifthLayout);
    }
    // Reached only through a break. It converts the failed id to its resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
