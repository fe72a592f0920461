/*
 * A dialog fragment chooses whether VoIP DNS is obtained automatically or set to one or two static
 * servers. It stores the result in the iptvDnsEnable, iptvDns1 and iptvDns2 fields of a VLAN tag
 * profile. The profile is resolved in onViewCreated just before the views are bound, using the
 * same section and key rules as the IPTV dialog. A switch drives mDNSAuto and shows or hides the
 * DNS rows. OK either validates the manual addresses or clears them, writes the profile, and
 * dismisses without notifying any listener.
 */
package com.valvibex.aiwizard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.teltario.aihome.dialog.ThemeBaseDialog;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.ASWanTagProfile;
import com.teltario.engine.AiWizardEngine;
import com.valvibex.aiwizard.wifirouter.WiFiRouterMainActivity;
import com.valvibex.aiwizard.wifirouter.WiFiRouterUtils;

public class MovistarVoIPSetupDialog extends ThemeBaseDialog {
    public static final String FRAGMENT_TAG = "movistar_voip_setup";
    private FragmentActivity mActivity;
    private static final String ARG_SECTION_NUMBER = "section_number";
    private int mSectionNum;
    /**
     * Profile chosen in onViewCreated; it is edited in place on OK.
     */
    private ASWanTagProfile mTargetProfile;
    private EditText mDNS1Input, mDNS2Input;
    private View mDNS1View, mDNS2View;
    private Button mOKBtn;
    /**
     * Mirrors the switch. It starts from the profile's flag and decides which branch OK takes.
     */
    private boolean mDNSAuto;

    @Override
    @TargetApi(23)
    public void onAttach(Context context) {
        super.onAttach(context);
        // Forwards to onAttachToContext so that mActivity is set before any handler can show a
        // toast.
        onAttachToContext(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Packs the section number and profile key into arguments; the key matters only for section 2.
     */
    public static MovistarVoIPSetupDialog newInstance(int section_number, String wan_tag_profile_key) {
        MovistarVoIPSetupDialog fragment = new MovistarVoIPSetupDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, section_number);
        args.putString("wan_tag_profile_key",wan_tag_profile_key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachToContext(Context context) {
        // Assumes a FragmentActivity host; any other context throws ClassCastException.
        mActivity = (FragmentActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout; all lookups and binding happen in onViewCreated.
        View view = inflater.inflate(R.layout.dialog_movistar_voip_setup, container, false);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requires creation through newInstance so that the arguments exist.
        mSectionNum = getArguments().getInt(ARG_SECTION_NUMBER);
        // section 2: the profile belongs to the target Wi-Fi router
        if(mSectionNum == 2){
            if(mActivity instanceof WiFiRouterMainActivity){
                ASDevice targetRouterDevice = WiFiRouterUtils.getInstance().getTargetRouterDevice();
                String wan_tag_profile_key = getArguments().getString("wan_tag_profile_key");
                // The key must map to a profile, since its fields are read right below without a
                // null check.
                mTargetProfile = (ASWanTagProfile) targetRouterDevice.getWanTagProfileMap().get(wan_tag_profile_key);
            }else{
                Log.d("AiWizard","MovistarIPTVSetupDialog mActivity not equal WiFiRouterMainActivity?!");
                // A fresh profile keeps the dialog usable, but its edits are not stored anywhere
                // else.
                mTargetProfile = new ASWanTagProfile();
            }
        }else{
            mTargetProfile = AiWizardEngine.getInstance().vlanTagProfile;
        }
        // Only the exact string "1" means automatic. Values such as "0", "" or anything else start
        // the dialog in manual mode.
        mDNSAuto = mTargetProfile.iptvDnsEnable.equals("1");
        Log.d("AiWizard","mTargetProfile.voip_dns_auto : "+mTargetProfile.iptvDnsEnable);
        TextView titleView = view.findViewById(R.id.tv_popup_title);
        titleView.setText(R.string.movistar_voip_setup_title);

        View dnsSectionView = view.findViewById(R.id.view_dns_section);
        ((TextView)dnsSectionView.findViewById(R.id.tv_title)).setText(R.string.movistar_iptv_setup_mode);

        View dnsAutoView = view.findViewById(R.id.view_dns_auto);
        ((TextView)dnsAutoView.findViewById(R.id.tv_title)).setText(R.string.movistar_voip_auto_obtain_dns);
        Switch dnsAutoSwitch = dnsAutoView.findViewById(R.id.check_dns_auto);
        // The checked state is set before the listener is attached, so the initial value does not
        // fire it while mDNS1View and mDNS2View are still unassigned.
        dnsAutoSwitch.setChecked(mDNSAuto);
        dnsAutoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mDNSAuto = b;
                // GONE removes the rows from layout entirely, so the dialog shrinks while
                // automatic mode is on.
                mDNS1View.setVisibility(mDNSAuto?View.GONE:View.VISIBLE);
                mDNS2View.setVisibility(mDNSAuto?View.GONE:View.VISIBLE);
            }
        });

        mDNS1View = view.findViewById(R.id.view_dns1);
        // Initial visibility follows the stored flag, matching what the listener does on later
        // toggles.
        mDNS1View.setVisibility(mDNSAuto?View.GONE:View.VISIBLE);
        ((TextView)mDNS1View.findViewById(R.id.tv_title)).setText(R.string.movistar_iptv_dns1);
        mDNS1Input = mDNS1View.findViewById(R.id.et_title);
        // Fields are filled even while hidden, so switching to manual shows the stored addresses.
        mDNS1Input.setText(mTargetProfile.iptvDns1);
        Log.d("k99","mTargetProfile.voip_wan_dns1_x : "+mTargetProfile.iptvDns1);
        mDNS2View = view.findViewById(R.id.view_dns2);
        mDNS2View.setVisibility(mDNSAuto?View.GONE:View.VISIBLE);
        ((TextView)mDNS2View.findViewById(R.id.tv_title)).setText(R.string.movistar_iptv_dns2);
        mDNS2Input = mDNS2View.findViewById(R.id.et_title);
        mDNS2Input.setText(mTargetProfile.iptvDns2);
        Log.d("k99","mTargetProfile.voip_wan_dns2_x : "+mTargetProfile.iptvDns2);

        Button closeBtn = view.findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mOKBtn = view.findViewById(R.id.btn_ok);
        mOKBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Manual mode validates like the IPTV dialog: at least one server is required, and
                // every non-empty server must be a valid IP address.
                if(!mDNSAuto){
                    String dns1Str = mDNS1Input.getText().toString().trim();
                    String dns2Str = mDNS2Input.getText().toString().trim();
                    if(dns1Str.isEmpty() && dns2Str.isEmpty()){
                        Toast.makeText(mActivity, R.string.dns_empty_error, Toast.LENGTH_SHORT).show();
                        mDNS1Input.requestFocus();
                        return;
                    }
                    if(!dns1Str.isEmpty()) {
                        if (!ASStringTool.isIpAddress(dns1Str)) {
                            Toast.makeText(mActivity, R.string.invalid_ip_address_error, Toast.LENGTH_SHORT).show();
                            mDNS1Input.requestFocus();
                            return;
                        }
                    }

                    if(!dns2Str.isEmpty()) {
                        if (!ASStringTool.isIpAddress(dns2Str)) {
                            Toast.makeText(mActivity, R.string.invalid_ip_address_error, Toast.LENGTH_SHORT).show();
                            mDNS2Input.requestFocus();
                            return;
                        }
                    }
                    // Assigned only after both checks pass; "0" marks manual DNS.
                    mTargetProfile.iptvDns1 = dns1Str;
                    mTargetProfile.iptvDns2 = dns2Str;
                    mTargetProfile.iptvDnsEnable = "0";
                }else{
                    // Automatic mode sets "1" and blanks both addresses, so no stale static
                    // servers remain in the profile.
                    mTargetProfile.iptvDnsEnable = "1";
                    mTargetProfile.iptvDns1 = "";
                    mTargetProfile.iptvDns2 = "";
                }
                Log.d("k99","mTargetProfile.voip_dns_auto : "+mTargetProfile.iptvDnsEnable);
                Log.d("k99","mTargetProfile.voip_wan_dns1_x : "+mTargetProfile.iptvDns1);
                Log.d("k99","mTargetProfile.voip_wan_dns2_x : "+mTargetProfile.iptvDns2);
                // Dismisses only on success; a failed check returns earlier and leaves the dialog
                // open.
                dismiss();
            }
        });
    }
}
