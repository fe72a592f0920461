/*
 * Runs the camera QR scanner screen of the router setup flow and turns a scanned code into a
 * connect step. The embedded DecoratedBarcodeView decodes only QR codes and feeds each result to
 * one shared callback. The first new text pauses the camera, stores a default password derived
 * from that text in the activity-scoped view model, and 400 ms later shows one of three dialogs: a
 * Wi-Fi payload or a text yielding an SSID offers to open WiFiRouterConnectingFragment2, and
 * anything else offers retry or back. Retry or cancel clears lastText and resumes scanning, while
 * lifecycle and permission callbacks from the host activity decide whether the camera runs.
 */
package com.valvibex.aiwizard.wifirouter;

import com.valvibex.aiwizard.R;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.util.QRCodeUtils;
import com.valvibex.aiwizard.GuidePermissionFragment;
import com.valvibex.aiwizard.QISBaseActivity;
import com.valvibex.aiwizard.viewmodel.QISWiFiGetViewModel;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.WifiParsedResult;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.Arrays;
import java.util.List;

public class WiFiRouterQRCodeScanFragment extends Fragment implements QISBaseActivity.PermissionCallback {
    /**
     * Key for this fragment's own argument, also reused as the key in the bundle handed to the
     * next fragment, where it is always set to 1.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    private DecoratedBarcodeView barcodeView;
    private BeepManager beepManager;
    /**
     * Text of the last accepted scan; a decode with the same text is ignored until a retry or
     * cancel resets it to "".
     */
    private String lastText;
    private TextView mResultText;
    private ImageView mFrameIcon;

    /**
     * hasPermission decides in onResume whether the camera starts; mFlagUserDenied, set after a
     * plain denial, stops onResume from asking the activity again, so the camera stays paused
     * until a callback changes the flags.
     */
    private boolean hasPermission;
    private boolean mFlagUserDenied;

    /**
     * Set only between onAttach and onDetach, so the delayed dialog runnables check it for null
     * before building a dialog.
     */
    private WiFiRouterMainActivity mActivity;
    private QISWiFiGetViewModel mGetViewModel;

    /**
     * First child of the inflated root, kept so its constraints can be swapped on rotation; set in
     * onViewCreated and cleared in onDestroyView, which makes applyOrientationLayout a no-op when
     * no view exists.
     */
    private ConstraintLayout mInnerLayout;

    /**
     * Inflates the same layout ID as onCreateView without a parent, so the resource system picks
     * the variant for the current configuration, then copies the constraints of that copy's first
     * child onto the live layout. Only constraints move, so the live barcode view and other
     * existing views are not recreated. If either the root or its first child has an unexpected
     * type, it returns without changing anything.
     */
    private void applyOrientationLayout() {
        if (mInnerLayout == null)
            return;

        View template = LayoutInflater.from(requireContext()).inflate(2131559020, null, false);
        if (!(template instanceof ViewGroup tmpViewGroup)) return;

        View source = tmpViewGroup.getChildAt(0);
        if (!(source instanceof ConstraintLayout tmpLayout)) return;

        ConstraintSet set = new ConstraintSet();
        set.clone(tmpLayout);
        set.applyTo(mInnerLayout);
    }

    /**
     * Read from the arguments in onCreate; the value 2 selects the three-line description text,
     * and any other value the single-line one.
     */
    private int mSectionNumber;

    /**
     * Arguments are required, because onCreate reads the section number from them without a null
     * check.
     */
    public static WiFiRouterQRCodeScanFragment newInstance(int sectionNumber) {
        WiFiRouterQRCodeScanFragment fragment = new WiFiRouterQRCodeScanFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shared by decodeContinuous in onViewCreated and decodeSingle in triggerScan, so both paths
     * go through the same duplicate filter and dialogs.
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            Log.d("AiWizard", "WiFiRouterQRCodeScanFragment - barcodeResult");

            // The decoder is already limited to QR codes; this check still drops any other format
            // before lastText is touched.
            if (!result.getBarcodeFormat().equals(BarcodeFormat.QR_CODE)) {
                Log.d("AiWizard", "BarcodeFormat not match! : " + result.getBarcodeFormat());
                return;
            }
            // Prevent duplicate scans
            if (result.getText() != null && !result.getText().equals(lastText)) {
                // Recording the text before pausing makes any further frames with the same code
                // fall into the duplicate branch below instead of opening a second dialog.
                lastText = result.getText();

                // Parse the QR code content.
                ParsedResult parsedResult = ResultParser.parseResult(result.getResult());
                // Show selected.
                mFrameIcon.setSelected(true);
                // Pause scanning to prevent continuous scanning while user
                // choose scanning again or not.
                pause();

                // Derived from the raw text and pushed to the view model for every new code,
                // whichever dialog branch follows, including the invalid-code one.
                String k92 = QRCodeUtils.getQrCodeDefaultPassword(lastText);

                // Set QRCode PWD LiveData.
                mGetViewModel.setQrCodeDefaultPWDLiveData(k92);

                // A standard Wi-Fi payload gives both SSID and password; other text falls through
                // to the utility-based SSID lookup below.
                if (parsedResult instanceof WifiParsedResult) {
                    Log.d("AiWizard", "Is WifiParsedResult.");
                    final WifiParsedResult wifiParsedResult = (WifiParsedResult) parsedResult;

                    Log.d("AiWizard", "SSID : " + wifiParsedResult.getSsid());
                    // Only whether a password exists is logged, never its value.
                    Log.d("k99", "PSK : " + (wifiParsedResult.getPassword() != null ? "***" : "null"));
                    Log.d("k99", "Auth : " + wifiParsedResult.getNetworkEncryption());

                    // The dialog appears 400 ms after the scan frame is marked selected. It is
                    // built with mActivity, so it is shown only if the fragment is still attached.
                    mFrameIcon.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivity == null)
                                return;
                            final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setTitle(2132019653);
                            builder.setMessage(getString(2132017618) + "\n\n"+"- " + wifiParsedResult.getSsid());

                            builder.setPositiveButton(2132017620, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();

                                    if (mActivity != null) {
                                        Fragment newFragment = WiFiRouterConnectingFragment2.newInstance();

                                        // Pass SSID and password to next fragment.
                                        Bundle bundle = new Bundle();
                                        // The next fragment always gets section number 1, whatever
                                        // section this scanner was opened with.
                                        bundle.putInt(ARG_SECTION_NUMBER, 1);
                                        bundle.putString("wifi_ssid", wifiParsedResult.getSsid());
                                        // The wifi_psk key is added only when the payload has a
                                        // password, with quotes removed; for example a password of
                                        // "\"abc\"" arrives as "abc".
                                        if (wifiParsedResult.getPassword() != null)
                                            bundle.putString("wifi_psk", wifiParsedResult.getPassword().replace("\"", ""));

                                        newFragment.setArguments(bundle);

                                        mActivity.goNextFragment(newFragment,
                                                WiFiRouterConnectingFragment2.class.getName());
                                    }
                                }
                            });
                            builder.setNegativeButton(2132017613, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Clearing lastText lets the same code be accepted again on
                                    // the next scan; without it a rescan of that code would only
                                    // log a duplicate.
                                    lastText = "";
                                    mFrameIcon.setSelected(false);
                                    resume();
                                    dialogInterface.dismiss();
                                }
                            });

                            // Back or a tap outside it goes on scanning, as its retry button does.
                            builder.setOnCancelListener(dialogInterface -> {
                                lastText = "";
                                mFrameIcon.setSelected(false);
                                resume();
                            });
                            builder.show();
                        }
                    }, 400);
                } else {
                    Log.d("AiWizard", "Not WifiParsedResult.");

                    // Fallback for text that ResultParser did not treat as Wi-Fi; an empty result
                    // sends the flow to the invalid-code dialog.
                    final String ssid = WiFiRouterUtils.getSSIDFromQRCodeString(lastText);
                    if (!ssid.isEmpty()) {
                        Log.d("AiWizard", "Special case!");
                        Log.d("AiWizard", "SSID : " + ssid);

                        mFrameIcon.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mActivity == null)
                                    return;
                                final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                builder.setTitle(2132019653);
                                builder.setMessage(getString(2132017618) + "\n\n"+"- " + ssid);

                                builder.setPositiveButton(2132017620, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();

                                        // This branch passes only the SSID, so the next fragment
                                        // receives no wifi_psk key.
                                        Fragment newFragment = WiFiRouterConnectingFragment2.newInstance();

                                        // Pass SSID to next fragment.
                                        Bundle bundle = new Bundle();
                                        bundle.putInt(ARG_SECTION_NUMBER, 1);
                                        bundle.putString("wifi_ssid", ssid);

                                        newFragment.setArguments(bundle);

                                        mActivity.goNextFragment(newFragment,
                                                WiFiRouterConnectingFragment2.class.getName());
                                    }
                                });
                                // Retry sits on the neutral button here, with the same reset as
                                // the Wi-Fi dialog's negative button.
                                builder.setNeutralButton(2132017613, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        lastText = "";
                                        mFrameIcon.setSelected(false);
                                        resume();
                                        dialogInterface.dismiss();
                                    }
                                });

                                builder.setOnCancelListener(dialogInterface -> {
                                    lastText = "";
                                    mFrameIcon.setSelected(false);
                                    resume();
                                });
                                builder.show();
                            }
                        }, 400);
                    } else {
                        Log.d("AiWizard", "QR Code invalid!");

                        mFrameIcon.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mActivity == null)
                                    return;
                                final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                builder.setTitle(2132019653);
                                // Shown when the code is neither a Wi-Fi payload nor yields an
                                // SSID.
                                builder.setMessage(2132017803);

                                builder.setPositiveButton(2132020408, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        lastText = "";
                                        mFrameIcon.setSelected(false);
                                        resume();
                                        dialogInterface.dismiss();
                                    }
                                });
                                builder.setNeutralButton(2132017734, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        // Leaves the screen without resetting lastText or
                                        // resuming, so the scanner stays paused while navigating
                                        // back.
                                        mActivity.onBackPressed();
                                    }
                                });

                                builder.setOnCancelListener(dialogInterface -> {
                                    lastText = "";
                                    mFrameIcon.setSelected(false);
                                    resume();
                                });
                                builder.show();
                            }
                        }, 400);
                    }
                }
            } else {
                Log.d("AiWizard", "Prevent duplicate scans.");
            }
        }

        // Candidate points are ignored; no overlay is drawn from them.
        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // All attach-time setup goes through onAttachToContext, so the deprecated overload below
        // does not assign mActivity.
        onAttachToContext(context);
    }

    /*
     * Deprecated on API 23
     * Use onAttachToContext instead
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    protected void onAttachToContext(Context context) {
        // The cast throws ClassCastException if the fragment is hosted by any other activity type.
        mActivity = (WiFiRouterMainActivity) context;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Re-applies constraints for the new orientation onto the existing view rather than
        // recreating it.
        super.onConfigurationChanged(newConfig);
        // Update UI to match the new orientation.
        applyOrientationLayout();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null for an instance not built through newInstance, which would throw
        // here.
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);

        // Scoped to the host activity, so the password set after a scan outlives this fragment and
        // is the same instance any other fragment gets from that activity.
        mGetViewModel = new ViewModelProvider(requireActivity()).get(QISWiFiGetViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(2131559020, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches this fragment from permission results so the activity stops calling pause or
        // resume on a destroyed view.
        mActivity.setPermissionCallback(null);

        mInnerLayout = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("AiWizard", "WiFiRouterQRCodeScanFragment onViewCreated");

        // Get the Inner ConstraintLayout
        if (view instanceof ViewGroup viewGroup) {
            // The root must be a ViewGroup whose first child is a ConstraintLayout; otherwise
            // mInnerLayout stays null and rotation changes nothing.
            View firstChild = viewGroup.getChildAt(0);
            if (firstChild instanceof ConstraintLayout) {
                mInnerLayout = (ConstraintLayout) firstChild;
            }
        }

        TextView qrCodeDescription = view.findViewById(R.id.qrCodeDescription);

        // Section 2 joins three strings with newlines; every other section shows one string.
        if (mSectionNumber == 2)
            qrCodeDescription.setText(getString(2132020329) + "\n" +
                    getString(2132020330) + "\n" +
                    getString(2132020331));
        else
            qrCodeDescription.setText(2132020332);

        // UI components.
        barcodeView = view.findViewById(R.id.barcodeView);

        // Need to configure QR code only.
        List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE);
        // Restricting the decoder to QR codes keeps it from decoding any other barcode format.
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));

        // Enable camera auto focus.
        if (mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS))
            barcodeView.getCameraSettings().setAutoFocusEnabled(true);

        // Lets scan settings carried in the host activity's intent extras configure the view, as
        // zxing-android-embedded reads them.
        barcodeView.initializeFromIntent(mActivity.getIntent());
        // Continuous decoding calls the callback for every decoded frame while the view runs; the
        // lastText check filters repeats.
        barcodeView.decodeContinuous(callback);

        beepManager = new BeepManager(mActivity);
        mResultText = view.findViewById(R.id.qrcode_result_string);
        mFrameIcon = view.findViewById(R.id.qrCode_scan_frame);

        // Receive camera permission results.
        mActivity.setPermissionCallback(this);

        // Starting from "" means the first decoded text always differs from lastText and is
        // accepted.
        lastText = "";
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing the camera whenever the fragment leaves the foreground keeps it from running
        // behind dialogs or other screens.
        pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("AiWizard", "WiFiRouterQRCodeScanFragment onResume");

        // Example: after a plain denial mFlagUserDenied is true, so a later resume keeps
        // hasPermission false and pauses without asking the activity again.
        if (!mFlagUserDenied)
            hasPermission = mActivity.checkCameraPermission();

        if (hasPermission)
            resume();
        else
            pause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title set here on start is replaced by a different string on stop, so the toolbar
        // shows this screen's title only while it is started.
        mActivity.setToolbarTitle(getString(2132017654));
    }

    @Override
    public void onStop() {
        super.onStop();
        mActivity.setToolbarTitle(getString(2132020075));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so pending delayed runnables see null and skip showing a dialog on a detached
        // fragment.
        mActivity = null;
    }

    public void pause() {
        // Needs barcodeView, which exists only after onViewCreated; calling pause or resume before
        // that throws.
        barcodeView.pause();
    }

    @Override
    public void permissionChecked(int requestCode) {
        Log.d("AiWizard", "WiFiRouterQRCodeScanFragment permissionChecked");
        // A grant clears the denial flag, so later onResume calls query the activity again.
        hasPermission = true;
        mFlagUserDenied = false;
        resume();
    }

    @Override
    public void permissionDenied(int requestCode) {
        Log.d("AiWizard", "WiFiRouterQRCodeScanFragment permissionDenied");
        hasPermission = false;
        // Sets the flag that keeps onResume from asking again until a later grant or
        // do-not-ask-again result clears it.
        mFlagUserDenied = true;
        pause();
    }

    @Override
    public void permissionDeniedDoNoAskAgain(int requestCode) {
        Log.d("AiWizard", "WiFiRouterQRCodeScanFragment permissionDeniedDoNoAskAgain");
        hasPermission = false;
        // The denial flag is cleared here because the user is sent to the permission guide screen,
        // opened with argument 2, instead.
        mFlagUserDenied = false;

        pause();
        mActivity.goNextFragment(GuidePermissionFragment.newInstance(2),
                GuidePermissionFragment.class.getName());
    }

    public void resume() {
        barcodeView.resume();
    }

    public void triggerScan() {
        // Decodes one code through the same callback, so a repeat of lastText is still ignored.
        barcodeView.decodeSingle(callback);
    }
}
