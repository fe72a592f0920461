/*
 * Wi-Fi step of the prelink setup flow, built on the inputs and flags it inherits from
 * WiFiSetupFragment. initSupportedValue works out which bands to offer from the AiHomeEngine
 * singleton and the activity's bundle count. It reads mDataEngine, which is assigned only in
 * onCreate, so it must run after onCreate. onSaveInstanceState and onViewStateRestored carry the
 * six SSID and key strings across recreation, and fall back to the activity's setup data when
 * there is no saved state. goNextStep writes the entered values as string key/value pairs into
 * PrelinkMainActivity's setup data, then moves on to the account setup step.
 */
package com.valvibex.aiwizard.prelink;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.R;
import com.valvibex.aiwizard.WiFiSetupFragment;

public class PrelinkWiFiSetupFragment extends WiFiSetupFragment {
    private static final String ARG_SECTION_NUMBER = "section_number";

    private int mSectionNumber;
    private AiHomeEngine mDataEngine;

    /**
     * The framework keeps fragment arguments when it recreates the fragment, so onCreate can read
     * the section number back from here.
     */
    public static PrelinkWiFiSetupFragment newInstance(int sectionNumber) {
        PrelinkWiFiSetupFragment fragment = new PrelinkWiFiSetupFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * save Wi-Fi settings and go to account setup
     */
    @Override
    public void goNextStep() {
        String smartConnectX;
        // Shadows the inherited mActivity with a narrowed cast; a host that is not a
        // PrelinkMainActivity makes this throw ClassCastException.
        PrelinkMainActivity mActivity = (PrelinkMainActivity) this.mActivity;

        // Flags are stored as the strings "1" or "0", not as booleans.
        mActivity.insertSetupData("needToSetup5G2", mNeedToSetup5G2 ? "1" : "0");
        mActivity.insertSetupData("wifi6eSupport", mNeedToSetup5G2To6G ? "1" : "0");
        // The 2.4 GHz inputs supply the base wifiName and wifiPassword, and they are written in
        // both separate and combined modes.
        mActivity.insertSetupData("wifiName", mSSID24GInput.getText().toString());
        mActivity.insertSetupData("wifiPassword", mKey24GInput.getText().toString());
        mActivity.insertSetupData("separateSetup", mSeparateSetup ? "1" : "0");
        // smartConnectX is "0" for separate setup and "1" for combined setup; the 6E branch below
        // can raise the combined value to "3".
        if (mSeparateSetup) {
            smartConnectX = "0";
        } else {
            smartConnectX = "1";
        }
        // With 6E, separate setup stays "0", combined setup becomes "3", and fh_ap_enabled is set
        // to "0" in both cases. Example: mNeedToSetup5G2To6G true and mSeparateSetup false give
        // smartConnectX "3".
        if (mNeedToSetup5G2To6G) {
            if (mSeparateSetup) {
                smartConnectX = "0";
            } else {
                smartConnectX = "3";
            }
            mActivity.insertSetupData("fh_ap_enabled", "0");
        }
        mActivity.insertSetupData("smartConnectX", smartConnectX);
        // Per-band credentials are written only in separate mode, and the 5G2 pair also needs
        // mNeedToSetup5G2.
        if (mSeparateSetup) {
            mActivity.insertSetupData("wifiName_5G", mSSID5GInput.getText().toString());
            mActivity.insertSetupData("wifiPassword_5G", mKey5GInput.getText().toString());
            if (mNeedToSetup5G2) {
                mActivity.insertSetupData("wifiName_5G2", mSSID5G2Input.getText().toString());
                mActivity.insertSetupData("wifiPassword_5G2", mKey5G2Input.getText().toString());
            }
        }
        // Combined mode with 6E still writes the 5G2 pair from the 5G2 inputs; combined mode
        // without 6E writes no per-band keys.
        if (mNeedToSetup5G2To6G && !mSeparateSetup) {
            mActivity.insertSetupData("wifiName_5G2", mSSID5G2Input.getText().toString());
            mActivity.insertSetupData("wifiPassword_5G2", mKey5G2Input.getText().toString());
        }

        // Navigation comes after every insert above, so the setup data is complete when the next
        // step is created.
        mActivity.goNextFragment(PrelinkAccountSetupFragment.newInstance(1), PrelinkAccountSetupFragment.class.getName());
    }

    @Override
    public void initSupportedValue() {
       PrelinkMainActivity mActivity = (PrelinkMainActivity) this.mActivity;

        Log.d("k99", "Type : " + mActivity.getTargetBLEDevice().type);

        mUtf8SSIDSupport = mDataEngine.bleUtf8SSIDSupport;
        mTcode = mDataEngine.tcode;

        mNeedToSetup5G = mDataEngine.ble5GSupport;
        // bundleNum comes from the activity, not the engine. With bundleNum 3 and no prelink MSSID
        // support, mNeedToSetup5G2 is false even when ble5G2Support is true.
        int bundleNum = mActivity.getBundleNum();
        mPrelinkMSSIDSupport = mDataEngine.blePrelinkMSSIDSupport;
        // a multi-unit bundle without prelink MSSID support does not set up the second 5G band
        mNeedToSetup5G2 = mDataEngine.ble5G2Support && (mPrelinkMSSIDSupport || bundleNum <= 1);
        // 6E setup needs the second 5G band, so any case that clears mNeedToSetup5G2 also clears
        // this flag.
        mNeedToSetup5G2To6G = mNeedToSetup5G2 && mDataEngine.bleWiFi6eSupport;

        mSmartConnectSupport = mDataEngine.bleSmartConnectSupport;
        // mSeparateSetup is taken from the engine only when smart connect is supported; otherwise
        // it keeps the value it already had.
        if(mSmartConnectSupport){
            mSeparateSetup = mDataEngine.bleSeparateSetup;
            Log.d("AiWizard","mSeparateSetup : " + mSeparateSetup);
        }

        Log.d("AiWizard","mDataEngine.bleSmartConnectSupport : " + mDataEngine.bleSmartConnectSupport);

        Log.d("AiWizard","mDataEngine.ble2GSupport : " + mDataEngine.ble2GSupport);
        Log.d("AiWizard","mDataEngine.ble5GSupport : " + mDataEngine.ble5GSupport);
        Log.d("AiWizard","mDataEngine.ble5G2Support : " + mDataEngine.ble5G2Support);
        Log.d("AiWizard","mDataEngine.bleWiFi6eSupport : " + mDataEngine.bleWiFi6eSupport);
        Log.d("AiWizard","mNeedToSetup5G2 : " + mNeedToSetup5G2);
        Log.d("AiWizard","mNeedToSetup5G2To6G : " + mNeedToSetup5G2To6G);

        // Runs last, so it overrides the smart connect values set above. Example: ble5GSupport
        // false, bleSmartConnectSupport true and bleSeparateSetup true leave both flags false.
        // mNeedToSetup5G2 is not changed here.
        if (!mNeedToSetup5G) {
            mSeparateSetup = false;
            mSmartConnectSupport = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance; if getArguments() returns null, this line throws
        // NullPointerException.
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        mDataEngine = AiHomeEngine.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_qis_wifi_setup, container, false);
    }

    /**
     * save temp data when rotation
     * @param outState
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        Log.d("AiWizard","WiFiSetupFragment - onSaveInstanceState");
        // Only non-empty strings are saved; a missing key reads back as "" through the defaults in
        // onViewStateRestored. isEmpty() needs these fields to be non-null at this point.
        if (!mSSID24G.isEmpty()) {
            outState.putString("SSID_24G", mSSID24G);
        }
        if (!mKey24G.isEmpty()) {
            outState.putString("KEY_24G", mKey24G);
        }
        if (!mSSID5G.isEmpty()) {
            outState.putString("SSID_5G", mSSID5G);
        }
        if (!mKey5G.isEmpty()) {
            outState.putString("KEY_5G", mKey5G);
        }
        if (!mSSID5G2.isEmpty()) {
            outState.putString("SSID_5G2", mSSID5G2);
        }
        if (!mKey5G2.isEmpty()) {
            outState.putString("KEY_5G2", mKey5G2);
        }
    }

    /**
     * restore save data after rotation
     * @param savedInstanceState
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        Log.d("AiWizard","WiFiSetupFragment - onViewStateRestored");
        // Saved state takes priority over the activity's setup data, so text typed before a
        // rotation is not replaced by older stored values.
        if (savedInstanceState != null) {
            // get data from rotate
            mSSID24G = savedInstanceState.getString("SSID_24G", "");
            mKey24G = savedInstanceState.getString("KEY_24G", "");
            mSSID5G = savedInstanceState.getString("SSID_5G", "");
            mKey5G = savedInstanceState.getString("KEY_5G", "");
            mSSID5G2 = savedInstanceState.getString("SSID_5G2", "");
            mKey5G2 = savedInstanceState.getString("KEY_5G2", "");
        } else {
            // not rotate case
            if(mActivity instanceof PrelinkMainActivity) {
                mSSID24G = ((PrelinkMainActivity)mActivity).getSetupData("wifiName");
                mKey24G = ((PrelinkMainActivity)mActivity).getSetupData("wifiPassword");
                mSSID5G = ((PrelinkMainActivity)mActivity).getSetupData("wifiName_5G");
                mKey5G = ((PrelinkMainActivity)mActivity).getSetupData("wifiPassword_5G");
                mSSID5G2 = ((PrelinkMainActivity)mActivity).getSetupData("wifiName_5G2");
                mKey5G2 = ((PrelinkMainActivity)mActivity).getSetupData("wifiPassword_5G2");
            }
        }

        // init UI
        if (!mSSID24G.isEmpty()) {
            mSSID24GInput.setText(mSSID24G);
        }
        if (!mKey24G.isEmpty()) {
            mKey24GInput.setText(mKey24G);
        }
        if (!mSSID5G.isEmpty()) {
            mSSID5GInput.setText(mSSID5G);
        }
        if (!mKey5G.isEmpty()) {
            mKey5GInput.setText(mKey5G);
        }
        if (!mSSID5G2.isEmpty()) {
            mSSID5G2Input.setText(mSSID5G2);
        }
        if (!mKey5G2.isEmpty()) {
            mKey5G2Input.setText(mKey5G2);
        }
    }
}
