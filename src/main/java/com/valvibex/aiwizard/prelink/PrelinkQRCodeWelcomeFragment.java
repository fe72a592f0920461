/*
 * Shows a QR-code welcome screen inside PrelinkMainActivity, with an animated scan image, a
 * three-line description and three ways on: a guide fragment, WiFiRouterMainActivity for a QR-code
 * result, or manual device selection. The host is cast and kept on attach, and every lifecycle
 * step and click handler drives it. The main toolbar is hidden while the fragment is started, and
 * the cancel-setup flag is set from view creation until view destruction. On configuration change,
 * the layout's constraints for the new orientation are copied onto the existing views instead of
 * rebuilding them.
 */
package com.valvibex.aiwizard.prelink;

import com.valvibex.aiwizard.R;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

import com.valvibex.aiwizard.Common.EdgeToEdgeUtils;
import com.valvibex.aiwizard.quickstartguide.QuickStartGuildFragment;
import com.valvibex.aiwizard.wifirouter.WiFiRouterMainActivity;

public class PrelinkQRCodeWelcomeFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Set in onAttachToContext and cleared in onDetach; every handler below dereferences it, so
     * each relies on the fragment being attached.
     */
    private PrelinkMainActivity mActivity;

    /**
     * Holds the root's first child only when that child is a ConstraintLayout. It is null before
     * onViewCreated, after onDestroyView, or for any other child type, and orientation changes are
     * then ignored.
     */
    private ConstraintLayout mInnerLayout;

    /////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////// Initialization - - START //////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////////

    private void applyOrientationLayout(){
        if(mInnerLayout != null) {
            // Inflating with no parent picks the resource variant for the current configuration,
            // such as a landscape layout after rotation. The inflated tree is only a template and
            // is dropped once its constraints are cloned.
            View orientationRoot = LayoutInflater.from(requireContext()).inflate(R.layout.fragment_prelink_qrcode_welcome, null, false);

            if (orientationRoot instanceof ViewGroup) {
                View innerView = ((ViewGroup) orientationRoot).getChildAt(0);

                if (innerView instanceof ConstraintLayout) {
                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone((ConstraintLayout) innerView);
                    // Only constraints move onto the live layout, so text, listeners and the
                    // running animation on the existing views stay in place.
                    constraintSet.applyTo(mInnerLayout);
                }
            }
        }
    }

    /**
     * Stores the section number in the arguments bundle; this class never reads it back.
     */
    public static PrelinkQRCodeWelcomeFragment newInstance(int sectionNumber) {
        PrelinkQRCodeWelcomeFragment fragment = new PrelinkQRCodeWelcomeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////// Initialization - - END ////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////// Cycle Override - - START //////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////////

    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast in onAttachToContext throws ClassCastException if the host is not a
        // PrelinkMainActivity.
        onAttachToContext(context);
    }

    /**
     * Only calls super, so the host is captured through the Context overload alone.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    protected void onAttachToContext(Context context) {
        mActivity = ((PrelinkMainActivity) context);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        applyOrientationLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_prelink_qrcode_welcome, container, false);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mActivity = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with setFlag in onViewCreated, so the cancel-setup flag is set only while this
        // view exists. onDestroyView runs before onDetach, so mActivity is still set here.
        mActivity.disableFlag(mActivity.FLAG_CANCEL_SETUP_PROCESS);
        mInnerLayout = null;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////// Cycle Override - - END ////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////// Action - - START //////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onStart() {
        super.onStart();

        // Hidden from onStart to onStop, while this screen shows its own toolbar; onStop turns it
        // back on.
        mActivity.setMainToolbarVisibled(false);
    }

    @Override
    public void onStop() {
        super.onStop();

        mActivity.setMainToolbarVisibled(true);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////// Action - - END ////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (view instanceof ViewGroup) {
            View innerView = ((ViewGroup) view).getChildAt(0);
            if (innerView instanceof ConstraintLayout) {
                mInnerLayout = ((ConstraintLayout) innerView);
            }
        }

        mActivity.setFlag(mActivity.FLAG_CANCEL_SETUP_PROCESS);

        Toolbar toolbar = view.findViewById(R.id.prelinkQISQRCodeToolbar);
        // The navigation icon goes through the host's back handling, the same as the system back
        // key.
        toolbar.setNavigationOnClickListener(v -> mActivity.onBackPressed());

        // Apply padding so content is not obscured by status bar
        EdgeToEdgeUtils.applyTopInsetPadding(toolbar);

        TextView howToScanQRCode = view.findViewById(R.id.howToScanQRCode);
        // Opens the guide at index 0 through the host, tagged with the guide's class name.
        howToScanQRCode.setOnClickListener(v -> mActivity.goNextFragment(QuickStartGuildFragment.newInstance(0), QuickStartGuildFragment.class.getName()));

        TextView qrcodeDescription = view.findViewById(R.id.qrcodeDescription);
        // Joins three string resources with newlines into one text block.
        qrcodeDescription.setText(getString(R.string.str_qis_qr_code_description_first_line) + "\n" + getString(R.string.str_qis_qr_code_description_second_line) + "\n" + getString(R.string.str_qis_qr_code_description_third_line));

        Button goToWiFiQRCode = view.findViewById(R.id.goToWiFiQRCode);
        goToWiFiQRCode.setOnClickListener(v -> {
            Intent intent = new Intent(mActivity, WiFiRouterMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("IS_ZENWIFI_QR_CODE", true);
            bundle.putBoolean("IS_ZENWIFI_WITHOUT_BLE", true);
            intent.putExtras(bundle);
            // Started from the activity rather than the fragment, so the result arrives in the
            // host's onActivityResult under this request code. Both extras are always true.
            mActivity.startActivityForResult(intent, PrelinkMainActivity.ACTIVITY_REQUEST_CODE_ZENWIFI_QR_CODE);
        });

        Button manualSetup = view.findViewById(R.id.manualSetup);
        manualSetup.setOnClickListener(v -> {
            // The flags change before onBackPressed so they are already in place when the host
            // handles the back press. Clearing the cancel flag here also matches what
            // onDestroyView does later.
            mActivity.disableFlag(mActivity.FLAG_CANCEL_SETUP_PROCESS);
            mActivity.setFlag(mActivity.FLAG_MANUAL_SELECT_DEVICE);
            mActivity.onBackPressed();
        });

        ImageView imageView = view.findViewById(R.id.prelinkQRCodeAnimation);
        // This drawable must be an AnimationDrawable, since the next line casts the background to
        // one before starting it.
        imageView.setBackgroundResource(R.drawable.background_animation_qr_code_scan);

        ((AnimationDrawable) imageView.getBackground()).start();
    }

}
