/*
 * A router setup-wizard step that lets the user choose a WAN tag (VLAN) profile for the target
 * router and then finish the step. newInstance puts a section number and a profile key in the
 * arguments. onViewCreated uses that key to look up the profile in the router's profile map, binds
 * every row, and then calls refreshInfoView. That method shows or hides the port, manual and
 * Movistar zones and sets the mode flags that the Done button reads. Choosing another profile in
 * the list dialog replaces mTargetProfile and calls refreshInfoView again. Done checks the input,
 * writes the manual values into the profile object, passes that object to the current QIS profile
 * and moves to the Wi-Fi setup page.
 */
package com.valvibex.aiwizard.wifirouter;

import com.valvibex.aiwizard.R;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.engine.ASDevice;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.ASWanTagProfile;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.Common.Utils;
import com.valvibex.aiwizard.IPTVProfileListDialog;
import com.valvibex.aiwizard.MovistarIPTVSetupDialog;
import com.valvibex.aiwizard.MovistarVoIPSetupDialog;

public class WiFiRouterIPTVSetupFragment2 extends Fragment {

    /**
     * Set by onAttachToContext and cleared in onDetach, so the listeners and toasts that read it
     * need the fragment to be attached.
     */
    private WiFiRouterMainActivity mActivity;
    private ASDevice mRouter;
    /**
     * The profile object taken from the router's WAN tag profile map. The profile dialog replaces
     * it, and the Done button writes the manual VLAN values straight into it.
     */
    private ASWanTagProfile mTargetProfile;
    /**
     * This flag and mIsMovistarSetting are recomputed from the profile name on every
     * refreshInfoView call, and the Done button reads both to choose its checks.
     */
    private boolean mIsManualSetting;
    private boolean mIsMovistarSetting;
    /**
     * Set by refreshInfoView from the profile's WAN address fields, and set to true by the IPTV
     * dialog's onDone callback.
     */
    private boolean mIsMovistarIPTVSettingOK;
    /**
     * Starts true and nothing in this class changes it, so the Movistar check on Done depends only
     * on the IPTV flag.
     */
    private boolean mIsMovistarVOIPSettingOK = true;

    private View mMovistarZone;

    private View mManualTitleView;
    private View mManualZone;
    private View mBridgePortZone;
    private View mIPTVPortZone;
    private View mVOIPPortZone;

    private TextView mProfileText;
    private TextView mIPTVWanTypeText;
    private TextView mVoIPWanTypeText;
    private EditText mWANTagID0;
    private EditText mWANPRIO0;
    private EditText mWANTagID1;
    private EditText mWANPRIO1;
    private EditText mWANTagID2;
    private EditText mWANPRIO2;

    private static final String ARG_SECTION_NUMBER = "section_number";
    private int mSectionNumber;
    private AiHomeEngine mDataEngine;

    /**
     * Passes the context on to onAttachToContext, which casts it to WiFiRouterMainActivity. A host
     * of any other type throws ClassCastException here.
     */
    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Fills the labels of the Movistar zone and wires its IPTV and VoIP rows to their setup
     * dialogs. Only the IPTV dialog reports back: its onDone marks the row "Configured" and sets
     * the IPTV flag.
     */
    private void initMovistarView(View rootview)  {
        // Uses the fixed style_color resource here, not the theme-resolved color that
        // onViewCreated uses for the other rows.
        int view_color = getResources().getColor(R.color.style_color);

        //IPTV
        mMovistarZone = rootview.findViewById(R.id.movistar_zone);
        View titleView = mMovistarZone.findViewById(R.id.iptv_group_title);
        TextView titleText = titleView.findViewById(R.id.list_header_title);
        titleText.setText("IPTV");
        titleText.setTextColor(view_color);
        View profileView = mMovistarZone.findViewById(R.id.movistar_iptv_profile_item);
        TextView profileText = profileView.findViewById(R.id.title_text);
        profileText.setText(R.string.wan_tag_movistar_triple_play_profile_item_name);
        profileText.setTextColor(view_color);
        TextView profileContentText = profileView.findViewById(R.id.content_text);
        profileContentText.setText(R.string.wan_tag_movistar_triple_play);
        View wanTypeView = mMovistarZone.findViewById(R.id.iptv_wantype_item);
        TextView wanTypeText = wanTypeView.findViewById(R.id.title_text);
        wanTypeText.setText("IPTV Connection");
        wanTypeText.setTextColor(view_color);
        mIPTVWanTypeText = wanTypeView.findViewById(R.id.content_text);
        wanTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is read at click time through the static helper, so a click after
                // onDetach finds null.
                WiFiRouterMainActivity activity = getMainActivity(WiFiRouterIPTVSetupFragment2.this);
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

                // Removes any earlier dialog with the same tag in this same transaction, so
                // repeated taps do not stack duplicate dialogs.
                Fragment prev = getMainActivity(WiFiRouterIPTVSetupFragment2.this).getSupportFragmentManager().findFragmentByTag("movistar_iptv_setup");

                if (prev != null) {
                    ft.remove(prev);
                }
                // Puts the dialog's transaction on the back stack, so Back pops it like any other
                // back-stack entry.
                ft.addToBackStack(null);
                int wanIndex = 2;
                // The profile name is read when the row is clicked, so the dialog gets whichever
                // profile is current at that moment.
                MovistarIPTVSetupDialog fragment = MovistarIPTVSetupDialog.newInstance(
                        wanIndex, getTargetProfile(WiFiRouterIPTVSetupFragment2.this).profileName);
                fragment.setCallback(new MovistarIPTVSetupDialog.Callback() {
                    @Override
                    public void onDone() {
                        // Updates only the label and the flag. A later refreshInfoView call
                        // recomputes both from the profile's address fields.
                        getIPTVWanTypeText(WiFiRouterIPTVSetupFragment2.this).setText("Configured");
                        WiFiRouterIPTVSetupFragment2.this.setMovistarIPTVSettingOK( true);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                fragment.show(ft, "movistar_iptv_setup");
            }
        });

        View titleView2 = mMovistarZone.findViewById(R.id.voip_group_title);
        TextView titleText2 = titleView2.findViewById(R.id.list_header_title);
        titleText2.setText("VoIP");
        titleText2.setTextColor(view_color);


        View profileView2 = mMovistarZone.findViewById(R.id.voip_profile_item);
        TextView profileText2 = profileView2.findViewById(R.id.title_text);
        profileText2.setText(R.string.wan_tag_movistar_triple_play_profile_item_name);
        profileText2.setTextColor(view_color);
        TextView profileContentText2 = profileView2.findViewById(R.id.content_text);
        profileContentText2.setText(R.string.wan_tag_movistar_voip_profile);
        View wanTypeView2 = mMovistarZone.findViewById(R.id.voip_wantype_item);
        TextView wanTypeText2 = wanTypeView2.findViewById(R.id.title_text);
        wanTypeText2.setText("VoIP Connection");
        wanTypeText2.setTextColor(view_color);
        mVoIPWanTypeText = wanTypeView2.findViewById(R.id.content_text);
        // The VoIP label starts as "Configured", matching mIsMovistarVOIPSettingOK, which starts
        // true. This dialog gets no callback, so neither value changes after it closes.
        mVoIPWanTypeText.setText("Configured");
        wanTypeView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WiFiRouterMainActivity activity = getMainActivity(WiFiRouterIPTVSetupFragment2.this);
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

                // Same pattern as the IPTV row: drop any earlier dialog with this tag, add to the
                // back stack, then show.
                Fragment prev = getMainActivity(WiFiRouterIPTVSetupFragment2.this).getSupportFragmentManager().findFragmentByTag("movistar_voip_setup");

                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                int wan_unit_option_type = 2;
                MovistarVoIPSetupDialog fragment = MovistarVoIPSetupDialog.newInstance(
                        wan_unit_option_type, getTargetProfile(WiFiRouterIPTVSetupFragment2.this).profileName);

                fragment.show(ft, "movistar_voip_setup");
            }
        });

    }

    /**
     * The static accessors below let the anonymous listeners read the fragment's fields at the
     * moment they run, not when the listener was created.
     */
    private static WiFiRouterMainActivity getMainActivity(WiFiRouterIPTVSetupFragment2 fragment) {
        return fragment.mActivity;
    }

    private static TextView getIPTVWanTypeText(WiFiRouterIPTVSetupFragment2 fragment) {
        return fragment.mIPTVWanTypeText;
    }

    /**
     * The key stored here is what onViewCreated uses to look up the profile. Because it lives in
     * the arguments Bundle, it survives recreation of the fragment.
     */
    public static WiFiRouterIPTVSetupFragment2 newInstance(int sectionNumber, String tagKey) {
        WiFiRouterIPTVSetupFragment2 fragment = new WiFiRouterIPTVSetupFragment2();
        Bundle args = new Bundle();

        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString("wan_tag_profile_key", tagKey);

        fragment.setArguments(args);

        return  fragment;
    }

    /**
     * Expects mTargetProfile and its string fields to be non-null, since isEmpty is called on them
     * directly. Each port row is shown only when its value is non-empty; for example, iptvPort ""
     * hides the IPTV STB Port row.
     */
    private void refreshInfoView() {
        mProfileText.setText(mTargetProfile.profileName);

        if(!mTargetProfile.iptvPort.isEmpty()) {
            mIPTVPortZone.setVisibility(View.VISIBLE);
            TextView mIPTVport = mIPTVPortZone.findViewById(R.id.content_text);
            mIPTVport.setText(mTargetProfile.iptvPort);
        } else {
            mIPTVPortZone.setVisibility(View.GONE);
        }

        if(!mTargetProfile.voipPort.isEmpty()) {
            mVOIPPortZone.setVisibility(View.VISIBLE);
            TextView mVOIPport = mVOIPPortZone.findViewById(R.id.content_text);
            mVOIPport.setText(mTargetProfile.voipPort);
        } else {
            mVOIPPortZone.setVisibility(View.GONE);
        }

        if(!mTargetProfile.bridgePort.isEmpty()) {
            mBridgePortZone.setVisibility(View.VISIBLE);
            TextView mBridgeport = mBridgePortZone.findViewById(R.id.content_text);
            mBridgeport.setText(mTargetProfile.bridgePort);
        } else {
            mBridgePortZone.setVisibility(View.GONE);
        }


        // The match ignores case, so a profile named "Manual" or "MANUAL" also turns on manual
        // mode.
        mIsManualSetting = (mTargetProfile.profileName.equalsIgnoreCase("manual"));

        if(mIsManualSetting) {
            // In manual mode the raw profile name is replaced by the localized label.
            mProfileText.setText(R.string.wan_tag_manual_profile_item_name);
            mManualZone.setVisibility(View.VISIBLE);
            mManualTitleView.setVisibility(View.VISIBLE);

            // Loads the stored VLAN IDs and priorities into the editors, so coming back to a
            // manual profile shows what was saved.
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

        // Movistar mode needs this exact name apart from letter case. Any other profile hides the
        // zone and takes the else branch.
        mIsMovistarSetting = mTargetProfile.profileName.equalsIgnoreCase("Movistar Triple VLAN");

        if(mIsMovistarSetting) {
            mMovistarZone.setVisibility(View.VISIBLE);

            // Counts as configured only when IP, gateway and netmask are all set and at least one
            // DNS is set. For example, an empty DNS1 with DNS2 filled still counts as configured.
            if( !mTargetProfile.wanIpAddr.isEmpty() &&
                    !mTargetProfile.wanGateway.isEmpty() &&
                    !mTargetProfile.wanNetmask.isEmpty() &&
                    (!mTargetProfile.wanDns1.isEmpty() ||
                            !mTargetProfile.wanDns2.isEmpty()) ) {
                mIPTVWanTypeText.setText("Configured");
                mIsMovistarIPTVSettingOK = true;
            } else {
                mIPTVWanTypeText.setText("Unconfigured");
                mIsMovistarIPTVSettingOK = false;
            }
        } else {
            mMovistarZone.setVisibility(View.GONE);
            // Clear the Movistar profile's settings when another profile is selected
            ASWanTagProfile profile = (ASWanTagProfile) mRouter.getWanTagProfileMap().get("Movistar Triple VLAN");
            if(profile != null) {
                profile.wanIpAddr = "";
                profile.wanGateway = "";
                profile.wanNetmask = "";
                profile.wanDns1 = "";
                profile.wanDns2 = "";
                // The IPTV DNS switch is set back to "1" rather than cleared like the other
                // fields.
                profile.iptvDnsEnable = "1";
                profile.iptvDns1 = "";
                profile.iptvDns2 = "";
                mIPTVWanTypeText.setText("Unconfigured");
            }
        }
    }

    protected void onAttachToContext(Context context) {
        // Cast to the wizard's activity so later code can use its support fragment manager.
        mActivity = (WiFiRouterMainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the fragment was built through newInstance. Without arguments, getArguments()
        // returns null and this line throws.
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        mDataEngine = AiHomeEngine.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.aiwizard_fragment_third_step, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped here, so the static getMainActivity helper returns null once the fragment is
        // detached.
        mActivity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setTargetProfile(ASWanTagProfile targetProfile) {
        mTargetProfile = targetProfile;
    }

    /**
     * The static wrappers below give the anonymous listeners access to the private state and
     * methods of the outer fragment.
     */
    private static void refreshInfo(WiFiRouterIPTVSetupFragment2 fragment){
        fragment.refreshInfoView();
    }

    private static boolean isManualSetting(WiFiRouterIPTVSetupFragment2 fragment) {
        return fragment.mIsManualSetting;
    }

    private static boolean isMovistarSetting(WiFiRouterIPTVSetupFragment2 fragment) {
        return fragment.mIsMovistarSetting;
    }

    private static boolean isMovistarIPTVSettingOK(WiFiRouterIPTVSetupFragment2 fragment) {
        return fragment.mIsMovistarIPTVSettingOK;
    }

    private static boolean isMovistarVOIPSettingOK(WiFiRouterIPTVSetupFragment2 fragment) {
        return fragment.mIsMovistarVOIPSettingOK;
    }

    private static EditText getWanTagId0(WiFiRouterIPTVSetupFragment2 fragment) {
        return fragment.mWANTagID0;
    }
    private static EditText getWanTagId1(WiFiRouterIPTVSetupFragment2 fragment) {
        return fragment.mWANTagID1;
    }
    private static EditText getWanTagId2(WiFiRouterIPTVSetupFragment2 fragment) {
        return fragment.mWANTagID2;
    }
    private static EditText getWanPrio0(WiFiRouterIPTVSetupFragment2 fragment) {
        return fragment.mWANPRIO0;
    }
    private static EditText getWanPrio1(WiFiRouterIPTVSetupFragment2 fragment) {
        return fragment.mWANPRIO1;
    }
    private static EditText getWanPrio2(WiFiRouterIPTVSetupFragment2 fragment) {
        return fragment.mWANPRIO2;
    }

    private static ASWanTagProfile getTargetProfile(WiFiRouterIPTVSetupFragment2 fragment) {
        return fragment.mTargetProfile;
    }

    private static ASDevice getRouter(WiFiRouterIPTVSetupFragment2 fragment) {
        return fragment.mRouter;
    }

    /**
     * Called from the IPTV dialog's onDone, so Done accepts a Movistar profile without another
     * refresh.
     */
    private void setMovistarIPTVSettingOK(boolean isOk) {
        mIsMovistarIPTVSettingOK = isOk;
    }

    /**
     * The order matters: the profile is looked up first, then every view is bound and
     * initMovistarView runs, and refreshInfoView comes last because it touches every zone and
     * editor.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The router comes from the WiFiRouterUtils singleton. Its profile map is the source for
        // both the initial profile and any later choice.
        mRouter = WiFiRouterUtils.getInstance().getTargetRouterDevice();

        String targetProfileKey = getArguments().getString("wan_tag_profile_key");
        // The key comes from the arguments. If the map has no entry for it, mTargetProfile is null
        // when refreshInfoView runs below.
        ASWanTagProfile profile = (ASWanTagProfile) mRouter.getWanTagProfileMap().get(targetProfileKey);
        setTargetProfile(profile);

        FragmentActivity context = mActivity;
        int theme_color_index = Utils.getCurrentThemeID(context);
        // getThemeResID returns -1 when the theme gives no value, and then the fixed style_color
        // resource is used. In both cases the result is a color resource id that getColor resolves
        // on the next line.
        int res = Utils.getThemeResID(context, theme_color_index,  R.attr.mgmAttrStyleColor);
        int view_color = (res != -1)? res : R.color.style_color;
        int default_color = getResources().getColor(view_color);


        View profileView = view.findViewById(R.id.iptv_profile_item);

        profileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WiFiRouterMainActivity activity = getMainActivity(WiFiRouterIPTVSetupFragment2.this);
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

                // The value 3 is passed unchanged to the profile list dialog. Unlike the Movistar
                // rows, this transaction is not put on the back stack and no earlier dialog is
                // removed.
                int wan_unit_option_type = 3;
                IPTVProfileListDialog fragment = IPTVProfileListDialog.newInstance(
                        wan_unit_option_type);

                fragment.setCallback(new IPTVProfileListDialog.Callback() {
                    @Override
                    public void OnDone(String profileKey) {
                        // Looks up the chosen key in the router's map. If no profile is found, the
                        // target becomes null and the view is left unrefreshed; otherwise the
                        // whole view is redrawn for the new profile.
                        setTargetProfile((ASWanTagProfile) getRouter(WiFiRouterIPTVSetupFragment2.this).getWanTagProfileMap().get(profileKey) );
                        if(getTargetProfile(WiFiRouterIPTVSetupFragment2.this) != null) {
                            Log.d( "k99", "profile : " + getTargetProfile(WiFiRouterIPTVSetupFragment2.this).profileKey );
                            refreshInfo(WiFiRouterIPTVSetupFragment2.this);
                        } else {
                            Log.d( "k99", "profile null ?");
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                fragment.show(ft, "iptv_profile_list_fragment_tag");
            }
        });
        TextView profileText = profileView.findViewById(R.id.title_text);
        profileText.setText(R.string.iptv_profile_item_name);
        profileText.setTextColor(default_color);
        // Only the content TextView is kept, because refreshInfoView rewrites it whenever the
        // profile changes.
        mProfileText = profileView.findViewById(R.id.content_text);

        //IPTV port zone
        mIPTVPortZone = view.findViewById(R.id.iptv_port_zone);
        TextView IPTVportText = mIPTVPortZone.findViewById(R.id.title_text);
        IPTVportText.setText("IPTV STB Port");
        IPTVportText.setTextColor(default_color);

        //VoIP port zone
        mVOIPPortZone = view.findViewById(R.id.voip_port_zone);
        TextView VoIPportText = mVOIPPortZone.findViewById(R.id.title_text);
        VoIPportText.setText("VoIP Port");
        VoIPportText.setTextColor(default_color);

        //Bridge port zone
        mBridgePortZone = view.findViewById(R.id.bridge_port_zone);
        TextView BridgeportText = mBridgePortZone.findViewById(R.id.title_text);
        BridgeportText.setText("Bridge Port");
        BridgeportText.setTextColor(default_color);


        // The manual title and zone are shown or hidden together by refreshInfoView.
        mManualZone = view.findViewById(R.id.manual_settings_zone);
        mManualTitleView = view.findViewById(R.id.manual_settings_group_title);
        TextView titleText = mManualTitleView.findViewById(R.id.list_header_title);
        titleText.setText(R.string.wan_tag_manual_profile_item_name);
        titleText.setTextColor(default_color);

        // Each of the three rows provides one VID editor and one priority editor. Index 0 is the
        // LAN1 row, index 1 the IPTV port (LAN4) and index 2 the VoIP port (LAN3).
        View tag0View = view.findViewById(R.id.lan_port_wan_tag_item0);
        TextView tag0TagText = tag0View.findViewById(R.id.lan_port_wan_tag_item_title);
        tag0TagText.setText(R.string.wan_tag_item_name_lan1);
        tag0TagText.setTextColor(default_color);
        mWANTagID0 = tag0View.findViewById(R.id.lan_port_wan_tag_vid_input);
        mWANPRIO0 = tag0View.findViewById(R.id.lan_port_wan_tag_prio_input);

        View tag1View = view.findViewById(R.id.lan_port_wan_tag_item1);
        TextView tag1TagText = tag1View.findViewById(R.id.lan_port_wan_tag_item_title);
        tag1TagText.setText("IPTV LAN Port(LAN4)");
        tag1TagText.setTextColor(default_color);
        mWANTagID1 = tag1View.findViewById(R.id.lan_port_wan_tag_vid_input);
        mWANPRIO1 = tag1View.findViewById(R.id.lan_port_wan_tag_prio_input);

        View tag2View = view.findViewById(R.id.lan_port_wan_tag_item2);
        TextView tag2TagText = tag2View.findViewById(R.id.lan_port_wan_tag_item_title);
        tag2TagText.setText("VoIP LAN Port(LAN3)");
        tag2TagText.setTextColor(default_color);
        mWANTagID2 = tag2View.findViewById(R.id.lan_port_wan_tag_vid_input);
        mWANPRIO2 = tag2View.findViewById(R.id.lan_port_wan_tag_prio_input);

        initMovistarView(view);

        Button doneButton = view.findViewById(R.id.aiwizard_btn_done_third_step);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Manual checks run in order, and each later check is gated by isSettingOK, so at
                // most one toast appears per tap. A failure returns before the profile is touched.
                if(isManualSetting(WiFiRouterIPTVSetupFragment2.this)) {
                    boolean isSettingOK = true;
                    // Rejects the case where all six fields are empty after trimming. Filling even
                    // a single priority field passes this first check.
                    if( (getWanTagId0(WiFiRouterIPTVSetupFragment2.this).getText().toString().trim().isEmpty()) &&
                        (getWanTagId1(WiFiRouterIPTVSetupFragment2.this).getText().toString().trim().isEmpty()) &&
                        (getWanTagId2(WiFiRouterIPTVSetupFragment2.this).getText().toString().trim().isEmpty())  &&
                        (getWanPrio0(WiFiRouterIPTVSetupFragment2.this).getText().toString().trim().isEmpty())   &&
                        (getWanPrio1(WiFiRouterIPTVSetupFragment2.this).getText().toString().trim().isEmpty()) &&
                        (getWanPrio2(WiFiRouterIPTVSetupFragment2.this).getText().toString().trim().isEmpty()) ){

                        isSettingOK = false;

                        Toast.makeText( mActivity, "At least one input field is filled", Toast.LENGTH_LONG).show();
                    }

                    // All three VIDs must pass isValidVlanId, even the empty ones. Whether a blank
                    // VID is accepted is therefore up to that method.
                    if( isSettingOK &&
                        !( ASStringTool.isValidVlanId(getWanTagId0(WiFiRouterIPTVSetupFragment2.this).getText().toString().trim()) &&
                        ASStringTool.isValidVlanId(getWanTagId1(WiFiRouterIPTVSetupFragment2.this).getText().toString().trim()) &&
                        ASStringTool.isValidVlanId(getWanTagId2(WiFiRouterIPTVSetupFragment2.this).getText().toString().trim()) ) ) {

                        isSettingOK = false;

                        Toast.makeText( mActivity, "Please input a value between 2 to 4094 into the VID field.", Toast.LENGTH_LONG).show();
                    }

                    // A priority is checked only when it is non-empty. An empty priority is
                    // allowed and is saved as "0" below.
                    if(isSettingOK && !getWanPrio0(WiFiRouterIPTVSetupFragment2.this).getText().toString().trim().isEmpty() &&
                            !ASStringTool.isValidSmallIndex(getWanPrio0(WiFiRouterIPTVSetupFragment2.this).getText().toString().trim())) {
                        isSettingOK = false;

                        Toast.makeText( mActivity, "Please input a value between 0 to 7 into the PRIO field.", Toast.LENGTH_LONG).show();
                    }

                    if(isSettingOK && !getWanPrio1(WiFiRouterIPTVSetupFragment2.this).getText().toString().trim().isEmpty() &&
                            !ASStringTool.isValidSmallIndex(getWanPrio1(WiFiRouterIPTVSetupFragment2.this).getText().toString().trim())) {
                        isSettingOK = false;

                        Toast.makeText( mActivity, "Please input a value between 0 to 7 into the PRIO field.", Toast.LENGTH_LONG).show();
                    }

                    if(isSettingOK && !getWanPrio2(WiFiRouterIPTVSetupFragment2.this).getText().toString().trim().isEmpty() &&
                            !ASStringTool.isValidSmallIndex(getWanPrio2(WiFiRouterIPTVSetupFragment2.this).getText().toString().trim())) {
                        isSettingOK = false;

                        Toast.makeText( mActivity, "Please input a value between 0 to 7 into the PRIO field.", Toast.LENGTH_LONG).show();
                    }

                    if(isSettingOK) {
                        // Saves the trimmed text. For example, VID "  100 " with an empty priority
                        // is stored as switchWan0TagId "100" and switchWan0Prio "0".
                        getTargetProfile(WiFiRouterIPTVSetupFragment2.this).switchWan0TagId = getWanTagId0(WiFiRouterIPTVSetupFragment2.this).getText().toString().trim();
                        getTargetProfile(WiFiRouterIPTVSetupFragment2.this).switchWan0Prio = getWanPrio0(WiFiRouterIPTVSetupFragment2.this).getText().toString().trim().isEmpty() ? "0" : getWanPrio0(WiFiRouterIPTVSetupFragment2.this).getText().toString().trim();

                        getTargetProfile(WiFiRouterIPTVSetupFragment2.this).switchWan1TagId = getWanTagId1(WiFiRouterIPTVSetupFragment2.this).getText().toString().trim();
                        getTargetProfile(WiFiRouterIPTVSetupFragment2.this).switchWan1Prio = getWanPrio1(WiFiRouterIPTVSetupFragment2.this).getText().toString().trim().isEmpty() ? "0" : getWanPrio1(WiFiRouterIPTVSetupFragment2.this).getText().toString().trim();

                        getTargetProfile(WiFiRouterIPTVSetupFragment2.this).switchWan2TagId = getWanTagId2(WiFiRouterIPTVSetupFragment2.this).getText().toString().trim();
                        getTargetProfile(WiFiRouterIPTVSetupFragment2.this).switchWan2Prio = getWanPrio2(WiFiRouterIPTVSetupFragment2.this).getText().toString().trim().isEmpty() ? "0" : getWanPrio2(WiFiRouterIPTVSetupFragment2.this).getText().toString().trim();
                    } else {
                        return;
                    }
                }

                // For a Movistar profile, both the IPTV and VoIP flags must be true. Until the
                // IPTV dialog finishes, or the stored address fields are complete, Done only shows
                // a toast.
                if(isMovistarSetting(WiFiRouterIPTVSetupFragment2.this)) {
                    if(!(isMovistarIPTVSettingOK(WiFiRouterIPTVSetupFragment2.this) &&
                          isMovistarVOIPSettingOK(WiFiRouterIPTVSetupFragment2.this))) {
                        Toast.makeText( mActivity, "Settings have not been completed.", Toast.LENGTH_LONG).show();

                        return;
                    }
                }

                // Hands the same profile object to the current QIS profile, together with any
                // manual values written into it above, and then moves on to the Wi-Fi setup page.
                WiFiRouterUtils.getInstance().getCurrentQISProfile().setWanTagProfile(getTargetProfile(WiFiRouterIPTVSetupFragment2.this));

                NavigationHelper.goToWiFiSetupPage( mActivity, getRouter(WiFiRouterIPTVSetupFragment2.this) );

            }});

        // Runs once after all views are bound, so the visible zones and the mode flags match the
        // profile loaded from the arguments.
        refreshInfoView();
    }

}
