/*
 * Reconnect screen shown after the pre-auth access point step, built on GuideConnectWiFiFragment2.
 * next() posts an empty "wifi_reconnect" fragment result and goes back, so the previous screen's
 * listener for that key runs. skip() goes back without one.
 */
package com.valvibex.aiwizard.wifirouter;

import com.valvibex.aiwizard.R;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvibex.aiwizard.GuideConnectWiFiFragment2;

public class GuideWiFiReconnectAfterPreAuthAPFragment extends GuideConnectWiFiFragment2 {
    public static GuideWiFiReconnectAfterPreAuthAPFragment newInstance(int section_number, String wifi) {
        GuideWiFiReconnectAfterPreAuthAPFragment f = new GuideWiFiReconnectAfterPreAuthAPFragment();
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
        // The bundle is empty; only its arrival under this key matters to the listener.
        mActivity.getSupportFragmentManager().setFragmentResult("wifi_reconnect", result);
        mActivity.onBackPressed();
    }

    @Override
    public void skip() {
        // No result is posted, so a listener for "wifi_reconnect" is not triggered when skipping.
        mActivity.onBackPressed();
    }
}
