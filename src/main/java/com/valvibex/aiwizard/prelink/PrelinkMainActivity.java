package com.valvibex.aiwizard.prelink;

import com.valvibex.aiwizard.R;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.engine.ASBluetoothDevice;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASWanTagProfile;
import com.valvibex.aiwizard.QISBaseActivity;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PrelinkMainActivity extends QISBaseActivity {

    /**
     * Each flag is a distinct power of two, so several can be set at once in mCurrentFlag. For
     * example, FLAG_CANCEL_SETUP_PROCESS | FLAG_MANUAL_SELECT_DEVICE = 4 | 2 = 6.
     */
    public static final int FLAG_GO_BACK_TO_FIRST_PAGE = 1;
    public static final int FLAG_MANUAL_SELECT_DEVICE = 2;
    public static final int FLAG_CANCEL_SETUP_PROCESS = 4;
    public static final int FLAG_CHANGE_SKU = 8;
    public static final int FLAG_TRIGGER_WAN_DETECT = 16;
    public static final int FLAG_FORCE_UPGRADE_RIGHT_NOW = 32;

    private boolean mFlagScanBLE;
    private String mTargetBundleKey;
    private  PrelinkUtils mPrelinkUtils;
    private BLEDevice[] mDummyBLEItemArray, mBLEItemArray;
    private ASBluetoothDevice mTargetBLEDevice;
    private JSONObject mCmdJSONObject;
    private String mModelName;
    private int mBundleNum;
    private boolean mFlagNeedForceUpgrade = false, mFlagLocationGuideRead = false, mFlagDetectBLEWanStateMoreThanOnce;
    private ASCommit mDetectCommit;
    private ASWanTagProfile mTargetWanTagProfile;
    private ASCommit mConnectCommit;
    private int mCurrentFlag;
    private int mBLEDiscoverCount;
    public static final int ACTIVITY_REQUEST_CODE_ZENWIFI_QR_CODE = 777;

    public class BLEDevice {
        ASBluetoothDevice bleDevice;
        String bleAddress;
        String location;
        boolean isCap;
    }

    public PrelinkMainActivity () {
        mBundleNum = 2;
        mFlagDetectBLEWanStateMoreThanOnce = false;
        mCurrentFlag = 0;
    }

    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED.
     */
    public ActivityResultLauncher<Intent> mStartActivityForResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new androidx.activity.result.ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Log.d("AiWizard", "GuidePermissionFragment - mZenWiFiQISStartActivityForResult - onActivityResult");
                    Log.d("AiWizard", "GuidePermissionFragment - ResultCode : " + result.getResultCode());

                    // A successful child result is passed up to our own caller and ends this
                    // activity.
                    if (result.getResultCode() == android.app.Activity.RESULT_OK) {
                        setResult(android.app.Activity.RESULT_OK);
                        finish();
                    } else {
                        // A non-OK result closes this activity only when its extras carry
                        // NEED_LOGIN = true. Any other non-OK result leaves the wizard open.
                        Intent intent = result.getData();
                        if (intent != null) {
                            Bundle bundle = intent.getExtras();
                            if (bundle != null) {
                                boolean needLogin = bundle.getBoolean("NEED_LOGIN");
                                Log.d("AiWizard", "GuidePermissionFragment - Default encryption. Need login : " + needLogin);

                                if (needLogin) {
                                    Intent mIntent = new Intent();
                                    Bundle mBundle = new Bundle();
                                    mBundle.putBoolean("NEED_LOGIN", true); // Default encryption, need login
                                    mIntent.putExtras(mBundle);
                                    setResult(android.app.Activity.RESULT_CANCELED, mIntent);
                                    finish();
                                }
                            }
                        }
                    }
                }
            }
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before setContentView so the inflated layout resolves against it.
        setTheme(R.style.ASRouterTheme_ThemeOverlay_NetworkTools);
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_prelink_main_fragment);

        // Apply padding so content is not obscured by status bar
        SystemBarsUtils.applyInsetsPadding(findViewById(R.id.prelinkQISContainer));

        Bundle bundle = getIntent().getExtras();
        // Defaults used when there are no extras. Note the model name differs: "ZenWiFi CT8" with
        // no extras, but "ZenWiFi" when extras exist without model_name.
        int sectionNumber = 2;
        mModelName = "ZenWiFi CT8";
        mTargetBundleKey = "";
        if (bundle != null) {
            sectionNumber = bundle.getInt("section_number", 2);
            mModelName = bundle.getString("model_name", "ZenWiFi");
            mTargetBundleKey = bundle.getString("target_bundle_key", "");

            Log.d("k99", "PrelinkMainActivity section number : " + sectionNumber);
            Log.d("k99", "PrelinkMainActivity mTargetBundleKey : " + mTargetBundleKey);
        }

        mToolbar = findViewById(R.id.qis_toolbar);
        mToolbar.setTitle(R.string.auto_wizard);
        mToolbar.setNavigationIcon(R.drawable.ic_left);
        mToolbar.setNavigationContentDescription(R.string.str_return_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        SystemBarsUtils.applyTopSideInsetsMargin(mToolbar);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mPrelinkUtils = PrelinkUtils.getInstance();

        // On recreation the fragment manager restores the fragments itself, so the first page is
        // only added on a fresh start.
        if (savedInstanceState == null) {
            if (sectionNumber == 1) {
                boolean hasLocPermission = checkLocPermission();
                boolean hasLocFeature = checkGPSEnabled();
                boolean hasBluetoothPermission = true;
                // The Bluetooth runtime permission is checked only on Android 12 (S) and later,
                // where BLE scanning requires it. Earlier versions count it as granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    hasBluetoothPermission = checkBluetoothPermission();
                }

                Log.d("AiWizard", "PrelinkMainActivity - onCreate - hasLocPermission : " + hasLocPermission);
                Log.d("AiWizard", "PrelinkMainActivity - onCreate - hasLocFeature : " + hasLocFeature);
                Log.d("AiWizard", "PrelinkMainActivity - onCreate - hasBluetoothPermission : " + hasBluetoothPermission);

                // The device list is shown only when all three checks pass. Otherwise the
                // explanation page is shown first.
                if (hasLocPermission && hasLocFeature && hasBluetoothPermission) {
                    PrelinkDeviceListFragment preLinkDeviceListFragment = PrelinkDeviceListFragment.newInstance(sectionNumber);
                    getSupportFragmentManager().beginTransaction().add(R.id.prelinkQISContainer, preLinkDeviceListFragment, PrelinkDeviceListFragment.class.getName()).commit();
                }
                else {
                    PrelinkGuideScanExplanationFragment explanationFragment = PrelinkGuideScanExplanationFragment.newInstance(1);
                    getSupportFragmentManager().beginTransaction().add(R.id.prelinkQISContainer, explanationFragment, PrelinkGuideScanExplanationFragment.class.getName()).commit();
                }
            }
            else {
                // Every section other than 1 starts on the BLE loading page.
                getSupportFragmentManager().beginTransaction().add(R.id.prelinkQISContainer, PrelinkBLELoadingFragment.newInstance(sectionNumber, mTargetBundleKey), PrelinkBLELoadingFragment.class.getName()).commit();
                checkNecessarySettings();
            }
        }
    }

    @Override
    public void finishSetup() {
        // setupInProgress is cleared before finishing, so the engine no longer sees a setup as
        // running.
        mDataEngine.setupInProgress = false;
        setResult(android.app.Activity.RESULT_OK);
        finish();
    }

    @Override
    public void cancelSetupProcess() {
        Log.d("AiWizard", "PrelinkMainActivity - cancelSetupProcess()");
        // The BLE link is dropped before the base class handles cancellation.
        mDataEngine.disconnectBLE();
        super.cancelSetupProcess();
    }

    /** What a scan needs (checkNecessarySettings) and, withBluetooth, the phone's Bluetooth on. */
    public boolean checkNecessarySettings(boolean withBluetooth) {
        return checkNecessarySettings() && (!withBluetooth || (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()));
    }

    public void resetFlag() {
        Log.d("k99", "resetFlag");
        mCurrentFlag = 0;
    }

    public void disableFlag(int flag) {
        Log.d("k99", "disableFlag : " + flag);
        // Clears only the bits in flag and leaves the others. For example, 6 with disableFlag(4)
        // gives 2.
        mCurrentFlag &= ~flag;
    }

    public void setFlag(int flag) {
        Log.d("k99", "setFlag : " + flag);
        mCurrentFlag |= flag;
    }

    public int getCurrentFlag() {
        Log.d("k99", "getCurrentFlag : " + mCurrentFlag);
        return mCurrentFlag;
    }

    /**
     * The array is built once. Later calls ignore size and return the same instance, even if size
     * differs.
     */
    public BLEDevice[] createDummyBLEItemArray(int size) {
        if (mDummyBLEItemArray == null) {
            Log.d("k99", "create dummy BLE item");

            mDummyBLEItemArray = new BLEDevice[size];
            for (int i = 0; i < size; i++) {
                BLEDevice bleDevice = new BLEDevice();
                bleDevice.location = "";
                mDummyBLEItemArray[i] = bleDevice;
            }
        }

        return mDummyBLEItemArray;
    }

    /**
     * Slot 0 is reserved for the device that is the current target, and the other devices fill
     * slots 1, 2, … in list order. For example, [A, T, B] with target T gives [T, A, B].
     */
    public void initBLEItemArray(List<ASBluetoothDevice> bleDeviceList) {
        mBLEItemArray = null;
        mBLEItemArray = new BLEDevice[bleDeviceList.size()];

        int i = 1;
        for(ASBluetoothDevice bleDevice : bleDeviceList) {

            BLEDevice mBLEDevice = new BLEDevice();
            mBLEDevice.bleAddress = bleDevice.address;
            mBLEDevice.bleDevice = bleDevice;
            mBLEDevice.location = "";
            // Reference comparison: a device counts as the target only if it is the very same
            // object held in mTargetBLEDevice.
            mBLEDevice.isCap = bleDevice == mTargetBLEDevice;

            if (mBLEDevice.isCap) {
                mBLEItemArray[0] = mBLEDevice;
            } else {
                mBLEItemArray[i] = mBLEDevice;
                i++;
            }
        }

        Log.d("AiWizard", "BLE item array size : " + mBLEItemArray.length);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////// BLE FLOW - - START //////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public void setTargetBLEDevice(ASBluetoothDevice device) {
        mTargetBLEDevice = device;

        // Passing null clears the target but keeps the previous model name and bundle number.
        if (device != null) {
            setModelName(device.modelName);
            setBundleNum(device.bundleNum);
        }
    }

    public ASBluetoothDevice getTargetBLEDevice() {
        return mTargetBLEDevice;
    }

    public ASCommit triggerBLEScan() {
        mFlagScanBLE = true;
        // mFlagScanBLE is set before the scan starts, so a getFlagBLEScan() call made during the
        // scan already sees true.
        return mDataEngine.bleDiscoverWithUuid(5, true, mPrelinkUtils.getPrelinkUUIDStrings());
    }

    /**
     * Returns the GATT connection state from BluetoothManager, or -1 when there is no
     * BluetoothManager or no target device.
     */
    public int getBLEConnectionState() {
        android.bluetooth.BluetoothManager bluetoothManager = (android.bluetooth.BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null && mTargetBLEDevice != null) {
            return bluetoothManager.getConnectionState(mTargetBLEDevice.bluetoothDevice, android.bluetooth.BluetoothProfile.GATT);
        }
        return -1;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////// SETUP DATA - - START ////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public void initSetupData() {
        // Must run before insertSetupData, getSetupData or apply, since those all use
        // mCmdJSONObject directly.
        mCmdJSONObject = null;
        mCmdJSONObject = new JSONObject();
    }

    /**
     * Returns false when JSONObject rejects the pair. With org.json, a null value removes the key
     * instead of storing it.
     */
    public boolean insertSetupData(String name, String value) {
        try {
            mCmdJSONObject.put(name, value);
            return true;
        } catch (JSONException e) {
            Log.d("k99", "Insert Setup data exception", e);
            return false;
        }
    }

    /**
     * A missing key yields "", so callers cannot tell an absent key from an empty value.
     */
    public String getSetupData(String key) {
        try {
            if (mCmdJSONObject.has(key)) {
                return mCmdJSONObject.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Logs every key except "password", then sends the data nested under the target's address,
     * e.g. {"<address>": {…setup data…}}. Requires a target device.
     */
    public void apply() {
        Iterator<String> test = mCmdJSONObject.keys();
        while(test.hasNext()) {
            String key = test.next();
            if (key.equals("password")) {
                continue;
            }

            Log.d("k99", key + ":" + getSetupData(key));
        }

        org.json.JSONObject jsonData = new org.json.JSONObject();
        try {
            jsonData.put(mTargetBLEDevice.address, mCmdJSONObject);
            mDataEngine.applyBLESetupData(jsonData);

        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////// SETUP DATA - - END //////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////// BLE FLOW - - END ////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public void setModelName(String modelName) {
        mModelName = modelName;
    }

    public String getModelName() {
        return mModelName;
    }

    public void setBundleNum(int bundleNum) {
        mBundleNum = bundleNum;
    }

    public int getBundleNum() {
        return mBundleNum;
    }

    public void setFlagDetectBLEWanStateMoreThanOnce(boolean value) {
        mFlagDetectBLEWanStateMoreThanOnce = value;
    }

    public boolean getFlagDetectBLEWanStateMoreThanOnce() {
        return mFlagDetectBLEWanStateMoreThanOnce;
    }

    public void setFlagLocationGuideRead(boolean value) {
        mFlagLocationGuideRead = value;
    }

    public boolean getFlagLocationGuideRead() {
        return mFlagLocationGuideRead;
    }

    public void setFlagBLEScan(boolean value) {
        mFlagScanBLE = value;
    }

    public boolean getFlagBLEScan() {
        return mFlagScanBLE;
    }

    public BLEDevice[] getBLEItemArray() {
        return mBLEItemArray;
    }

    /**
     * The profile name is always stored. The switch_* fields are added only for the "manual"
     * profile, compared case-insensitively.
     */
    public void setWanTagProfile(ASWanTagProfile profile) {
        mTargetWanTagProfile = profile;

        insertSetupData("iptvProfileName", mTargetWanTagProfile.profileName);
        if (mTargetWanTagProfile.profileName.equalsIgnoreCase("manual")) {
            insertSetupData("switch_wantag", mTargetWanTagProfile.switchWantag);
            insertSetupData("switch_stb_x", mTargetWanTagProfile.switchStbX);
            insertSetupData("switch_wan0tagid", mTargetWanTagProfile.switchWan0TagId);
            insertSetupData("switch_wan0prio", mTargetWanTagProfile.switchWan0Prio);
            insertSetupData("switch_wan1tagid", mTargetWanTagProfile.switchWan1TagId);
            insertSetupData("switch_wan1prio", mTargetWanTagProfile.switchWan1Prio);
            insertSetupData("switch_wan2tagid", mTargetWanTagProfile.switchWan2TagId);
            insertSetupData("switch_wan2prio", mTargetWanTagProfile.switchWan2Prio);
        }

        // These values are logged whatever the profile name is, including ones that were not
        // inserted.
        Log.d("k99", "IPTV profile switch_wantag = " + mTargetWanTagProfile.switchWantag);
        Log.d("k99", "IPTV profile switch_stb_x = " + mTargetWanTagProfile.switchStbX);
        Log.d("k99", "IPTV profile switch_wan0tagid = " + mTargetWanTagProfile.switchWan0TagId);
        Log.d("k99", "IPTV profile switch_wan0prio = " + mTargetWanTagProfile.switchWan0Prio);
        Log.d("k99", "IPTV profile switch_wan1tagid = " + mTargetWanTagProfile.switchWan1TagId);
        Log.d("k99", "IPTV profile switch_wan1prio = " + mTargetWanTagProfile.switchWan1Prio);
        Log.d("k99", "IPTV profile switch_wan2tagid = " + mTargetWanTagProfile.switchWan2TagId);
        Log.d("k99", "IPTV profile switch_wan2prio = " + mTargetWanTagProfile.switchWan2Prio);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("AiWizard", "PrelinkMainActivity onActivityResult " + requestCode + " " + resultCode);
        Log.d("k99", "onActivityresult");

        // This request code is used by PrelinkQRCodeWelcomeFragment. Only RESULT_OK ends the
        // wizard; other results return to the current page.
        if (requestCode == ACTIVITY_REQUEST_CODE_ZENWIFI_QR_CODE) {
            Log.d("k99", "Back from WiFi qr code setup");
            if(resultCode == android.app.Activity.RESULT_OK) {
                setResult(android.app.Activity.RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void handleWiFiDisabled() {
        Log.d("k99", "PrelinkMainActivity - handleWiFiDisabled");

        getSupportFragmentManager().beginTransaction().replace(R.id.prelinkQISContainer, PrelinkGuideTurnOnWiFiFragment.newInstance(10), PrelinkGuideTurnOnWiFiFragment.class.getName()).commit();
    }

    public boolean getFlagNeedForceUpgrade() {
        return mFlagNeedForceUpgrade;
    }

    public void setFlagNeedForceUpgrade(boolean value) {
        mFlagNeedForceUpgrade = value;
    }

    @Override
    public void onBackPressed() {
        Log.d("k99", "onbackpress : " + getSupportFragmentManager().getBackStackEntryCount());

        // The flag checks apply only while the back stack has entries. With an empty stack, back
        // always uses the default behavior.
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.prelinkQISContainer);

            if (currentFragment != null) {
                Log.d("AiWizard", "Current fragment : " + currentFragment.getTag());

                int flag = getCurrentFlag();
                Log.d("AiWizard", "Current currentFlag : " + flag);
                // Cancel is checked first, so if both bits are set, cancellation wins over
                // returning to the first page.
                if ((flag & this.FLAG_CANCEL_SETUP_PROCESS) != 0) {
                    cancelSetupProcess();
                    return;
                } else if ((flag & this.FLAG_GO_BACK_TO_FIRST_PAGE) != 0) {
                    Log.d("k99", "onBackPressed close ble connection.");
                    // Before returning to the first page, the target is cleared and the BLE link
                    // dropped, so the next page starts with no device selected.
                    setTargetBLEDevice(null);
                    mDataEngine.disconnectBLE();
                    getSupportFragmentManager().popBackStack(null, 1);
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d("AiWizard", "PrelinkMainActivity - onConfigurationChanged : " + newConfig.orientation);
    }

    public void reStartBLEFlow() {
        Log.d("k99", "reStartBLEFlow");

        // Clears the target and the grouped scan results before starting a new scan.
        setTargetBLEDevice(null);

        mPrelinkUtils.clearBLEGroupMap();
        triggerBLEScan();

        // The back stack is cleared so back from the loading page cannot return to pages tied to
        // the previous device.
        goNextFragmentWithClearBackStack(PrelinkBLELoadingFragment.class.getName(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Leaves no flag bits set once the activity is destroyed.
        resetFlag();
    }
}
