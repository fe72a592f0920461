/*
 * A dialog fragment lets the user enter static IPTV WAN addressing (IP address, netmask, gateway
 * and two DNS servers) for a VLAN tag profile. onCreate picks which profile object to edit from
 * the arguments made by newInstance. onCreateView fills the input rows from that profile and wires
 * the buttons. The OK handler validates every field, writes the values back into the same profile
 * object, dismisses, and then notifies the optional callback. mActivity is set when the fragment
 * attaches and cleared when it detaches, so the toasts in the handlers rely on the fragment still
 * being attached.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.teltario.aihome.dialog.ThemeBaseDialog;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.ASWanTagProfile;
import com.teltario.engine.AiWizardEngine;
import com.valvibex.aiwizard.wifirouter.WiFiRouterMainActivity;
import com.valvibex.aiwizard.wifirouter.WiFiRouterUtils;

public class MovistarIPTVSetupDialog extends ThemeBaseDialog {
    public static final String FRAGMENT_TAG = "movistar_iptv_setup";
    private static final String ARG_SECTION_NUMBER = "section_number";

    private FragmentActivity mActivity;
    private int mSectionNum;
    /**
     * The profile being edited: the router's map entry, a fresh local object, or the engine's
     * shared vlanTagProfile. It is changed only when OK passes validation.
     */
    private ASWanTagProfile mTargetProfile;
    private EditText mIPAddrInput, mSubnetInput, mGatewayInput, mDNS1Input, mDNS2Input;
    /**
     * Optional listener set by the host; while null, a successful OK only dismisses.
     */
    private Callback mCallback;

    @Override
    @TargetApi(23)
    public void onAttach(Context context) {
        super.onAttach(context);
        // Forwards to onAttachToContext so that mActivity is set on every attach through this
        // overload.
        onAttachToContext(context);
    }

    @Override
    public void onAttach(Activity activity) {
        // Only calls super and does not set mActivity.
        super.onAttach(activity);
    }

    /**
     * Stores both values in the argument bundle so they survive fragment recreation. The profile
     * key is read only when section_number is 2.
     */
    public static MovistarIPTVSetupDialog newInstance(int section_number, String wan_tag_profile_key) {
        MovistarIPTVSetupDialog fragment = new MovistarIPTVSetupDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, section_number);
        args.putString("wan_tag_profile_key",wan_tag_profile_key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachToContext(Context context) {
        // Assumes the host is a FragmentActivity; any other context makes this cast throw
        // ClassCastException.
        mActivity = (FragmentActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance; otherwise getArguments() returns null here.
        mSectionNum = getArguments().getInt(ARG_SECTION_NUMBER);
        // section 2: the profile belongs to the target Wi-Fi router
        if(mSectionNum == 2){
            if(mActivity instanceof WiFiRouterMainActivity){
                ASDevice targetRouterDevice = WiFiRouterUtils.getInstance().getTargetRouterDevice();
                String wan_tag_profile_key = getArguments().getString("wan_tag_profile_key");
                // The key must be present in the map, because onCreateView reads fields from the
                // result without a null check.
                mTargetProfile = (ASWanTagProfile) targetRouterDevice.getWanTagProfileMap().get(wan_tag_profile_key);
            }else{
                Log.d("AiWizard","MovistarIPTVSetupDialog mActivity not equal WiFiRouterMainActivity?!");
                // A blank profile gives the dialog something to show, so edits made here stay in
                // this local object only.
                mTargetProfile = new ASWanTagProfile();
            }
        }else{
            // Any section other than 2 edits the engine's shared profile directly.
            mTargetProfile = AiWizardEngine.getInstance().vlanTagProfile;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every row reuses the tv_title and et_title ids, so each lookup is scoped to its own row
        // view rather than the root.
        View view = inflater.inflate(R.layout.dialog_movistar_iptv_setup, container, false);

        TextView titleView = view.findViewById(R.id.tv_popup_title);
        titleView.setText(R.string.movistar_iptv_setup_title);

        View modeView = view.findViewById(R.id.view_mode);
        ((TextView)modeView.findViewById(R.id.tv_title)).setText(R.string.movistar_iptv_setup_mode);

        View ipAddrView = view.findViewById(R.id.view_ipaddress);
        ((TextView)ipAddrView.findViewById(R.id.tv_title)).setText(R.string.movistar_iptv_setup_ip);
        mIPAddrInput = ipAddrView.findViewById(R.id.et_title);
        // Pre-fills each input from the current profile so that reopening the dialog shows the
        // saved values.
        mIPAddrInput.setText(mTargetProfile.wanIpAddr);

        View subnetView = view.findViewById(R.id.view_netmask);
        ((TextView)subnetView.findViewById(R.id.tv_title)).setText(R.string.movistar_iptv_setup_netmask);
        mSubnetInput = subnetView.findViewById(R.id.et_title);
        mSubnetInput.setText(mTargetProfile.wanNetmask);

        View gatewayView = view.findViewById(R.id.view_gateway);
        ((TextView)gatewayView.findViewById(R.id.tv_title)).setText(R.string.movistar_iptv_setup_gateway);
        mGatewayInput = gatewayView.findViewById(R.id.et_title);
        mGatewayInput.setText(mTargetProfile.wanGateway);

        View dnsSectionView = view.findViewById(R.id.view_dns_section);
        ((TextView)dnsSectionView.findViewById(R.id.tv_title)).setText(R.string.movistar_iptv_setup_dns_section);

        View DNS1View = view.findViewById(R.id.view_dns1);
        ((TextView)DNS1View.findViewById(R.id.tv_title)).setText(R.string.movistar_iptv_dns1);
        mDNS1Input = DNS1View.findViewById(R.id.et_title);
        mDNS1Input.setText(mTargetProfile.wanDns1);

        View DNS2View = view.findViewById(R.id.view_dns2);
        ((TextView)DNS2View.findViewById(R.id.tv_title)).setText(R.string.movistar_iptv_dns2);
        mDNS2Input = DNS2View.findViewById(R.id.et_title);
        mDNS2Input.setText(mTargetProfile.wanDns2);

        Button closeBtn = view.findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close dismisses without touching the profile or calling the callback.
                dismiss();
            }
        });

        Button okBtn = view.findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in field order: IP, netmask, gateway, then DNS. The first failure
                // shows a toast, focuses that field, and returns with the profile unchanged.
                String ipAddrStr = mIPAddrInput.getText().toString().trim();
                if(!ASStringTool.isIpAddress(ipAddrStr)){
                    Toast.makeText(mActivity, R.string.invalid_ip_address_error, Toast.LENGTH_SHORT).show();
                    mIPAddrInput.requestFocus();
                    return;
                }

                String subnetStr = mSubnetInput.getText().toString().trim();
                // The netmask must pass the same IP-address syntax check as the other addresses.
                if(!ASStringTool.isIpAddress(subnetStr)){
                    Toast.makeText(mActivity, R.string.invalid_ip_address_error, Toast.LENGTH_SHORT).show();
                    mSubnetInput.requestFocus();
                    return;
                }

                String gatewayStr = mGatewayInput.getText().toString().trim();
                if(!ASStringTool.isIpAddress(gatewayStr)){
                    Toast.makeText(mActivity, R.string.invalid_ip_address_error, Toast.LENGTH_SHORT).show();
                    mGatewayInput.requestFocus();
                    return;
                }

                String dns1Str = mDNS1Input.getText().toString().trim();
                String dns2Str = mDNS2Input.getText().toString().trim();
                if(dns1Str.isEmpty() && dns2Str.isEmpty()){
                    Toast.makeText(mActivity, R.string.dns_empty_error, Toast.LENGTH_SHORT).show();
                    mDNS1Input.requestFocus();
                    return;
                }
                // An empty DNS field skips the syntax check and is stored as an empty string.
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

                // Writes happen only after every check has passed, so the profile never holds a
                // partial update.
                mTargetProfile.wanIpAddr = ipAddrStr;
                mTargetProfile.wanGateway = gatewayStr;
                mTargetProfile.wanNetmask = subnetStr;
                mTargetProfile.wanDns1 = dns1Str;
                mTargetProfile.wanDns2 = dns2Str;
                Log.d("k99","mTargetProfile.iptv_wan_ipaddr_x : "+mTargetProfile.wanIpAddr);
                Log.d("k99","mTargetProfile.iptv_wan_gateway_x : "+mTargetProfile.wanGateway);
                Log.d("k99","mTargetProfile.iptv_wan_netmask_x : "+mTargetProfile.wanNetmask);
                Log.d("k99","mTargetProfile.iptv_wan_dns1_x : "+mTargetProfile.wanDns1);
                Log.d("k99","mTargetProfile.iptv_wan_dns2_x : "+mTargetProfile.wanDns2);
                // The dialog dismisses first; onDone is then called only on this success path.
                dismiss();
                if (mCallback != null) mCallback.onDone();
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference avoids holding a detached activity.
        mActivity = null;
    }

    public interface Callback {
        /**
         * Called after the profile has been updated and the dialog dismissed.
         */
        void onDone();
        void onCancel();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }
}
