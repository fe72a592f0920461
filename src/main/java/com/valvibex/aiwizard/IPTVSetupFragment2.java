/*
 * Shows one wizard page for picking a VLAN tag profile and, for the manual and Movistar profiles,
 * collecting their extra settings before advancing. onCreate takes the engine singleton's current
 * vlanTagProfile as mTargetProfile, and onCreateView binds every view and listener before calling
 * refreshInfoView once. refreshInfoView draws the profile, shows or hides the port rows and the
 * manual and Movistar zones, and sets the mode flags that the Next button reads. Choosing a
 * profile in the list dialog replaces the profile in both the engine and this fragment, then
 * redraws. Next checks the manual fields and copies them into the profile, checks that the
 * Movistar IPTV setup is done, then writes the mode flags to the engine and asks the host activity
 * to advance.
 */
package com.valvibex.aiwizard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.engine.ASStringTool;
import com.teltario.engine.ASWanTagProfile;
import com.teltario.engine.AiWizardEngine;
import com.teltario.engine.AiWizardLog;
import com.valvibex.aiwizard.Common.Utils;

public class IPTVSetupFragment2 extends Fragment {

    /**
     * Bundle key shared by newInstance, which writes it, and onCreate, which reads it back with a
     * default of 1.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    private int mSectionNumber;
    /**
     * Set to the host activity in onCreate; the click handlers cast it to FragmentActivity to
     * reach the support FragmentManager, so the host must be a FragmentActivity.
     */
    private Context mContext;

    private AiWizardEngine mAiWizard;
    private TextView mProfileText;
    private View mIPTVPortZone;
    private View mVOIPPortZone;
    private View mBridgePortZone;

    //Manual
    private View mManualZone;
    private View mManualTitleView;
    /**
     * The three VID/PRIO pairs are indexed 0 to 2 and are bound in onCreateView to the internet
     * WAN row, the IPTV LAN row and the VoIP LAN row; on Next they map onto switchWan0, switchWan1
     * and switchWan2 of the profile.
     */
    private EditText mWANTagID0;
    private EditText mWANPRIO0;
    private EditText mWANTagID1;
    private EditText mWANPRIO1;
    private EditText mWANTagID2;
    private EditText mWANPRIO2;
    /**
     * Written only by refreshInfoView, as the result of the profile-name test, and read by the
     * Next handler to decide whether to check and store the manual fields.
     */
    private boolean mIsManualSetting;

    //Movistar
    private View mMovistarZone;
    private TextView mIPTVWanTypeText;
    private TextView mVoIPWanTypeText;
    /**
     * Set alongside mIsManualSetting in refreshInfoView; the two names tested are different
     * strings, so at most one of the two modes is active at a time.
     */
    private boolean mIsMovistarSetting;
    private boolean mIsMovistarIPTVSettingOK;
    /**
     * Starts true and is not reassigned anywhere in this class, so in Movistar mode only the IPTV
     * flag can block the Next button.
     */
    private boolean mIsMovistarVOIPSettingOK = true;

    /**
     * Holds the same object reference as the engine's vlanTagProfile; field writes here, such as
     * the manual VIDs stored on Next, change that shared profile object.
     */
    private ASWanTagProfile mTargetProfile;

    /**
     * Builds the fragment with the section number in its arguments so that the value survives
     * fragment re-creation and can be read in onCreate.
     */
    public static IPTVSetupFragment2 newInstance(int sectionNumber) {
        IPTVSetupFragment2 fragment = new IPTVSetupFragment2();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // getInt falls back to 1 when the key is absent from the arguments bundle.
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER, 1);
        mContext = getActivity();
        mAiWizard = AiWizardEngine.getInstance();
        // Captured once here; after this point only the profile dialog's OnDone replaces it, and
        // it updates the engine field at the same time.
        mTargetProfile = mAiWizard.vlanTagProfile;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_iptv_setup_2, container, false);

        int theme_string_id = -1;
        if(getActivity() != null) {
            int theme_id = Utils.getCurrentThemeID(getActivity());
            theme_string_id = Utils.getThemeResID(getActivity(), theme_id, R.attr.colorAccent);
        }
        // -1 means the theme accent could not be resolved, either because there is no activity or
        // because the lookup failed. qis_green is the fallback.
        int accent_color_id = theme_string_id == -1 ? R.color.qis_green : theme_string_id;
        // Turns the resolved color resource id into the color int used for the value text of the
        // profile row and both Movistar connection rows.
        int accent_color = getResources().getColor(accent_color_id);

        View internetSetupZone = rootView.findViewById(R.id.internet_setup_title);
        TextView internetSetupText=internetSetupZone.findViewById(R.id.internet_setup_title_text);
        internetSetupText.setText(R.string.internet_setup_title);

        // WAN setup
        View profileZone = rootView.findViewById(R.id.iptv_profile);
        // Opens the profile list dialog; a selection swaps the active profile and redraws the
        // whole page through refreshInfoView.
        profileZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = ((FragmentActivity)mContext).getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // Any dialog already registered under the same tag is removed in the same
                // transaction, so repeated taps leave one instance on screen.
                Fragment prev = ((FragmentActivity)mContext).getSupportFragmentManager().findFragmentByTag("iptv_profile_list_fragment_tag");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null); // Add the transaction to the back stack

                IPTVProfileListDialog iptvProfileListDialog = IPTVProfileListDialog.newInstance(1);
                iptvProfileListDialog.setCallback(new IPTVProfileListDialog.Callback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void OnDone(String name) {
                        // The chosen name is a key into the engine's profile map. The result
                        // becomes both the engine's current profile and this page's target, so the
                        // fields, port rows and mode flags all follow the new choice.
                        ASWanTagProfile p = (ASWanTagProfile) mAiWizard.getVlanProfiles().get(name);
                        mAiWizard.vlanTagProfile = p;
                        mTargetProfile = p;
                        refreshInfoView();
                    }
                });
                // show commits the transaction under this tag, which is the tag the next click
                // looks up for removal.
                iptvProfileListDialog.show(ft, "iptv_profile_list_fragment_tag");
            }
        });
        ((TextView) profileZone.findViewById(R.id.as_item_text)).setText(R.string.wan_setup_wan_profile);
        // Shows the profile name; refreshInfoView swaps in the localized manual label when the
        // manual profile is active.
        mProfileText = profileZone.findViewById(R.id.as_text);
        mProfileText.setTextColor(accent_color);
        // The three port rows are shown only when the matching profile string is non-empty; see
        // refreshInfoView.
        mIPTVPortZone = rootView.findViewById(R.id.iptv_port);
        ((TextView)mIPTVPortZone.findViewById(R.id.as_item_text)).setText("IPTV STB Port");
        mVOIPPortZone = rootView.findViewById(R.id.voip_port);
        ((TextView)mVOIPPortZone.findViewById(R.id.as_item_text)).setText("VoIP Port");
        mBridgePortZone = rootView.findViewById(R.id.bridge_port);
        ((TextView)mBridgePortZone.findViewById(R.id.as_item_text)).setText("Bridge Port");
        //Manual
        mManualZone = rootView.findViewById(R.id.vlan_tag_detail);
        mManualTitleView = rootView.findViewById(R.id.vlan_tag_detail_title);
        TextView manualTitleText = mManualTitleView.findViewById(R.id.internet_setup_title_text);
        manualTitleText.setText(R.string.manual_setting);
        View iptvWANSetup = rootView.findViewById(R.id.iptv_wan_port);
        ((TextView)iptvWANSetup.findViewById(R.id.as_text_item)).setText(R.string.internet);
        // In each row the four-digit box holds the VID and the single-digit box holds the PRIO.
        mWANTagID0 = iptvWANSetup.findViewById(R.id.as_text_box_four_digit);
        mWANPRIO0 = iptvWANSetup.findViewById(R.id.as_text_box_single_digit);
        View iptvLanSetup = rootView.findViewById(R.id.iptv_lan_port);
        ((TextView) iptvLanSetup.findViewById(R.id.as_text_item)).setText("IPTV LAN Port(LAN4)");
        mWANTagID1 = iptvLanSetup.findViewById(R.id.as_text_box_four_digit);
        mWANPRIO1 = iptvLanSetup.findViewById(R.id.as_text_box_single_digit);
        View voipLanSetup = rootView.findViewById(R.id.voip_lan_port);
        ((TextView) voipLanSetup.findViewById(R.id.as_text_item)).setText("VoIP LAN Port(LAN3)");
        mWANTagID2 = voipLanSetup.findViewById(R.id.as_text_box_four_digit);
        mWANPRIO2 = voipLanSetup.findViewById(R.id.as_text_box_single_digit);
        //Movistar
        mMovistarZone = rootView.findViewById(R.id.movistar_setup);
        TextView iptvTitle = mMovistarZone.findViewById(R.id.movistar_iptv_title)
                .findViewById(R.id.internet_setup_title_text);
        iptvTitle.setText("IPTV");
        View iptvMode = mMovistarZone.findViewById(R.id.movistar_iptv_mode);
        ((TextView) iptvMode.findViewById(R.id.as_item_text))
                .setText(R.string.ipv6_settings_mode);
        ((TextView) iptvMode.findViewById(R.id.as_text))
                .setText(R.string.movistar_triple_vlan_item);
        View iptvWANType = mMovistarZone.findViewById(R.id.movistar_iptv_connection);
        ((TextView) iptvWANType.findViewById(R.id.as_item_text))
                .setText("IPTV Connection");
        mIPTVWanTypeText = iptvWANType.findViewById(R.id.as_text);
        mIPTVWanTypeText.setTextColor(accent_color);
        // Opens the Movistar IPTV dialog for the current profile; completing it marks the row
        // Configured and sets the flag that the Next check needs.
        iptvWANType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = ((FragmentActivity)mContext).getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment prev = ((FragmentActivity)mContext).getSupportFragmentManager().findFragmentByTag("movistar_iptv_setup");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null); // Add the transaction to the back stack

                // The dialog receives only the profile name, not the object, so whatever it stores
                // is not read back here; refreshInfoView rechecks the profile's WAN fields on its
                // next run.
                MovistarIPTVSetupDialog movistarIPTVSetupDialog = MovistarIPTVSetupDialog.newInstance(1, mTargetProfile.profileName);
                movistarIPTVSetupDialog.setCallback(new MovistarIPTVSetupDialog.Callback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onDone() {
                        mIPTVWanTypeText.setText("Configured");
                        // Besides refreshInfoView, this is the only place that sets the IPTV flag,
                        // so Next in Movistar mode succeeds after this callback or when the stored
                        // profile already has complete IP settings.
                        mIsMovistarIPTVSettingOK = true;
                    }
                });
                movistarIPTVSetupDialog.show(ft, "movistar_iptv_setup");
            }
        });

        TextView voipTitle = mMovistarZone.findViewById(R.id.movistar_voip_title)
                .findViewById(R.id.internet_setup_title_text);
        voipTitle.setText("VoIP");
        View voipMode = mMovistarZone.findViewById(R.id.movistar_voip_mode);
        ((TextView) voipMode.findViewById(R.id.as_item_text))
                .setText(R.string.ipv6_settings_mode);
        ((TextView) voipMode.findViewById(R.id.as_text))
                .setText(R.string.movistar_voip_mode_item);
        View voipWANType = mMovistarZone.findViewById(R.id.movistar_voip_connection);
        ((TextView) voipWANType.findViewById(R.id.as_item_text))
                .setText("VoIP Connection");
        mVoIPWanTypeText = voipWANType.findViewById(R.id.as_text);
        // The VoIP row is labelled Configured up front, and its dialog below gets no callback, so
        // nothing on this page changes the VoIP label or flag after it closes.
        mVoIPWanTypeText.setText("Configured");
        mVoIPWanTypeText.setTextColor(accent_color);
        voipWANType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = ((FragmentActivity)mContext).getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment prev = ((FragmentActivity)mContext).getSupportFragmentManager().findFragmentByTag("movistar_voip_setup");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null); // Add the transaction to the back stack

                // Unlike the IPTV dialog, no callback is attached here, so closing it does not
                // trigger a redraw.
                MovistarVoIPSetupDialog movistarVoIPSetupDialog = MovistarVoIPSetupDialog.newInstance(1, mTargetProfile.profileName);
                movistarVoIPSetupDialog.show(ft, "movistar_voip_setup");
            }
        });

        // Next first checks the manual fields when in manual mode, then checks Movistar
        // completion; any failure shows a toast and returns before the engine flags are written.
        Button nextButton = rootView.findViewById(R.id.next_page_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Manual checks run in order and stop at the first failure, so only one toast
                // appears. The order is: at least one of the six fields must be non-empty, all
                // three VIDs must pass isValidVlanId, and each non-empty PRIO must pass
                // isValidSmallIndex.
                if (mIsManualSetting) {
                    boolean isManualInputCorrect = true;
                    if (mWANTagID0.getText().toString().trim().isEmpty() &&
                            mWANTagID1.getText().toString().trim().isEmpty() &&
                            mWANTagID2.getText().toString().trim().isEmpty() &&
                            mWANPRIO0.getText().toString().trim().isEmpty() &&
                            mWANPRIO1.getText().toString().trim().isEmpty() &&
                            mWANPRIO2.getText().toString().trim().isEmpty()) {
                        isManualInputCorrect = false;
                        Toast.makeText(mContext, "At least one input field is filled", Toast.LENGTH_LONG).show();
                    }
                    // Every VID is checked, empty or not, while the PRIO checks below skip empty
                    // fields; an empty PRIO is stored as "0" further down.
                    if (isManualInputCorrect && (!ASStringTool.isValidVlanId(mWANTagID0.getText().toString().trim()) ||
                            !ASStringTool.isValidVlanId(mWANTagID1.getText().toString().trim()) ||
                            !ASStringTool.isValidVlanId(mWANTagID2.getText().toString().trim()))) {
                        isManualInputCorrect = false;
                        Toast.makeText(mContext, "Please input a value between 2 to 4094 into the VID field.", Toast.LENGTH_LONG).show();
                    }
                    if (isManualInputCorrect && !mWANPRIO0.getText().toString().trim().isEmpty() &&
                            !ASStringTool.isValidSmallIndex(mWANPRIO0.getText().toString().trim())) {
                        isManualInputCorrect = false;
                        Toast.makeText(mContext, "Please input a value between 0 to 7 into the PRIO field.", Toast.LENGTH_LONG).show();
                    }
                    if (isManualInputCorrect && !mWANPRIO1.getText().toString().trim().isEmpty() &&
                            !ASStringTool.isValidSmallIndex(mWANPRIO1.getText().toString().trim())) {
                        isManualInputCorrect = false;
                        Toast.makeText(mContext, "Please input a value between 0 to 7 into the PRIO field.", Toast.LENGTH_LONG).show();
                    }
                    if (isManualInputCorrect && !mWANPRIO2.getText().toString().trim().isEmpty() &&
                            !ASStringTool.isValidSmallIndex(mWANPRIO2.getText().toString().trim())) {
                        isManualInputCorrect = false;
                        Toast.makeText(mContext, "Please input a value between 0 to 7 into the PRIO field.", Toast.LENGTH_LONG).show();
                    }
                    if (!isManualInputCorrect) {
                        return;
                    } else {
                        // Example: VID0 " 100 " with an empty PRIO0 is stored as switchWan0TagId
                        // "100" and switchWan0Prio "0"; values are trimmed before they are stored.
                        mTargetProfile.switchWan0TagId = mWANTagID0.getText().toString().trim();
                        mTargetProfile.switchWan0Prio = mWANPRIO0.getText().toString().trim().isEmpty() ?
                                "0" : mWANPRIO0.getText().toString().trim();
                        mTargetProfile.switchWan1TagId = mWANTagID1.getText().toString().trim();
                        mTargetProfile.switchWan1Prio = mWANPRIO1.getText().toString().trim().isEmpty() ?
                                "0" : mWANPRIO1.getText().toString().trim();
                        mTargetProfile.switchWan2TagId = mWANTagID2.getText().toString().trim();
                        mTargetProfile.switchWan2Prio = mWANPRIO2.getText().toString().trim().isEmpty() ?
                                "0" : mWANPRIO2.getText().toString().trim();
                    }
                }

                // In non-Movistar modes this check is skipped whatever the flags hold, because
                // mIsMovistarSetting is false.
                if (mIsMovistarSetting && (!mIsMovistarIPTVSettingOK || !mIsMovistarVOIPSettingOK)) {
                    Toast.makeText(mContext, "Settings have not been completed.", Toast.LENGTH_LONG).show();
                    return;
                }
                AiWizardLog.debug("AiWizard", "nextButton onClick");
                // Tap feedback: the button jumps to 1.2 times its size and then animates back to
                // normal over 100 ms.
                view.setScaleX(1.2f);
                view.setScaleY(1.2f);
                view.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                // Copies the mode flags last set by refreshInfoView into the engine before the
                // host activity moves to the next page.
                mAiWizard.vlanTagSwitch = mIsManualSetting;
                mAiWizard.movistarEnabled = mIsMovistarSetting;
                ((AiWizardMainActivity)getActivity()).clickNextButton(null);
            }
        });

        //Init
        refreshInfoView();
        return rootView;
    }

    /**
     * Redraws the page from mTargetProfile and recomputes the mode flags; it needs every view
     * field bound, so it runs only at the end of onCreateView and after a profile is picked.
     */
    private void refreshInfoView() {

        mProfileText.setText(mTargetProfile.profileName);
        // Each port row is shown with its value when the profile string is non-empty and hidden
        // otherwise; for example, an empty voipPort hides the VoIP Port row.
        if (!mTargetProfile.iptvPort.isEmpty()) {
            mIPTVPortZone.setVisibility(View.VISIBLE);
            ((TextView)mIPTVPortZone.findViewById(R.id.as_text)).setText(mTargetProfile.iptvPort);
        } else {
            mIPTVPortZone.setVisibility(View.GONE);
        }
        if (!mTargetProfile.voipPort.isEmpty()) {
            mVOIPPortZone.setVisibility(View.VISIBLE);
            ((TextView)mVOIPPortZone.findViewById(R.id.as_text)).setText(mTargetProfile.voipPort);
        } else {
            mVOIPPortZone.setVisibility(View.GONE);
        }
        if (!mTargetProfile.bridgePort.isEmpty()) {
            mBridgePortZone.setVisibility(View.VISIBLE);
            ((TextView)mBridgePortZone.findViewById(R.id.as_text)).setText(mTargetProfile.bridgePort);
        } else {
            mBridgePortZone.setVisibility(View.GONE);
        }
        // The assignment inside the condition stores the case-insensitive name test in
        // mIsManualSetting and branches on it; the boxes are then filled from the profile's stored
        // switchWan values.
        if (mIsManualSetting = mTargetProfile.profileName.equalsIgnoreCase("manual")) {
            mProfileText.setText(R.string.manual_setting);
            mManualZone.setVisibility(View.VISIBLE);
            mManualTitleView.setVisibility(View.VISIBLE);
            mWANTagID0.setText(mTargetProfile.switchWan0TagId);
            mWANPRIO0.setText(mTargetProfile.switchWan0Prio);
            mWANTagID1.setText(mTargetProfile.switchWan1TagId);
            mWANPRIO1.setText(mTargetProfile.switchWan1Prio);
            mWANTagID2.setText(mTargetProfile.switchWan2TagId);
            mWANPRIO2.setText(mTargetProfile.switchWan2Prio);
        } else {
            mManualZone.setVisibility(View.GONE);
            mManualTitleView.setVisibility(View.GONE);
        }
        // Same assign-and-test pattern for Movistar mode; the name is compared ignoring case.
        if (mIsMovistarSetting = mTargetProfile.profileName.equalsIgnoreCase("Movistar Triple VLAN")) {
            mMovistarZone.setVisibility(View.VISIBLE);
            // IPTV counts as configured only with an IP address, gateway and netmask plus at least
            // one DNS server; for example, empty wanDns1 with wanDns2 set still gives Configured.
            if (mTargetProfile.wanIpAddr.isEmpty() ||
                    mTargetProfile.wanGateway.isEmpty() ||
                    mTargetProfile.wanNetmask.isEmpty() ||
                    (mTargetProfile.wanDns1.isEmpty() &&
                            mTargetProfile.wanDns2.isEmpty())) {
                mIPTVWanTypeText.setText("Unconfigured");
                mIsMovistarIPTVSettingOK = false;
            } else {
                mIPTVWanTypeText.setText("Configured");
                mIsMovistarIPTVSettingOK = true;
            }

        } else {
            mMovistarZone.setVisibility(View.GONE);
            // When any other profile is chosen, the stored Movistar profile's IP settings are
            // cleared and iptvDnsEnable is reset to "1". Switching back to Movistar therefore shows
            // it as Unconfigured and requires the IPTV dialog again.
            ASWanTagProfile asWanTagProfile = (ASWanTagProfile) mAiWizard.getVlanProfiles().get("Movistar Triple VLAN");
            // If the map has no Movistar entry, nothing is cleared and the IPTV label keeps its
            // text; the IPTV flag is not touched in either case, because the Movistar branch above
            // recomputes it whenever that profile is shown.
            if (asWanTagProfile != null) {
                asWanTagProfile.wanIpAddr = "";
                asWanTagProfile.wanGateway = "";
                asWanTagProfile.wanNetmask = "";
                asWanTagProfile.wanDns1 = "";
                asWanTagProfile.wanDns2 = "";
                asWanTagProfile.iptvDnsEnable = "1";
                asWanTagProfile.iptvDns1 = "";
                asWanTagProfile.iptvDns2 = "";
                mIPTVWanTypeText.setText("Unconfigured");
            }
        }
    }
}
