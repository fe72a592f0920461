package com.valvibex.aiwizard.ble;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.util.ListItemHelper;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.ASWanTagProfile;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.AiWizardEngine;
import com.valvibex.aiwizard.AiWizardMainActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import com.valvibex.aiwizard.R;

/**
 * This is the WAN setup step of the BLE wizard. Flipper pages are: 0 detection, 1 manual type
 * list, 2 PPPoE, 3 DHCP, 4 static IP, 5 IPTV profile. Choices are written into
 * aiwizard.setupParams, and setupDone() hands over to the host activity.
 */
public class ASBLEWanTypeSetupFragment extends Fragment {
    private static final String TAG = ".WanTypeSetup";

    /**
     * These are the WAN status codes compared in checkWanStatus. PORT1 codes are rejected on
     * single-WAN-port devices. Any value not listed falls to the default branch and opens the
     * no-packets dialog.
     */
    private final int WAN_STATUS_ALL_DISCONNECT = 0x00;
    private final int WAN_STATUS_ALL_UNKNOWN = 0x01;
    private final int WAN_STATUS_PORT0_DHCP = 0x02;
    private final int WAN_STATUS_PORT0_PPPOE = 0x03;
    private final int WAN_STATUS_PORT0_UNKNOWN = 0x04;
    private final int WAN_STATUS_PORT1_DHCP = 0x05;
    private final int WAN_STATUS_PORT1_PPPOE = 0x06;
    private final int WAN_STATUS_PORT1_UNKNOWN = 0x07;
    private final int WAN_STATUS_PORT0_DHCP_PPPOE = 0x08;
    private final int WAN_STATUS_PORT1_DHCP_PPPOE = 0x09;
    private final int WAN_STATUS_UNKNOWN = 0xFF;

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    private AiHomeEngine dataEngine = null;
    private AiWizardEngine aiwizard = null;

    private Context mContext = null;
    private View mRootView = null;

    private int mProductType = 0;

    private ViewFlipper mFlipper = null;
    private String userChooseWanType = "";
    private String userChooseWanTypeWithIPTV = "";

    private EditText mPPPoEACInput, mPPPoEPWInput;
    private CheckBox mPPPoEShowKeyCB;
    private CheckBox mPPPoEShowIPTVCB;
    private CheckBox mDHCPShowIPTVCB;
    private CheckBox mStaticIPShowIPTVCB;

    private EditText mIPInput, mMaskInput, mGatewayInput, mSDNSInput1, mSDNSInput2;
    private ImageView mIPClearView, mMaskClearView, mGatewayClearView,
            mSDNSClearView1, mSDNSClearView2;
    private Button mPPPoEConfirmBtn, mDHCPConfirmBtn;
    private Button mStaticConfirmBtn, mIPTVConfirmBtn;
    private ProgressDialog mPB;

    private boolean mIPTVSupport = false;
    private boolean mIPTVCheckBoxEnable = false;
    private TextView mIPTVTextView1, mIPTVTextView2, mIPTVManulTextView;
    private View mIPTVZone;
    private String mIPTVProfileName = "", switch_wantag = "", switch_stb_x = "";
    private String switch_wan0tagid = "", switch_wan0prio = "";
    private String switch_wan1tagid = "", switch_wan1prio = "";
    private String switch_wan2tagid = "", switch_wan2prio = "";
    private ASWanTagProfile mIPTVProfile = null;
    private MenuItem mSkipMenuItem = null;

    private ASCommit mDetectCommit = null;
    private ASCommit mSetupPPPoECommit;
    private ASCommit mWaitCommit;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static ASBLEWanTypeSetupFragment newInstance(int sectionNumber) {
        ASBLEWanTypeSetupFragment fragment = new ASBLEWanTypeSetupFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public ASBLEWanTypeSetupFragment() {
    }

    /**
     * wanType "2" selects PPPoE in setupParams ("0" is DHCP and "1" is static). iptvProfileName is
     * cleared so an earlier IPTV choice is not carried over. It is set again only if the IPTV page
     * is confirmed.
     */
    private void applyPPPoESetup() {
        try {
            aiwizard.setupParams.put("wanType", "2");
            aiwizard.setupParams.put("pppoeName", String.valueOf(mPPPoEACInput.getText().toString().trim()));
            aiwizard.setupParams.put("pppoeKey", String.valueOf(mPPPoEPWInput.getText().toString().trim()));
            aiwizard.setupParams.put("wanDNSEnable", "0");
            aiwizard.setupParams.put("iptvProfileName", "");
            int apiLevel = -1;
            // An empty or non-numeric version code leaves apiLevel at -1, which skips the direct
            // push below.
            if (dataEngine.aiMeshVersionCode.length() > 0) {
                try {
                    apiLevel = Integer.parseInt(dataEngine.aiMeshVersionCode);
                } catch (Exception e) {
                    Log.d("AiHome", "BLE API level exception :" + dataEngine.aiMeshVersionCode);
                }
            }
            if (apiLevel >= 3) {
                // At API level 3 or higher the parameters are sent right away, nested under the
                // scanned device's key. For example: {"<key>":
                // {"wanType":"2","pppoeName":…,"pppoeKey":…}}.
                JSONObject rootDic = new JSONObject();
                rootDic.put(aiwizard.selectedScanResult.key, aiwizard.setupParams);
                this.mSetupPPPoECommit = dataEngine.setWanAsync(rootDic);
                dataEngine.sleepWorker(30000);
            }
            // The IPTV page remembers "PPPoE" so that back from page 5 returns to page 2.
            if (mPPPoEShowIPTVCB.isChecked()) {
                mIPTVCheckBoxEnable = true;
                userChooseWanTypeWithIPTV = "PPPoE";
                mFlipper.setDisplayedChild(5);
                updateToolbar();
            } else {
                setupDone();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Returns true when it handled the back press and false to leave it to the caller. Pages 2 to
     * 4 return to the type list only when the user picked the type there; pages opened by
     * detection keep userChooseWanType empty and return false. Page 5 returns to the form that
     * opened it. Pages 0 and 1 always return false.
     */
    public boolean onBack() {
        int current = mFlipper.getDisplayedChild();
        if (current == 2 || current == 3 || current == 4) {
            if (userChooseWanType.length() > 0) {
                userChooseWanType = "";
                mFlipper.setDisplayedChild(1);
                updateToolbar();
                prepareOptionsMenu();
                return true;
            }
            return false;
        } else if (current == 5) {
            // These strings must match the ones the confirm handlers store in
            // userChooseWanTypeWithIPTV: "PPPoE", "DHCP" and "Static IP".
            if (userChooseWanTypeWithIPTV.equalsIgnoreCase("PPPoE")) {
                userChooseWanTypeWithIPTV = "";
                mFlipper.setDisplayedChild(2);
                updateToolbar();
                prepareOptionsMenu();
                return true;
            } else if (userChooseWanTypeWithIPTV.equalsIgnoreCase("DHCP")) {
                userChooseWanTypeWithIPTV = "";
                mFlipper.setDisplayedChild(3);
                updateToolbar();
                prepareOptionsMenu();
                return true;
            } else if (userChooseWanTypeWithIPTV.equalsIgnoreCase("Static IP")) {
                userChooseWanTypeWithIPTV = "";
                mFlipper.setDisplayedChild(4);
                updateToolbar();
                prepareOptionsMenu();
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null) return;
        activity.getSupportActionBar().C(R.string.wizard_menu_status);
        menu.clear();
        inflater.inflate(R.menu.main_menu, menu);
        mSkipMenuItem = menu.findItem(R.id.menu_item_add);
        // The item starts hidden. Selecting it calls setupDone without applying any WAN form.
        mSkipMenuItem.setVisible(false);
    }

    /**
     * Order matters here. isIPTVSupport() must run before the init*Settings calls, because they
     * hide the IPTV checkboxes and initIPTVSettings reads the wan tag table it loads. The switch_
     * fields are reset so a recreated view starts without manual IPTV values. Detection starts
     * automatically on every view creation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.ble_wizard_fragment_intro, container, false);
        dataEngine = AiHomeEngine.getInstance();
        aiwizard = AiWizardEngine.getInstance();
        mContext = getActivity();

        // Product types 3 and 4 choose their own device image; every other value uses the generic
        // one.
        mProductType = aiwizard.selectedScanResult.productType;

        mFlipper = (ViewFlipper) mRootView.findViewById(R.id.wantype_setup_flipper);

        {
            final ImageView firstImageView = (ImageView) mRootView
                    .findViewById(R.id.wizard_simple_router);

            if (mProductType == 3) {
                firstImageView.setImageResource(R.drawable.ic_device_map);
            } else if (mProductType == 4) {
                firstImageView.setImageResource(R.drawable.ic_device_lyra);
            } else {
                firstImageView.setImageResource(R.drawable.ic_device);
            }
        }

        final Button autoButton = (Button) mRootView.findViewById(R.id.wantype_auto_btn);
        autoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startWanTypeDetect();
            }
        });

        final Button manualButton = (Button) mRootView.findViewById(R.id.wantype_manual_btn);
        manualButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mFlipper.setDisplayedChild(1);
                updateToolbar();
            }
        });


        // Entries must be exactly "PPPoE", "DHCP" or "Static IP" to open a form; WanTypesAdapter
        // compares them with equals.
        LinkedList<String> wanTypesList = new LinkedList<>();
        String[] wanTypes = this.getResources().getStringArray(R.array.ble_wanType);

        for (String wanType : wanTypes) {
            wanTypesList.offer(wanType);
        }

        RecyclerView wanTypesRecycleView = (RecyclerView) mRootView.findViewById(R.id.wantypes_recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        wanTypesRecycleView.setLayoutManager(layoutManager);
        RecyclerView.Adapter wanTypesRecycleAdapter = new WanTypesAdapter(wanTypesList);
        wanTypesRecycleView.setAdapter(wanTypesRecycleAdapter);

        // This also loads dataEngine.wanTagProfiles when IPTV is supported, so it has to come
        // before initIPTVSettings().
        mIPTVSupport = isIPTVSupport();
        mIPTVProfileName = "";
        mIPTVProfile = null;

        switch_wantag = "";
        switch_stb_x = "";
        switch_wan0tagid = "";
        switch_wan0prio = "";
        switch_wan1tagid = "";
        switch_wan1prio = "";
        switch_wan2tagid = "";
        switch_wan2prio = "";

        initPPPoESettings();
        initDHCPSettings();
        initStaticIPSettings();
        initIPTVSettings();

        prepareOptionsMenu();
        updateToolbar();
        startWanTypeDetect();

        dataEngine.requestWanInternetStatus(null);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A showing progress dialog is dismissed with the view, so it does not stay on screen
        // after the view is destroyed.
        if (mPB != null && mPB.isShowing()) mPB.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_add) {
            setupDone();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The callback is registered only while resumed. It is removed here and added back in
        // onResume.
        dataEngine.removeCallback(mCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        dataEngine.addCallback(mCallback);
    }

    private void initPPPoESettings() {
        mPPPoEACInput = (EditText) mRootView.findViewById(R.id.setup_pppoe_id);
        mPPPoEACInput.addTextChangedListener(mInputWatcher);

        mPPPoEPWInput = (EditText) mRootView.findViewById(R.id.setup_pppoe_pw);
        mPPPoEPWInput.addTextChangedListener(mInputWatcher);
        mPPPoEPWInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key applies the settings directly, whether or not the confirm button is
                // enabled.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    final InputMethodManager imm = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    applyPPPoESetup();
                    return true;
                }
                return false;
            }
        });

        mPPPoEShowKeyCB = (CheckBox) mRootView.findViewById(R.id.setup_show_pppoe_pw_cb);
        mPPPoEShowKeyCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked)
                    mPPPoEPWInput.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                else mPPPoEPWInput
                        .setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                // This keeps the cursor at the end of the password after the transformation method
                // is swapped.
                mPPPoEPWInput.setSelection(mPPPoEPWInput.getText().toString().length());
            }
        });

        mPPPoEShowIPTVCB = (CheckBox) mRootView.findViewById(R.id.setup_show_pppoe_enable_iptv);
        // With the checkbox hidden, the PPPoE confirm goes straight to setupDone and page 5 is
        // never reached from this form.
        if (!mIPTVSupport) mPPPoEShowIPTVCB.setVisibility(View.GONE);

        mPPPoEConfirmBtn = (Button) mRootView.findViewById(R.id.setup_pppoe_confirm_btn);
        mPPPoEConfirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                applyPPPoESetup();
            }
        });
        // The button starts disabled. updateBtn, run by mInputWatcher, enables it once both fields
        // are non-blank.
        mPPPoEConfirmBtn.setEnabled(false);

        // Here Taiwan means a country code containing "TW" or the device time zone Asia/Taipei.
        // This differs from isTW(), which checks the locale instead. The only effect is the
        // account hint.
        boolean isTaiwan = dataEngine.countryCode.contains("TW");
        if (!isTaiwan) {
            String androidTimeZone = TimeZone.getDefault().getID();
            // A null time zone id is treated as empty, so the comparison cannot throw.
            if (androidTimeZone == null) androidTimeZone = "";
            if (androidTimeZone.equalsIgnoreCase("Asia/Taipei")) isTaiwan = true;
        }

        if (isTaiwan) {
            mPPPoEACInput.setHint("xxxxxxxx@hinet.net");
        }
    }

    private void initDHCPSettings() {
        mDHCPShowIPTVCB = (CheckBox) mRootView.findViewById(R.id.setup_dhcp_enable_iptv);
        if (!mIPTVSupport) mDHCPShowIPTVCB.setVisibility(View.GONE);

        mDHCPConfirmBtn = (Button) mRootView.findViewById(R.id.setup_dhcp_confirm_btn);
        mDHCPConfirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // DHCP sets wanType "0" with automatic DNS. The button is never disabled, and
                    // updateBtn's case 3 always enables it.
                    aiwizard.setupParams.put("wanType", "0");
                    aiwizard.setupParams.put("wanDNSEnable", "0");
                    aiwizard.setupParams.put("iptvProfileName", "");
                    if (mDHCPShowIPTVCB.isChecked()) {
                        mIPTVCheckBoxEnable = true;
                        userChooseWanTypeWithIPTV = "DHCP";
                        mFlipper.setDisplayedChild(5);
                        updateToolbar();
                    } else {
                        setupDone();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initStaticIPSettings() {
        // Each static field sits in a copy of the same row layout with identical child ids. The
        // lookup has to start from its own container, or every field would resolve to the first
        // row.
        View ipView = mRootView.findViewById(R.id.setup_static_ip);
        mIPInput = (EditText) ipView.findViewById(R.id.et_input_content);
        mIPInput.addTextChangedListener(mInputWatcher);
        mIPInput.setOnFocusChangeListener(mFocusListener);
        mIPClearView = (ImageView) ipView.findViewById(R.id.iv_clear_input_content);
        mIPClearView.setOnClickListener(mClearViewListener);

        View maskView = mRootView.findViewById(R.id.setup_static_mask);
        mMaskInput = (EditText) maskView.findViewById(R.id.et_input_content);
        mMaskInput.addTextChangedListener(mInputWatcher);
        mMaskInput.setOnFocusChangeListener(mFocusListener);
        mMaskClearView = (ImageView) maskView.findViewById(R.id.iv_clear_input_content);
        mMaskClearView.setOnClickListener(mClearViewListener);

        View gatewayView = mRootView.findViewById(R.id.setup_static_gateway);
        mGatewayInput = (EditText) gatewayView.findViewById(R.id.et_input_content);
        mGatewayInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mGatewayInput.addTextChangedListener(mInputWatcher);
        mGatewayInput.setOnFocusChangeListener(mFocusListener);
        mGatewayClearView = (ImageView) gatewayView.findViewById(R.id.iv_clear_input_content);
        mGatewayClearView.setOnClickListener(mClearViewListener);

        View sDNSView1 = mRootView.findViewById(R.id.setup_static_dns1);
        mSDNSInput1 = (EditText) sDNSView1.findViewById(R.id.et_input_content);
        mSDNSInput1.setHint(R.string.wizard_ip_dns);
        mSDNSInput1.addTextChangedListener(mInputWatcher);
        mSDNSInput1.setOnFocusChangeListener(mFocusListener);
        mSDNSClearView1 = (ImageView) sDNSView1.findViewById(R.id.iv_clear_input_content);
        mSDNSClearView1.setOnClickListener(mClearViewListener);

        View sDNSView2 = mRootView.findViewById(R.id.setup_static_dns2);
        mSDNSInput2 = (EditText) sDNSView2.findViewById(R.id.et_input_content);
        mSDNSInput2.setHint(R.string.wizard_ip_dns_alternate);
        mSDNSInput2.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mSDNSInput2.addTextChangedListener(mInputWatcher);
        mSDNSInput2.setOnFocusChangeListener(mFocusListener);
        mSDNSClearView2 = (ImageView) sDNSView2.findViewById(R.id.iv_clear_input_content);
        mSDNSClearView2.setOnClickListener(mClearViewListener);

        mStaticIPShowIPTVCB = (CheckBox) mRootView
                .findViewById(R.id.setup_static_ip_enable_iptv);
        if (!mIPTVSupport) mStaticIPShowIPTVCB.setVisibility(View.GONE);

        mStaticConfirmBtn = (Button) mRootView.findViewById(R.id.setup_static_confirm_btn);
        mStaticConfirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // wanType "1" with wanDNSEnable "1", since static mode takes its DNS from the
                    // two fields. Values are trimmed but not checked again here; updateBtn already
                    // gates the button.
                    aiwizard.setupParams.put("wanType", "1");
                    aiwizard.setupParams.put("staticIP", mIPInput.getText().toString().trim());
                    aiwizard.setupParams.put("staticMask", mMaskInput.getText().toString().trim());
                    aiwizard.setupParams.put("staticGateway", mGatewayInput.getText().toString()
                            .trim());
                    aiwizard.setupParams.put("wanDNSEnable", "1");
                    aiwizard.setupParams.put("staticDNS1", mSDNSInput1.getText().toString().trim());
                    aiwizard.setupParams.put("staticDNS2", mSDNSInput2.getText().toString().trim());
                    aiwizard.setupParams.put("iptvProfileName", "");
                    if (mStaticIPShowIPTVCB.isChecked()) {
                        mIPTVCheckBoxEnable = true;
                        userChooseWanTypeWithIPTV = "Static IP";
                        mFlipper.setDisplayedChild(5);
                        updateToolbar();
                    } else {
                        setupDone();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mStaticConfirmBtn.setEnabled(false);
    }

    /**
     * The default profile in TW regions is the first one whose mode is "hinet". Otherwise it is
     * the first profile in the list. With an empty list the name stays "" and mIPTVProfile stays
     * null.
     */
    private void initIPTVSettings() {
        mIPTVZone = mRootView.findViewById(R.id.setup_wantype_txt_view);
        mIPTVTextView1 = (TextView) mIPTVZone.findViewById(R.id.setup_auto_dect_method);
        mIPTVTextView2 = (TextView) mIPTVZone.findViewById(R.id.setup_auto_profile_name);
        mIPTVManulTextView = (TextView) mIPTVZone.findViewById(R.id.setup_iptv_manul_setting);

        View iptv_button = mIPTVZone.findViewById(R.id.setup_dhcp_choose_profile_table);
        iptv_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIPTVProfileTableDialog();
            }
        });

        if (mIPTVProfileName.length() == 0) {
            if (isTW()) {
                for (int i = 0; i < dataEngine.wanTagProfiles.size(); i++) {
                    ASWanTagProfile profile = dataEngine.wanTagProfiles.get(i);
                    if (profile.mode.equalsIgnoreCase("hinet")) {
                        mIPTVProfileName = profile.name;
                        mIPTVProfile = profile;
                        break;
                    }
                }
            }
        }

        if (mIPTVProfileName.length() == 0) {
            if (dataEngine.wanTagProfiles.size() > 0) {
                mIPTVProfileName = dataEngine.wanTagProfiles.get(0).name;
                mIPTVProfile = dataEngine.wanTagProfiles.get(0);
            }
        }

        mIPTVTextView2.setText(mIPTVProfileName);

        mIPTVManulTextView.setText("");

        mIPTVConfirmBtn = (Button) mRootView.findViewById(R.id.setup_wantype_confirm_btn);
        mIPTVConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ASLog.d(TAG, "IPTV profile name = " + mIPTVProfileName);
                    aiwizard.setupParams.put("iptvProfileName", mIPTVProfileName);
                    // Switch values are sent only for a manual profile. They come from
                    // showManualIPTVProfileDialog, or from the defaults set when the manual
                    // profile was picked.
                    if (mIPTVProfile.mode.equalsIgnoreCase("manual")) {
                        ASLog.d(TAG, "IPTV profile switch_wantag = " + switch_wantag);
                        ASLog.d(TAG, "IPTV profile switch_stb_x = " + switch_stb_x);
                        ASLog.d(TAG, "IPTV profile switch_wan0tagid = " + switch_wan0tagid);
                        ASLog.d(TAG, "IPTV profile switch_wan0prio = " + switch_wan0prio);
                        ASLog.d(TAG, "IPTV profile switch_wan1tagid = " + switch_wan1tagid);
                        ASLog.d(TAG, "IPTV profile switch_wan1prio = " + switch_wan1prio);
                        ASLog.d(TAG, "IPTV profile switch_wan2tagid = " + switch_wan2tagid);
                        ASLog.d(TAG, "IPTV profile switch_wan2prio = " + switch_wan2prio);
                        aiwizard.setupParams.put("switch_wantag", switch_wantag);
                        aiwizard.setupParams.put("switch_stb_x", switch_stb_x);
                        aiwizard.setupParams.put("switch_wan0tagid", switch_wan0tagid);
                        aiwizard.setupParams.put("switch_wan0prio", switch_wan0prio);
                        aiwizard.setupParams.put("switch_wan1tagid", switch_wan1tagid);
                        aiwizard.setupParams.put("switch_wan1prio", switch_wan1prio);
                        aiwizard.setupParams.put("switch_wan2tagid", switch_wan2tagid);
                        aiwizard.setupParams.put("switch_wan2prio", switch_wan2prio);
                    }
                    setupDone();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void prepareOptionsMenu() {

    }

    /**
     * Requires the host activity to be an AiWizardMainActivity. When setupParams is null the user
     * only gets a toast and stays on the current page.
     */
    private void setupDone() {
        if (aiwizard.setupParams != null) {
            aiwizard.routerDescription = "wifi_setup";
            ((AiWizardMainActivity) getActivity()).clickNextButton(null);
        } else {
            Toast.makeText(mContext, "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    private void showCableModemDialog() {
        String message = getString(R.string.wantype_cable_modem_alert);

        message = message + "\n\n" + getString(R.string.wantype_unknown_alert_1);
        message = message + "\n" + getString(R.string.wantype_unknown_alert_1_1);
        message = message + "\n" + getString(R.string.wantype_unknown_alert_1_2);
        message = message + "\n" + getString(R.string.wantype_unknown_alert_1_3);

        AlertDialog.Builder d = new AlertDialog.Builder(mContext);
        d.setMessage(message);
        d.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        d.show();
    }

    /**
     * The custom dialog has three exits. Tapping the message opens the cable-modem explanation,
     * Continue opens the manual type list, and Reload restarts detection.
     */
    private void showNoPacketsDetectDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);

        View msgView = View.inflate(mContext, R.layout.custom_alert_dialog, null);
        dialog.setView(msgView);

        TextView titleView = (TextView) msgView.findViewById(R.id.tv_dialog_title);
        titleView.setText(R.string.wantype_unknown_dialog_title);

        final TextView contentView = (TextView) msgView.findViewById(R.id.tv_dialog_content);
        contentView.setText(R.string.wantype_unknown);

        final TextView cancelBtn = (TextView) msgView.findViewById(R.id.tv_dialog_no_btn);
        cancelBtn.setText(R.string.dialog_continue);
        final TextView okBtn = (TextView) msgView.findViewById(R.id.tv_dialog_yes_btn);
        okBtn.setText(R.string.reload_btn);
        final AlertDialog customDialog = dialog.create();
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                showCableModemDialog();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                mFlipper.setDisplayedChild(1);
                updateToolbar();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                startWanTypeDetect();
            }
        });
        customDialog.show();
    }

    private void startWanTypeDetect() {
        mDetectCommit = dataEngine.actionCommits.get(AiHomeEngine.Action.BleGetWanStatus);
        // reuse a running request, otherwise start a new one
        if (mDetectCommit == null || mDetectCommit.state >= 2) {
            mDetectCommit = dataEngine.requestBleWanStatus(null);
        }
        mPB = new ProgressDialog(mContext);
        mPB.setTitle(R.string.wizard_menu_status);
        mPB.setMessage(getString(R.string.get_wan_btn_title));
        mPB.setIndeterminate(false);
        // The dialog cannot be dismissed by the user. Only the callback at state 2 or
        // onDestroyView removes it.
        mPB.setCancelable(false);
        mPB.setOnCancelListener(null);
        mPB.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The maximum stays 0 until updateUI copies the commit's total and progress into the
        // dialog.
        mPB.setMax(0);
        mPB.setProgress(0);
        mPB.setProgressNumberFormat(null);
        mPB.show();
    }

    /**
     * Only the button of the currently displayed page is re-evaluated. A page shown before any
     * text change keeps its initial button state.
     */
    private void updateBtn() {
        int index = this.mFlipper.getDisplayedChild();
        boolean test = false;
        switch (index) {
            case 2:
                test = !mPPPoEACInput.getText().toString().trim().equals("");
                test = (test && !mPPPoEPWInput.getText().toString().trim().equals(""));
                mPPPoEConfirmBtn.setEnabled(test);
                break;
            case 3:
                mDHCPConfirmBtn.setEnabled(true);
                break;
            case 4:
                test = !mIPInput.getText().toString().trim().equals("");
                test = (test && !mMaskInput.getText().toString().trim().equals(""));
                test = (test && !mGatewayInput.getText().toString().trim().equals(""));
                // This fails only when both DNS fields are blank; one DNS is enough.
                test = (!(mSDNSInput1.getText().toString().trim().equals("") && mSDNSInput2
                        .getText().toString().trim().equals("")) ? test
                        : false);
                test = (ASStringTool.isIpAddress(mIPInput.getText().toString().trim()) ? test
                        : false);
                test = (ASStringTool.isIpAddress(mMaskInput.getText().toString().trim()) ? test
                        : false);
                test = (ASStringTool.isIpAddress(mGatewayInput.getText().toString().trim()) ? test
                        : false);
                // A blank DNS field passes; a non-blank one must be a valid IP address.
                test = (!(!mSDNSInput1.getText().toString().trim().equals("") && !ASStringTool
                        .isIpAddress(mSDNSInput1.getText().toString().trim())) ? test
                        : false);
                test = (!(!mSDNSInput2.getText().toString().trim().equals("") && !ASStringTool
                        .isIpAddress(mSDNSInput2.getText().toString().trim())) ? test
                        : false);
                mStaticConfirmBtn.setEnabled(test);
                break;
            case 5:
                mIPTVConfirmBtn.setEnabled(true);
                break;
            default:
                break;
        }
    }

    private void updateToolbar() {
        int index = this.mFlipper.getDisplayedChild();
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        // getActivity() is null when the fragment is detached, and the toolbar is then left
        // unchanged.
        if (activity == null) return;
        final ActionBar actionBar = activity.getSupportActionBar();

        actionBar.C(R.string.wizard_menu_status);

        if (index == 0) {
            actionBar.C(R.string.wizard_menu_status);
        } else if (index == 1) {
            actionBar.C(R.string.dialog_continue);
        } else if (userChooseWanType.length() > 0) {
            actionBar.C(R.string.dialog_continue);
        } else {
            actionBar.C(R.string.dialog_continue);
        }

    }

    /**
     * One listener serves all five clear icons, matched by identity. Clearing a field fires
     * mInputWatcher, which re-runs updateBtn.
     */
    private View.OnClickListener mClearViewListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mIPClearView) mIPInput.setText("");
            else if (v == mMaskClearView) mMaskInput.setText("");
            else if (v == mGatewayClearView) mGatewayInput.setText("");
            else if (v == mSDNSClearView1) mSDNSInput1.setText("");
            else if (v == mSDNSClearView2) mSDNSInput2.setText("");
        }
    };

    /**
     * A clear icon is visible only while its own field has focus.
     */
    private View.OnFocusChangeListener mFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v == mIPInput) mIPClearView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            else if (v == mMaskInput)
                mMaskClearView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            else if (v == mGatewayInput)
                mGatewayClearView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            else if (v == mSDNSInput1)
                mSDNSClearView1.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            else if (v == mSDNSInput2)
                mSDNSClearView2.setVisibility(hasFocus ? View.VISIBLE : View.GONE);

        }
    };

    private TextWatcher mInputWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            updateBtn();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    AiHomeEngine.Callback mCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long property) {
            // detection still running: update the progress
            if (mDetectCommit != null && mDetectCommit.state == 1) {
                if (mPB != null && mPB.isShowing()) {
                    mPB.setMax(mDetectCommit.total);
                    mPB.setProgress(mDetectCommit.progress);
                    String msg = getString(R.string.get_wan_btn_title);
                    if (dataEngine.discoveryRunning) {
                        // The raw status text is shown only while dataEngine.discoveryRunning is
                        // set.
                        msg = msg + " wan status = " + dataEngine.bleWanStatus;
                    }
                    mPB.setMessage(msg);
                }
            }
            // detection finished: handle the result once
            if (mDetectCommit != null && mDetectCommit.state == 2) {
                if (mPB != null && mPB.isShowing()) {
                    mPB.dismiss();
                    mPB = null;
                }
                // State 3 marks the result as consumed. updateUI fires for any engine property, so
                // without this the same result would be handled again on the next callback.
                mDetectCommit.state = 3;
                // Only a result of 1 counts as success. Any other value offers Continue (manual
                // type list) or Reload (detect again).
                if (mDetectCommit.result != 1) {
                    Toast.makeText(mContext, R.string.wantype_get_btn_fail, Toast.LENGTH_SHORT)
                            .show();
                    Log.d(TAG, "Get wan failed. ");
                    final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.wantype_get_btn_fail);
                    builder.setMessage(R.string.wizard_ble_wantype_fail);
                    builder.setPositiveButton(R.string.dialog_continue,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int arg1) {
                                    dialog.dismiss();
                                    mFlipper.setDisplayedChild(1);
                                    updateToolbar();
                                }
                            });
                    builder.setNeutralButton(R.string.reload_btn,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int arg1) {
                                    dialog.dismiss();
                                    startWanTypeDetect();
                                }
                            });
                    builder.show();
                } else {
                    try {
                        String wanStatus = dataEngine.bleWanStatus;
                        if (dataEngine.discoveryRunning) {
                            Toast.makeText(mContext, "Wan status : " + wanStatus,
                                    Toast.LENGTH_SHORT).show();
                        }
                        Log.d(TAG, "Get wan success. ");
                        // bleWanStatus must be a decimal number matching the WAN_STATUS_ codes. A
                        // non-numeric value throws and is caught below, and no page change or
                        // dialog follows.
                        int wanStatInt = Integer.parseInt(wanStatus);
                        checkWanStatus(wanStatInt);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The commit reference is dropped, so a later updateUI ignores it until
                // startWanTypeDetect sets a new one.
                mDetectCommit = null;
            }
            return true;
        }
    };

    /**
     * Japan is matched by a country code containing "JP", then the time zone Asia/Tokyo or Japan,
     * then the language "ja". Later checks are skipped once one matches, and their log values stay
     * "".
     */
    private boolean isJapan() {
        boolean isJapan = dataEngine.countryCode.contains("JP");
        String androidTimeZone = "";
        String languageCode = "";
        if (!isJapan) {
            androidTimeZone = TimeZone.getDefault().getID();
            if (androidTimeZone == null) androidTimeZone = "";
            if (androidTimeZone.equalsIgnoreCase("Asia/Tokyo")
                    || androidTimeZone.equalsIgnoreCase("Japan")) {
                isJapan = true;
            }
        }
        if (!isJapan) {
            languageCode = Locale.getDefault().getLanguage();
            if (languageCode == null) languageCode = "";
            if (languageCode.equalsIgnoreCase("ja")) {
                isJapan = true;
            }
        }
        ASLog.d("AiHomeEngine", "checkWanStatus timezone = " + androidTimeZone);
        ASLog.d("AiHomeEngine", "checkWanStatus language = " + languageCode);
        return isJapan;
    }

    /**
     * TW is matched by a country code containing "TW", or a locale with language zh and country
     * TW.
     */
    private boolean isTW() {
        boolean isTW = dataEngine.countryCode.contains("TW");
        if (!isTW) {
            String languageCode = Locale.getDefault().getLanguage();
            String countryCode = Locale.getDefault().getCountry();
            if (languageCode.contains("zh") && countryCode.contains("TW")) {
                isTW = true;
            }
            ASLog.d("AiHomeEngine", "checkWanStatus languageCode = " + languageCode);
            ASLog.d("AiHomeEngine", "checkWanStatus countryCode = " + countryCode);
        }
        return isTW;
    }

    /**
     * CN is matched by a country code containing "CN", "CT" or "GD", or a locale with language zh
     * and country CN.
     */
    private boolean isCN() {
        boolean isCN = dataEngine.countryCode.contains("CN");
        if (!isCN && dataEngine.countryCode.contains("CT")) {
            isCN = true;
        }
        if (!isCN && dataEngine.countryCode.contains("GD")) {
            isCN = true;
        }
        if (!isCN) {
            String languageCode = Locale.getDefault().getLanguage();
            String countryCode = Locale.getDefault().getCountry();
            if (languageCode.contains("zh") && countryCode.contains("CN")) {
                isCN = true;
            }
            ASLog.d("AiHomeEngine", "checkWanStatus languageCode = " + languageCode);
            ASLog.d("AiHomeEngine", "checkWanStatus countryCode = " + countryCode);
        }
        return isCN;
    }

    /**
     * Rows are the raw entries of R.array.ble_wanType. Only the exact strings "PPPoE", "DHCP" and
     * "Static IP" map to a form; anything else shows the unknown label.
     */
    class WanTypesAdapter extends RecyclerView.Adapter<WanTypesAdapter.ViewHolder> {
        private LinkedList<String> mDataSet;

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ListItemHelper.OnClickListener listener;

            private TextView mWanTitle;

            public ViewHolder(View v, ListItemHelper.OnClickListener listener) {
                super(v);
                this.mWanTitle = (TextView) v.findViewById(R.id.title);
                this.listener = listener;
                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                listener.onClick(v, getLayoutPosition());
            }
        }

        public WanTypesAdapter(LinkedList<String> dataSet) {
            mDataSet = dataSet;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            String wanType = mDataSet.get(position);
            if (wanType.equals("PPPoE")) {
                holder.mWanTitle.setText(R.string.wizard_pppoe);
            } else if (wanType.equals("DHCP")) {
                holder.mWanTitle.setText(R.string.wantype_dhcp);
            } else if (wanType.equals("Static IP")) {
                holder.mWanTitle.setText(R.string.wantype_static_ip);
            } else {
                holder.mWanTitle.setText(R.string.wantype_unknown);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.ble_widget_data_zone_vertical_bar, parent, false);
            ViewHolder vh = new ViewHolder(v, new ListItemHelper.OnClickListener() {

                @Override
                public void onClick(View view, int position) {
                    // The picked type is stored in userChooseWanType so onBack can return to the
                    // list. An unknown entry clears it and shows the cable-modem dialog without
                    // changing page.
                    String wanType = mDataSet.get(position);
                    if (wanType.equals("PPPoE")) {
                        userChooseWanType = "PPPoE";
                        mFlipper.setDisplayedChild(2);
                    } else if (wanType.equals("DHCP")) {
                        userChooseWanType = "DHCP";
                        mFlipper.setDisplayedChild(3);
                    } else if (wanType.equals("Static IP")) {
                        userChooseWanType = "Static IP";
                        mFlipper.setDisplayedChild(4);
                    } else {
                        userChooseWanType = "";
                        showCableModemDialog();
                    }
                    prepareOptionsMenu();
                }
            });
            return vh;
        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }
    }

    /**
     * Routes the parsed WAN status to a page, a dialog or straight to setupDone. Port-1 results on
     * single-port devices are rejected before anything else. Outside the combined DHCP/PPPoE case,
     * decisions depend on the BLE API level and on bleWanLinkInternet, where only the string "2"
     * takes the automatic paths.
     */
    private void checkWanStatus(final int wan_result) {
        final String ble_api_level_string = dataEngine.aiMeshVersionCode;
        final String wan_link_internet = dataEngine.bleWanLinkInternet;
        boolean isSingleWanPort = false;
        // An empty product id leaves isSingleWanPort false, so port-1 results are accepted.
        // Otherwise every device counts as single-port except the product ids and odmpids listed
        // here.
        if (dataEngine.bleDeviceProductId.length() > 0) {
            isSingleWanPort = !(dataEngine.bleDeviceProductId.equalsIgnoreCase("MAP-AC2200") || dataEngine.bleDeviceProductId
                    .equalsIgnoreCase("MAP-AC1300"));
            if (dataEngine.bleDeviceOdmpid.equalsIgnoreCase("Lyra")) isSingleWanPort = false;
            if (dataEngine.bleDeviceOdmpid.equalsIgnoreCase("Lyra_Mini") || dataEngine.bleDeviceProductId.equalsIgnoreCase("LyraMini")) isSingleWanPort = false;
        }
        ASLog.d("AiHomeEngine", "checkWanStatus ble api level = " + ble_api_level_string);
        ASLog.d("AiHomeEngine", "checkWanStatus territory code = " + dataEngine.countryCode);
        ASLog.d("AiHomeEngine", "checkWanStatus odmpid = " + dataEngine.bleDeviceOdmpid);
        ASLog.d("AiHomeEngine", "checkWanStatus productid = " + dataEngine.bleDeviceProductId);
        ASLog.d("AiHomeEngine", "checkWanStatus isSingleWanPort = " + String.valueOf(isSingleWanPort));
        ASLog.d("AiHomeEngine", "checkWanStatus wan status = " + String.valueOf(wan_result));
        ASLog.d("AiHomeEngine", "checkWanStatus wan link internet = " + wan_link_internet);

        if (isSingleWanPort && (
                wan_result == WAN_STATUS_PORT1_DHCP ||
                        wan_result == WAN_STATUS_PORT1_PPPOE ||
                        wan_result == WAN_STATUS_PORT1_UNKNOWN ||
                        wan_result == WAN_STATUS_PORT1_DHCP_PPPOE)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.wantype_port1_dialog_alert_server_title);
            builder.setMessage(R.string.wantype_port1_dialog_alert_server_msg);
            builder.setPositiveButton(R.string.reload_btn,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.dismiss();
                            startWanTypeDetect();
                        }
                    });
            builder.setNeutralButton(R.string.dialog_skip,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
            // Returning here skips the API level parse and the status switch, so the port-1 alert
            // is the only response.
            return;
        }

        // This defaults to 1 when the version code is empty or not numeric, unlike the -1 default
        // in applyPPPoESetup and isIPTVSupport.
        int ble_api_level = 1;
        if (ble_api_level_string.length() > 0) {
            try {
                ble_api_level = Integer.parseInt(ble_api_level_string);
            } catch (Exception e) {
                ASLog.d("AiHomeEngine", "checkWanStatus wan BLE API level exception");
            }
        }

        switch (wan_result) {
            case WAN_STATUS_ALL_DISCONNECT: {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.wantype_unplugged_dialog_alert_server_title);
                builder.setMessage(R.string.wantype_port0_unplugged_dialog_alert_server_msg);
                builder.setPositiveButton(R.string.reload_btn,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int arg1) {
                                dialog.dismiss();
                                startWanTypeDetect();
                            }
                        });
                builder.setNeutralButton(R.string.dialog_skip,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int arg1) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
            }
            break;
            case WAN_STATUS_ALL_UNKNOWN: {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.wantype_unknown_type_dialog_alert_server_title);
                builder.setMessage(R.string.wantype_port0_unknown_type_dialog_alert_server_msg);
                builder.setPositiveButton(R.string.reload_btn,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int arg1) {
                                dialog.dismiss();
                                startWanTypeDetect();
                            }
                        });
                builder.setNeutralButton(R.string.dialog_skip,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int arg1) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
            }
            break;
            case WAN_STATUS_PORT0_DHCP:
            case WAN_STATUS_PORT1_DHCP: {
                // From API level 4, a DHCP result with link value "2" opens the DHCP form when
                // IPTV is supported, so the IPTV box can be ticked. Otherwise it finishes
                // directly. Any other link value opens the manual type list.
                if (ble_api_level >= 4) {

                    if (wan_link_internet.equalsIgnoreCase("2")) {
                        if (mIPTVSupport) {
                            ASLog.d("AiHomeEngine", "checkWanStatus dhcp iptv support");
                            // userChooseWanType is cleared, so onBack from this page returns false
                            // instead of going back to the type list.
                            userChooseWanType = "";
                            mFlipper.setDisplayedChild(3);
                            updateToolbar();
                        } else {
                            ASLog.d("AiHomeEngine", "As DHCP");
                            setupDone();
                        }
                    } else {
                        ASLog.d("AiHomeEngine", "checkWanStatus manual setup");
                        mFlipper.setDisplayedChild(1);
                        updateToolbar();
                    }

                } else {

                    // Below API level 4, the step finishes automatically only when the link value
                    // is "2" and isJapan() is false. Otherwise the manual type list is shown.
                    if (wan_link_internet.equalsIgnoreCase("2") && !isJapan()) {
                        setupDone();
                    } else {
                        ASLog.d("AiHomeEngine", "checkWanStatus manual setup");
                        mFlipper.setDisplayedChild(1);
                        updateToolbar();
                    }

                }
            }
            break;
            case WAN_STATUS_PORT0_PPPOE:
            case WAN_STATUS_PORT1_PPPOE: {
                // From API level 4, a PPPoE result always opens the PPPoE form. Below it, setup
                // finishes automatically only for link value "2" in a TW or CN region.
                if (ble_api_level >= 4) {
                    mFlipper.setDisplayedChild(2);
                    updateToolbar();
                } else {

                    if (wan_link_internet.equalsIgnoreCase("2") && (isTW() || isCN())) {
                        setupDone();
                    } else {
                        mFlipper.setDisplayedChild(2);
                        updateToolbar();
                    }

                }
            }
            break;
            case WAN_STATUS_PORT0_UNKNOWN:
            case WAN_STATUS_PORT1_UNKNOWN: {
                showNoPacketsDetectDialog();
            }
            break;
            case WAN_STATUS_PORT0_DHCP_PPPOE:
            case WAN_STATUS_PORT1_DHCP_PPPOE: {

                // With both DHCP and PPPoE seen and link value "2", Japan and TW regions get the
                // PPPoE form. Others get the DHCP form when IPTV is supported, or finish directly.
                // Without "2" the PPPoE form is shown.
                if (wan_link_internet.equalsIgnoreCase("2")) {
                    if (isJapan() || isTW()) {
                        ASLog.d("AiHomeEngine", "checkWanStatus manual setup");
                        mFlipper.setDisplayedChild(2);
                        updateToolbar();
                    } else if (mIPTVSupport) {
                        ASLog.d("AiHomeEngine", "checkWanStatus dhcp iptv support");
                        userChooseWanType = "";
                        mFlipper.setDisplayedChild(3);
                        updateToolbar();
                    } else {
                        ASLog.d("AiHomeEngine", "As DHCP");
                        setupDone();
                    }
                } else {
                    mFlipper.setDisplayedChild(2);
                    updateToolbar();
                }

            }
            break;
            default:
                showNoPacketsDetectDialog();
                break;
        }
    }

    /**
     * IPTV is offered only at BLE API level 8 or higher (an empty or non-numeric version gives -1)
     * and when the country code contains none of the listed codes. These are substring checks.
     */
    private boolean isIPTVSupport() {
        int apiLevel = -1;
        if (dataEngine.aiMeshVersionCode.length() > 0) {
            try {
                apiLevel = Integer.parseInt(dataEngine.aiMeshVersionCode);
            } catch (Exception e) {
                Log.d("AiHome", "BLE API level exception :" + dataEngine.aiMeshVersionCode);
            }
        }
        boolean iptvSupport = (apiLevel >= 8);
        if (dataEngine.countryCode.contains("US")) iptvSupport = false;
        if (dataEngine.countryCode.contains("U2")) iptvSupport = false;
        if (dataEngine.countryCode.contains("CA")) iptvSupport = false;
        if (dataEngine.countryCode.contains("CN")) iptvSupport = false;
        if (dataEngine.countryCode.contains("CT")) iptvSupport = false;
        if (dataEngine.countryCode.contains("GD")) iptvSupport = false;
        if (dataEngine.countryCode.contains("TW")) iptvSupport = false;
        if (iptvSupport) {
            String odmpid = dataEngine.bleDeviceOdmpid;
            // The wan tag table is looked up by odmpid, falling back to the product id when the
            // odmpid is empty.
            if (odmpid.length() == 0) odmpid = dataEngine.bleDeviceProductId;
            boolean result = dataEngine.getIptvWanTagTable(odmpid);
            if (result) {
                dataEngine.wanTagProfiles.size();
            }
        }
        return iptvSupport;
    }

    /**
     * Lists the current wan tag profiles as single-choice items. The row whose name matches
     * mIPTVProfileName (ignoring case) is preselected; with no match, selected_idx stays -1 and
     * nothing is checked.
     */
    public void showIPTVProfileTableDialog() {
        List<String> nameList = new ArrayList<>();
        final List<ASWanTagProfile> profileList = new ArrayList<>();
        int selected_idx = -1;
        for (int i = 0; i < dataEngine.wanTagProfiles.size(); i++) {
            ASWanTagProfile profile = dataEngine.wanTagProfiles.get(i);
            nameList.add(profile.name);
            profileList.add(profile);
        }
        final List<String> f_nameList = nameList;
        final String items[] = new String[nameList.size()];
        for (int i = 0; i < nameList.size(); i++) {
            String name = nameList.get(i);
            if (name.equalsIgnoreCase(mIPTVProfileName)) {
                selected_idx = i;
            }
            items[i] = name;
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_singlechoice, items);
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(R.string.setup_iptv_profile_table);
        alert.setCancelable(true);
        alert.setSingleChoiceItems(arrayAdapter, selected_idx, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An index beyond the list only closes the dialog.
                if (which >= f_nameList.size()) {
                    dialog.dismiss();
                    return;
                }
                String profile_name = f_nameList.get(which);
                ASWanTagProfile profile = profileList.get(which);
                mIPTVProfileName = profile_name;
                mIPTVProfile = profile;
                mIPTVTextView2.setText(mIPTVProfileName);
                mIPTVManulTextView.setText("");
                dialog.dismiss();
                // Picking the manual profile resets the switch values, so the editor opens with
                // empty VIDs and priority "0". Picking another profile leaves the earlier switch
                // values as they were; they are sent only for manual mode.
                if (profile.mode.equalsIgnoreCase("manual")) {
                    switch_wantag = "manual";
                    switch_stb_x = "4";
                    switch_wan0tagid = "";
                    switch_wan0prio = "0";
                    switch_wan1tagid = "";
                    switch_wan1prio = "0";
                    switch_wan2tagid = "";
                    switch_wan2prio = "0";
                    showManualIPTVProfileDialog();
                }
            }
        });

        alert.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Edits only the Internet and LAN-port VLAN values. The dialog cannot be cancelled, so it
     * closes only after all four fields pass validation.
     */
    public void showManualIPTVProfileDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setCancelable(false);
        View myView = View.inflate(mContext, R.layout.activity_network_function_iptv_manual_edit, null);
        alert.setView(myView);
        final EditText internetVidEditText = (EditText) myView.findViewById(R.id.iptv_internet_vid);
        internetVidEditText.setText(switch_wan0tagid);
        final EditText internetPrioEditText = (EditText) myView.findViewById(R.id.iptv_internet_prio);
        internetPrioEditText.setText(switch_wan0prio);
        final EditText lanPortVidEditText = (EditText) myView.findViewById(R.id.iptv_lan_port_vid);
        lanPortVidEditText.setText(switch_wan1tagid);
        final EditText lanPortPrioEditText = (EditText) myView.findViewById(R.id.iptv_lan_port_prio);
        lanPortPrioEditText.setText(switch_wan1prio);
        internetVidEditText.requestFocus();
        // This empty listener only makes the dialog create a positive button. Its real handler is
        // attached after show().
        alert.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        final AlertDialog dialog = alert.create();
        dialog.show();
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // The positive button's listener is replaced only after show(), because getButton()
        // returns the button only once the dialog is shown. Unlike the builder listener, this one
        // does not dismiss on its own, so a failed check returns early and keeps the dialog open
        // for correction.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String internetVid = internetVidEditText.getText().toString().trim();
                String internetPrio = internetPrioEditText.getText().toString().trim();
                String lanPortVid = lanPortVidEditText.getText().toString().trim();
                String lanPortPrio = lanPortPrioEditText.getText().toString().trim();
                ASLog.d("AiHome", "internetVid = " + internetVid);
                ASLog.d("AiHome", "internetPrio = " + internetPrio);
                ASLog.d("AiHome", "lanPortVid = " + lanPortVid);
                ASLog.d("AiHome", "lanPortPrio = " + lanPortPrio);

                // The toast texts give the accepted ranges: VID 2 to 4094 and priority 0 to 7.
                // Focus moves to the first field that fails.
                if (!ASStringTool.isValidVlanId(internetVid)) {
                    Toast.makeText(mContext, "Please enter a value between 2 to 4094.", Toast.LENGTH_LONG).show();
                    internetVidEditText.requestFocus();
                    return;
                }

                if (!ASStringTool.isValidSmallIndex(internetPrio)) {
                    Toast.makeText(mContext, "Please enter a value between 0 to 7.", Toast.LENGTH_LONG).show();
                    internetPrioEditText.requestFocus();
                    return;
                }

                if (!ASStringTool.isValidVlanId(lanPortVid)) {
                    Toast.makeText(mContext, "Please enter a value between 2 to 4094.", Toast.LENGTH_LONG).show();
                    lanPortVidEditText.requestFocus();
                    return;
                }

                if (!ASStringTool.isValidSmallIndex(lanPortPrio)) {
                    Toast.makeText(mContext, "Please enter a value between 0 to 7.", Toast.LENGTH_LONG).show();
                    lanPortPrioEditText.requestFocus();
                    return;
                }

                switch_wantag = "manual";
                switch_stb_x = "4";
                switch_wan0tagid = internetVid;
                switch_wan0prio = internetPrio;
                switch_wan1tagid = lanPortVid;
                switch_wan1prio = lanPortPrio;
                // The third tag pair is not editable here and is always stored as empty tag and
                // priority "0".
                switch_wan2tagid = "";
                switch_wan2prio = "0";

                // Example summary for VID 10, PRIO 0, LAN VID 20, PRIO 0: "Internet\n    VID :
                // 10\n    PRIO : 0\nPrimary Node LAN Port\n    VID : 20\n    PRIO : 0".
                String manuSettings = "Internet\n    VID : " + internetVid + "\n    PRIO : " + internetPrio;
                manuSettings = manuSettings + "\nPrimary Node LAN Port\n    VID : " + lanPortVid + "\n    PRIO : " + lanPortPrio;
                mIPTVManulTextView.setText(manuSettings);
                ASLog.d(TAG, manuSettings);

                dialog.dismiss();
            }
        });
    }
}
