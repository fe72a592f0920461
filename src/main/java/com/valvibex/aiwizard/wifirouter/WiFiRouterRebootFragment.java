/*
 * Router-specific version of the reboot guide page, filling in the RebootGuideFragment hooks for
 * finishing setup, moving to the Wi-Fi reconnect page and checking the connection. onViewCreated
 * reads the current setup profile to set mTargetNetworkID, which isWiFiOK then uses, and chooses
 * the device picture.
 */
package com.valvibex.aiwizard.wifirouter;

import com.valvibex.aiwizard.R;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.engine.ASDeviceQISProfile;
import com.valvibex.aiwizard.Common.Utils;
import com.valvibex.aiwizard.RebootGuideFragment;

public class WiFiRouterRebootFragment extends RebootGuideFragment {
    private static final String ARG_SECTION_NUMBER = "section_number";

    public static WiFiRouterRebootFragment newInstance(int sectionNumber) {
        WiFiRouterRebootFragment fragment = new WiFiRouterRebootFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void finishSetup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.setup_finish_title);
        builder.setMessage(R.string.closed_aiwizard_apk);
        builder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The host is cast to WiFiRouterMainActivity only when the user confirms, so the
                // dialog can be shown under any host.
                dialog.dismiss();
                ((WiFiRouterMainActivity) mActivity).finishSetup();
            }
        });
        builder.show();
    }

    @Override
    public void goToWiFiGuidePage() {
        mActivity.goNextFragment(GuideWiFiReconnectAfterFinalFragment.newInstance(2, mDataEngine.currentDevice.ssid), GuideWiFiReconnectAfterFinalFragment.class.getName());
    }

    @Override
    public boolean isWiFiOK() {
        // A known network id (not -1) takes priority: with target 5 and current 5 this returns
        // true, whatever the SSIDs are.
        if (mTargetNetworkID != -1) {
            return mActivity.mCurrentNetId == mTargetNetworkID;
        }
        String profileSsid = WiFiRouterUtils.getInstance().getCurrentQISProfile().getTargetSsid();
        // An empty profile SSID never counts as connected, even if the current SSID is also empty.
        return !profileSsid.isEmpty() && profileSsid.equals(mActivity.mCurrentWifiSSID);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ASDeviceQISProfile deviceQISProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        mTargetNetworkID = deviceQISProfile.getNetworkId();

        ImageView iv = view.findViewById(R.id.reboot_guide_icon);
        int resId = 0;
        // Default node is 1, replaced by the profile's bundle number only when that number is
        // valid.
        int node = 1;

        // Only bundled or multi-node model families get a per-node drawable; other models fall
        // through to the profile bitmap.
        if (Utils.isZenWiFi(mDataEngine.currentDevice.modelName) || Utils.isBundlePackedProduct(mDataEngine.currentDevice.modelName)) {
            if (deviceQISProfile.isBundleNumValid()) {
                node = deviceQISProfile.getBundleNum();
            }
            resId = Utils.getBundlePackedDrawableId(mDataEngine.currentDevice.modelName, node, mDataEngine.currentDevice.modelVariant);
            if (resId != 0) {
                iv.setImageResource(resId);
            }
        }
        // Reached when no drawable was found or the model is not bundled; if the bitmap is also
        // null, the layout's image stays.
        if (resId == 0) {
            Bitmap eCodeBitmap = deviceQISProfile.getBitmap();
            if (eCodeBitmap != null) {
                iv.setImageBitmap(eCodeBitmap);
            }
        }
    }
}
