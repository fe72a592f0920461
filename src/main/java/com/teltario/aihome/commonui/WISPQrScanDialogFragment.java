/*
 * A bottom sheet that scans a QR code with the camera and returns its text. onViewCreated binds
 * the DecoratedBarcodeView, limits decoding to QR codes, turns on autofocus where the device has
 * it and starts continuous decoding. onResume and onPause resume and pause the camera, and
 * onResume dismisses the sheet if camera permission is missing. The first new QR text is posted to
 * the parent fragment manager under "wisp_qr_scan_request", then the scanner pauses and the sheet
 * closes. The dialog opens fully expanded.
 */
package com.teltario.aihome.commonui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valvibex.aiwizardlibrary.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.Collections;
import java.util.List;

public class WISPQrScanDialogFragment extends BottomSheetDialogFragment {
    private final BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult barcodeResult) {
            // Three checks apply: the text is present, it differs from the last posted text so
            // that repeated frames of one code post once, and the format is QR alongside the
            // decoder factory's limit.
            if (barcodeResult.getText() != null && !barcodeResult.getText().equals(WISPQrScanDialogFragment.this.scannedText) && barcodeResult.getBarcodeFormat().equals(BarcodeFormat.QR_CODE)) {
                WISPQrScanDialogFragment.this.scannedText = barcodeResult.getText();
                // Pausing stops the camera, so no more frames are decoded while the sheet closes.
                WISPQrScanDialogFragment.this.barcodeView.pause();
                Bundle bundle = new Bundle();
                bundle.putString("wisp_qr_scan_text", WISPQrScanDialogFragment.this.scannedText);
                WISPQrScanDialogFragment.this.getParentFragmentManager().setFragmentResult("wisp_qr_scan_request", bundle);
                // dismissAllowingStateLoss avoids an exception if the result arrives after the
                // host has saved its state.
                WISPQrScanDialogFragment.this.dismissAllowingStateLoss();
            }
        }

        @Override
        public void possibleResultPoints(List list) {
        }
    };
    private DecoratedBarcodeView barcodeView;
    /**
     * The last posted text. It starts null, so any first non-null QR text passes the duplicate
     * check.
     */
    private String scannedText;

    public static WISPQrScanDialogFragment newInstance() {
        return new WISPQrScanDialogFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
        // barcodeView stays null until onViewCreated runs, hence the check.
        DecoratedBarcodeView decoratedBarcodeView = this.barcodeView;
        if (decoratedBarcodeView != null) {
            decoratedBarcodeView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 0 is PackageManager.PERMISSION_GRANTED. Any other result closes the sheet, and the
        // return skips resuming the camera.
        if (ContextCompat.checkSelfPermission(requireContext(), "android.permission.CAMERA") != 0) {
            dismissAllowingStateLoss();
            return;
        }
        DecoratedBarcodeView decoratedBarcodeView = this.barcodeView;
        if (decoratedBarcodeView != null) {
            decoratedBarcodeView.resume();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ((TextView) view.findViewById(R.id.wisp_qr_scan_dialog_description)).setText(getString(R.string.wisp_qr_scan_description_line1) + "\n" + getString(R.string.wisp_qr_scan_description_line2));
        DecoratedBarcodeView decoratedBarcodeView = view.findViewById(R.id.barcode_scanner);
        this.barcodeView = decoratedBarcodeView;
        // Restricting the decoder to QR codes keeps other barcode types from being reported.
        decoratedBarcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(Collections.singletonList(BarcodeFormat.QR_CODE)));
        if (requireActivity().getPackageManager().hasSystemFeature("android.hardware.camera.autofocus")) {
            this.barcodeView.getCameraSettings().setAutoFocusEnabled(true);
        }
        // This registers the callback; frames arrive once onResume resumes the view.
        this.barcodeView.decodeContinuous(this.barcodeCallback);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_qr_scan_bottom_sheet, viewGroup, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // The cast relies on BottomSheetDialogFragment creating a BottomSheetDialog.
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(bundle);
        bottomSheetDialog.setOnShowListener(dialogInterface -> {
            FrameLayout frameLayout = (FrameLayout) ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet);
            if (frameLayout != null) {
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(frameLayout);
                behavior.setSkipCollapsed(true);
                // 3 is BottomSheetBehavior.STATE_EXPANDED. With the collapsed state skipped,
                // dragging the sheet down hides it instead of stopping part way.
                behavior.setState(3);
            }
        });
        return bottomSheetDialog;
    }
}
