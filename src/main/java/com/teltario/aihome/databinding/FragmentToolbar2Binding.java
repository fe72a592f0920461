/*
 * Binds a LinearLayout root to two LinearLayouts, a NestedScrollView and an included toolbar view,
 * the last wrapped in its own ToolbarBinding. inflate creates the tree from an integer layout id
 * and passes the root to bind, which looks the four children up in a fixed order and builds the
 * binding only when all are found. A missing child ends in a NullPointerException naming its id.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentToolbar2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout firstLayout;

  @NonNull
  public final LinearLayout secondLayout;

  @NonNull
  public final NestedScrollView scrollView;

  /**
   * A nested binding built from the included view, not the view itself.
   */
  @NonNull
  public final ToolbarBinding toolbarBinding;

  private FragmentToolbar2Binding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout firstLayout, @NonNull LinearLayout secondLayout,
      @NonNull NestedScrollView scrollView, @NonNull ToolbarBinding toolbarBinding) {
    this.rootView = rootView;
    this.firstLayout = firstLayout;
    this.secondLayout = secondLayout;
    this.scrollView = scrollView;
    this.toolbarBinding = toolbarBinding;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentToolbar2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentToolbar2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131559085, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentToolbar2Binding bind(@NonNull View rootView) {
    // Kept outside the labeled block so after a break it still holds the id that failed.
    int id;
    // The first null lookup breaks out and skips the rest; for example a missing scrollView leaves
    // id at its third value, and ToolbarBinding.bind is never called.
    missingId: {
      id = 2131362577;
      LinearLayout firstLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstLayout == null) {
        break missingId;
      }

      id = 2131362578;
      LinearLayout secondLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondLayout == null) {
        break missingId;
      }

      id = 2131363764;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = 2131363765;
      View _toolbar = ViewBindings.findChildViewById(rootView, id);
      if (_toolbar == null) {
        break missingId;
      }
      // Runs only after the toolbar view was found; any exception from the nested bind propagates
      // uncaught.
      ToolbarBinding toolbarBinding = ToolbarBinding.bind(_toolbar);

      return new FragmentToolbar2Binding((LinearLayout) rootView, firstLayout, secondLayout,
          scrollView, toolbarBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
