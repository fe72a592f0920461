/*
 * Prelink reboot-guide step that supplies the behaviour its base fragment leaves open: a
 * confirmation dialog that ends setup, navigation to the Wi-Fi connect guide, a check that the
 * phone has rejoined the target network, and the device picture. Every override casts mActivity to
 * PrelinkMainActivity, so the fragment only works when hosted by that activity.
 */
package com.valvibex.aiwizard.prelink;

import com.valvibex.aiwizard.R;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.Common.Utils;
import com.valvibex.aiwizard.RebootGuideFragment;

public class BLERouterRebootFragment extends RebootGuideFragment {
    private static final String ARG_SECTION_NUMBER = "section_number";

    public static BLERouterRebootFragment newInstance(int sectionNumber) {
        BLERouterRebootFragment fragment = new BLERouterRebootFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void finishSetup() {
        AlertDialog.Builder confirmAlert = new AlertDialog.Builder(mActivity);
        confirmAlert.setTitle(R.string.prelink_finish_dialog_title);
        confirmAlert.setMessage(R.string.prelink_finish_dialog_content);
        // Setup is finished only after the user taps OK; the dialog is dismissed first, then the
        // activity's own finishSetup runs.
        confirmAlert.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ((PrelinkMainActivity)mActivity).finishSetup();
            }
        });
        confirmAlert.show();
    }

    @Override
    public void goToWiFiGuidePage() {
        ((PrelinkMainActivity)mActivity).goNextFragment(PrelinkGuideWiFiConnectFragment.newInstance(2), PrelinkGuideWiFiConnectFragment.class.getName());
    }

    @Override
    public boolean isWiFiOK() {
        boolean isOK = false;

        // A network ID of -1 means no target ID is known, so the saved "wifiName" setup value is
        // compared with the current SSID instead.
        if (mTargetNetworkID != -1) {
            if (AiHomeEngine.getInstance().networkId == mTargetNetworkID) {
                isOK = true;
            }
        } else {
            String userSettingSsid = ((PrelinkMainActivity) mActivity).getSetupData("wifiName");

            // An empty saved name never matches, so it yields false even when the current SSID is
            // also empty.
            if (!userSettingSsid.isEmpty()) {
                if (userSettingSsid.equals(((PrelinkMainActivity) mActivity).mCurrentWifiSSID)) {
                    isOK = true;
                }
            }
        }

        return isOK;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The base class sets up the view first; only the device image is replaced here.
        super.onViewCreated(view, savedInstanceState);

        final ImageView deviceImageView = view.findViewById(R.id.device_image_view);

        String modelName = ((PrelinkMainActivity) mActivity).getModelName();
        int bundleNum = ((PrelinkMainActivity) mActivity).getBundleNum();
        String deviceDrawableID = AiHomeEngine.getInstance().currentDevice.productType;

        // The drawable is chosen from the model name, the bundle count and the current device's
        // product type together.
        int defaultImageRes = Utils.getZenWiFiProductDrawableId(modelName, bundleNum, deviceDrawableID);
        deviceImageView.setImageResource(defaultImageRes);
    }
}
