/*
 * Welcome screen of the launch flow that maps each navigation hook of the inherited welcome screen
 * to a fragment, always through LaunchMainActivity.goNextFragment with the class name as tag.
 * Login, error guide, social account list and processing each get their matching screen, and the
 * later link goes straight to the option screen without logging in.
 */
package com.teltario.aihome.launch;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.teltario.aihome.commonui.AccountLoginWelcomeFragment;
import com.teltario.aihome.commonui.SocialMediaAccountListFragment;
import com.teltario.engine.ASAccount;

public class ExpertWiFiWelcomeFragment extends AccountLoginWelcomeFragment {
    public static ExpertWiFiWelcomeFragment newInstance(int sectionNumber) {
        ExpertWiFiWelcomeFragment fragment = new ExpertWiFiWelcomeFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    private void goOptionFragment(View v) {
        ((LaunchMainActivity)requireActivity()).goNextFragment(
                ExpertWiFiOptionFragment.newInstance(1),
                ExpertWiFiOptionFragment.class.getName());
    }

    /**
     * Forwards the caller's section_number unchanged, while the other targets are always created
     * with 1.
     */
    @Override
    public void goASUSAccountLoginFragment(int section_number) {
        ((LaunchMainActivity)requireActivity()).goNextFragment(
                ExpertWiFiASUSLoginFragment.newInstance(section_number),
                ExpertWiFiASUSLoginFragment.class.getName());
    }

    @Override
    public void goErrorGuideFragment(String auth_type) {
        ((LaunchMainActivity)requireActivity()).goNextFragment(
                ExpertWiFiErrorHandleFragment.newInstance(auth_type),
                ExpertWiFiErrorHandleFragment.class.getName());
    }

    @Override
    public void goListFragment() {
        ((LaunchMainActivity)requireActivity()).goNextFragment(
                SocialMediaAccountListFragment.newInstance(1),
                SocialMediaAccountListFragment.class.getName());
    }

    @Override
    public void goProcessingPage(ASAccount account, String token) {
        // Logs the account's authType, so account must be non-null here.
        Log.d("ASUSExpertWiFi", "ExpertWiFiWelcomeFragment - goProcessingPage -  account : " + account.authType);
        ((LaunchMainActivity)requireActivity()).goNextFragment(
                ExpertWiFiSocialLoginProcessing.newInstance(1, account, token),
                ExpertWiFiSocialLoginProcessing.class.getName());
    }

    @Override
    public void initLaterView(View view) {
        // The later text skips login and opens the option screen.
        TextView later = view.findViewById(2131364864);
        later.setOnClickListener(this::goOptionFragment);
    }
}
