/*
 * Error-guide screen shown after a failed account login in the launch flow. newInstance stores the
 * given auth type under "auth_type", and choosing later moves the user on to the option fragment
 * without logging in.
 */
package com.teltario.aihome.launch;

import android.os.Bundle;

import com.teltario.aihome.commonui.AccountLoginErrorGuideFragment;

public class ExpertWiFiErrorHandleFragment extends AccountLoginErrorGuideFragment {
    public static ExpertWiFiErrorHandleFragment newInstance(String login_type) {
        ExpertWiFiErrorHandleFragment fragment = new ExpertWiFiErrorHandleFragment();
        Bundle args = new Bundle();
        args.putString("auth_type", login_type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void later() {
        ((LaunchMainActivity)requireActivity()).goNextFragment(
                ExpertWiFiOptionFragment.newInstance(1),
                ExpertWiFiOptionFragment.class.getName());
    }

    @Override
    public void onResume() {
        // Hides and blanks the activity toolbar on each resume, so this screen never shows a title
        // left by an earlier screen.
        super.onResume();

        ((LaunchMainActivity)requireActivity()).setToolbarHidden(true);
        ((LaunchMainActivity)requireActivity()).setToolbarTitle("");
    }
}
