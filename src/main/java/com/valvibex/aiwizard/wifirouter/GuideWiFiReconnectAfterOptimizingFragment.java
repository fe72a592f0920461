/*
 * Reconnect screen shown after optimizing, built on GuideConnectWiFiFragment2. next() posts an
 * empty "wifi_reconnect" fragment result and goes back, so the previous screen's listener for that
 * key runs. skip() moves forward to WiFiRouterFinalFragment instead. Back presses are enabled only
 * while the fragment is resumed.
 */
package com.valvibex.aiwizard.wifirouter;

import com.valvibex.aiwizard.R;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvibex.aiwizard.GuideConnectWiFiFragment2;

public class GuideWiFiReconnectAfterOptimizingFragment extends GuideConnectWiFiFragment2 {
    public static GuideWiFiReconnectAfterOptimizingFragment newInstance(int section_number, String wifi) {
        GuideWiFiReconnectAfterOptimizingFragment f = new GuideWiFiReconnectAfterOptimizingFragment();
        Bundle b = new Bundle();
        b.putInt("section_number", section_number);
        b.putString("target_ssid", wifi);
        f.setArguments(b);
        return f;
    }

    @Override
    public void initToolbar(View rootView) { }

    @Override
    public void initMainMsg(View rootView) {
        mMainMsg = (TextView) rootView.findViewById(R.id.main_msg);
        mMainMsg.setVisibility(View.GONE);
    }

    @Override
    public void next() {
        Bundle result = new Bundle();
        // The bundle is empty; only its arrival under this key matters, and it is set before going
        // back so it is ready when the previous screen starts again.
        mActivity.getSupportFragmentManager().setFragmentResult("wifi_reconnect", result);
        mActivity.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Back presses are turned off again once this screen is no longer in front.
        mActivity.setBackPressEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.setBackPressEnabled(true);
    }

    @Override
    public void skip() {
        // Skipping goes forward to the final screen with section number 1 and posts no result.
        mActivity.goNextFragment(WiFiRouterFinalFragment.newInstance(1),
                WiFiRouterFinalFragment.class.getName());
    }
}
