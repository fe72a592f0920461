/*
 * Adapts the inherited account login screen to the launch flow: after a successful login it hands
 * the account and its own access token to the social-login processing fragment. While visible it
 * hides its layout toolbar and shows the hosting LaunchMainActivity's toolbar instead; onStart
 * shows and titles that toolbar, and onStop hides and blanks it again. Every call casts
 * requireActivity() to LaunchMainActivity, so any other host activity fails with a
 * ClassCastException.
 */
package com.teltario.aihome.launch;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.teltario.aihome.commonui.ASUSVIPAccountLoginFragment;
import com.teltario.engine.ASAccount;

public class ExpertWiFiASUSLoginFragment extends ASUSVIPAccountLoginFragment {
    public static ExpertWiFiASUSLoginFragment newInstance(int sectionNumber) {
        ExpertWiFiASUSLoginFragment fragment = new ExpertWiFiASUSLoginFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The processing step gets the account together with its accessToken.
     */
    @Override
    public void goNext(ASAccount account) {
        ((LaunchMainActivity)requireActivity()).goNextFragment(
                ExpertWiFiSocialLoginProcessing.newInstance(1, account, account.accessToken),
                ExpertWiFiSocialLoginProcessing.class.getName());
    }

    @Override
    public void initToolbar(View v) {
        // The layout's own toolbar stays hidden because the activity toolbar set in onStart takes
        // its place.
        Toolbar toolbar = v.findViewById(2131363765);
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((LaunchMainActivity)requireActivity()).setToolbarHidden(false);
        ((LaunchMainActivity)requireActivity()).setToolbarTitle(getString(2132017378));
    }

    @Override
    public void onStop() {
        super.onStop();
        ((LaunchMainActivity)requireActivity()).setToolbarHidden(true);
        ((LaunchMainActivity)requireActivity()).setToolbarTitle("");
    }
}
