package com.teltario.aihome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.aihome.model.WiFiScheduleModel;
import com.teltario.aihome.sdn.SdnView;
import com.teltario.aihome.settings.WiFi7ModeDisableAlertFragment;
import com.teltario.aihome.util.MLOBackhaulBandDefinition;
import com.teltario.aihome.util.WiFiUtils;
import com.teltario.aihome.wizard.SDNFeature;
import com.teltario.aihome.wizard.WiFiScheduler;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.ASRouterWireless;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.JSONUtils;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for Wi-Fi 7, MLO, backhaul band and per-band radio, 160 MHz and DFS settings. Edits are
 * kept locally, and Save is enabled only while they differ from the device values.
 */
public class W7AdvancedSettingsFragment extends ToolbarFragment {

    private View rootView;
    private LinearLayout listContainer;

    private View wifi7Container;
    private Switch wifi7Switch;
    private View wifiRadioView;
    private View channel160View;
    private View mloContainer;
    private Switch mloSwitch;
    private View backhaulBandContainer;
    private TextView backhaulBandText;

    private AiHomeEngine engine = null;
    private ASDevice device = null;
    private ASRouterWlSettingV2 wirelessSettingHelper;
    /**
     * Holds WirelessUISetting rows. When the smart connect row is shown, it is at index 0.
     */
    private List wirelessSettingList;
    private WiFiScheduleModel wifiSchedule;

    private ASCommit wirelessConfigCommit = null;
    private ASCommit saveConfigCommit = null;
    private ASCommit bandInfoCommit = null;
    private ASCommit applyCommit = null;
    private ASCommit restartServiceCommit = null;
    private ASCommit repeaterConfigCommit = null;

    /**
     * The fetched 160 MHz config JSON. It is rewritten on save and is empty when no config is
     * known.
     */
    private String jsonConfig160 = "";
    private String dfs5g1Enabled = "";
    private String dfs5g2Enabled = "";
    private String fronthaulSetting = "";
    private boolean wifi7Mode;
    private boolean mloEnabled;
    private boolean pendingSave = false;
    private boolean wifi7Changed = false;
    private boolean mloChanged = false;
    private boolean band160Changed = false;
    private boolean dfsChanged = false;
    private boolean radioChanged = false;
    private boolean dataFetched = false;
    private boolean scheduleEnabled = false;
    private MenuItem saveMenuItem;

    public static W7AdvancedSettingsFragment newInstance() {
        W7AdvancedSettingsFragment fragment = new W7AdvancedSettingsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ASLog.info(W7AdvancedSettingsFragment.class.getSimpleName(), "onCreate");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        engine = AiHomeEngine.getInstance();
        device = engine.currentDevice;
        wirelessSettingHelper = new ASRouterWlSettingV2(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ASLog.info(W7AdvancedSettingsFragment.class.getSimpleName(), "onCreateView");
        View view = inflater.inflate(R.layout.fragment_advanced_setting_w7, container, false);
        rootView = view;

        return view;
    }

    @Override
    public void onPause() {
        ASLog.info(W7AdvancedSettingsFragment.class.getSimpleName(), "onPause");
        super.onPause();
        // The engine's cancelled flag is true only while this screen is resumed, and the callback
        // is registered for the same period.
        AiHomeEngine.getInstance().isCancelled = false;
        engine.removeCallback(updateCallback);
    }

    @Override
    public void onResume() {
        ASLog.info(W7AdvancedSettingsFragment.class.getSimpleName(), "onResume");
        super.onResume();
        AiHomeEngine.getInstance().isCancelled = true;
        engine.addCallback(updateCallback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ASLog.info(W7AdvancedSettingsFragment.class.getSimpleName(), "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // When the router is not connected, no views, menu or fetch are set up.
        if (!device.connectionStatus.equalsIgnoreCase("Connected")) {
            Log.d("AiHome", "router is not connected");
            return;
        }

        toolbar.setTitle(R.string.menu_advanced_setting);
        toolbar.inflateMenu(R.menu.menu_save_setting);
        saveMenuItem = toolbar.getMenu().findItem(R.id.action_save);
        saveMenuItem.setEnabled(false);
        // Returning false leaves the click available to other handlers.
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_save) {
                clickSaveButton();
            }
            return false;
        });

        initValues();
        initView();
        refreshAllView();

        // dataFetched is set only when a config fetch completes, so a view recreated afterwards
        // reuses the device values without fetching again.
        if (!dataFetched) {
            fetchData();
            showCancelableProgressDialog(true);
        }
    }

    private void initValues() {
        ASLog.info(W7AdvancedSettingsFragment.class.getSimpleName(), "initValues");
        Log.d("AiHome", "WiFi7 enabled: " + device.wifi7Enabled);
        Log.d("AiHome", "MLO enabled: " + device.mloEnabled);
        wifi7Mode = device.wifi7Enabled;
        mloEnabled = device.mloEnabled;
        jsonConfig160 = device.bw160Config;
        // DFS state is kept as "1"/"0" strings and read back with equals("1").
        dfs5g1Enabled = device.dfs5g1Enabled ? "1" : "0";
        dfs5g2Enabled = device.dfs5g2Enabled ? "1" : "0";

        loadWirelessSettingList();
    }

    private void initView() {
        ASLog.info(W7AdvancedSettingsFragment.class.getSimpleName(), "initView");
        listContainer = rootView.findViewById(R.id.fragment_container);

        initWiFi7View();
        initMLOView();
        initBackhaulBandView();
    }

    private void initWiFi7View() {
        ASLog.info(W7AdvancedSettingsFragment.class.getSimpleName(), "initWiFi7View");
        wifi7Container = rootView.findViewById(R.id.wifi7_container);
        wifi7Switch = wifi7Container.findViewById(R.id.enable_switch);
        // Each switch is inflated from a shared layout with the same id. A unique id keeps their
        // saved states from overwriting one another.
        wifi7Switch.setId(View.generateViewId());
        TextView titleView = wifi7Container.findViewById(R.id.label);
        titleView.setText(R.string.wifi_7);

        wifi7Switch.setOnClickListener(view -> onWifi7SwitchClicked(view));
        ImageView info = wifi7Container.findViewById(com.valvibex.aiwizardlibrary.R.id.info);
        info.setOnClickListener(view -> onWifi7InfoClicked(view));

        // On SDN-capable devices the Wi-Fi 7 row is hidden, although its switch still exists.
        if (SdnView.isSdnSupported(device)) {
            wifi7Container.setVisibility(View.GONE);
        }
    }

    private void initMLOView() {
        ASLog.info(W7AdvancedSettingsFragment.class.getSimpleName(), "initMLOView");
        mloContainer = rootView.findViewById(R.id.mlo_container);
        TextView titleView = mloContainer.findViewById(R.id.label);
        titleView.setText("MLO");
        mloSwitch = mloContainer.findViewById(R.id.enable_switch);
        mloSwitch.setId(View.generateViewId());
        mloSwitch.setOnClickListener(view -> onMloSwitchClicked(view));
        ImageView info = mloContainer.findViewById(com.valvibex.aiwizardlibrary.R.id.info);
        info.setOnClickListener(view -> showMloInfoDialog(view));
    }

    private void initBackhaulBandView() {
        // backhaulBandContainer stays null unless both conditions hold, and refreshAllView checks
        // for that.
        if (!SdnView.isMloBhSupported(device) || !ASProductDatabase.isBq16Family(device.productId)) {
            return;
        }

        //Backhaul band setting view
        backhaulBandContainer = rootView.findViewById(R.id.backhaul_band_container);
        backhaulBandContainer.setVisibility(View.VISIBLE);
        TextView labelView = backhaulBandContainer.findViewById(R.id.title);
        labelView.setText(R.string.wireless_backhaul_band_title);
        backhaulBandText = backhaulBandContainer.findViewById(R.id.content);

        // Pro models show the high-band label, other models the low-band label.
        String bandLabel = ASProductDatabase.isBq16Pro(device.productId) ? MLOBackhaulBandDefinition.getHighBandLabel(activity, device.mloBackhaulBand) : MLOBackhaulBandDefinition.getLowBandLabel(activity, device.mloBackhaulBand);
        backhaulBandText.setText(bandLabel);

        backhaulBandContainer.setOnClickListener(view -> openBackhaulBandFragment(view));
    }

    private void refreshAllView() {
        ASLog.info(W7AdvancedSettingsFragment.class.getSimpleName(), "refreshAllView");
        mloContainer.setVisibility(SdnView.isMloSupported(device) ? View.VISIBLE : View.GONE);
        mloSwitch.setChecked(mloEnabled);

        if (backhaulBandContainer != null) {
            backhaulBandContainer.setVisibility(SdnView.isMloBhSupported(device) ? View.VISIBLE : View.GONE);

            String bandLabel = ASProductDatabase.isBq16Pro(device.productId) ? MLOBackhaulBandDefinition.getHighBandLabel(requireActivity(), device.mloBackhaulBand) : MLOBackhaulBandDefinition.getLowBandLabel(requireActivity(), device.mloBackhaulBand);
            backhaulBandText.setText(bandLabel);
        }

        refreshList();
    }

    private void refreshList() {
        ASLog.info(W7AdvancedSettingsFragment.class.getSimpleName(), "refreshList");
        // The list is rebuilt from scratch, so each switch reflects the current row state.
        listContainer.removeAllViews();
        // The settings list has one more row than the router's band list when the smart connect
        // row is present. That first row is then skipped here, which is the same size test
        // isSmartConnectAreaShown uses.
        boolean noSupportScheduleWifiDisable = wirelessSettingList.size() != device.wirelessList.size();

        if (wirelessSettingList.size() != 0) {
            for (int i = noSupportScheduleWifiDisable ? 1 : 0;i < wirelessSettingList.size(); i++) {
                ASRouterWlSettingV2.WirelessUISetting row = (ASRouterWlSettingV2.WirelessUISetting) wirelessSettingList.get(i);
                addWifiBandTitleView(row.label);

                // Operation mode 1 shows no radio switches. That mode saves through
                // saveRepeaterConfig.
                if (device.operationMode != 1) {
                    // Only the view for the last band is kept in this field.
                    wifiRadioView = addWifiRadioView(row);
                }

                if (row.hasExtraInfo) {
                    channel160View = add160MChannelView(row);
                }

                if (row.showSpecialBadge) {
                    addDfsView(row.wireless.bandName);
                }
            }
        }
    }

    private View addWifiBandTitleView(String title) {
        ASLog.info(W7AdvancedSettingsFragment.class.getSimpleName(), "addWifiBandTitleView");
        View view = getLayoutInflater().inflate(
                R.layout.partial_settings_header_view, listContainer, false);
        TextView tv = view.findViewById(R.id.title);
        tv.setText(title);

        listContainer.addView(view);
        return view;
    }

    private View addWifiRadioView(ASRouterWlSettingV2.WirelessUISetting row) {
        ASLog.info(W7AdvancedSettingsFragment.class.getSimpleName(), "addWifiRadioView");
        View view = getLayoutInflater().inflate(
                R.layout.content_advanced_setting_enable, listContainer, false);
        TextView tv = view.findViewById(R.id.title);
        tv.setText(R.string.wifi_radio_title);
        Switch sw = view.findViewById(R.id.switch_button);
        sw.setId(View.generateViewId());
        // The checked state is set before the listener is attached, so filling in the row does not
        // count as a user edit.
        sw.setChecked(row.wireless.radioEnabled);

        sw.setOnCheckedChangeListener((buttonView, isChecked) -> onWifiRadioSwitchChanged(row, buttonView, isChecked));

        // Radio switches are locked while MLO is on, since MLO requires every band radio to stay
        // enabled.
        if (mloEnabled) {
            sw.setEnabled(false);
        } else {
            sw.setEnabled(true);
        }

        listContainer.addView(view);
        return view;
    }

    private View add160MChannelView(ASRouterWlSettingV2.WirelessUISetting row) {
        ASLog.info(W7AdvancedSettingsFragment.class.getSimpleName(), "add160MChannelView");
        View view = getLayoutInflater().inflate(
                R.layout.content_advanced_setting_enable, listContainer, false);
        Switch sw = view.findViewById(R.id.switch_button);
        sw.setId(View.generateViewId());
        // bw160 is compared against "1", so any other value, including an empty one, shows as off.
        sw.setChecked(row.wireless.bw160.equals("1"));
        TextView tv = view.findViewById(R.id.title);
        tv.setText(getString(R.string.text_wifi_160_mhz_bandwidth));
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This edits the row's wireless object in place, which compareToRouterSetting
                // later compares with the router's bw160.
                row.wireless.bw160 = isChecked ? "1" : "0";
                updateSaveButtonState("enable160Switch checked changed");
                // The flag stays set even if the switch is toggled back, so set160MhzBandwidth
                // still runs on the next save.
                band160Changed = true;
            }
        });

        listContainer.addView(view);
        return view;
    }

    private void addDfsView(String band) {
        ASLog.info(W7AdvancedSettingsFragment.class.getSimpleName(), "addDfsView");
        View view = getLayoutInflater().inflate(
                R.layout.content_advanced_setting_long_label, listContainer, false);
        TextView labelView = view.findViewById(R.id.label);
        labelView.setText(R.string.text_wifi_dfs);

        TextView descriptionView = view.findViewById(R.id.description);
        descriptionView.setText(getString(R.string.text_wifi_dfs_description));

        boolean dfsEnabled = false;
        Switch sw = view.findViewById(R.id.enable_switch);

        if (band.equals(ASDevice.BAND_5G1)) {
            dfsEnabled = dfs5g1Enabled.equals("1");
        } else if (band.equals(ASDevice.BAND_5G2)) {
            dfsEnabled =  dfs5g2Enabled.equals("1");
        }

        // The checked state is set before the listener, so building the row does not trigger
        // updateSaveButtonState.
        sw.setChecked(dfsEnabled);

        sw.setOnCheckedChangeListener((buttonView, isChecked) -> onDfsSwitchChanged(band, buttonView, isChecked));

        listContainer.addView(view);
    }

    private void onWifi7SwitchClicked(View view) {
        // wifi7Mode follows the switch at once. The decline handlers set it back to false.
        wifi7Mode = wifi7Switch.isChecked();
        if (wifi7Switch.isChecked()) {
            if (wirelessSettingHelper.isEnterpriseAuthUnsupported(wirelessSettingList)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.wifi7_auth_not_match_message);
                builder.setPositiveButton(R.string.ok, (dialog, which) -> onWifi7UnsupportedAcknowledged(dialog, which));
                builder.show();
                // The dialog's outcome decides the final state, so the save button is not updated
                // on this path.
                return;
            } else if (!wirelessSettingHelper.isWifi7AuthMatched(wirelessSettingList)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.app_name);
                // The message resource uses %1$@-style placeholders, which are filled by plain
                // text replacement instead of format arguments.
                String boxAuth = WiFiUtils.getAuthDisplayName("sae", true);
                String normalAuth = WiFiUtils.getAuthDisplayName("psk2sae", true);
                String transitionalAuth = WiFiUtils.getAuthDisplayName("owe", true);
                builder.setMessage(getString(R.string.wifi7_auth_et7_convertion_message).replace("%1$@", boxAuth).replace("%2$@", normalAuth).replace("%3$@", transitionalAuth));
                builder.setPositiveButton(R.string.ok, (dialog, which) ->  onWpa3ModesConverted(dialog, which));
                builder.setNegativeButton(R.string.cancel, (dialog, which) -> onWifi7EnableDeclined(dialog, which));
                builder.show();
                return;
            }
        } else {
            //if user disables WiFi 7 while MLO is on, a notice asks what to do with MLO.
            if (mloEnabled) {
                // The listener only receives results posted under this key.
                String mloDisableActionKey = "wifi7_disable_action";
                // The listener is tied to this fragment's lifecycle, so results are delivered only
                // while it is started and are dropped after it is destroyed.
                requireActivity().getSupportFragmentManager().setFragmentResultListener(mloDisableActionKey, this, (requestKey, result) -> {
                    onWifi7DisableResult(requestKey, result);
                });
                WiFi7ModeDisableAlertFragment dialog = new WiFi7ModeDisableAlertFragment();
                requireActivity().getSupportFragmentManager().beginTransaction().replace(
                        R.id.fragment_container, dialog, WiFi7ModeDisableAlertFragment.class.getSimpleName()
                ).addToBackStack(WiFi7ModeDisableAlertFragment.class.getSimpleName()).commit();
            }
        }

        updateSaveButtonState("wifi7Switch checked changed");
    }

    private void onWifi7InfoClicked(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.app_name);
        String boxAuth = WiFiUtils.getAuthDisplayName("sae", true);
        String normalAuth = WiFiUtils.getAuthDisplayName("psk2sae", true);
        String transitionalAuth = WiFiUtils.getAuthDisplayName("owe", true);
        builder.setMessage(getString(R.string.wifi7_info_message).replace("%1$@", boxAuth).replace("%2$@", normalAuth).replace("%3$@", transitionalAuth));
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    private void onWifi7UnsupportedAcknowledged(DialogInterface dialog, int which) {
        wifi7Mode = false;
        wifi7Switch.setChecked(false);
    }

    private void onWpa3ModesConverted(DialogInterface dialog, int which) {
        for (ASRouterWlSettingV2.WirelessUISetting row : (List<ASRouterWlSettingV2.WirelessUISetting>) wirelessSettingList) {
            String auth = "sae"; // rows not on SAE or OWE are flagged; open modes map to OWE
            if (!row.wireless.authMode.equalsIgnoreCase("sae") && !row.wireless.authMode.equalsIgnoreCase("owe")) {
                if (row.wireless.authMode.equalsIgnoreCase("open") ||row.wireless.authMode.equalsIgnoreCase("openowe")) {
                    auth = "owe";
                }

                // Rows already on SAE or OWE keep their current notice flag.
                row.hasNoticeFlag = wirelessSettingHelper.isEncryptedAuth(auth);
            }
        }
        refreshList();
        updateSaveButtonState("enable WiFi7 callback");
    }

    private void onWifi7EnableDeclined(DialogInterface dialog, int which) {
        wifi7Mode = false;
        wifi7Switch.setChecked(false);
    }

    private void onMloSwitchClicked(View view) {
        mloEnabled = mloSwitch.isChecked();
        if (mloSwitch.isChecked()) {
            // MLO may only be turned on when every band radio is on and no Wi-Fi schedule is
            // active. Turning it on also forces Wi-Fi 7 on.
            if (wirelessSettingHelper.isAllBandRadioEnabled(wirelessSettingList)
                    && !scheduleEnabled) {
                if (!wifi7Mode) {
                    Log.d("AiHome", "ASRouterWirelessV2Frag: We need to enable WiFi7 mode too while enabling MLO.");
                    wifi7Mode = true;
                    wifi7Switch.setChecked(true);
                }
                refreshUi3();
            } else {
                // mloEnabled is already true at this point. The notice either turns all radios on
                // or reverts the switch, and the save button state is only updated in the confirm
                // path.
                alertWiFiRadioForMLONotice();
                return;
            }
        } else {
            refreshUi3();
        }
        updateSaveButtonState("mlo switch checked changed");
    }

    private void showMloInfoDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.mlo_enable_message);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    private void refreshUi3() {
        ASLog.info(W7AdvancedSettingsFragment.class.getSimpleName(), "refreshUi");

        // The row list is replaced with a freshly built one before the views are redrawn.
        wirelessSettingList = wirelessSettingHelper.buildUiSettings(0);
        if (wirelessSettingList.size() == 0) {
            Log.d("AiHome", "WirelessFragment refreshUi(), bandIndexes:" + 0);
        }

        refreshList();
        updateSaveButtonState("refreshUi");
    }

    /**
     * Both radio and radioEnabled are set. The string goes into the saved JSON, and the boolean is
     * compared in compareToRouterSetting.
     */
    private void onMloRadioConfirmed(DialogInterface dialog, int which) {
        for (ASRouterWlSettingV2.WirelessUISetting row : (List<ASRouterWlSettingV2.WirelessUISetting>) wirelessSettingList) {
            row.wireless.radioEnabled = true;
            row.wireless.radio = "1";
        }
        refreshList();
        updateSaveButtonState("alertWiFiRadioForMLONotice");
        radioChanged = true;
    }

    private void onMloRadioDeclined(DialogInterface dialog, int which) {
        mloEnabled = false;
        mloSwitch.setChecked(false);
    }

    private void alertWiFiRadioForMLONotice() {
        ASLog.info(W7AdvancedSettingsFragment.class.getSimpleName(), "alertWiFiRadioForMLONotice");

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(R.string.app_name);
        String message = getString(R.string.mlo_enable_wiFi_radio_message);
        // A bullet is added only for a condition that currently blocks MLO.
        if (!wirelessSettingHelper.isAllBandRadioEnabled(wirelessSettingList)) {
            message += "\n\u2022 " + getString(R.string.text_mlo_enable_wireless_radio_message);
        }
        if (scheduleEnabled) {
            message += "\n\u2022 " + getString(R.string.text_mlo_enable_schedule_message);
        }
        message += "\n\n" + getString(R.string.enable_mlo_warning);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> onMloRadioConfirmed(dialog, which));
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> onMloRadioDeclined(dialog, which));
        builder.show();
    }

    private void onWifi7DisableResult(String requestKey, Bundle result) {
        // action 0 turns both MLO and Wi-Fi 7 off. Any other value keeps both on. Bundle.getInt
        // returns 0 for a missing key, so a result without "action" turns both off.
        int action = result.getInt("action");
        Log.d("AiHome", "WiFi7ModeDisableAlertFragment: onFragmentResult - action : " + action);

        if (action == 0) { // disable MLO and WiFi 7
            mloEnabled = false;
            mloSwitch.setChecked(false);
            wifi7Mode = false;
            wifi7Switch.setChecked(false);
        } else { // keep MLO and WiFi 7 on
            mloEnabled = true;
            mloSwitch.setChecked(true);
            wifi7Mode = true;
            wifi7Switch.setChecked(true);
        }
        updateSaveButtonState("mlo disable action");
    }

    private void openBackhaulBandFragment(View view) {
        final RouterMLOBackhaulBandFragment fragment = new RouterMLOBackhaulBandFragment();
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, RouterMLOBackhaulBandFragment.class.getSimpleName())
                .addToBackStack(RouterMLOBackhaulBandFragment.class.getSimpleName())
                .commit();
    }

    private void fetchData() {
        ASLog.info(W7AdvancedSettingsFragment.class.getSimpleName(), "fetchData");
        if (SdnView.isWifi7Supported(device)) {
            device.getWiFi7Config();
        }

        if (SdnView.isMloSupported(device)) {
            device.getMloConfig();
            device.getSdnConfig(8);
        }

        if (SdnView.isMloBhSupported(device) && ASProductDatabase.isBq16Family(device.productId)) {
            device.getMLOBackhaulBand();
        }

        if (device.bw160Support5g1 || device.bw160Support5g2) {
            device.get160MConfig();
        }

        // DFS config is fetched only on DFS-capable devices, matching the DFS check in isModified.
        if (device.dfsSupport) {
            device.getDfsConfig();
        }

        device.getWirelessCapability();
        wirelessConfigCommit = device.getWirelessConfig();

        // The band info fetch is made only in operation mode 1, and its completion also marks the
        // data as fetched.
        if (device.operationMode == 1) {
            bandInfoCommit = device.getWirelessConfig();
        }
    }

    private void loadWirelessSettingList() {
        ASLog.info(W7AdvancedSettingsFragment.class.getSimpleName(), "getWirelessSettingList");
        wirelessSettingList = wirelessSettingHelper.buildUiSettings(0);
    }

    public void updateSaveButtonState(String location) {
        ASLog.info(W7AdvancedSettingsFragment.class.getSimpleName(), "updateSaveButtonState");
        Log.d("k99","updateSaveButtonState location : " + location);
        // syncBandInfo runs first so that values copied from the master row are included in the
        // comparison.
        syncBandInfo();
        boolean isModified = isModified();
        saveMenuItem.setEnabled(isModified);
    }

    private void syncBandInfo() {
        ASLog.info(W7AdvancedSettingsFragment.class.getSimpleName(), "syncBandInfo");
        // Only runs when the smart connect row is present and the list is not empty. Row 0 is the
        // master whose values are copied.
        if (!isSmartConnectAreaShown() || wirelessSettingList.size() == 0) {
            return;
        }
        ASRouterWlSettingV2.WirelessUISetting masterRow = (ASRouterWlSettingV2.WirelessUISetting) wirelessSettingList.get(0);

        for (int i = 1;i < wirelessSettingList.size(); i++) {
            ASRouterWlSettingV2.WirelessUISetting row = (ASRouterWlSettingV2.WirelessUISetting) wirelessSettingList.get(i);

            // Only selected rows other than the current band take the master's SSID, hidden flag
            // and key.
            if (row.isSelected && !row.isCurrentBand) {
                row.wireless.ssid = masterRow.wireless.ssid;
                row.wireless.closed = masterRow.wireless.closed;
                row.wireless.wpaPsk = masterRow.wireless.wpaPsk;

                // Bands whose name starts with the separate-auth prefix keep their own auth mode.
                if (!row.wireless.bandName.startsWith(ASDevice.BAND_6G)) {
                    row.wireless.authMode = masterRow.wireless.authMode;
                }
            }
        }
    }

    private boolean isSmartConnectAreaShown() {
        ASLog.info(W7AdvancedSettingsFragment.class.getSimpleName(), "isSmartConnectAreaShown");
        return device.wirelessList.size() != wirelessSettingList.size();
    }

    /**
     * Checks run in a fixed order and stop at the first difference. A change flag is set only when
     * its own check is reached, and it stays set until the save handler clears it.
     */
    private boolean isModified() {
        ASLog.info(W7AdvancedSettingsFragment.class.getSimpleName(), "isModified");
        int bandCount = 0;
        try {
            // If the band count does not parse, it stays 0.
            bandCount = Integer.parseInt(device.wirelessBandCount);
        } catch (Exception e) {
        }

        if (SdnView.isMloSupported(device) && mloEnabled != device.mloEnabled) {
            Log.d("k99","mlo mode is modified");
            mloChanged = true;
            return true;
        }

        if (SdnView.isWifi7Supported(device) && wifi7Mode != device.wifi7Enabled) {
            Log.d("k99","wifi7 mode is modified");
            wifi7Changed = true;
            return true;
        }

        if (device.dfsSupport) {
            boolean dfs5g1 = dfs5g1Enabled.equals("1");
            boolean dfs5g2 = dfs5g2Enabled.equals("1");

            if (dfs5g1 != device.dfs5g1Enabled) {
                Log.d("k99","dfs 5g1 is modified");
                dfsChanged = true;
                return true;
            } else if (dfs5g2 != device.dfs5g2Enabled) {
                Log.d("k99","dfs 5g2 is modified");
                dfsChanged = true;
                return true;
            }
        }

        if (compareToRouterSetting()) {
            Log.d("k99","compareToRouterSetting is modified");
            return true;
        }

        if (wirelessSettingHelper.isSmartConnectApplicable(bandCount) && !fronthaulSetting.equals(device.fronthaulEnabled)) {
            Log.d("k99","fronthaul is modified");
            return true;
        }

        return false;
    }

    private boolean compareToRouterSetting() {
        ASLog.info(W7AdvancedSettingsFragment.class.getSimpleName(), "compareToRouterSetting");
        ASRouterWlSettingV2.WirelessUISetting row;

        // Skip the smart connect row when it is shown
        int offset = isSmartConnectAreaShown() ? 1 : 0;

        for (int i = 0; i < device.wirelessList.size(); i++) {
            ASRouterWireless router = (ASRouterWireless) device.wirelessList.get(i);

            // A router band with no matching UI row is skipped, not counted as a change.
            if (i + offset >= wirelessSettingList.size()) {
                Log.d("AiHome", "mWirelessUIList size not match");
                continue;
            }

            row = (ASRouterWlSettingV2.WirelessUISetting) wirelessSettingList.get(i + offset);
            ASRouterWireless wifi = row.wireless;

            if (wifi == null) {
                continue;
            }

            // Fields are compared in a fixed order, and the first mismatch on any band counts as
            // modified.
            if (router.radioEnabled != wifi.radioEnabled) {
                return true;
            } else if (!router.ssid.equals(wifi.ssid)) {
                return true;
            } else if (!router.wpaPsk.equals(wifi.wpaPsk)) {
                return true;
            } else if (!router.closed.equals(wifi.closed)) {
                return true;
            } else if (!router.authMode.equals(wifi.authMode)) {
                return true;
            } else if (!router.bw160.equals(wifi.bw160)) {
                return true;
            }
        }

        return false;
    }

    private void onDfsSwitchChanged(String band, CompoundButton buttonView, boolean isChecked) {
        if (band.equals(ASDevice.BAND_5G1)) {
            dfs5g1Enabled = isChecked ? "1" : "0";
        } else if (band.equals(ASDevice.BAND_5G2)) {
            dfs5g2Enabled = isChecked ? "1" : "0";
        }

        updateSaveButtonState("enableDfsSwitch checked changed");
    }

    private void onWifiRadioSwitchChanged(ASRouterWlSettingV2.WirelessUISetting row, CompoundButton buttonView, boolean isChecked) {
        row.wireless.radioEnabled = isChecked;
        row.wireless.radio = isChecked ? "1" : "0";
        updateSaveButtonState("wifi radio switch checked changed");
        radioChanged = true;
    }

    public void clickSaveButton() {
        ASLog.info(W7AdvancedSettingsFragment.class.getSimpleName(), "clickSaveButton");
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        StringBuilder softReboot = new StringBuilder();

        // An MLO change shows the MLO warning. Any other change shows the generic soft reboot
        // notice.
        if(SdnView.isMloSupported(device) && mloEnabled != device.mloEnabled) {
            softReboot.append(getString(R.string.enable_mlo));
            softReboot.append("\n");
            softReboot.append(getString(R.string.enable_mlo_warning));
            softReboot.append("\n");
        } else {
            softReboot.append(getString(R.string.wifi7_soft_reboot_message));
            softReboot.append("\n");
        }
        builder.setMessage(softReboot.toString());

        builder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Operation mode 1 saves only the repeater config. The per-category change flags
                // are left as they are.
                if (device.operationMode == 1) {
                    saveRepeaterConfig();
                    return;
                }

                try {
                    // Each flag is cleared before its setting is sent, so a second save does not
                    // resend a category unless it is edited again.
                    if (wifi7Changed) {
                        wifi7Changed = false;
                        applyWifi7Setting();
                    }

                    if (mloChanged) {
                        mloChanged = false;
                        applyMloSetting();
                    }

                    if (band160Changed) {
                        band160Changed = false;
                        set160MhzBandwidth();
                    }

                    if (dfsChanged) {
                        dfsChanged = false;
                        applyDfsSettings();
                    }

                    if (radioChanged) {
                        radioChanged = false;
                        // The JSON starts from the router's full wireless config, so keys not
                        // edited here keep their router values.
                        JSONObject json = new JSONObject(device.wirelessConfig);

                        // Each call writes every non-header row into the same JSON object, so
                        // calling it again for each index leaves the same result.
                        for (int i = 0; i < wirelessSettingList.size(); i++) {
                            applyWirelessJsonSetting(json);
                        }

                        // BLUECAVE uses its own setter, and its success path in updateCallback
                        // does not call applySettings.
                        if (device.modelName.equalsIgnoreCase("BLUECAVE")) {
                            saveConfigCommit = device.setWirelessConfigLegacy(json);
                        } else {
                            saveConfigCommit = device.setWirelessConfig(json);
                        }
                    }

                    // A non-null saveConfigCommit means a wireless config write is pending, and
                    // applySettings is chained from updateCallback only after that write succeeds.
                    // Otherwise settings are applied here at once.
                    if (saveConfigCommit == null) {
                        applyCommit = device.applySettings();
                        saveMenuItem.setEnabled(false);
                    }
                } catch (Exception e) {
                    Log.d("ASDevice", "Set wireless config exception!", e);
                }

                // The progress dialog is shown even if an exception occurred. The commit chain in
                // updateCallback dismisses it.
                showProgressDialog();
            }
        });

        builder.setNeutralButton(R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private AiHomeEngine.Callback updateCallback = new AiHomeEngine.Callback() {

        @Override
        public boolean updateUI(long eventID) {
            // A commit is handled once its state reaches 2. Setting it to 3 and clearing the field
            // stops a later engine event from handling it again.
            if (wirelessConfigCommit != null && wirelessConfigCommit.state == 2) {
                wirelessConfigCommit.state = 3;
                dataFetched = true;
                // If the schedule data does not parse, the previous schedule and scheduleEnabled
                // are kept.
                WiFiScheduleModel model = WiFiScheduler.parseData(device.wifiScheduleData);
                if (model != null) {
                    wifiSchedule = model;
                    scheduleEnabled = WiFiScheduler.isAnyScheduleEnabled(model);
                }

                dismissProgressDialog();
                // Values are reloaded from the device here, which replaces any unsaved edits on
                // screen.
                initValues();
                refreshAllView();
                updateSaveButtonState("getWirelessConfig");
                wirelessConfigCommit = null;
            }

            if (bandInfoCommit != null && bandInfoCommit.state == 2) {
                bandInfoCommit.state = 3;
                dataFetched = true;
                initValues();
                refreshAllView();
                dismissProgressDialog();
                bandInfoCommit = null;
            }

            if (repeaterConfigCommit != null && repeaterConfigCommit.state == 2) {
                repeaterConfigCommit.state = 3;
                dismissProgressDialog();
                repeaterConfigCommit = null;
            }

            // Success (result 1) starts applySettings for most models, and its completion then
            // starts the restart wait. BLUECAVE ends here without applying. Any other result shows
            // the failure toast and closes the progress dialog.
            if (saveConfigCommit != null && saveConfigCommit.state == 2) {
                saveConfigCommit.state = 3;

                if (saveConfigCommit.result == 1) {
                    if (device.modelName.equalsIgnoreCase("BLUECAVE")) {
                        saveMenuItem.setEnabled(false);
                        dismissProgressDialog();
                    } else {
                        applyCommit = device.applySettings();
                        saveMenuItem.setEnabled(false);
                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.error_failed_to_save), Toast.LENGTH_SHORT).show();
                    dismissProgressDialog();
                }

                saveConfigCommit = null;
            }

            if (applyCommit != null && applyCommit.state == 2) {
                applyCommit.state = 3;
                if (applyCommit.result == 1) {
                    Log.d("k99", "Restart service success");
                    // Completion of the restart wait is what finally closes the progress dialog.
                    restartServiceCommit = device.delayCommit(5000L);
                } else {
                    dismissProgressDialog();
                    Log.d("ASDevice", "mRestartServiceCommit operation failed");
                    Toast.makeText(getContext(), getString(R.string.error_failed_to_save), Toast.LENGTH_SHORT).show();
                }

                applyCommit = null;
            }

            if (restartServiceCommit != null && restartServiceCommit.state == 2) {
                restartServiceCommit.state = 3;

                dismissProgressDialog();
                restartServiceCommit = null;
            }

            return true;
        }
    };

    private void applyDfsSettings() {
        ASLog.info(W7AdvancedSettingsFragment.class.getSimpleName(), "setDfs");
        // 5 GHz-1 DFS is sent when either the single 5 GHz flag or the 5 GHz-1 flag is set.
        if (device.dfs5gSupport || device.dfs5g1Support) {
            boolean dfs5g1 = dfs5g1Enabled.equals("1");
            device.setDfs(1, dfs5g1);
        }

        if (device.dfs5g2Support) {
            boolean dfs5g2 = dfs5g2Enabled.equals("1");
            device.setDfs(2, dfs5g2);
        }
    }

    private void applyMloSetting() {
        ASLog.info(W7AdvancedSettingsFragment.class.getSimpleName(), "setMLO");
        if (SdnView.isMloSupported(device)) {
            // Devices passing isWifi5Supported get MLO as a JSON mld_enable "1"/"0". Others use
            // the boolean setter, and turning MLO off there also disables the MLO SDN profiles.
            if (SdnView.isWifi5Supported(device)) {
                JSONObject json = new JSONObject();
                try {
                    json.put("mld_enable", (mloEnabled ? "1" : "0"));
                    device.setMLOConfig(json.toString());
                } catch (JSONException e) {
                    Log.d("AiHome", "setMLO exception", e);
                }
            } else {
                device.setMloEnabled(mloEnabled);
                if (!mloEnabled) {
                    SDNFeature.disableMLOSDNProfiles(device, device.sdnList);
                }
            }

            // Turning MLO on clears the Wi-Fi time schedules. This matches the schedule condition
            // checked before MLO can be enabled.
            if (mloEnabled) {
                applyWifiSchedule();
            }
        }
    }

    private void applyWifi7Setting() {
        ASLog.info(W7AdvancedSettingsFragment.class.getSimpleName(), "setWiFi7");
        if (SdnView.isWifi7Supported(device)) {
            try {
                // Every key in the fetched Wi-Fi 7 config is set to the same value. With two keys
                // and wifi7Mode true, both become "1".
                JSONObject json = new JSONObject(device.wifi7Config);
                Iterator<String> it = json.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    json.put(key, wifi7Mode ? "1" : "0");
                }

                device.setWiFi7Config(json);
            } catch (JSONException e) {
                Log.d("AiHome", "setWiFi7 exception", e);
            }
        }
    }

    private void applyWifiSchedule() {
        ASLog.info(W7AdvancedSettingsFragment.class.getSimpleName(), "setWiFiSchedule");
        if (scheduleEnabled) {
            // Time schedules are reset before the schedule is serialised and sent.
            WiFiScheduler.resetTimeSchedules(wifiSchedule);
            String jsonString = WiFiScheduler.toJson2(wifiSchedule);
            try {
                JSONObject json = new JSONObject(jsonString);
                device.setWiFiSchedule(json);
            } catch (JSONException e) {
                Log.d("AiHome", "setWiFiSchedule exception", e);
            }
        }
    }

    private JSONObject applyWirelessJsonSetting(JSONObject json) {
        ASLog.info(W7AdvancedSettingsFragment.class.getSimpleName(), "setWirelessJsonSetting");

        for (ASRouterWlSettingV2.WirelessUISetting row : (List<ASRouterWlSettingV2.WirelessUISetting>) wirelessSettingList) {
            if (row.isGroupHeader) {
                continue;
            }

            ASRouterWireless wifi = row.wireless;
            String band = wifi.bandName;

            // The first row whose band has no "_radio" key in the router config ends the loop, so
            // that row and every row after it are left out of the JSON.
            if (!json.has(band + "_radio")) {
                break;
            }

            try {
                json.put(band + "_radio", wifi.radio);
                json.put(band + "_ssid", wifi.ssid);
                json.put(band + "_auth_mode_x", wifi.authMode);
                json.put(band + "_closed", wifi.closed);
                json.put(band + "_mfp", wifi.mfp);

                // Open and OWE modes send no key. Every other mode sends the row's key.
                if (wifi.authMode.equalsIgnoreCase("open")) {
                    json.put(band + "_crypto", ""); // crypto is empty for open mode
                } else if (wifi.authMode.equalsIgnoreCase("owe")) {
                    json.put(band + "_crypto", "aes"); // crypto set as aes for OWE mode
                } else {
                    json.put(band + "_wpa_psk", wifi.wpaPsk);
                    // GCMP-256 is added only when Wi-Fi 7 is supported, turned on, and the band
                    // uses a WPA3 or OWE mode.
                    if (SdnView.isWifi7Supported(device) && wifi7Mode && ASRouterWlSettingV2.isWpa3OrOweAuth(wifi.authMode)) {
                        json.put(band + "_crypto", "aes+gcmp256");
                    } else {
                        json.put(band + "_crypto", "aes");
                    }
                }
            } catch (Exception e) {
                ASLog.debugWithThrowable(W7AdvancedSettingsFragment.class.getSimpleName(), "setWirelessJsonSetting exception", e);
            }
        }

        return json;
    }

    private void saveRepeaterConfig() {
        ASLog.info(W7AdvancedSettingsFragment.class.getSimpleName(), "saveRepeaterConfig");
        // Nothing is applied when there are no rows.
        if (wirelessSettingList == null || wirelessSettingList.size() == 0) {
            return;
        }

        for (ASRouterWlSettingV2.WirelessUISetting row : (List<ASRouterWlSettingV2.WirelessUISetting>) wirelessSettingList) {
            if (row.isGroupHeader) {
                continue;
            }

            ASRouterWireless wifi = row.wireless;
            buildRepeaterConfig(wifi);
        }

        // These commits are not tracked. The progress dialog is closed when repeaterConfigCommit
        // completes, and that field holds only the last band's commit.
        device.applySettings();
        device.restartService((JSONObject) null);

        showProgressDialog();
        saveMenuItem.setEnabled(false);
    }

    // Builds the repeater wireless parameters for one band
    private void buildRepeaterConfig(ASRouterWireless wifi) {
        ASLog.info(W7AdvancedSettingsFragment.class.getSimpleName(), "setupRepeaterConfig");
        JSONObject json = JSONUtils.newJsonObject();

        // With no repeater wireless entry, the failure toast is shown once per band and nothing is
        // sent.
        if (device.uplinkWirelessList.size() < 1) {
            Toast.makeText(getContext(), getString(R.string.error_failed_to_save), Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // The wlc values always come from the first repeater wireless entry.
            ASRouterWireless wlc = (ASRouterWireless) device.uplinkWirelessList.get(0);
            json.put("wlc_band", wlc.bandType);
            json.put("wlc_ssid", wlc.ssid);

            json.put("wl_band", wifi.bandType);
            json.put("wl_band_name", wifi.bandName);
            json.put("wl_ssid", wifi.ssid);
            json.put("wl_auth_mode_x", wifi.authMode);

            json.put("wl_closed", wifi.closed);
            if(wifi.authMode.equalsIgnoreCase("open")) {
                json.put("wl_crypto", "");
            } else {
                json.put("wl_crypto", "aes");
                json.put("wl_wpa_psk", wifi.wpaPsk);
            }

            repeaterConfigCommit = device.setRepeaterConfig(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void set160MhzBandwidth() {
        ASLog.info(W7AdvancedSettingsFragment.class.getSimpleName(), "set160M");
        // Nothing is sent when neither 5 GHz band supports 160 MHz or no 160 MHz config has been
        // fetched.
        if ((device.bw160Support5g1 || device.bw160Support5g2) && !jsonConfig160.isEmpty()) {
            try {
                JSONObject json = new JSONObject(jsonConfig160);
                for (ASRouterWlSettingV2.WirelessUISetting row : (List<ASRouterWlSettingV2.WirelessUISetting>) wirelessSettingList) {
                    if (row.isGroupHeader) {
                        continue;
                    }

                    ASRouterWireless wifi = row.wireless;
                    if (wifi.bandName.equals(ASDevice.BAND_5G1) && device.bw160Support5g1) {
                        // Only keys already in the fetched config are written, and empty bw160
                        // values are ignored.
                        if (json.has("5g1_bw_160") && !wifi.bw160.isEmpty()) {
                            json.put("5g1_bw_160", wifi.bw160);
                        }
                    } else if (wifi.bandName.equals(ASDevice.BAND_5G2) && device.bw160Support5g2) {
                        if (json.has("5g2_bw_160")&& !wifi.bw160.isEmpty()) {
                            json.put("5g2_bw_160", wifi.bw160);
                        }
                    }
                }
                // The sent JSON is kept, so a later save in this screen starts from these values.
                jsonConfig160 = json.toString();

                device.set160MConfig(jsonConfig160);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
