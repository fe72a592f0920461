/*
 * Wizard step that shows the chosen WAN-tag IPTV profile and lets the user switch profiles. For
 * the "manual" profile, the user can also enter three VLAN ID and priority pairs. The profile is
 * resolved from the engine's profile map in onCreate, using the key passed to newInstance.
 * refreshInfoView redraws every row from mTargetProfile and sets mIsManualSetting, which the Next
 * handler reads. On Next, manual input is validated and written into the profile's switchWan
 * fields. The profile is then handed to PrelinkMainActivity and the wizard moves on to Wi-Fi
 * setup.
 */
package com.valvibex.aiwizard.Common;

import com.valvibex.aiwizard.R;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.engine.ASStringTool;
import com.teltario.engine.ASWanTagProfile;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.IPTVProfileListDialog;
import com.valvibex.aiwizard.QISBaseActivity;
import com.valvibex.aiwizard.prelink.PrelinkMainActivity;
import com.valvibex.aiwizard.prelink.PrelinkWiFiSetupFragment;

public class IPTVSetupFragment2 extends Fragment
{
    private static final String ARG_SECTION_NUMBER = "section_number";
    private int mSectionNumber;
    private QISBaseActivity mActivity;
    private AiHomeEngine mDataEngine;
    private TextView mProfileText;
    private View mIPTVPortZone;
    private View mVOIPPortZone;
    private View mBridgePortZone;
    private View mManualZone;
    private View mManualTitleView;
    
    /**
     * Set in onCreate and replaced when another profile is picked. refreshInfoView and the Next
     * handler dereference it, so the key must resolve to a profile before the view is built.
     */
    private ASWanTagProfile mTargetProfile;
    private EditText mWANTagID0;
    private EditText mWANTagID1;
    private EditText mWANTagID2;
    private EditText mWANPRIO0;
    private EditText mWANPRIO1;
    private EditText mWANPRIO2;

    /**
     * Written only by refreshInfoView. It decides both whether the manual zone is visible and
     * whether Next validates and stores the edit fields.
     */
    private boolean mIsManualSetting;

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onAttach(Context context)
    {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach( final Activity activity)
    {
        super.onAttach(activity);
    }

    private QISBaseActivity getHostActivity()
    {
        return mActivity;
    }

    private AiHomeEngine getDataEngine()
    {
        return mDataEngine;
    }

    public static IPTVSetupFragment2 newInstance(int sectionNumber, String aWANTagProfile)
    {
        IPTVSetupFragment2 fragment = new IPTVSetupFragment2();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        // Read back under the same key in onCreate.
        args.putString("wan_tag_profile_key", aWANTagProfile);
        fragment.setArguments(args);
        return fragment;
    }

    protected void onAttachToContext( Context context)
    {
        mActivity = (QISBaseActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        String targetKey = getArguments().getString("wan_tag_profile_key");
        mDataEngine = AiHomeEngine.getInstance();
        // The key comes either from the dialog in BleIPTVSetupFragment1 or from a caller of
        // newInstance.
        mTargetProfile = getDataEngine().getWanTagProfiles().get(targetKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View resultView = inflater.inflate(R.layout.ble_iptv_setup_layout_2, container, false);

        int currentThemeID = Utils.getCurrentThemeID(mActivity);
        int colorId = Utils.getThemeResID(mActivity, currentThemeID, R.attr.theme_color_6);
        // When the theme gives -1 for this attribute, black is used instead, so all titles below
        // still get a colour.
        if(colorId == -1){
            colorId = R.color.color_000000;
        }
        int colorBrightness = getResources().getColor(colorId);


        View IPTVTypeZone = resultView.findViewById(R.id.ble_iptv_type_zone);
        // Tapping the type row reopens the profile list. Choosing a profile swaps mTargetProfile
        // and redraws the whole form, while cancelling leaves the current profile as it is.
        IPTVTypeZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getHostActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                final IPTVProfileListDialog iptvDlg = IPTVProfileListDialog.newInstance(2);
                iptvDlg.setCallback(new IPTVProfileListDialog.Callback() {
                    @Override
                    public void OnDone(String aSelectedKey) {
                        mTargetProfile = getDataEngine().getWanTagProfiles().get(aSelectedKey);
                        Log.d("k99", "profile : " + mTargetProfile.profileName);
                        refreshInfoView();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                // DialogFragment.show with a transaction commits that transaction itself.
                iptvDlg.show(ft, "iptv_profile_list_fragment_tag");
            }
        });
        TextView typeTitle = IPTVTypeZone.findViewById(R.id.item_1_title);
        typeTitle.setText(R.string.iptv_type_text);
        typeTitle.setTextColor(colorBrightness);
        mProfileText = IPTVTypeZone.findViewById(R.id.item_1_text);
        mProfileText.setTextColor(colorBrightness);

        mIPTVPortZone = resultView.findViewById(R.id.iptv_zone_1);
        TextView iptvTitle = mIPTVPortZone.findViewById(R.id.item_1_title);
        iptvTitle.setText("IPTV STB Port");
        iptvTitle.setTextColor(colorBrightness);

        mVOIPPortZone = resultView.findViewById(R.id.voip_zone_1);
        TextView voipTitle = mVOIPPortZone.findViewById(R.id.item_1_title);
        voipTitle.setText("VoIP Port");
        voipTitle.setTextColor(colorBrightness);

        mBridgePortZone = resultView.findViewById(R.id.bridge_zone_1);
        TextView bridgeTitle = mBridgePortZone.findViewById(R.id.item_1_title);
        bridgeTitle.setText("Bridge Port");
        bridgeTitle.setTextColor(colorBrightness);

        mManualZone = resultView.findViewById(R.id.iptv_manual_settings_zone);
        mManualTitleView = resultView.findViewById(R.id.iptv_manual_tag);
        TextView manualTitle = mManualTitleView.findViewById(R.id.LabelText);
        manualTitle.setText(R.string.wanTag_item0_text);
        manualTitle.setTextColor(colorBrightness);

        View wanTagIDZone0 = resultView.findViewById(R.id.wan_tag_text1_zone);
        TextView text1Title0 = wanTagIDZone0.findViewById(R.id.item_1_title);
        text1Title0.setText(R.string.iptv_vid_text);
        text1Title0.setTextColor(colorBrightness);
        // Each zone row holds a VID edit and a PRIO edit side by side, and the three rows map to
        // the profile's switchWan0, 1 and 2 fields.
        mWANTagID0 = wanTagIDZone0.findViewById(R.id.item_1_value_edit);

        mWANPRIO0 = wanTagIDZone0.findViewById(R.id.item_1_value_pio);

        View wanTagIDZone1 = resultView.findViewById(R.id.wan_tag_text2_zone);
        TextView text1Title1 = wanTagIDZone1.findViewById(R.id.item_1_title);
        text1Title1.setText("IPTV LAN Port(LAN4)");
        text1Title1.setTextColor(colorBrightness);
        mWANTagID1 = wanTagIDZone1.findViewById(R.id.item_1_value_edit);

        mWANPRIO1 = wanTagIDZone1.findViewById(R.id.item_1_value_pio);

        View wanTagIDZone2 = resultView.findViewById(R.id.wan_tag_text3_zone);
        TextView text1Title2 = wanTagIDZone2.findViewById(R.id.item_1_title);
        text1Title2.setText("VoIP LAN Port(LAN3)");
        text1Title2.setTextColor(colorBrightness);
        mWANTagID2 = wanTagIDZone2.findViewById(R.id.item_1_value_edit);
        mWANPRIO2 = wanTagIDZone2.findViewById(R.id.item_1_value_pio);

        Button nextBtn = resultView.findViewById(R.id.ble_iptv_next_btn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-manual profiles skip validation entirely and are passed on as loaded.
                if ( mIsManualSetting ) {
                    boolean isInputCorrect = true;
                    // Rejects the form only when all six fields are blank after trimming.
                    if (mWANTagID0.getText().toString().trim().isEmpty() && mWANTagID1.getText().toString().trim().isEmpty() && mWANTagID2.getText().toString().trim().isEmpty() &&
                    mWANPRIO0.getText().toString().trim().isEmpty() && mWANPRIO1.getText().toString().trim().isEmpty() && mWANPRIO2.getText().toString().trim().isEmpty()) {
                        isInputCorrect = false;
                        Toast.makeText(getHostActivity(), "At least one input field is filled", Toast.LENGTH_LONG).show();
                    }
                    // All three VIDs go through ASStringTool.isValidVlanId, blank ones included,
                    // and the message gives 2 to 4094 as the range.
                    if (isInputCorrect && (!ASStringTool.isValidVlanId(mWANTagID0.getText().toString().trim()) ||
                            !ASStringTool.isValidVlanId(mWANTagID1.getText().toString().trim()) ||
                            !ASStringTool.isValidVlanId(mWANTagID2.getText().toString().trim()))) {
                        isInputCorrect = false;
                        Toast.makeText(getHostActivity(), "Please input a value between 2 to 4094 into the VID field.", Toast.LENGTH_LONG).show();
                    }
                    // Priority checks apply only to non-blank fields. Each check also requires
                    // isInputCorrect, so only the first failure shows a toast. For example, PRIO0
                    // "9" and PRIO1 "8" produce a single message, raised by PRIO0.
                    if ((isInputCorrect) && (!mWANPRIO0.getText().toString().trim().isEmpty()) && (!ASStringTool.isValidSmallIndex(mWANPRIO0.getText().toString().trim()))) {
                        isInputCorrect = false;
                        Toast.makeText(getHostActivity(), "Please input a value between 0 to 7 into the PRIO field.", Toast.LENGTH_LONG).show();
                    }
                    if ((isInputCorrect) && (!mWANPRIO1.getText().toString().trim().isEmpty()) && (!ASStringTool.isValidSmallIndex(mWANPRIO1.getText().toString().trim()))) {
                        isInputCorrect = false;
                        Toast.makeText(getHostActivity(), "Please input a value between 0 to 7 into the PRIO field.", Toast.LENGTH_LONG).show();
                    }
                    if ((isInputCorrect) && (!mWANPRIO2.getText().toString().trim().isEmpty()) && (!ASStringTool.isValidSmallIndex(mWANPRIO2.getText().toString().trim()))) {
                        isInputCorrect = false;
                        Toast.makeText(getHostActivity(), "Please input a value between 0 to 7 into the PRIO field.", Toast.LENGTH_LONG).show();
                    }
                    // Returning here leaves the typed values in place and keeps the user on this
                    // step.
                    if (!isInputCorrect)
                        return;
                    // Empty priority fields default to "0"
                    mTargetProfile.switchWan0TagId = mWANTagID0.getText().toString().trim();
                    // For example, a blank PRIO0 is stored as "0". VIDs are stored trimmed as
                    // typed.
                    mTargetProfile.switchWan0Prio = mWANPRIO0.getText().toString().trim().isEmpty() ?"0":mWANPRIO0.getText().toString().trim();
                    mTargetProfile.switchWan1TagId = mWANTagID1.getText().toString().trim();
                    mTargetProfile.switchWan1Prio = mWANPRIO1.getText().toString().trim().isEmpty() ?"0":mWANPRIO1.getText().toString().trim();
                    mTargetProfile.switchWan2TagId = mWANTagID2.getText().toString().trim();
                    mTargetProfile.switchWan2Prio = mWANPRIO2.getText().toString().trim().isEmpty() ?"0":mWANPRIO2.getText().toString().trim();
                }
                ((PrelinkMainActivity)getHostActivity()).setWanTagProfile(mTargetProfile);
                ((PrelinkMainActivity)getHostActivity()).goNextFragment(PrelinkWiFiSetupFragment.newInstance(1), PrelinkWiFiSetupFragment.class.getName());

            }
        });

        ((PrelinkMainActivity)mActivity).getTargetBLEDevice();
        // Fills the form from the profile resolved in onCreate before the view is shown.
        refreshInfoView();
        return resultView;
    }

    private void refreshInfoView()
    {
        // For the manual profile, this name is overwritten with a string resource further down.
        mProfileText.setText(mTargetProfile.profileName);
        // A port row is shown only when the profile has a non-empty value for it, so these fields
        // must not be null.
        if ( !mTargetProfile.iptvPort.isEmpty() )
        {
            mIPTVPortZone.setVisibility(View.VISIBLE);
            ((TextView) mIPTVPortZone.findViewById(R.id.item_1_text)).setText(mTargetProfile.iptvPort);
        }
        else
            mIPTVPortZone.setVisibility(View.GONE);
        if ( !mTargetProfile.voipPort.isEmpty() )
        {
            mVOIPPortZone.setVisibility(View.VISIBLE);
            ((TextView) mVOIPPortZone.findViewById(R.id.item_1_text)).setText(mTargetProfile.voipPort);
        }
        else
            mVOIPPortZone.setVisibility(View.GONE);

        if ( !mTargetProfile.bridgePort.isEmpty() )
        {
            mBridgePortZone.setVisibility(View.VISIBLE);
            ((TextView) mBridgePortZone.findViewById(R.id.item_1_text)).setText(mTargetProfile.bridgePort);
        }
        else
            mBridgePortZone.setVisibility(View.GONE);

        // The match ignores case, so a profile named "Manual" also enables the manual fields.
        mIsManualSetting = mTargetProfile.profileName.equalsIgnoreCase("manual");
        if ( mIsManualSetting )
        {
            mProfileText.setText(R.string.iptv_setting_manual);
            mManualZone.setVisibility(View.VISIBLE);
            mManualTitleView.setVisibility(View.VISIBLE);
            // Copies the profile's stored tag IDs and priorities into the edits, so values saved
            // earlier reappear when manual is chosen again.
            mWANTagID0.setText(mTargetProfile.switchWan0TagId);
            mWANPRIO0.setText(mTargetProfile.switchWan0Prio);
            mWANTagID1.setText(mTargetProfile.switchWan1TagId);
            mWANPRIO1.setText(mTargetProfile.switchWan1Prio);
            mWANTagID2.setText(mTargetProfile.switchWan2TagId);
            mWANPRIO2.setText(mTargetProfile.switchWan2Prio);
        }
        else
        {
            // Hidden edits keep their text, but Next ignores them because mIsManualSetting is now
            // false.
            mManualZone.setVisibility(View.GONE);
            mManualTitleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // After this, mActivity is null, so the handlers and lifecycle callbacks above must only
        // run while the fragment is attached.
        mActivity = null;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The IPTV title is shown while this step is visible, and onStop restores the general
        // router-setup title.
        mActivity.setToolbarTitle(getString(R.string.iptv_setup_title));
    }
    @Override
    public void onStop()
    {
        super.onStop();
        mActivity.setToolbarTitle(getString(R.string.ble_router_setup_title));
    }

}
