/*
 * Binds a LinearLayout root holding nine item views, each wrapped in its own
 * ListitemTextviewTemplateBinding, so callers reach an item's contents through item1 to item9.
 * inflate creates the tree from an integer layout id and passes the root to bind. bind finds each
 * item view by id, binds it with ListitemTextviewTemplateBinding.bind, and calls the private
 * constructor only after all nine succeed. Any missing item view ends binding with a
 * NullPointerException that names the absent id.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentSpSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each item field holds a nested binding built from the item view, not the view itself.
   */
  @NonNull
  public final ListitemTextviewTemplateBinding item1;

  @NonNull
  public final ListitemTextviewTemplateBinding item2;

  @NonNull
  public final ListitemTextviewTemplateBinding item3;

  @NonNull
  public final ListitemTextviewTemplateBinding item4;

  @NonNull
  public final ListitemTextviewTemplateBinding item5;

  @NonNull
  public final ListitemTextviewTemplateBinding item6;

  @NonNull
  public final ListitemTextviewTemplateBinding item7;

  @NonNull
  public final ListitemTextviewTemplateBinding item8;

  @NonNull
  public final ListitemTextviewTemplateBinding item9;

  private FragmentSpSettingBinding(@NonNull LinearLayout rootView,
      @NonNull ListitemTextviewTemplateBinding item1, @NonNull ListitemTextviewTemplateBinding item2,
      @NonNull ListitemTextviewTemplateBinding item3, @NonNull ListitemTextviewTemplateBinding item4,
      @NonNull ListitemTextviewTemplateBinding item5, @NonNull ListitemTextviewTemplateBinding item6,
      @NonNull ListitemTextviewTemplateBinding item7, @NonNull ListitemTextviewTemplateBinding item8,
      @NonNull ListitemTextviewTemplateBinding item9) {
    this.rootView = rootView;
    this.item1 = item1;
    this.item2 = item2;
    this.item3 = item3;
    this.item4 = item4;
    this.item5 = item5;
    this.item6 = item6;
    this.item7 = item7;
    this.item8 = item8;
    this.item9 = item9;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSpSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSpSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so inflate returns the layout root that bind searches; parent, if present,
    // still gives layout params.
    View root = inflater.inflate(2131559075, parent, false);
    // Needs a non-null parent when true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSpSettingBinding bind(@NonNull View rootView) {
    // Lives outside the labeled block so a break leaves it at the id whose lookup failed.
    int id;
    // Lookups run item1 through item9; the first null breaks out, and nothing later is looked up
    // or bound. Example: if item4's view is absent, item1 to item3 are already bound, id holds
    // item4's id, and those three bindings are dropped when the exception is thrown.
    missingId: {
      id = 2131364430;
      // Looked up as a plain View, so at this point the only requirement is that some view carries
      // this id; its inner structure is left to the nested bind.
      View item1 = ViewBindings.findChildViewById(rootView, id);
      if (item1 == null) {
        break missingId;
      }
      // The nested bind runs right after each successful lookup, so any exception it throws stops
      // this method before later items are searched.
      ListitemTextviewTemplateBinding binding_item1 = ListitemTextviewTemplateBinding.bind(item1);

      id = 2131364431;
      View item2 = ViewBindings.findChildViewById(rootView, id);
      if (item2 == null) {
        break missingId;
      }
      ListitemTextviewTemplateBinding binding_item2 = ListitemTextviewTemplateBinding.bind(item2);

      id = 2131364432;
      View item3 = ViewBindings.findChildViewById(rootView, id);
      if (item3 == null) {
        break missingId;
      }
      ListitemTextviewTemplateBinding binding_item3 = ListitemTextviewTemplateBinding.bind(item3);

      id = 2131364435;
      View item4 = ViewBindings.findChildViewById(rootView, id);
      if (item4 == null) {
        break missingId;
      }
      ListitemTextviewTemplateBinding binding_item4 = ListitemTextviewTemplateBinding.bind(item4);

      id = 2131364436;
      View item5 = ViewBindings.findChildViewById(rootView, id);
      if (item5 == null) {
        break missingId;
      }
      ListitemTextviewTemplateBinding binding_item5 = ListitemTextviewTemplateBinding.bind(item5);

      id = 2131364437;
      View item6 = ViewBindings.findChildViewById(rootView, id);
      if (item6 == null) {
        break missingId;
      }
      ListitemTextviewTemplateBinding binding_item6 = ListitemTextviewTemplateBinding.bind(item6);

      id = 2131364438;
      View item7 = ViewBindings.findChildViewById(rootView, id);
      if (item7 == null) {
        break missingId;
      }
      ListitemTextviewTemplateBinding binding_item7 = ListitemTextviewTemplateBinding.bind(item7);

      id = 2131364439;
      View item8 = ViewBindings.findChildViewById(rootView, id);
      if (item8 == null) {
        break missingId;
      }
      ListitemTextviewTemplateBinding binding_item8 = ListitemTextviewTemplateBinding.bind(item8);

      id = 2131364440;
      View item9 = ViewBindings.findChildViewById(rootView, id);
      if (item9 == null) {
        break missingId;
      }
      ListitemTextviewTemplateBinding binding_item9 = ListitemTextviewTemplateBinding.bind(item9);

      // Reached only when all nine item views were found and bound; the root must be a
      // LinearLayout for the cast.
      return new FragmentSpSettingBinding((LinearLayout) rootView, binding_item1, binding_item2,
          binding_item3, binding_item4, binding_item5, binding_item6, binding_item7, binding_item8, binding_item9);
    }
    // The message carries the resource name of the failing id rather than its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
