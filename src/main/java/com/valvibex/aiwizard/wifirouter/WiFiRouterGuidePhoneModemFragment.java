/*
 * Wi-Fi router version of the phone-and-modem guide step. Going next opens the Wi-Fi setup page
 * for the target router held by the WiFiRouterUtils singleton. While the fragment is started, the
 * action bar title is a string resource followed by " - " and the platform name.
 */
package com.valvibex.aiwizard.wifirouter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.valvibex.aiwizard.GuidePhoneModemFragment;

public class WiFiRouterGuidePhoneModemFragment extends GuidePhoneModemFragment {

    public static WiFiRouterGuidePhoneModemFragment newInstance(@NonNull String platform) {
        WiFiRouterGuidePhoneModemFragment fragment = new WiFiRouterGuidePhoneModemFragment();
        Bundle args = new Bundle();
        args.putString("platform", platform);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void goNext() {
        NavigationHelper.goToWiFiSetupPage(
                mActivity, WiFiRouterUtils.getInstance().getTargetRouterDevice());
    }

    @Override
    public void onStart() {
        super.onStart();
        String title = getString(2132021082) + " - " + mPlatform;
        ((AppCompatActivity)requireActivity()).getSupportActionBar().setTitle(title);
    }

    @Override
    public void onStop() {
        // On stop, a fixed resource title replaces the platform title, so the platform name does
        // not stay on later pages.
        super.onStop();
        ((AppCompatActivity)requireActivity()).getSupportActionBar().setTitle(2132020075);
    }
}
