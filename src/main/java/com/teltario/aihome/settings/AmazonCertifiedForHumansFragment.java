/*
 * Shows and changes the current device's certified-for-humans setting, read from the shared
 * engine's current device. Each request on the device returns a commit object kept in a field. The
 * engine calls updateUI through the registered callback, which acts on a commit whose state is 2
 * and then sets it to 3. Turning the switch on first queries the guest network and, if the "2g1.2"
 * entry is on, asks for confirmation through the handler before sending the setting; turning it
 * off sends it at once. The callback is registered in onResume and removed in onPause.
 */
package com.teltario.aihome.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.NetworkUtils;

public class AmazonCertifiedForHumansFragment extends ToolbarFragment {

    /**
     * Message codes for resultHandler: 1 shows the confirmation dialog, 2 shows a toast whose text
     * is carried in the message object.
     */
    private final int confirmMessage = 1;
    private final int toastMessage = 2;

    private View rootView;
    private AiHomeEngine engine = null;
    private Context context = null;
    private ASDevice device = null;
    private Switch toggleSwitch = null;
    private TextView statusText = null;

    /**
     * Each field holds the latest request of its kind and is replaced when a new request of that
     * kind is made, so only the newest result of each kind is acted on.
     */
    private ASCommit upCommit = null, mainCommit = null, guestCommit = null, summaryCommit = null;

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates the fragment; the dialog is raised from here rather than straight from updateUI.
     */
    Handler resultHandler = new Handler() {
        public void handleMessage(android.os.Message msgObj) {
            switch (msgObj.what) {
                case confirmMessage:
                    String message = getString(R.string.amazon_certified_for_humans_internet_turned_off_wifi_message);
                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    dialog.setTitle(R.string.amazon_certified_for_humans_internet_title);
                    dialog.setMessage(message);
                    dialog.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Confirming keeps the switch on and sends 1 to turn the setting on.
                            toggleSwitch.setChecked(true);
                            startUpCommit(1);
                        }
                    });
                    dialog.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Cancelling puts the switch back to off and sends 0, the same value
                            // the switch sends when it is turned off.
                            toggleSwitch.setChecked(false);
                            startUpCommit(0);
                        }
                    });
                    dialog.show();
                    break;
                case toastMessage:
                    // The object must be a String or the cast throws; a null object shows nothing.
                    String msg = msgObj.obj != null ? (String) msgObj.obj : null;
                    if (msg != null) {
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long modified_bitmap) {

            // A state of 2 is acted on once, then moved to 3 so later calls skip this commit.
            if (mainCommit != null && mainCommit.state == 2) {
                mainCommit.state = 3;

                if (mainCommit.result == 1) {
                    if (device != null) {
                        toggleSwitch.setEnabled(true);
                        // Setting the switch here fires its change listener, but the listener
                        // returns early because the device value already matches, so no new
                        // request is sent.
                        if (device.amazonCertifiedEnable == 1) {
                            toggleSwitch.setChecked(true);
                        } else {
                            toggleSwitch.setChecked(false);
                        }
                    }
                }
                // At most one commit is handled per call, checked in the order main, update,
                // guest, summary; any other finished commit keeps state 2 until a later call.
                return true;
            }

            // startUp update
            if (upCommit != null && upCommit.state == 2) {
                upCommit.state = 3;
                // The switch is re-enabled only when the result is 1; any other result leaves it
                // disabled.
                if (upCommit.result == 1) {
                    if (device != null) {
                        toggleSwitch.setEnabled(true);
                    }
                }
                return true;
            }

            // guest network update
            if (guestCommit != null && guestCommit.state == 2) {
                guestCommit.state = 3;

                if (guestCommit.result == 1) {
                    if (device != null) {
                        // If "2g1.2" is missing or off, enabling is sent without asking.
                        NetworkUtils.GuestNetwork gn = (NetworkUtils.GuestNetwork) device.getGuestNetworkMap().get("2g1.2");
                        // The entry is looked up by its key and cast; when it is null or off, the
                        // setting is sent without asking.
                        if (gn != null && gn.isEnabled) {
                            // The dialog is raised through the handler, which shows it with the
                            // confirm and cancel actions defined there.
                            resultHandler.sendEmptyMessage(confirmMessage);
                        } else {
                            startUpCommit(1);
                        }
                    }
                }
                return true;
            }

            // summary update
            if (summaryCommit != null && summaryCommit.state == 2) {
                summaryCommit.state = 3;
                if (summaryCommit.result == 1) {
                    if (device != null) {
                        // An empty skill status shows the connected text; any other status hides
                        // the text.
                        if (device.alexaSkillStatus.isEmpty()) {
                            statusText.setText(R.string.amazon_certified_for_humans_status_connected);
                            statusText.setVisibility(View.VISIBLE);
                        } else {
                            statusText.setText(R.string.Setting_list_amazon_alexa_skill_status_enabled);
                            statusText.setVisibility(View.GONE);
                        }
                    }
                }
            }
            return true;
        }
    };

    private void loadSummaryCommit() {
        if (device == null) return;
        summaryCommit = device.queryAlexaSkillStatus();
    }

    private void loadGuestCommit() {
        if (device == null) return;
        // Disabling the switch stops further toggles while the guest query is pending; it is
        // re-enabled only after the later update commit succeeds.
        toggleSwitch.setEnabled(false);
        guestCommit = device.queryGuestNetwork();
    }

    private void loadMainCommit() {
        if (device == null) return;
        toggleSwitch.setEnabled(false);
        // The switch stays disabled until updateUI handles this result and copies the device value
        // into it.
        mainCommit = device.queryAmazonCertified();
    }

    public static AmazonCertifiedForHumansFragment newInstance() {
        return new AmazonCertifiedForHumansFragment();
    }

    /**
     * type is 1 to turn the setting on and 0 to turn it off; for example, a checked switch maps to
     * 1.
     */
    private void startUpCommit(int type) {
        if (device == null) return;
        toggleSwitch.setEnabled(false);
        upCommit = device.setAmazonCertified(type);
    }

    private void showMessageDialog(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(R.string.WiFi_enable);
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void openSettingsFragment() {

        //new fragment
        SettingsFragment nextFragment = SettingsFragment.newInstance();
        // Leaves the current screen in place when no fragment is created or the fragment is no
        // longer attached to an activity.
        if (nextFragment == null || getActivity() == null) return;

        FragmentManager fmgr = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fmgr.beginTransaction();

        // The top back-stack entry is removed before the settings screen is put in, so going back
        // does not stack a second settings screen on top of it.
        fmgr.popBackStack();
        transaction.replace(R.id.content_fragment,
                nextFragment, "SettingsFragment");

        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();

    }

    @Override
    public boolean navigateBack() {
        // Clears focus and the key listener on this view before leaving, so further key presses
        // are not handled here.
        if (getView() != null) {
            getView().setFocusableInTouchMode(false);
            getView().setOnKeyListener(null);
        }
        openSettingsFragment();
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.amazon_certified_for_humans_main, container, false);

        engine = AiHomeEngine.getInstance();
        context = getActivity();
        device = engine.currentDevice;
        // With no current device nothing is inflated into the screen and no listeners are set.
        if (device == null) return null;

        toggleSwitch = rootView.findViewById(R.id.settings_amazon_alexa_device_enable_toggle);
        toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Returns when the switch already matches the device value, so programmatic
                // setChecked calls send nothing.
                if (device.amazonCertifiedEnable == (isChecked ? 1 : 0)) return;

                // Turning on goes through the guest network check first; turning off sends 0
                // directly.
                if (isChecked) {
                    toggleSwitch.setEnabled(false);
                    loadGuestCommit();
                } else {
                    toggleSwitch.setEnabled(false);
                    startUpCommit(isChecked ? 1 : 0);
                }
            }
        });

        // Amazon Alexa Skill
        ViewGroup amazon_alexa_skill_item = rootView.findViewById(R.id.settings_amazon_alexa_skill_item);
        TextView title = amazon_alexa_skill_item.findViewById(R.id.setting_layout_list_item_title);
        title.setText(getString(R.string.Setting_list_amazon_alexa_skill));
        amazon_alexa_skill_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an exact "Connected" status opens the skill screen; any other status,
                // including null, shows the message dialog.
                if ("Connected".equals(device.connectionStatus)) {
                    AmazonAlexaSkillEnableFragment nextFragment = (AmazonAlexaSkillEnableFragment) SettingUtil.createFragmentByName("AmazonAlexaSkillEnableFragment");
                    if (nextFragment == null || getActivity() == null) return;
                    FragmentManager fmgr = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = fmgr.beginTransaction();
                    transaction.replace(R.id.content_fragment,
                            nextFragment, "AmazonAlexaSkillEnableFragment");
                    transaction.addToBackStack("null");
                    transaction.commitAllowingStateLoss();
                } else {
                    showMessageDialog(getString(R.string.amazon_certified_for_humans_internet_turned_off_alexa_message));
                }
            }
        });

        // Speaker Name
        TextView name = rootView.findViewById(R.id.settings_amazon_alexa_speaker_name_text);
        name.setText(getString(R.string.amazon_certified_for_humans_speaker_name));

        // connection status
        statusText = rootView.findViewById(R.id.tv_cloud_status_message);
        // Initial text shown until the summary result arrives.
        statusText.setText(R.string.Setting_list_amazon_alexa_skill_status_enabled);
        statusText.setVisibility(View.VISIBLE);

        LinearLayout layout = rootView.findViewById(R.id.settings_amazon_certified_for_humans_layout);
        // The support flag decides whether the section is shown; the main query is only made when
        // it is supported.
        if (device.amazonCertifiedSupport) {
            TextView mainSettings = rootView.findViewById(R.id.setting_layout_text_view_title);
            mainSettings.setText(getString(R.string.amazon_certified_for_humans_internet_title));

            TextView subSettings = rootView.findViewById(R.id.setting_layout_text_view_message);
            subSettings.setText(getString(R.string.amazon_certified_for_humans_internet_content_text));

            TextView learnMoreBtn = rootView.findViewById(R.id.amazon_certified_for_humans_internet_open_webview_btn);
            learnMoreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the help page in whichever app handles ACTION_VIEW for this URI.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.amazon.com/gp/help/customer/display.html/?nodeId=GMPKVYDBR223TRPY"));
                    startActivity(intent);
                }
            });

            loadMainCommit();
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }

        // The summary is requested whether or not the setting is supported.
        loadSummaryCommit();

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar field comes from ToolbarFragment.
        toolbar.setTitle(getString(R.string.Setting_list_amazon_certified_for_humans));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the callback stops updateUI from running for this fragment while it is paused.
        engine.removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here means results are handled only while the fragment is resumed.
        engine.addCallback(engineCallback);
    }
}
