package com.valvibex.aiwizard.ble;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltario.aihome.util.ListItemHelper;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.AiWizardEngine;
import com.valvibex.aiwizard.AiWizardMainActivity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import com.valvibex.aiwizard.R;

public class ASBLEPapSetupFragment extends Fragment {
    private AiHomeEngine mAppEngine = null;
    private AiWizardEngine mAiwizard = null;

    private Context mContext = null;

    private RecyclerView.Adapter mAdapter = null;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView = null;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private ProgressDialog mPB;
    private TextView mButtonScanList;
    private Button mButtonConnect;

    private ArrayAdapter<SpinnerItem> mWifiBandAdapter;
    private Spinner mWifiBandSpinner;
    private List<SpinnerItem> mWifiBandNameList;
    private String[] mWifiBandName = {"2.4GHz", "5GHz"};
    private int[] mWifiBandNum = {0, 1};

    private String[] mWifiAuthName = {"Open System", "WPA2-Personal", "WPA-Auto-Personal"};
    private Spinner mWifiAuthSpinner;

    private List<SpinnerItem> mWifiEncryptionName;
    private ArrayAdapter<SpinnerItem> mEncryptAdapter;
    private Spinner mWifiEncryptionSpinner;

    private EditText mEditTextSSID;
    private EditText mEditTextKey;
    private View mZoneWifiAuth;
    private View mZoneWifiEncryption;
    private View mZoneWifiPassword;

    private ViewFlipper mFlipper;

    private ImageView mWifiBandDropDownIcon;
    private ImageView mWifiAuthDropDownIcon;
    private ImageView mWifiEncryptionDropDownIcon;

    private ArrayList<APInfo> mApList = new ArrayList<APInfo>();
    private List<APInfo> mMatchApList;
    private ASCommit mCommitScanApList;

    private static final String TAG = "ASBLEPapSetupFragment";

    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    private int mProductType;
    public class CustomComparator implements Comparator<APInfo> {
        @Override
        public int compare(APInfo lhs, APInfo rhs) {

            // Orders by SSID, then by band string, so for one SSID "2G" sorts before "5G".
            int sort = lhs.SSID.compareTo(rhs.SSID);

            if(sort != 0) {
                return sort;
            } else {
                return lhs.Band.compareTo(rhs.Band);
            }
        }
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static ASBLEPapSetupFragment newInstance(int sectionNumber) {
        ASBLEPapSetupFragment fragment = new ASBLEPapSetupFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    AiHomeEngine.Callback mCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long timestamp) {

            // state 2 marks a finished scan, 3 marks it as handled
            if (mCommitScanApList != null && mCommitScanApList.state == 2) {
                mCommitScanApList.state = 3;

                parseAPList(); // parse result

                if (mPB != null && mPB.isShowing()) {
                    mPB.dismiss();
                    mPB = null;
                }
            }

            if (mCommitScanApList != null && mCommitScanApList.state == 2) {
                mCommitScanApList.state = 3;

                String msg = mCommitScanApList.message;

            }
            return true;
        }
    };

    /**
     * SSID, channel, RSSI and MAC are ignored on purpose, since only same-SSID entries are
     * compared here.
     */
    private boolean isEqualAp(APInfo ap1, APInfo ap2) {
        if(ap1.Band.equals(ap2.Band) &&
           ap1.Encryption.equals(ap2.Encryption) &&
           ap1.Authentication.equals(ap2.Authentication))
        {
            return true;
        }

        return false;
    }

    /**
     * Collapses mMatchApList to the first entry of each distinct band, encryption and
     * authentication combination, keeping sorted order. All entries share the user's SSID, so
     * these three fields are what tell them apart. Example: [2G/AES/WPA2, 2G/AES/WPA2,
     * 5G/AES/WPA2] becomes [first, third]. An empty list makes get(0) throw, which parseAPList's
     * catch handles.
     */
    private void mergeMatchList() {
        int i, j;

        List<APInfo> tempList = new ArrayList(mMatchApList);
        mMatchApList.clear();
        mMatchApList.add(tempList.get(0));

        for(i = 1; i < tempList.size(); i++) {

            APInfo ap = tempList.get(i);
            for(j = 0; j < i; j++) {
                if(isEqualAp(ap, tempList.get(j))) {
                    break;
                }

                // Reached only when no earlier entry matched, because a match breaks out before
                // the last index is tested.
                if(j == i - 1) { // new ap
                    mMatchApList.add(ap);
                }
            }
        }
    }

    private synchronized void parseAPList() {

        try {
            String scanAPListJsonString = mAppEngine.accountId;

            ASLog.d(TAG, "scanAPListJsonString " + scanAPListJsonString.length());

            // preprocess
            mApList.clear();
            mMatchApList.clear();
            String userEntrySSID = mEditTextSSID.getText().toString().trim();

            JSONArray arrayApList = new JSONArray(scanAPListJsonString);
            // Each element is itself an array of strings at fixed positions: band, URL-encoded
            // SSID, channel, authentication, encryption, RSSI, MAC, wireless mode, phy mode. Extra
            // positions are ignored.
            for (int i=0; i < arrayApList.length(); i++) {
                String obj = arrayApList.get(i).toString();
                JSONArray arrayAp = new JSONArray(obj);

                APInfo apInfo = new APInfo();
                for (int j=0; j < arrayAp.length(); j++) {
                    String data = arrayAp.get(j).toString();

                    if (j == 0) {
                        apInfo.Band = data;

                    } else if (j == 1) {
                        apInfo.SSID = URLDecoder.decode(data, "UTF-8");

                    } else if (j == 2) {
                        apInfo.Channel = data;

                    } else if (j == 3) {
                        apInfo.Authentication = data;

                    } else if (j == 4) {
                        apInfo.Encryption = data;

                    } else if (j == 5) {
                        apInfo.RSSI = data;

                    } else if (j == 6) {
                        apInfo.MACAddress = data;

                    } else if (j == 7) {
                        apInfo.WirelessMode = data;

                    } else if (j == 8) {
                        apInfo.PhyMode = data;
                    }
                }

                // Entries with an empty SSID are skipped. A missing SSID position leads into the
                // catch below.
                if (apInfo.SSID.equals("")) continue;

                // remove duplicate item
                if (!mApList.contains(apInfo)) {
                    mApList.add(apInfo);

                    if(apInfo.SSID.equals(userEntrySSID)) {
                        mMatchApList.add(apInfo);
                    }
                } else {
                    Log.d(TAG, "remove duplicate AP:" + apInfo.SSID);
                }
            }

            Collections.sort(mApList, new ASBLEPapSetupFragment.CustomComparator());
            mAdapter.notifyDataSetChanged();

            Collections.sort(mMatchApList, new ASBLEPapSetupFragment.CustomComparator());

            mergeMatchList();

            // add custom setting
            APInfo customAp = new APInfo();
            customAp.Band = "custom";
            customAp.SSID = getString(R.string.txt_custom_setting) + "...";
            mApList.add(customAp);

            mWifiBandDropDownIcon.setVisibility(View.VISIBLE);
            mWifiAuthDropDownIcon.setVisibility(View.VISIBLE);
            mWifiEncryptionDropDownIcon.setVisibility(View.VISIBLE);

            int bandPosition = 0;
            APInfo ap = mMatchApList.get(bandPosition);
            // One band entry per matched AP, in mMatchApList order, so a band spinner position
            // indexes mMatchApList directly in the band listener. The last 2G entry becomes the
            // preselected one. With no 2G entry, position 0 and its AP are kept.
            mWifiBandNameList.clear();
            for(int i = 0; i < mMatchApList.size(); i++) {
                APInfo apInfo = mMatchApList.get(i);
                if(apInfo.Band.equals("2G")) {
                    mWifiBandNameList.add(new SpinnerItem(mWifiBandName[0], mWifiBandNum[0]));
                    bandPosition = i;
                    ap = apInfo;
                } else {
                    mWifiBandNameList.add(new SpinnerItem(mWifiBandName[1], mWifiBandNum[1]));
                }
            }
            mWifiBandAdapter.notifyDataSetChanged();

            // A single choice leaves nothing to pick, so the spinner and its arrow are disabled.
            if(mMatchApList.size() >= 2) {
                mWifiBandSpinner.setEnabled(true);
                mWifiBandDropDownIcon.setVisibility(View.VISIBLE);
            } else {
                mWifiBandSpinner.setEnabled(false);
                mWifiBandDropDownIcon.setVisibility(View.INVISIBLE);
            }

            mWifiBandSpinner.setSelection(bandPosition);
            updateApInfo(ap);

        } catch (Exception e) {
            if (mPB != null && mPB.isShowing()){
                mPB.dismiss();
                mPB = null;
            }
        }
    }

    private void selectAP(final APInfo ap){

        if(ap == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle(R.string.confirm_title);

        String text = String.format(getString(R.string.ble_your_accesspoint), ap.SSID);
        if(ap.Band.equals("custom")) {
            text = getString(R.string.ble_custom_accesspoint);
        }

        builder.setMessage(text);

        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The band listener is detached first: from here the band list always holds both
                // bands and no longer lines up with mMatchApList, so selecting a band must not
                // look up an AP by position.
                mWifiBandSpinner.setOnItemSelectedListener(null);

                mWifiBandNameList.clear();
                mWifiBandNameList.add(new SpinnerItem(mWifiBandName[0], mWifiBandNum[0]));
                mWifiBandNameList.add(new SpinnerItem(mWifiBandName[1], mWifiBandNum[1]));
                mWifiBandAdapter.notifyDataSetChanged();

                // Custom setup unlocks every field and defaults to 2.4GHz, WPA2-Personal and AES.
                if(ap.Band.equals("custom")) {

                    mEditTextSSID.setText("");
                    mEditTextSSID.setEnabled(true);
                    mEditTextSSID.setInputType(InputType.TYPE_CLASS_TEXT);

                    mWifiBandSpinner.setSelection(0);
                    mWifiBandSpinner.setEnabled(true);

                    mWifiAuthSpinner.setSelection(1);
                    mWifiAuthSpinner.setEnabled(true);
                    updateEncryptAdapter(1);

                    mWifiEncryptionSpinner.setEnabled(true);

                    mWifiBandDropDownIcon.setVisibility(View.VISIBLE);
                    mWifiAuthDropDownIcon.setVisibility(View.VISIBLE);
                    mWifiEncryptionDropDownIcon.setVisibility(View.VISIBLE);

                } else {

                    mEditTextSSID.setText(ap.SSID);
                    mEditTextSSID.setEnabled(false);
                    mEditTextSSID.setInputType(InputType.TYPE_NULL);

                    if(ap.Band.equals("2G")) {
                        mWifiBandSpinner.setSelection(0);
                    } else {
                        mWifiBandSpinner.setSelection(1);
                    }
                    mWifiBandSpinner.setEnabled(false);
                    mWifiBandDropDownIcon.setVisibility(View.INVISIBLE);

                    ASLog.d(TAG, "Authentication = " + ap.Authentication);
                    ASLog.d(TAG, "Encryption = " + ap.Encryption);
                    updateApInfo(ap);
                }

                // Returns from the AP list page to the settings form.
                mFlipper.showPrevious();
            }
        });

        builder.show();
    }

    private void showProgressDialog() {

        if (mPB != null && mPB.isShowing()){
            mPB.dismiss();
            mPB = null;
        }

        // Not cancelable, so only a handled scan result or a parse failure closes it. Any previous
        // dialog is closed first so that only one exists.
        mPB = new ProgressDialog(mContext);
        mPB.setMessage(getString(R.string.bt_loading));
        mPB.setCancelable(false);
        mPB.show();
    }

    private void show_message_dialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void updateApInfo(APInfo ap) {

        ASLog.d(TAG, "Authentication = " + ap.Authentication);
        ASLog.d(TAG, "Encryption = " + ap.Encryption);

        // Maps the scanned authentication string to a position in mWifiAuthName. The scanned
        // "WPA-WPA2-Personal" shows as "WPA-Auto-Personal". An unknown value falls back to
        // WPA2-Personal and leaves the spinner's enabled state unchanged.
        if(ap.Authentication.equalsIgnoreCase("Open System")) {
            mWifiAuthSpinner.setSelection(0);
            mWifiAuthSpinner.setEnabled(false);
            mWifiAuthDropDownIcon.setVisibility(View.INVISIBLE);

        } else if(ap.Authentication.equalsIgnoreCase("WPA2-Personal")) {
            mWifiAuthSpinner.setSelection(1);
            mWifiAuthSpinner.setEnabled(false);
            mWifiAuthDropDownIcon.setVisibility(View.INVISIBLE);

        } else if(ap.Authentication.equalsIgnoreCase("WPA-WPA2-Personal")) {
            mWifiAuthSpinner.setSelection(2);
            mWifiAuthSpinner.setEnabled(false);
            mWifiAuthDropDownIcon.setVisibility(View.INVISIBLE);

        } else {
            mWifiAuthSpinner.setSelection(1);
        }
        // Loads all three encryption items so that positions 0, 1 and 2 below mean NONE, AES and
        // TKIP+AES. The auth spinner's listener also rebuilds this list when its selection
        // changes.
        updateEncryptAdapter(-1);
        mWifiEncryptionSpinner.setEnabled(true);
        mWifiEncryptionDropDownIcon.setVisibility(View.VISIBLE);

        if(ap.Encryption.equalsIgnoreCase("NONE")) {
            // Shrinks the list to NONE alone, so position 0 is the only choice.
            updateEncryptAdapter(0);
            mWifiEncryptionSpinner.setSelection(0);
            mWifiEncryptionSpinner.setEnabled(false);
            mWifiEncryptionDropDownIcon.setVisibility(View.INVISIBLE);

        } else if(ap.Encryption.equalsIgnoreCase("AES")) {
            mWifiEncryptionSpinner.setSelection(1);
            mWifiEncryptionSpinner.setEnabled(false);
            mWifiEncryptionDropDownIcon.setVisibility(View.INVISIBLE);

        } else if(ap.Encryption.equalsIgnoreCase("TKIP+AES")) {
            mWifiEncryptionSpinner.setSelection(2);
            mWifiEncryptionSpinner.setEnabled(false);
            mWifiEncryptionDropDownIcon.setVisibility(View.INVISIBLE);

        } else {
            mWifiEncryptionSpinner.setSelection(1);
        }
        mEditTextSSID.setEnabled(false);
        mEditTextSSID.setInputType(InputType.TYPE_NULL);
    }

    /**
     * Rebuilds the encryption choices for an auth position: 0 gives NONE, 1 gives AES, 2 gives AES
     * and TKIP+AES, and any other value gives all three without changing the selection. Each
     * item's value (0, 1 or 2) is what gets sent, not its position. Example: for type 2 the
     * default position 1 sends value 2 (TKIP+AES).
     */
    private void updateEncryptAdapter(int type) {
        if(type == 0) { // [security] open system (none)
            mEncryptAdapter.clear();
            mEncryptAdapter.add(new SpinnerItem("NONE", 0));
            mEncryptAdapter.notifyDataSetChanged();

            mWifiEncryptionSpinner.setSelection(0);

        } else if(type == 1) { // [security] WPA2-Personal
            mEncryptAdapter.clear();
            mEncryptAdapter.add(new SpinnerItem("AES", 1));
            mEncryptAdapter.notifyDataSetChanged();

            mWifiEncryptionSpinner.setSelection(0);

        } else if(type == 2) { // [security] WPA-Auto-Personal
            mEncryptAdapter.clear();
            mEncryptAdapter.add(new SpinnerItem("AES", 1));
            mEncryptAdapter.add(new SpinnerItem("TKIP+AES", 2));
            mEncryptAdapter.notifyDataSetChanged();

            mWifiEncryptionSpinner.setSelection(1);

        } else {
            mEncryptAdapter.clear();
            mEncryptAdapter.add(new SpinnerItem("NONE", 0));
            mEncryptAdapter.add(new SpinnerItem("AES", 1));
            mEncryptAdapter.add(new SpinnerItem("TKIP+AES", 2));
            mEncryptAdapter.notifyDataSetChanged();
        }
    }

    public boolean onBack() {
        // Child 1 is the AP list. Back there returns to the form and consumes the event. On the
        // form, back is left to the caller.
        if(mFlipper.getDisplayedChild() == 1) {
            mFlipper.showPrevious();
            return true;
        }
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        AppCompatActivity activity = (AppCompatActivity)getActivity();
        if (activity == null) return;

        activity.getSupportActionBar().C(R.string.wizard_router_wifi_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_as_ble_pap_setup, container, false);

        mMatchApList = new ArrayList<APInfo>();
        mAppEngine = AiHomeEngine.getInstance();
        mAiwizard = AiWizardEngine.getInstance();

        mContext = getActivity();

        mProductType = mAiwizard.selectedScanResult.productType;

        // Init layout reference
        mFlipper = (ViewFlipper)rootView.findViewById(R.id.viewFlipper);
        mZoneWifiAuth = rootView.findViewById(R.id.zone_wifi_auth);
        mZoneWifiEncryption = rootView.findViewById(R.id.zone_wifi_encryption);
        mZoneWifiPassword = rootView.findViewById(R.id.zone_wifi_password);

        // Init The AP List
        mLayoutManager = new LinearLayoutManager(mContext);
        mAdapter = new ApListAdapter(mApList);
        mRecyclerView = (RecyclerView)rootView.findViewById(R.id.ble_list);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.srl_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe indicator is stopped at once; the modal progress dialog shows the wait
                // instead.
                mSwipeRefreshLayout.setRefreshing(false);

                showProgressDialog();
                mCommitScanApList = mAppEngine.requestBluetoothRepApList();
            }
        });

        // Init layout reference
        mWifiBandSpinner = (Spinner)rootView.findViewById(R.id.spinner_wifiband);
        mWifiBandNameList = new ArrayList<SpinnerItem>();
        mWifiBandNameList.add(new SpinnerItem(mWifiBandName[0], mWifiBandNum[0]));
        mWifiBandNameList.add(new SpinnerItem(mWifiBandName[1], mWifiBandNum[1]));
        mWifiBandAdapter = new ArrayAdapter<SpinnerItem>(mContext, R.layout.item_spinner, mWifiBandNameList);
        mWifiBandAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        mWifiBandSpinner.setAdapter(mWifiBandAdapter);
        mWifiBandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View partView, int position, long l) {
                try {
                    // Positions index mMatchApList. An empty list means there is no scan match, so
                    // the form is left as it is. An out-of-range position throws and is caught
                    // here.
                    if (mMatchApList.size() == 0) return;

                    APInfo ap = mMatchApList.get(position);
                    updateApInfo(ap);
                }
                catch (Exception e) {
                    e.toString();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Init layout reference
        mWifiAuthSpinner = (Spinner)rootView.findViewById(R.id.spinner_wifi_authentication);
        ArrayAdapter<String> authAdapter = new ArrayAdapter<String>(mContext, R.layout.item_spinner, mWifiAuthName);
        authAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        mWifiAuthSpinner.setAdapter(authAdapter);
        mWifiAuthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Open System hides the encryption and password fields and leaves only NONE.
                if(position == 0) { // [security] open system (none)
                    mZoneWifiEncryption.setVisibility(View.GONE);
                    mZoneWifiPassword.setVisibility(View.GONE);

                    updateEncryptAdapter(0);

                } else if(position == 1) { // [security] WPA2-Personal
                    mZoneWifiEncryption.setVisibility(View.VISIBLE);
                    mZoneWifiPassword.setVisibility(View.VISIBLE);

                    updateEncryptAdapter(1);

                } else  if(position == 2) { // [security] WPA-Auto-Personal
                    mZoneWifiEncryption.setVisibility(View.VISIBLE);
                    mZoneWifiPassword.setVisibility(View.VISIBLE);

                    updateEncryptAdapter(2);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Init layout reference
        mWifiEncryptionSpinner = (Spinner)rootView.findViewById(R.id.spinner_wifi_encryption);

        mWifiEncryptionName = new ArrayList<SpinnerItem>();
        mWifiEncryptionName.add(new SpinnerItem("NONE", 0));
        mWifiEncryptionName.add(new SpinnerItem("AES", 1));
        mWifiEncryptionName.add(new SpinnerItem("TKIP+AES", 2));

        mEncryptAdapter = new ArrayAdapter<SpinnerItem>(mContext, R.layout.item_spinner, mWifiEncryptionName);
        mEncryptAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        mWifiEncryptionSpinner.setAdapter(mEncryptAdapter);

        mEditTextSSID = (EditText) rootView.findViewById(R.id.edit_parent_wifi_name);
        mEditTextKey = (EditText) rootView.findViewById(R.id.edit_parent_wifi_password);
        mButtonConnect = (Button) rootView.findViewById(R.id.btn_connect);
        mButtonConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    String editSSID = mEditTextSSID.getText().toString().trim();
                    // Leading and trailing spaces are dropped from both the SSID and the password
                    // before sending.
                    String editPassword = mEditTextKey.getText().toString().trim();
                    if(editSSID.equals("")){
                        show_message_dialog(getString(R.string.wifi_name_is_null), getString(R.string.a_valid_wifi_name));
                        return;
                    }

                    // A password is required for every auth choice except Open System (position
                    // 0).
                    if( mWifiAuthSpinner.getSelectedItemPosition() != 0 && editPassword.equals("") ) {
                        show_message_dialog(getString(R.string.wifi_name_is_null), getString(R.string.enter_wifi_password));
                        return;
                    }

                    // Band and encryption are sent as SpinnerItem values, and authentication as
                    // its spinner position. Example: 5GHz, WPA2-Personal and AES send "1", "1" and
                    // "1".
                    String band = String.valueOf(((SpinnerItem)mWifiBandSpinner.getSelectedItem()).mValue);
                    String authentication = String.valueOf(mWifiAuthSpinner.getSelectedItemPosition());
                    String encryption = String.valueOf(((SpinnerItem)mWifiEncryptionSpinner.getSelectedItem()).mValue);

                    mAiwizard.setupParams.put("parentWifiName", editSSID);
                    mAiwizard.setupParams.put("parentWifiPassword", editPassword);
                    mAiwizard.setupParams.put("parentWifiBand", band);
                    mAiwizard.setupParams.put("parentWifiAuthentication", authentication);
                    mAiwizard.setupParams.put("parentWifiEncryption", encryption);

                    AiWizardMainActivity parentActivity = (AiWizardMainActivity) getActivity();
                    mAiwizard.routerDescription = "wifi_setup";

                    parentActivity.clickNextButton(null);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        mButtonScanList = (TextView) rootView.findViewById(R.id.overlap_detect_start);
        mButtonScanList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFlipper.showNext();
            }
        });

        // Init layout reference
        mWifiBandDropDownIcon = (ImageView)rootView.findViewById(R.id.iv_wifiband_arrow);
        mWifiBandDropDownIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each arrow opens its spinner only while that spinner is enabled, so a locked
                // field cannot be changed through it.
                if(mWifiBandSpinner.isEnabled()) {
                    mWifiBandSpinner.performClick();
                }
            }
        });
        mWifiAuthDropDownIcon = (ImageView)rootView.findViewById(R.id.iv_parent_authentication_arrow);
        mWifiAuthDropDownIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mWifiAuthSpinner.isEnabled()) {
                    mWifiAuthSpinner.performClick();
                }
            }
        });
        mWifiEncryptionDropDownIcon = (ImageView)rootView.findViewById(R.id.iv_parent_encryption_arrow);
        mWifiEncryptionDropDownIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mWifiEncryptionSpinner.isEnabled()) {
                    mWifiEncryptionSpinner.performClick();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        mAppEngine.removeCallback(mCallback);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed, so scan results are picked up only while this screen is
        // visible; onPause removes it.
        mAppEngine.addCallback(mCallback);

        WifiManager wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if(wifiMgr != null) {
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            // The platform returns the SSID in quotes, for example "\"Home\"", which becomes Home.
            // The "<unknown ssid>" placeholder becomes empty.
            String wifiName = wifiInfo.getSSID() != null ? wifiInfo.getSSID() : "";
            wifiName = wifiName.replace("\"", "");
            wifiName = wifiName.equals("<unknown ssid>") ? "" : wifiName;

            mEditTextSSID.setText(wifiName);
            // Defaults the form to 2.4GHz, WPA2-Personal and AES until a scan result overrides it.
            mWifiBandSpinner.setSelection(0);
            mWifiAuthSpinner.setSelection(1);
            updateEncryptAdapter(1);
        }

        // An empty accountId means no scan result is held yet, so a scan is requested. Otherwise
        // the held result is parsed straight away.
        if(mAppEngine.accountId.equals("")) {
            showProgressDialog();
            mCommitScanApList = mAppEngine.requestBluetoothRepApList();

        } else {
            parseAPList();
        }
    }

    class SpinnerItem {
        public String mName;
        public int mValue;

        SpinnerItem(String name, int value) {
            mName = name;
            mValue = value;
        }

        @Override
        public String toString(){
            return mName;
        }
    }

    public class ApListAdapter extends RecyclerView.Adapter<ApListAdapter.ViewHolder> {
        private ArrayList<APInfo> mDataSet;

        /**
         * Holds the fragment's own mApList, not a copy, so the list changes made in parseAPList
         * show up here.
         */
        public ApListAdapter(ArrayList<APInfo> dataset) {
            mDataSet = dataset;
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public ImageView item_wifi_icon;
            public ImageView item_band_icon;
            public TextView item_title;
            public TextView item_desc;

            public ListItemHelper.OnClickListener listener;

            public ViewHolder(View v, ListItemHelper.OnClickListener listener) {
                super(v);
                item_wifi_icon = (ImageView) v.findViewById(R.id.item_wifi_icon);
                item_band_icon = (ImageView) v.findViewById(R.id.item_band_icon);
                item_title = (TextView) v.findViewById(R.id.item_title);
                item_desc = (TextView) v.findViewById(R.id.item_desc);

                this.listener = listener;
                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                listener.onClick(view, getLayoutPosition());
            }
        }

        @Override
        public ApListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ble_scan_list, parent, false);
            ViewHolder vh = new ViewHolder(view, new ListItemHelper.OnClickListener() {
                @Override
                public void onClick(View view, int position) {

                    APInfo apInfo = null;
                    // Positions outside the data set are ignored, so a click during a list change
                    // selects nothing.
                    if (position >= 0 && position <= mDataSet.size() - 1) {
                        apInfo = mDataSet.get(position);
                    }

                    if (apInfo == null) {
                        return;
                    }

                    selectAP(apInfo);
                }
            });

            return vh;
        }

        @Override
        public void onBindViewHolder(ApListAdapter.ViewHolder holder, int position) {

            APInfo apInfo = null;
            if (position >= 0 && position <= mDataSet.size() - 1) {
                apInfo = mDataSet.get(position);
            }

            if(apInfo != null) {

                holder.item_title.setText(apInfo.SSID);

                // The custom entry has no channel, RSSI or band, so its icons and description are
                // cleared and the rest is skipped.
                if(apInfo.Band.equals("custom")) {

                    holder.item_wifi_icon.setVisibility(View.GONE);
                    holder.item_band_icon.setImageResource(0);
                    holder.item_desc.setText("");
                    return;
                }

                holder.item_desc.setText("Channel: " + apInfo.Channel);
                holder.item_wifi_icon.setVisibility(View.VISIBLE);

                // RSSI must be a decimal integer or this throws. Above 70 gives three bars, 41 to
                // 70 gives two, and 40 or below gives one. Example: 55 shows two bars.
                int rssi = Integer.valueOf(apInfo.RSSI);
                // True for Open System, which selects the no-lock icons.
                boolean security = apInfo.Authentication.equals("Open System");
                if (rssi > 70) {
                    holder.item_wifi_icon.setImageResource(security ? R.drawable.three_no_lock : R.drawable.three_lock);
                } else if (rssi <= 70 && rssi > 40) {
                    holder.item_wifi_icon.setImageResource(security ? R.drawable.two_no_lock : R.drawable.two_lock);
                } else {
                    holder.item_wifi_icon.setImageResource(security ? R.drawable.one_no_lock : R.drawable.one_lock);
                }

                // Any band other than 2G or 5G leaves the band icon as it was.
                if (apInfo.Band.equals("2G")) {
                    holder.item_band_icon.setImageResource(R.drawable.ble_2g);
                } else if (apInfo.Band.equals("5G")) {
                    holder.item_band_icon.setImageResource(R.drawable.ble_5g);
                }
            }
        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

        public ArrayList<APInfo> getItems() { return mDataSet; }

    }
}
