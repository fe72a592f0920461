package com.valvibex.aiwizard.wifirouter;

import android.net.Network;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.DUTUtil.DUT_PKT_GET_INFO;
import com.valvibex.aiwizard.R;
import com.valvibex.aiwizard.viewmodel.DiscoverViewModel;

import java.util.List;

/**
 * Signs in to the new router once the phone is on its Wi-Fi: finds it on that network, takes it as
 * the router being set up, and signs in with the factory admin account. A router still in its
 * factory state goes on to the setup's welcome page (WAN detection); one that refuses the factory
 * account has been set up before, and its admin name and password are asked for.
 */
public class WiFiRouterDefaultSignInFragment extends Fragment implements WiFiRouterMainActivity.NetworkCallback {
    private static final int MAX_DISCOVER_COUNT = 10;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView mMessageText;
    private int mDiscoverCount = 0;
    private boolean mSigningIn = false;

    public static WiFiRouterDefaultSignInFragment newInstance() {
        WiFiRouterDefaultSignInFragment fragment = new WiFiRouterDefaultSignInFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifi_router_default_sign_in, container, false);
        mMessageText = view.findViewById(R.id.sign_in_message);
        return view;
    }

    @Override
    public void onNetworkAvailable(Network network) {
        Log.d("AiWizard", "WiFiRouterDefaultSignInFragment - network available");
        if (!mSigningIn) {
            mSigningIn = true;
            mDiscoverCount = 0;
            discover();
        }
    }

    @Override
    public void onNetworkUnavailable() {
        Log.d("AiWizard", "WiFiRouterDefaultSignInFragment - network unavailable");
        mSigningIn = false;
        if (isAdded()) {
            mMessageText.setText(R.string.wifi_router_router_connection_title);
            ((WiFiRouterMainActivity) requireActivity()).goNextFragment(GuideWiFiRetryFragment.newInstance(1), GuideWiFiRetryFragment.class.getName());
        }
    }

    /** Looks for the router on the network, a round a second, up to MAX_DISCOVER_COUNT rounds. */
    private void discover() {
        ASCommit commit = AiHomeEngine.getInstance().simpleDeviceDiscoverInThread();
        waitFor(commit, () -> {
            List<?> found = commit.steps;
            if (commit.result == 1 && found != null && !found.isEmpty()) {
                signIn(DiscoverViewModel.parserDutInfo((DUT_PKT_GET_INFO) found.get(0)));
            } else if (++mDiscoverCount < MAX_DISCOVER_COUNT) {
                mHandler.postDelayed(this::discover, 1000);
            } else {
                onNetworkUnavailable();
            }
        });
    }

    private void signIn(ASDevice device) {
        WiFiRouterUtils.getInstance().setTargetRouterDevice(device);
        AiHomeEngine.getInstance().currentDevice = device;
        device.username = "admin";
        device.setPassword("admin");
        ASCommit commit = device.signIn();
        waitFor(commit, () -> {
            if (!isAdded()) {
                return;
            }
            WiFiRouterMainActivity activity = (WiFiRouterMainActivity) requireActivity();
            if (commit.result == 1) {
                // What the router offers for setup and its bands, read before the welcome page asks for it.
                ASCommit info = device.loadQisInfo();
                waitFor(info, () -> {
                    WiFiRouterUtils.getInstance().getCurrentQISProfile().setWirelessBandList(device.bandTypeList);
                    if (isAdded()) {
                        activity.goNextFragment(WiFiRouterWelcomeFragment.newInstance(1), WiFiRouterWelcomeFragment.class.getName());
                    }
                });
            } else {
                // The factory account is refused: the router was set up before.
                activity.goNextFragment(WiFiRouterManualLogInFragment.newInstance(device.ipAddress), WiFiRouterManualLogInFragment.class.getName());
            }
        });
    }

    /** Runs next on the main thread once the commit has finished (state 2). */
    private void waitFor(ASCommit commit, Runnable next) {
        if (commit.state == 2) {
            next.run();
        } else {
            mHandler.postDelayed(() -> waitFor(commit, next), 200);
        }
    }

    @Override
    public void onDestroyView() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
