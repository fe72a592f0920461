/*
 * Shows a live camera preview and displays the text of a QR code found in it. A barcode detector
 * restricted to QR codes feeds a camera source that draws onto the SurfaceView. Camera start is
 * gated by the hasPermission flag: the surface callback starts the camera only once permission is
 * known, and permissionChecked starts it when permission arrives later. Detections arrive off the
 * UI thread and are posted to the message TextView, while destroying the surface stops the camera.
 */
package com.valvibex.aiwizard.wifirouter;

import com.valvibex.aiwizard.R;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valvibex.aiwizard.QISBaseActivity;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

public class WiFiRouterQRCodeScanTestFragment extends Fragment implements QISBaseActivity.PermissionCallback {
	private static final String ARG_SECTION_NUMBER = "section_number";
	private WiFiRouterQRCodeActivity mActivity;
	private int mSectionNumber;
	private BarcodeDetector barcodeDetector;
	private CameraSource cameraSource;
	private SurfaceView surfaceView;
	private TextView mMsg;
	/**
	 * Shared between onResume, permissionChecked and surfaceCreated; it decides whether surface
	 * creation may start the camera.
	 */
	private boolean hasPermission;


	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		onAttachToContext(context);
	}

	/*
	 * Deprecated on API 23
	 * Use onAttachToContext instead
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * The section number travels in the arguments Bundle, so onCreate can read it back; creating
	 * the fragment any other way leaves getArguments() null and onCreate fails.
	 */
	public static WiFiRouterQRCodeScanTestFragment newInstance(int sectionNumber) {
		WiFiRouterQRCodeScanTestFragment fragment = new WiFiRouterQRCodeScanTestFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The host must be a WiFiRouterQRCodeActivity, otherwise this cast throws ClassCastException;
	 * mActivity is cleared again in onDetach.
	 */
	protected void onAttachToContext(Context context) {
		mActivity = (WiFiRouterQRCodeActivity) context;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wifi_router_select_router_fail_test_fragment, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshed on each resume so a permission granted while the fragment was paused is seen
		// before the surface is recreated.
		hasPermission = mActivity.checkCameraPermission();
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		surfaceView = view.findViewById(R.id.fragmentSelectRouterCameraView);
		mMsg = view.findViewById(R.id.tvTitleMsg);
		// Built with the activity as context, so onAttach must already have run; only QR codes are
		// reported to the processor.
		barcodeDetector =
				new BarcodeDetector.Builder(mActivity)
						.setBarcodeFormats(Barcode.QR_CODE)
						.build();

		boolean autoFocus = true;
		final int size = getResources().getDimensionPixelOffset(R.dimen.half_margin);
		cameraSource = new CameraSource.Builder(mActivity, barcodeDetector)

				.setFacing(0)
				.setRequestedFps(60.0f)
				.setAutoFocusEnabled(autoFocus)

				.build();

		// The camera is bound to the surface's lifetime: it starts when the surface exists and
		// stops when the surface goes away.
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				Log.d("k99", "surfaceCreated");
				// Without permission the start is skipped; permissionChecked starts the camera
				// later on the same holder.
				if (!hasPermission) {
					return;
				}
				try {
					cameraSource.start(holder);
				} catch (IOException e) {
					Log.d("k99", "Surface exception.", e);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				cameraSource.stop();
			}
		});

		barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
			@Override
			public void release() {

			}

			@Override
			public void receiveDetections(Detector.Detections<Barcode> detections) {
				// This runs on the detector's thread, so the text update is posted to the view's
				// UI thread; an empty frame leaves the previous text shown.
				final SparseArray<Barcode> qrCodes = detections.getDetectedItems();
				if (qrCodes.size() != 0) {
					mMsg.post(new Runnable() {
						@Override
						public void run() {
							// Only the first entry is shown; with two codes in view, the other is
							// ignored.
							mMsg.setText(qrCodes.valueAt(0).displayValue);
						}
					});
				}

			}
		});
	}

	@Override
	public void permissionChecked(int requestCode) {
		// Setting the flag first means later surface recreations also start the camera.
		hasPermission = true;
		Log.d("k99", "fragment permissionChecked");
		try {
			cameraSource.start(surfaceView.getHolder());
		} catch (IOException e) {
			Log.d("k99", "Surface exception.", e);
		}
	}

	@Override
	public void permissionDenied(int requestCode) {

	}

	@Override
	public void permissionDeniedDoNoAskAgain(int requestCode) {

	}
}
