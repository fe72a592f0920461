/*
 * Shows the AiMesh pre-check screen: on creation it takes the current router from the engine
 * singleton, records the phone's SSID and network ID, and adds one alert row for each requirement
 * that AmeshPrerequisite reports as failed. Tapping the change button shows progress and rewrites
 * the router's wireless config, turning the main band on and visible and replacing enterprise auth
 * with psk2. It may also enable WPS, then applies settings and starts a 5000 ms sleep commit. The
 * engine callback is registered only between onResume and onPause; it waits for that commit, then
 * opens the search page for a remote router or the connected guide otherwise.
 */
package com.valvibex.aiwizard;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.gamemode.ConnectedGuideFragment;
import com.teltario.aihome.util.WiFiUtils;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASRouterWireless;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.JSONUtils;
import com.teltario.engine.NetworkUtils;
import com.valvibex.aiwizardlibrary.R;

import org.json.JSONObject;

public class AmeshPreCheckFragment extends Fragment {

    private ASDevice mRouter;
    private View mRootView;
    private ProgressBar mProgress;
    /**
     * Commit returned by mRouter.sleep in changeConfig; the engine callback watches its state, and
     * it stays null until the change button runs.
     */
    private ASCommit mSleepCommit;
    /**
     * Network the phone was on before any settings were applied, passed to the connected guide as
     * target_network_id; -1 for a remote router.
     */
    private int mCurrentNetworkID;
    private String mCurrentSsid;

    public static AmeshPreCheckFragment newInstance() {

        return new AmeshPreCheckFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRouter = AiHomeEngine.getInstance().currentDevice;
        ((AiWizardAmeshSetupActivity) getActivity()).fragmentNames.add(AmeshPreCheckFragment.class.getName());
        mRootView = inflater.inflate(2131558918, container, false);
        mProgress = mRootView.findViewById(R.id.progress);
        // SSID and network ID are captured here, before any settings are applied, so
        // showConnectedGuide can pass them on later.
        getWifiInfo();
        initAlertMsgView();
        Button btn = mRootView.findViewById(R.id.btn_change);
        btn.setOnClickListener(v -> {
            mProgress.setVisibility(View.VISIBLE);
            changeConfig();
        });
        return mRootView;
    }

    private void getWifiInfo() {
        mCurrentSsid = NetworkUtils.getCurrentSsid(getContext());

        // For a remote router no local network ID is read and -1 is stored instead.
        if (mRouter.isRemote) {
            mCurrentNetworkID = -1;
        } else {
            mCurrentNetworkID = NetworkUtils.getInstance(getContext()).getCurrentNetworkId();
        }
    }

    private void initAlertMsgView() {
        LinearLayout layout = mRootView.findViewById(R.id.alert_view_group);
        // Each failed check adds its own row, so zero to three alerts can appear, in radio, WPS,
        // auth order.
        AmeshPrerequisite checker = new AmeshPrerequisite();
        if (!checker.isRadioPass()) {
            showRadioAlertView(layout);
        }

        if (!checker.isWpsPass()) {
            showWpsAlertView(layout);
        }

        if (!checker.isAuthPass()) {
            showAuthAlertView(layout);
        }
    }

    private void showRadioAlertView(LinearLayout layout) {
        // Rows are inflated without a parent and then appended to the shared alert container.
        ConstraintLayout msgLayout = (ConstraintLayout) getLayoutInflater().inflate(2131559193, null);
        ImageView imageView = msgLayout.findViewById(R.id.img_title);
        imageView.setImageResource(2131232491);
        TextView textView = msgLayout.findViewById(R.id.text);
        textView.setText(2132019807);
        layout.addView(msgLayout);
    }

    private void showWpsAlertView(LinearLayout layout) {
        ConstraintLayout msgLayout = (ConstraintLayout) getLayoutInflater().inflate(2131559193, null);
        ImageView imageView = msgLayout.findViewById(R.id.img_title);
        imageView.setImageResource(2131232498);
        TextView textView = msgLayout.findViewById(R.id.text);
        textView.setText(2132019809);
        layout.addView(msgLayout);
    }

    private void showAuthAlertView(LinearLayout layout) {
        ConstraintLayout msgLayout = (ConstraintLayout) getLayoutInflater().inflate(2131559193, null);
        ImageView imageView = msgLayout.findViewById(R.id.img_title);
        imageView.setImageResource(2131232137);
        TextView textView = msgLayout.findViewById(R.id.text);
        layout.addView(msgLayout);
        String msg = getString(2132019804);
        // The %@ placeholder becomes the display name of psk2, which depends on wpa3Support; psk2
        // is the mode changeConfig switches enterprise bands to.
        msg = msg.replace("%@", WiFiUtils.getAuthDisplayName("psk2", mRouter.wpa3Support));
        // the link text is enclosed by [aa] ... [/aa]
        String openTag = "[aa]";
        // The close index is measured after the open tag is removed. Example: in "Go
        // [aa]here[/aa]." the open tag is at 3; after removal the close tag is at 7, so the span
        // 3..7 covers exactly "here" in "Go here.".
        int indexOpen = msg.indexOf(openTag);
        msg = msg.replace(openTag, "");
        String closeTag = "[/aa]";
        int indexClose = msg.indexOf(closeTag);
        msg = msg.replace(closeTag, "");

        SpannableString spanWord = SpannableString.valueOf(msg);
        spanWord.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                clickUrl();
            }
        }, indexOpen, indexClose, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spanWord);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // The whole text view also opens the link, so taps outside the span still reach the FAQ.
        textView.setOnClickListener(v -> clickUrl());
    }

    private void clickUrl() {
        // The FAQ address is a string resource with a fixed path appended.
        Uri url = Uri.parse(getString(2132018682) + "/FAQ/1042500/");
        Context context = getContext();
        Intent i = new Intent(Intent.ACTION_VIEW, url);
        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Log.d("AiHome", "Actvity was not found for intent, " + i.toString());
        }
    }

    /**
     * A fresh checker reads the engine's current device at tap time, so the fixes below follow the
     * same checks that chose the alerts.
     */
    private void changeConfig() {
        AmeshPrerequisite checker = new AmeshPrerequisite();
        try {
            // Edits a parsed copy of the router's wireless config; keys are overwritten only when
            // already present, so no new keys are added.
            JSONObject wl_info = JSONUtils.parseJson(mRouter.wirelessConfig);
            if (!checker.isRadioPass()) {
                String KEY_Radio = ASDevice.MAIN_BAND_PREFIX + "_radio";
                if (wl_info.has(KEY_Radio))
                    wl_info.put(KEY_Radio, 1);

                String KEY_close = ASDevice.MAIN_BAND_PREFIX + "_closed";
                if (wl_info.has(KEY_close))
                    wl_info.put(KEY_close, 0);
            }

            for (int i = 0; i < mRouter.wirelessList.size(); i++) {
                ASRouterWireless wifi = mRouter.wirelessList.get(i);
                String auth = wifi.authMode;
                // Bands with the skipped prefix are left alone, matching isAuthPass, so the bands
                // fixed are the bands checked.
                if (wifi.prefix.startsWith(ASDevice.SKIPPED_BAND_PREFIX))
                    continue;


                if (checker.isEnterpriseAuth(auth)) {
                    String key_auth = wifi.prefix + "_auth_mode_x";
                    if (wl_info.has(key_auth))
                        wl_info.put(key_auth, "psk2");
                }
            }

            mRouter.setWirelessConfig(wl_info);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!checker.isWpsPass()) {
            openWps();
        }
        mRouter.applySettings();
        // The callback watches this commit; its state reaching 2 ends the progress display.
        mSleepCommit = mRouter.sleep(5000);
    }

    private void openWps() {
        JSONObject object = new JSONObject();
        try {
            object.put("wps_band", "0");
            object.put("wps_enable", "1");
            object.put("wps_sta_pin", "00000000");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mRouter.applySettings(object);
    }

    private void launchAiMeshPage() {
        getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(2131362575, AmeshSearchFragment.newInstance(0), "AmeshSearchFragment").commitAllowingStateLoss();
    }

    /**
     * Acts once per sleep commit: state 2 is moved to 3, so later calls do not repeat the
     * navigation, even in the remote case where mSleepCommit is left set. Returns true in every
     * case.
     */
    AiHomeEngine.Callback callback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long command) {
            if (mSleepCommit != null && mSleepCommit.state == 2) {
                mSleepCommit.state = 3;
                mProgress.setVisibility(View.GONE);
                if (mRouter.isRemote) {
                    launchAiMeshPage();
                } else {
                    showConnectedGuide();
                    mSleepCommit = null;
                }
            }
            return true;
        }
    };

    private void showConnectedGuide() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(2130771981, 2130771982);
        Fragment fragment = ConnectedGuideFragment.newInstance();
        // Replaces the content of the activity's container with the guide without adding a
        // back-stack entry, unlike launchAiMeshPage.
        transaction.replace(2131362575, fragment, ConnectedGuideFragment.class.getName());
        Bundle bundle = new Bundle();
        // The saved network ID and SSID, with section_number 2, become the guide's arguments.
        bundle.putInt("target_network_id", mCurrentNetworkID);
        bundle.putInt("section_number", 2);
        bundle.putString("target_ssid", mCurrentSsid);
        fragment.setArguments(bundle);
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine engine = AiHomeEngine.getInstance();
        // Registered only while resumed; a commit that reaches state 2 while paused is not
        // consumed until updateUI runs after resuming.
        engine.addCallback(callback);
    }

    @Override
    public void onPause() {
        AiHomeEngine engine = AiHomeEngine.getInstance();
        engine.removeCallback(callback);
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        // Returns early when the fragment has no activity.
        if (appCompatActivity == null) {
            return;
        }

        appCompatActivity.getSupportActionBar().setTitle(getString(2132019806));
    }

}
