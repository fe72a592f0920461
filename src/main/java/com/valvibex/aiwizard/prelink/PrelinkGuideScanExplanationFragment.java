/*
 * Adapts GuideScanExplanationFragment to the prelink flow, with mActivity and ARG_SECTION_NUMBER
 * taken from the base class. It leaves the toolbar untouched, and its two navigation hooks either
 * swap in the prelink device list or launch WiFiRouterMainActivity through the host's result
 * launcher.
 */
package com.valvibex.aiwizard.prelink;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valvibex.aiwizard.GuideScanExplanationFragment;
import com.valvibex.aiwizard.wifirouter.WiFiRouterMainActivity;
import com.valvibex.aiwizardlibrary.R;

public class PrelinkGuideScanExplanationFragment extends GuideScanExplanationFragment {

    public static PrelinkGuideScanExplanationFragment newInstance(int sectionNumber)
    {
        PrelinkGuideScanExplanationFragment fragment = new PrelinkGuideScanExplanationFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void initToolbar(View view) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void goNext() {
        // The fragment is replaced without a back-stack entry, so Back does not return to this
        // screen; the device list always gets section 1.
        PrelinkDeviceListFragment deviceListFragment = PrelinkDeviceListFragment.newInstance(1);
        String tag = PrelinkDeviceListFragment.class.getName();
        mActivity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.prelinkQISContainer, deviceListFragment, tag)
                .commit();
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
