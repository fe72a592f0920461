/*
 * Shows the router's adjusted time and uptime, updated every second once an uptime request has
 * completed. onResume registers uptimeCallback with the engine, asks the current device for its
 * uptime and starts clockTicker; onPause removes the callback and stops the ticker. When the
 * GetUptime commit finishes successfully, the callback builds a FuncRouterTime, parses the router
 * time and shows the two texts in place of the progress view. Until then clockTicker runs but
 * changes nothing, because router is still null.
 */
package com.teltario.aihome.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.aihome.BaseActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.family.FuncRouterTime;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

public class SystemTimeFragment extends ToolbarFragment {

    private TextView primaryText;
    private TextView secondaryText;
    private FuncRouterTime router;
    private View rootView;
    private View progressView;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Reposts itself every second until onPause removes it.
     */
    private final Runnable clockTicker = new Runnable() {
        @Override
        public void run() {
            updateTimeTexts();
            handler.postDelayed(this, 1000);
        }
    };

    private void bindViews(@NonNull View rootView) {
        primaryText = rootView.findViewById(R.id.general_text);
        secondaryText = rootView.findViewById(R.id.secondary_text);
        progressView = rootView.findViewById(R.id.loading_view);

        // Both texts stay hidden behind the progress view until the uptime arrives.
        primaryText.setVisibility(View.GONE);
        secondaryText.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    public static SystemTimeFragment newInstance() {
        return new SystemTimeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_general, container, false);

        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar.setTitle(getString(R.string.ai_setting_time));
    }

    @Override public void onPause() {
        super.onPause();

        AiHomeEngine engine = AiHomeEngine.getInstance();
        engine.removeCallback(uptimeCallback);
        handler.removeCallbacks(clockTicker);
    }

    @Override public void onResume() {
        super.onResume();

        AiHomeEngine engine = AiHomeEngine.getInstance();
        engine.addCallback(uptimeCallback);
        engine.currentDevice.requestUptime();
        handler.post(clockTicker);
    }

    private void updateTimeTexts() {
        // Does nothing before router is built. If getAdjustedTime throws, the primary text is
        // hidden, and later ticks do not show it again.
        if (primaryText != null && router != null) {
            try {
                primaryText.setText(router.getAdjustedTime());
            } catch (Exception e) {
                primaryText.setVisibility(View.GONE);
            }
        }
        if (secondaryText != null && router != null) {
            secondaryText.setText(router.buildUptimeText());
        }
    }

    private final AiHomeEngine.Callback uptimeCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long time) {
            AiHomeEngine engine = AiHomeEngine.getInstance();

            ASCommit commit = (ASCommit) engine.currentDevice.actionCommits.get(ASDevice.Action.GetUptime);
            // A commit in state 2 is set to 3, so later engine callbacks skip it and the router is
            // built once per request.
            if (commit != null && commit.state == 2) {
                commit.state = 3;

                // Any other result leaves the progress view showing and the texts hidden.
                if (commit.result == 1) {
                    router = new FuncRouterTime((BaseActivity) getActivity());
                    router.parseRouterTime();
                    updateTimeTexts();

                    primaryText.setVisibility(View.VISIBLE);
                    secondaryText.setVisibility(View.VISIBLE);

                    if (progressView != null) {
                        progressView.setVisibility(View.GONE);
                    }
                }
            }
            // Returns true on every call, whether or not a commit was handled.
            return true;
        }
    };
}
