/*
 * Adapts GuideWiFiTurningOnFragment to the prelink flow, using mActivity and ARG_SECTION_NUMBER
 * from the base class. Continuing replaces the current screen in the prelink container with the
 * device list. Manual connect launches WiFiRouterMainActivity with two boolean extras, and the
 * host's result launcher handles the outcome.
 */
package com.valvibex.aiwizard.prelink;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valvibex.aiwizard.GuideWiFiTurningOnFragment;
import com.valvibex.aiwizard.wifirouter.WiFiRouterMainActivity;
import com.valvibex.aiwizardlibrary.R;

public class PrelinkGuideTurnOnWiFiFragment extends GuideWiFiTurningOnFragment {

    public static PrelinkGuideTurnOnWiFiFragment newInstance(int sectionNumber) {
        PrelinkGuideTurnOnWiFiFragment fragment = new PrelinkGuideTurnOnWiFiFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void goNext() {
        // The fragment is replaced without a back-stack entry, so this guide is not kept for Back;
        // the device list always gets section 1.
        PrelinkDeviceListFragment deviceListFragment = PrelinkDeviceListFragment.newInstance(1);
        String tag = PrelinkDeviceListFragment.class.getName();
        mActivity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.prelinkQISContainer, deviceListFragment, tag)
                .commit();
    }

    @Override
    public void initToolbar(View view) {

    }

    @Override
    public void goManualConnect() {
        Intent intentToWiFiRouter = new Intent(mActivity, WiFiRouterMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("ZENWIFI_BLE_GO_WIFI_MANUAL",true);
        bundle.putBoolean("IS_ZENWIFI_WITHOUT_BLE",true);
        intentToWiFiRouter.putExtras(bundle);
        ((PrelinkMainActivity) mActivity).mStartActivityForResult.launch(intentToWiFiRouter);
    }
}
