/*
 * Login-processing step of the launch flow. newInstance packs the section number, the serializable
 * account and the token into the fragment arguments. The goError and goNext overrides decide where
 * the flow continues: failure returns to the option screen, and success finishes the launch
 * activity or also returns to the option screen.
 */
package com.teltario.aihome.launch;

import android.os.Bundle;

import com.teltario.aihome.commonui.AccountLoginProcessingFragment;
import com.teltario.engine.ASAccount;
import com.teltario.engine.AiHomeEngine;

public class ExpertWiFiSocialLoginProcessing extends AccountLoginProcessingFragment {
    public static ExpertWiFiSocialLoginProcessing newInstance(int sectionNumber, ASAccount account, String token) {
        ExpertWiFiSocialLoginProcessing fragment = new ExpertWiFiSocialLoginProcessing();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putSerializable("account", account);
        args.putString("token", token);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void goError() {
        ((LaunchMainActivity)requireActivity()).goNextFragment(
                ExpertWiFiOptionFragment.newInstance(1),
                ExpertWiFiOptionFragment.class.getName());
    }

    @Override
    public void goNext() {
        // With no devices in the engine after login, the user goes to the option screen to find
        // one; with one or more, the launch activity finishes with success.
        if (AiHomeEngine.getInstance().devices.size() == 0) {
            ((LaunchMainActivity)requireActivity()).goNextFragment(
                    ExpertWiFiOptionFragment.newInstance(1),
                    ExpertWiFiOptionFragment.class.getName());
        } else {
            ((LaunchMainActivity)requireActivity()).finishWithSuccess();
        }
    }
}
