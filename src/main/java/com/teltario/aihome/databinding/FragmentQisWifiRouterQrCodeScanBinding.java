/*
 * Holds a NestedScrollView root and six required children, among them a DecoratedBarcodeView
 * scanner from the journeyapps barcode library and a ConstraintLayout Guideline. inflate produces
 * the tree and passes it to bind, which looks up the children one id at a time. bind returns a
 * holder only when every lookup succeeds; the first null makes it throw NullPointerException with
 * that id's resource name.
 */
package com.teltario.aihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public final class FragmentQisWifiRouterQrCodeScanBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final TextView subheaderText;

  /**
   * A Guideline draws nothing, yet bind still requires it, so removing it from the layout makes
   * binding fail.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextView bodyText;

  @NonNull
  public final TextView footerText;

  /**
   * Only looked up here; this holder neither starts nor pauses the scanner.
   */
  @NonNull
  public final DecoratedBarcodeView barcodeView;

  /**
   * The four TextView parameters can be swapped without a compile error, so their order must match
   * the call in bind.
   */
  private FragmentQisWifiRouterQrCodeScanBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView headerText, @NonNull TextView subheaderText, @NonNull Guideline guideline,
      @NonNull TextView bodyText, @NonNull TextView footerText,
      @NonNull DecoratedBarcodeView barcodeView) {
    this.rootView = rootView;
    this.headerText = headerText;
    this.subheaderText = subheaderText;
    this.guideline = guideline;
    this.bodyText = bodyText;
    this.footerText = footerText;
    this.barcodeView = barcodeView;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQisWifiRouterQrCodeScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches by hand when asked. With attachToParent true, a null parent
    // throws NullPointerException at addView.
    View root = inflater.inflate(2131559020, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQisWifiRouterQrCodeScanBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = 2131363085;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = 2131363086;
      TextView subheaderText = ViewBindings.findChildViewById(rootView, id);
      if (subheaderText == null) {
        break missingId;
      }

      id = 2131364194;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = 2131364269;
      TextView bodyText = ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      id = 2131365104;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = 2131365196;
      // If the view at this id is not a DecoratedBarcodeView, the assignment throws
      // ClassCastException instead of taking the null branch.
      DecoratedBarcodeView barcodeView = ViewBindings.findChildViewById(rootView, id);
      if (barcodeView == null) {
        break missingId;
      }

      return new FragmentQisWifiRouterQrCodeScanBinding((NestedScrollView) rootView, headerText,
          subheaderText, guideline, bodyText, footerText, barcodeView);
    }
    // getResourceName throws Resources.NotFoundException instead of returning a name if the id is
    // unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
