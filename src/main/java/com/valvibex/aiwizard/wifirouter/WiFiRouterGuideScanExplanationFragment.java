/*
 * Wi-Fi router version of the scan-explanation guide step. Going next swaps the router device list
 * into the main container directly through the activity's fragment manager. Manual connect instead
 * pushes ManualConnectionFragment2 through the activity's goNextFragment helper. The base class's
 * toolbar setup is turned off by an empty override.
 */
package com.valvibex.aiwizard.wifirouter;

import android.os.Bundle;
import android.view.View;

import com.valvibex.aiwizard.GuideScanExplanationFragment;
import com.valvibex.aiwizardlibrary.R;

public class WiFiRouterGuideScanExplanationFragment extends GuideScanExplanationFragment {

    public static WiFiRouterGuideScanExplanationFragment newInstance(int sectionNumber) {
        WiFiRouterGuideScanExplanationFragment fragment = new WiFiRouterGuideScanExplanationFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void goNext() {
        WiFiRouterDeviceListFragment fragment = WiFiRouterDeviceListFragment.newInstance(1);
        String tag = WiFiRouterDeviceListFragment.class.getName();
        // The replace is not added to the back stack, so Back does not undo this transaction from
        // the list.
        mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.wiFiRouter_mainFragment_container_layout, fragment, tag).commit();
    }

    @Override
    public void goManualConnect() {
        mActivity.goNextFragment(ManualConnectionFragment2.newInstance(), ManualConnectionFragment2.class.getName());
    }

    @Override
    public void initToolbar(View rootView) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
