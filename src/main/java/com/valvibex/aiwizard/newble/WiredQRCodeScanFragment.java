package com.valvibex.aiwizard.newble;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentQisWifiRouterQrCodeScanBinding;
import com.teltario.aihome.util.QRCodeUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.List;

/**
 * Scans a QR code, takes an SSID and default password from its text and, once the user confirms,
 * stores them in the activity-scoped BLEViewModel before moving to the connecting screen.
 */
public class WiredQRCodeScanFragment extends Fragment {

    private FragmentQisWifiRouterQrCodeScanBinding mViewBinding;
    private BLEViewModel mScanViewModel;
    private ImageView mFrameIcon;
    private String lastText;

    // Request permission
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    // Granted, scan QR code.
                    resume();
                } else {
                    // Not granted, navigate to permission explanation.
                    navigateToPermissionExplanation();
                }
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("k99", "QRCodeScanFragment - onCreate");
        // Scoped to the activity, so the SSID and password set here are seen by later fragments in
        // the same activity.
        mScanViewModel = new ViewModelProvider(requireActivity()).get(BLEViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewBinding = FragmentQisWifiRouterQrCodeScanBinding.inflate(inflater, container, false);
        return mViewBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("k99", "QRCodeScanFragment - onDestroyView");
        // Reverses the setAutoFocusEnabled(true) call that initBarCodeView makes when autofocus is available.
        mViewBinding.barcodeView.getCameraSettings().setAutoFocusEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so coming back from the explanation screen or system settings
        // checks the permission again.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            // The permission has been granted, go to use camera.
            resume();
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            // But user has rejected once, redirect to explanation screen.
            navigateToPermissionExplanation();
        } else {
            // You can directly ask for the permission.
            // The registered ActivityResultCallback gets the result of this request.
            requestPermissionLauncher.launch(Manifest.permission.CAMERA);
            // Scanning stays paused while the request is pending; the launcher callback calls
            // resume() only when the permission is granted.
            pause();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The three strings are joined into one footer, one per line.
        String footerText = getString(2132020329) + "\n" +
                getString(2132020330) + "\n" +
                getString(2132020331);
        mViewBinding.footerText.setText(footerText);

        initBarCodeView();
    }

    private void initBarCodeView() {
        // The decoder accepts only QR codes.
        List<BarcodeFormat> formats = ObjectListHelper.wrapAsList(BarcodeFormat.QR_CODE);

        mViewBinding.barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
        if (requireActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
            mViewBinding.barcodeView.getCameraSettings().setAutoFocusEnabled(true);
        }
        // Scanner options are read from the hosting activity's intent.
        mViewBinding.barcodeView.initializeFromIntent(requireActivity().getIntent());
        mViewBinding.barcodeView.decodeSingle(callback);

        mFrameIcon = mViewBinding.barcodeView.findViewById(2131363175);
    }

    private final BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            Log.d("AiWizard", "QRCodeScanFragment - barcodeResult");
            // Other formats are ignored without pausing, so scanning keeps going.
            if(!result.getBarcodeFormat().equals(BarcodeFormat.QR_CODE)) {
                Log.d("AiWizard", "BarcodeFormat not match! : " + result.getBarcodeFormat());
                return;
            }

            // A result with no text is dropped and scanning keeps going.
            if(result.getText() == null) {
                Log.d("AiWizard", "Prevent duplicate scans.");
                return;
            }

            lastText = result.getText();
            Log.d("AiWizard", "QR Code text : " + lastText);

            // The frame is marked and pause() is called before any dialog shows; the rescan
            // buttons undo both steps and clear lastText.
            mFrameIcon.setSelected(true);
            pause();

            String ssid = QRCodeUtils.parseSsid(lastText);
            // The fallback parser runs only when the first one returns empty. Both parsers must
            // return non-null, because isEmpty() is called on the result.
            if(ssid.isEmpty()) {
                ssid = QRCodeUtils.parseFallbackSsid(lastText);
            }
            final String finalSsid = ssid;
            String defPwd = QRCodeUtils.parseDefaultPassword(lastText);

            if(!ssid.isEmpty()) {
                // The dialog is built 400 ms later on the frame view's handler; requireActivity()
                // throws if the fragment is detached by then.
                mFrameIcon.postDelayed(() -> {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                    builder.setTitle(2132019653);
                    builder.setMessage(String.format(getString(2132020133), finalSsid));
                    builder.setPositiveButton(2132017620, (dialog, which)-> {
                        // Both values are stored before navigating, so the connecting screen can
                        // read them.
                        mScanViewModel.setQrCodeSSIDLiveData(finalSsid);
                        mScanViewModel.setQrCodeDefaultPWDLiveData(defPwd);
                        NavHostFragment.findNavController(WiredQRCodeScanFragment.this)
                                .navigate(R.id.action_QRCodeScanFragment_to_BLEConnectingFragment);
                    });
                    builder.setNegativeButton(2132017613, (dialog, which)-> {
                        lastText = "";
                        mFrameIcon.setSelected(false);
                        resume();
                    });
                    builder.show();
                }, 400);
            } else {
                Log.d("AiWizard", "QR Code invalid!");
                mFrameIcon.postDelayed(() -> {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                    builder.setTitle(2132019653);
                    builder.setMessage(2132017803);
                    builder.setPositiveButton(2132020408, (dialog, which)-> {
                        lastText = "";
                        mFrameIcon.setSelected(false);
                        resume();
                    });
                    builder.setNeutralButton(2132017734, (dialog, which)-> {
                        // Leaves the scanner through the activity's back handling.
                        requireActivity().onBackPressed();
                    });
                    builder.show();
                }, 400);
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    private void navigateToPermissionExplanation() {
        Log.d("k99", "navigateToPermissionExplanation");
        NavHostFragment.findNavController(WiredQRCodeScanFragment.this)
                .navigate(R.id.action_QRCodeScanFragment_to_cameraExplanationFragment);
    }

    public void pause() {
        mViewBinding.barcodeView.pause();
    }

    public void resume() {
        mViewBinding.barcodeView.resume();
    }
}
