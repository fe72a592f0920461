package com.teltario.aihome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.ASRouterWlSettingV2.WirelessUISetting;
import com.teltario.aihome.dialog.AuthNoticeDialog;
import com.teltario.aihome.dialog.EditDialog;
import com.teltario.aihome.dialog.PasswordEditDialog;
import com.teltario.aihome.dialog.QRCodeDialog;
import com.teltario.aihome.dialog.RadioButtonDialog;
import com.teltario.aihome.model.WiFiScheduleModel;
import com.teltario.aihome.settings.MLODisableAlertFragment;
import com.teltario.aihome.settings.MLOGuideFragment;
import com.teltario.aihome.settings.WiFi7ModeDisableAlertFragment;
import com.teltario.aihome.util.PwdUtil;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.aihome.util.WiFiUtils;
import com.teltario.aihome.wizard.SDNFeature;
import com.teltario.aihome.wizard.WiFiScheduler;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASRouterWireless;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.JSONUtils;
import com.valvibex.aiwizard.wifirouter.WiFiRouterUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings page for the router's wireless bands. Edits go into working copies that isModified
 * compares with the device to enable Save. Save sends them as commits, which engineCallback then
 * polls.
 */
public class ASRouterWirelessV2Frag extends ToolbarFragment {
    private MenuItem saveMenuItem;

    private AiHomeEngine engine = null;
    private ASDevice device = null;
    /**
     * A commit is handled when its state reaches 2, and then set to 3.
     */
    private ASCommit pendingCommit = null;
    private ASCommit setWirelessCommit = null;
    private ASCommit routerCommit = null;
    private ASCommit restartCommit = null;
    private ASCommit repeaterCommit = null;
    private View rootView;
    private LinearLayout containerLayout;
    private View wifiQrView;
    private View wifiRadioView;
    private View hideSsidView;
    private View networkNameView;
    private View authView;
    private View passwordView;
    private View channel160View;
    private Switch wifi7Switch;
    private Switch mloSwitch;
    private Switch smartConnect2Switch;
    private Switch highEfficientSwitch;
    private View wifi7View;
    private View mloView;
    private View smartConnect2View;
    private View smartConnect2Row;
    private View smartConnectView;
    private View highEfficientView;
    /**
     * Smart connect mode, where 0 means off, as parsed from the device or chosen by the user.
     */
    private int smartConnectMode = 0;
    /**
     * Bit mask of the bands in the v2 smart connect group. It keeps its value while the mode is 0.
     */
    private int smartConnectBand = 0;
    /**
     * Built once and reused while it is non-empty.
     */
    private List smartConnectList;
    private List<WirelessUISetting> wirelessSettingList;
    private boolean isRt3200 = false;
    private boolean isLyra = false;
    private boolean noWiFiRouter;
    private boolean wifi7Enabled;
    private boolean mloEnabled;
    private boolean highEfficientEnabled;
    /**
     * An empty value means no 160 MHz config was read, and set160M then sends nothing.
     */
    private String savedJson160 = "";
    private String dfs5g1Value = "";
    private String dfs5g2Value = "";
    /**
     * Holds one of the fronthaulValue strings.
     */
    private String backhaulValue = "";
    private WiFiScheduleModel wifiSchedule;
    private View backhaulAutoView;
    private ASRouterWlSettingV2 wlSettings;
    /**
     * Set once the user changes smart connect, and never cleared here. It switches on SSID
     * renaming, default auth and the device default for the backhaul row.
     */
    private boolean bandChanged = false;
    /**
     * Set by isModified when the MLO switch differs from the device, and cleared by the save
     * handler after setMlo runs. setMlo is called only while it is true.
     */
    private boolean mloNeedsWiFi7 = false;
    private boolean dataFetched = false;

    private boolean scheduleEnabled;

    /**
     * fronthaulValueNone and backhaulValueOff share "0", and fronthaulValueSingle and
     * backhaulValueOn share "1".
     */
    public static String fronthaulValueNone = "0";
    public static String fronthaulValueSingle = "1";
    public static String fronthaulValueAll = "2";
    public static String backhaulValueOff = "0";
    public static String backhaulValueOn = "1";

    /**
     * Bit tested in the smart connect v2 band mask. It decides between mode 1 (bit set) and mode 2
     * (bit clear) in changeSmartConnectV2.
     */
    public static int backhaulBandFlag = 1;

    //auto change ssid when band changed.
    private void autoRenameSsid() {
        // Only entries that are disabled and not the current band are renamed. The shared entry at
        // index 0 always gets the stripped base name.
        ASLog.d("ASRouterWirelessV2Frag", "autoRenameSsid");
        if (device.smartConnectSupport && wirelessSettingList.size() != 0) {
            WirelessUISetting wirelessMainSetting = (WirelessUISetting) wirelessSettingList.get(0);
            String ssid = wirelessMainSetting.wireless.ssid;
            Log.d("CCC", "original ssid:" + ssid);
            String suffix = "_2G";
            // The greedy first group keeps everything before the last "_<digit>G", and any text
            // after it is dropped. For example, "Home_5G-1" becomes "Home", and "Home" stays
            // unchanged.
            Pattern p = Pattern
                .compile("(.*)_[2,5,6]G(.*)");
            Matcher m = p.matcher(ssid);
            if (m.matches()) {
                ssid = m.group(1);
            }

            wirelessMainSetting.wireless.ssid = ssid;
            Log.d("CCC", "ssid reference:" + ssid);

            for (int i = 0; i < wirelessSettingList.size(); i++) {
                if (((WirelessUISetting) wirelessSettingList.get(i)).isDisabled) {
                    if (!((WirelessUISetting) wirelessSettingList.get(i)).isCurrentBand) {
                        if (((WirelessUISetting) wirelessSettingList.get(i)).isGroupHeader) {
                            ((WirelessUISetting) wirelessSettingList.get(i)).wireless.ssid = ssid;
                            continue;
                        }

                        // The suffix comes from the display name with "Hz-" or "Hz" removed. For
                        // example, "5GHz-2" gives "_5G2", "6GHz" gives "_6G", and the 2.4 GHz
                        // title always gives "_2G".
                        String bandTag = ((WirelessUISetting) wirelessSettingList.get(i)).wireless.displayName;
                        if (bandTag.equals(ASDevice.BAND_TITLE_24G)) {
                            suffix = "_2G";
                        } else {
                            if (bandTag.contains("Hz-")) {
                                bandTag = bandTag.replace("Hz-", "");
                            } else if (bandTag.contains("Hz")) {
                                bandTag = bandTag.replace("Hz", "");
                            }
                            suffix = "_" + bandTag;
                        }

                        // A name that fails the device SSID rule is not applied, and the entry
                        // keeps its earlier SSID.
                        if (isSsidValid(ssid + suffix)) {
                            ((WirelessUISetting) wirelessSettingList.get(i)).wireless.ssid = ssid + suffix;
                        }
                    }
                }
            }
        }
    }

    /**
     * A name is valid when the hint helper returns no message for it under the device's SSID rule.
     */
    private boolean isSsidValid(String ssid) {
        ASLog.d("ASRouterWirelessV2Frag", "isSsidValid " + ssid);
        String alertMsg = PwdUtil.getPasswordHint(this.getContext(), ssid, device.ssidRule);
        return alertMsg.isEmpty();
    }

    /**
     * This runs only after a band change, and only for devices with a selected 6 GHz band and no
     * OWE support. The group entry gets psk2sae, and selected bands get sae on 6 GHz and psk2sae
     * elsewhere. Unselected bands are left alone.
     */
    private void setDefaultAuth() {
        ASLog.d("ASRouterWirelessV2Frag", "setDefaultAuth");
        if (!needSuggestDefaultAuth()) {
            return;
        }

        for (WirelessUISetting setting : wirelessSettingList) {
            if (setting.isGroupHeader) {
                setting.wireless.authMode = "psk2sae";
            }
            if (!setting.isSelected)
                continue;

            if (setting.wireless.bandName.startsWith(ASDevice.BAND_6G))
                setting.wireless.authMode = "sae";
            else
                setting.wireless.authMode = "psk2sae";
        }
    }

    /**
     * The chosen value is stored on this entry. Only a group entry on a device with 6 GHz also
     * pushes it to the selected restricted 6 GHz bands, as owe for open-type choices and sae for
     * everything else.
     */
    private void setAuthMethod(WirelessUISetting uiSetting, String value) {
        ASLog.d("ASRouterWirelessV2Frag", "setAuth");
        uiSetting.wireless.authMode = value;
        if (!WiFiRouterUtils.has6gBand(device) || !uiSetting.isGroupHeader)
            return;
        for (WirelessUISetting setting : wirelessSettingList) {
            if (setting.isSelected &&
                    setting.wireless.bandName.startsWith(ASDevice.BAND_6G) &&
                    setting.isRestricted) {
                if (value.equals("open") || value.equals("openowe") || value.equals("owe"))
                    setting.wireless.authMode = "owe";
                else
                    setting.wireless.authMode = "sae";
            }
        }
    }

    /**
     * This returns true only when the device lacks OWE support, has a 6 GHz band, and a 6 GHz
     * entry is selected.
     */
    private boolean needSuggestDefaultAuth() {
        ASLog.d("ASRouterWirelessV2Frag", "needSuggestDefaultAuth");
        if (device.oweSupport)
            return false;

        if (!WiFiRouterUtils.has6gBand(device))
            return false;

        for (WirelessUISetting setting : wirelessSettingList) {
            if (setting.wireless.bandName.startsWith(ASDevice.BAND_6G) && setting.isSelected) {
                return true;
            }
        }
        return false;
    }

    private void setDfs() {
        ASLog.d("ASRouterWirelessV2Frag", "setDfs");
        // Unit 1 is set when either 5 GHz DFS flag is supported. A value of "1" means enabled.
        if (device.dfs5gSupport || device.dfs5g1Support) {
            boolean dfsChecked = dfs5g1Value.equals("1");
            device.setDfs(1, dfsChecked);
        }
        if (device.dfs5g2Support) {
            boolean dfsChecked = dfs5g2Value.equals("1");
            device.setDfs(2, dfsChecked);
        }
    }

    private void onEnable160Changed(WirelessUISetting setting, Switch channel160Switch, View v) {
        String value = channel160Switch.isChecked() ? "1" : "0";
        setting.wireless.bw160 = value;
        updateSaveButtonState("enable160Switch checked changed");
    }

    /**
     * Each view field holds the view created last in refreshList, so only those views are toggled.
     */
    private void setDwbViewVisibility(int visibility) {
        ASLog.d("ASRouterWirelessV2Frag", "setDwbViewVisibility setDwbViewVisibility " + visibility);
        if(wifiQrView != null){
            wifiQrView.setVisibility(visibility);
        }
        if(wifiRadioView!=null){
            wifiRadioView.setVisibility(visibility);
        } else{
            ASLog.d("AiHome", "ASRouterWirelessFrag setDwbViewVisibility exception mNetworkView null");
            ASLog.d("AiHome", "ASRouterWirelessFrag setDwbViewVisibility exception router.operationMode " + device.operationMode);
            ASLog.d("AiHome", "ASRouterWirelessFrag setDwbViewVisibility exception router.mDwbMode " + device.dwbMode);
        }

        if(hideSsidView != null) {
            hideSsidView.setVisibility(visibility);
        }
        if(networkNameView != null) {
            networkNameView.setVisibility(visibility);
        }
        if(passwordView != null) {
            passwordView.setVisibility(visibility);
        }
        if(channel160View != null) {
            channel160View.setVisibility(visibility);
        }
        if(authView != null) {
            authView.setVisibility(visibility);
        }
    }

    /**
     * Shows an AuthNoticeDialog with a suggested auth method when the selected one
     * is weaker than recommended for the band; otherwise applies the selection.
     */
    private void onAuthSelected(WirelessUISetting setting, TextView authNameTxt, int which, String name, String value) {
        String auth = "";
        boolean isGroup = setting.isGroupHeader;
        boolean show = false;
        boolean isWpa3 = setting.wireless.bandName.startsWith(ASDevice.BAND_6G);
        // No weaker-auth suggestion is shown while Wi-Fi 7 is on. The group-entry case is checked
        // before the per-band cases.
        if (!wifi7Enabled) {
            if (isGroup && needSuggestDefaultAuth()) {
                if (!value.equalsIgnoreCase("psk2sae")) {
                    auth = WiFiUtils.getAuthDisplayName("psk2sae", device.wpa3Support);
                    show = true;
                }
            } else if (isWpa3 && value.equalsIgnoreCase("owe")) {
                show = true;
                auth = WiFiUtils.getAuthDisplayName("sae", device.wpa3Support);
            } else if (!isWpa3 && ((value.equalsIgnoreCase("sae") ||
                value.equalsIgnoreCase("open") ||
                value.equalsIgnoreCase("openowe") ||
                value.equalsIgnoreCase("owe")))) {
                show = true;
                auth = WiFiUtils.getAuthDisplayName("psk2", device.wpa3Support);
            }
        }

        if (show) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            AuthNoticeDialog authNoticeDialog = AuthNoticeDialog.newInstance();
            // Only the second result continues with the user's original choice. Any other result
            // leaves the auth mode unchanged.
            authNoticeDialog.setCallback((isOk) -> {
                if (isOk == AuthNoticeDialog.secondResult) {
                    checkMloAndWiFi7Compatibility(setting, value, authNameTxt);
                }
            });

            Bundle bundle = new Bundle();
            bundle.putString(AuthNoticeDialog.currentAuthMethodKey, WiFiUtils.getAuthDisplayName(value, device.wpa3Support));
            bundle.putString(AuthNoticeDialog.suggestAuthMethodKey, WiFiUtils.getAuthDisplayName(auth, device.wpa3Support));
            authNoticeDialog.setArguments(bundle);
            authNoticeDialog.show(ft, "Wpa3_from_wireless_setting");
        } else {
            checkMloAndWiFi7Compatibility(setting, value, authNameTxt);
        }
    }

    /**
     * The order matters: owe under MLO only turns MLO off, any other non-WPA3/OWE choice under MLO
     * turns both MLO and Wi-Fi 7 off, and Wi-Fi 7 alone turns only Wi-Fi 7 off. Cancel applies
     * nothing.
     */
    private void checkMloAndWiFi7Compatibility(WirelessUISetting setting, String value, TextView authMethod) {
        ASLog.d("ASRouterWirelessV2Frag", "checkMLOAndWiFi7Compatibility");
        if (mloEnabled && value.equals("owe")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setTitle(R.string.notice_title);
            builder.setMessage(getString(R.string.mlo_disable_message_1) + " " +
                    getString(R.string.mlo_disable_message_3) + "\n" +
                    getString(R.string.do_you_want_continue));
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.comm_ok, (dialog, which) -> {
                mloEnabled = false;
                mloSwitch.setChecked(false);
                updateAuthMethod(setting, value, authMethod);
            });
            builder.setNegativeButton(R.string.comm_cancel, null);
            builder.show();
            return;
        }
        if (mloEnabled && !ASRouterWlSettingV2.isWpa3OrOweAuth(value)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setTitle(R.string.notice_title);
            builder.setMessage(getString(R.string.mlo_wpa3_required_message) + " " +
                    getString(R.string.mlo_disable_message_3) + "\n" +
                    getString(R.string.do_you_want_continue));
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.comm_ok, (dialog, which) -> {
                mloEnabled = false;
                mloSwitch.setChecked(false);
                wifi7Enabled = false;
                wifi7Switch.setChecked(false);
                updateAuthMethod(setting, value, authMethod);
            });
            builder.setNegativeButton(R.string.comm_cancel, null);
            builder.show();
            return;
        }
        if (wifi7Enabled && !ASRouterWlSettingV2.isWpa3OrOweAuth(value)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setTitle(R.string.notice_title);
            builder.setMessage(getString(R.string.wifi7_wpa3_required_message) + "\n" +
                    getString(R.string.do_you_want_continue));
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.comm_ok, (dialog, which) -> {
                wifi7Enabled = false;
                wifi7Switch.setChecked(false);
                updateAuthMethod(setting, value, authMethod);
            });
            builder.setNegativeButton(R.string.comm_cancel, null);
            builder.show();
            return;
        }
        updateAuthMethod(setting, value, authMethod);
    }

    /**
     * The label is read back from authMode after setAuthMethod. hasNoticeFlag decides whether
     * refreshList adds a password row for this entry.
     */
    private void updateAuthMethod(WirelessUISetting setting, String value, TextView authMethod) {
        ASLog.d("ASRouterWirelessV2Frag", "updateAuthMethod");
        setAuthMethod(setting, value);
        setting.hasNoticeFlag = wlSettings.isEncryptedAuth(value);
        authMethod.setText(WiFiUtils.getAuthDisplayName(setting.wireless.authMode, device.wpa3Support));
        updateSaveButtonState("updateAuthMethod callback");
        refreshList();
    }

    /**
     * This is not offered when MLO is supported at all, or in operationMode 1, which saves through
     * saveRepeaterConfig.
     */
    private boolean isHighEfficientSupported() {
        ASLog.d("ASRouterWirelessV2Frag", "isSupportHighEfficient");
        return (device.mloSupport == 0) && device.heFrameSupport && (device.operationMode != 1);
    }

    private void setHighEfficientFrame() {
        ASLog.d("ASRouterWirelessV2Frag", "setHighEfficientFrame");
        if (!isHighEfficientSupported()) return;
        try {
            JSONObject postData = new JSONObject();
            String onoff = highEfficientEnabled? String.valueOf(1) : String.valueOf(0);
            // One key per wireless unit, unit id + "_11ax", and every unit gets the same "1" or
            // "0". Any exception is logged and nothing is sent.
            for (Object uid : device.wlUnits) {
                postData.put((String) uid + "_11ax", onoff);
            }
            device.setHeFrame(postData);
        } catch (Exception e) {
            Log.d("ASDevice", "Enabled/Disable AX HE frame exception.");
            e.printStackTrace();
        }
    }

    private boolean isWiFi7Supported() {
        ASLog.d("ASRouterWirelessV2Frag", "isWiFi7Support");
        return device.wifi7Support > 0 && device.operationMode != 1;
    }

    /**
     * Only keys already present in the device's Wi-Fi 7 config are sent, each set to the same "1"
     * or "0". A parse failure is logged and nothing is sent.
     */
    private void setWiFi7() {
        ASLog.d("ASRouterWirelessV2Frag", "setWiFi7");
        if (!isWiFi7Supported()) return;
        try {
            JSONObject postData = new JSONObject(device.wifi7Config);
            Iterator<String> i = postData.keys();
            while (i.hasNext()) {
                String key = i.next();
                postData.put(key, wifi7Enabled ? "1" : "0");
            }

            device.setWiFi7Config(postData);
        } catch (JSONException e) {
            Log.d("AiHome", "setWiFi7 exception", e);
        }
    }

    private boolean isMloSupported() {
        ASLog.d("ASRouterWirelessV2Frag", "isMLOSupport");
        return device.mloSupport > 0 && device.operationMode != 1;
    }

    /**
     * Turning MLO off also turns off the MLO SDN profiles. Turning it on sends the reset Wi-Fi
     * schedule instead.
     */
    private void setMlo() {
        ASLog.d("ASRouterWirelessV2Frag", "setMLO");
        if (!isMloSupported()) return;
        device.setMloEnabled(mloEnabled);
        if (!mloEnabled) {
            SDNFeature.disableMLOSDNProfiles(device, device.sdnList);
        } else {
            setWiFiSchedule();
        }
    }

    /**
     * With no schedule enabled, nothing is sent. Otherwise the time schedules are reset before
     * sending, which matches the schedule warning shown by alertWiFiRadioForMLO.
     */
    private void setWiFiSchedule() {
        ASLog.d("ASRouterWirelessV2Frag", "setWiFiSchedule");
        if (!scheduleEnabled) {
            return;
        }

        WiFiScheduler.resetTimeSchedules(wifiSchedule);
        String json = WiFiScheduler.toJson2(wifiSchedule);
        try {
            JSONObject jObj = new JSONObject(json);
            device.setWiFiSchedule(jObj);
        } catch (JSONException e) {
            Log.d("AiHome", "setWiFiSchedule exception", e);
        }
    }

    /**
     * Returns the SSID of the first current-band entry, or an empty string when there is none.
     */
    private String getDwbBandSsid() {
        ASLog.d("ASRouterWirelessV2Frag", "getDwbBandSsid");
        for (WirelessUISetting setting : wirelessSettingList) {
            if (setting.isCurrentBand) {
                return setting.wireless.ssid;
            }
        }

        return "";
    }

    /**
     * 6 GHz offers only sae and owe. Other bands add openowe, owe, sae and psk2sae only when the
     * device supports them. getListIndex falls back to index 0 for a mode missing from the list.
     */
    private List getAuthList(boolean is6gWireless, ASDevice device) {
        ASLog.d("ASRouterWirelessV2Frag", "getAuthList");
        boolean isPanther = device.wpa3Support;
        boolean openOwe = device.openOweSupport;
        boolean hasOwe = device.oweSupport;
        List list = new ArrayList<RadioButtonDialog.RadioItem>();

        if (is6gWireless) {
            list.add(new RadioButtonDialog.RadioItem(WiFiUtils.getAuthDisplayName("sae", isPanther), "sae"));
            list.add(new RadioButtonDialog.RadioItem(WiFiUtils.getAuthDisplayName("owe", isPanther), "owe"));
        } else {
            list.add(new RadioButtonDialog.RadioItem(WiFiUtils.getAuthDisplayName("open", isPanther), "open"));
            if (openOwe) {
                list.add(new RadioButtonDialog.RadioItem(WiFiUtils.getAuthDisplayName("openowe", isPanther), "openowe"));
            }
            if (hasOwe) {
                list.add(new RadioButtonDialog.RadioItem(WiFiUtils.getAuthDisplayName("owe", isPanther), "owe"));
            }
            list.add(new RadioButtonDialog.RadioItem(WiFiUtils.getAuthDisplayName("psk2", isPanther), "psk2"));

            if (isPanther) {
                list.add(new RadioButtonDialog.RadioItem(WiFiUtils.getAuthDisplayName("sae", true), "sae"));
                list.add(new RadioButtonDialog.RadioItem(WiFiUtils.getAuthDisplayName("psk2sae", true), "psk2sae"));
            }
            list.add(new RadioButtonDialog.RadioItem(WiFiUtils.getAuthDisplayName("pskpsk2", isPanther), "pskpsk2"));
        }

        return list;
    }

    private View addBackhaulAutoView() {
        ASLog.d("ASRouterWirelessV2Frag", "addBackhaulAutoView");
        backhaulAutoView = getLayoutInflater().inflate(R.layout.layout_wireless_item_backhaul_auto, containerLayout, false);
        TextView backhaulText = backhaulAutoView.findViewById(R.id.backhaul_auto_value);

        List<RadioButtonDialog.RadioItem> list = new ArrayList<>();
        list.add(new RadioButtonDialog.RadioItem(getString(R.string.smart_connect_auto), backhaulValueOn));
        list.add(new RadioButtonDialog.RadioItem(getString(R.string.smart_connect_disable), backhaulValueOff));

        // With backhaulValue equal to fronthaulValueAll the label is not set here;
        // updateBackhaulAutoView hides the row in that case.
        if (backhaulValue.equals(fronthaulValueSingle)) {
            backhaulText.setText(R.string.smart_connect_auto);
        } else if (backhaulValue.equals(fronthaulValueNone)) {
            backhaulText.setText(R.string.smart_connect_disable);
        }

        backhaulAutoView.setOnClickListener(v -> {
            showBackhaulAutoDialog(list, backhaulText, v);
        });

        containerLayout.addView(backhaulAutoView);
        return backhaulAutoView;
    }

    private void showBackhaulAutoDialog(List<RadioButtonDialog.RadioItem> list, TextView backhaulAutoText, View view) {
        int index = 0;
        if (backhaulValue.equals(fronthaulValueSingle)) {
            index = getListIndex(list, backhaulValueOn);
        } else if (backhaulValue.equals(fronthaulValueNone)) {
            index = getListIndex(list, backhaulValueOff);
        }

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack(null);
        RadioButtonDialog radioPickDlg = RadioButtonDialog.newInstance(index);
        radioPickDlg.setItems(list);
        radioPickDlg.setOkListener((selectTo, selectName, selectValue) -> {
            onBackhaulAutoSelected(backhaulAutoText, selectTo, selectName, selectValue);
        });
        radioPickDlg.show(fragmentTransaction, "backhaulAutoDlg");
    }

    /**
     * The auto choice maps on to fronthaulValueSingle and off to fronthaulValueNone. Both sets of
     * constants use "1" and "0", so the stored string equals the picked one.
     */
    private void onBackhaulAutoSelected(TextView backhaulAutoText, int selectTo, String selectName, String selectValue) {
        backhaulAutoText.setText(selectName);
        if (selectValue.equals(backhaulValueOn)) {
            backhaulValue = fronthaulValueSingle;
        } else if (selectValue.equals(backhaulValueOff)) {
            backhaulValue = fronthaulValueNone;
        }
        updateSaveButtonState("backhaulAuto checked changed");
    }

    /**
     * The match ignores case. A value not in the list preselects the first item.
     */
    private int getListIndex(List<RadioButtonDialog.RadioItem> list, String value) {
        ASLog.d("ASRouterWirelessV2Frag", "getListIndex");
        for (int i = 0; i < list.size(); ++i) {
            if (list.get(i).value.equalsIgnoreCase(value)) {
                return i;
            }
        }
        return 0;
    }

    private View addWifiBandTitleView(String title) {
        ASLog.d("ASRouterWirelessV2Frag", "addWifiBandTitleView");
        View v = getLayoutInflater().inflate(R.layout.layout_wireless_item_wifi_band, containerLayout, false);

        TextView name = v.findViewById(R.id.item_content);
        name.setText(title);

        containerLayout.addView(v);
        return v;
    }


    private View addWifiQrView(WirelessUISetting setting) {
        ASLog.d("ASRouterWirelessV2Frag", "addWifiQrView");
        View v = getLayoutInflater().inflate(R.layout.layout_wireless_item, containerLayout, false);

        TextView name = v.findViewById(R.id.item_content);
        name.setText(getString(R.string.wireless_wifi_qr));

        TextView value = v.findViewById(R.id.value);
        value.setText("");

        v.setOnClickListener((view) -> {
            showQrCodeDialog(setting, view);
        });

        containerLayout.addView(v);
        return v;
    }

    private View addHideSsidView(WirelessUISetting setting) {
        ASLog.d("ASRouterWirelessV2Frag", "addHideSsidView");
        View v = getLayoutInflater().inflate(R.layout.layout_wireless_item_hide_ssid, containerLayout, false);
        Switch s = v.findViewById(R.id.item_switch);
        // The same layout is inflated once per band. A fresh id keeps the switches from sharing an
        // id, which would make view state restore mix their checked states.
        s.setId(View.generateViewId());

        boolean isHideSsid = setting.wireless.closed.equalsIgnoreCase("1");
        s.setChecked(isHideSsid);

        TextView name = v.findViewById(R.id.item_content);
        name.setText(getString(R.string.wireless_network_hide_ssid_enable));
        containerLayout.addView(v);
        updateHideSsidNoticeView(setting, v);
        s.setOnClickListener((view) -> {
            onHideSsidSwitchChanged(setting, s, v, view);
        });
        return v;
    }

    private void onHideSsidSwitchChanged(WirelessUISetting setting, Switch hideSsidSwitch,
                                         View hideSsidView, View view) {
        Log.d("k99", "wireless name : " + setting.wireless.displayName);
        boolean isChecked = hideSsidSwitch.isChecked();
        String value = isChecked ? "1" : "0";
        setting.wireless.closed = value;
        updateHideSsidNoticeView(setting, hideSsidView);
        updateSaveButtonState("hideSsidSwitch checked changed");
    }

    private void updateHideSsidNoticeView(WirelessUISetting setting, View hideSsidView) {
        ASLog.d("ASRouterWirelessV2Frag", "updateHideSsidNoticeView");
        // The hidden-SSID notice is shown only on the current band's row.
        if(!setting.isCurrentBand) return;

        TextView hideSsidNotice = hideSsidView.findViewById(R.id.notice);
        hideSsidNotice.setVisibility(setting.wireless.closed.equals("1") ? View.VISIBLE : View.GONE);
    }

    private View addWifiRadioView(WirelessUISetting setting) {
        ASLog.d("ASRouterWirelessV2Frag","addWifiRadioView");

        View v = getLayoutInflater().inflate(R.layout.layout_wireless_item_wifi_switch, containerLayout, false);
        TextView title = v.findViewById(R.id.item_content);
        title.setText(R.string.wireless_wifi_radio_switch);

        Switch radio = v.findViewById(R.id.item_switch);
        radio.setId(View.generateViewId());
        radio.setChecked(setting.wireless.radioEnabled);

        radio.setOnClickListener((view) -> {
            onWifiRadioChanged(setting, radio, view);
        });
        // Radios cannot be toggled while MLO is on, since enabling MLO requires every band's radio
        // to be on.
        if(mloEnabled){
            radio.setEnabled(false);
        }

        containerLayout.addView(v);
        return v;
    }

    /**
     * The boolean is used when comparing with the device, and the "1"/"0" string is what gets
     * sent, so both must change together.
     */
    private void onWifiRadioChanged(WirelessUISetting setting, Switch wifiRadioSwitchItem, View view) {
        boolean isChecked = wifiRadioSwitchItem.isChecked();
        setting.wireless.radioEnabled = isChecked;
        String modify = isChecked ? "1" : "0";
        setting.wireless.radio = modify;
        updateSaveButtonState("wifi radio switch checked changed");
    }

    private View addNetworkNameView(WirelessUISetting setting) {
        ASLog.d("ASRouterWirelessV2Frag", "addNetworkNameView");
        View v = getLayoutInflater().inflate(R.layout.layout_wireless_item, containerLayout, false);

        TextView name = v.findViewById(R.id.item_content);
        name.setText(getString(R.string.wireless_network_name));

        TextView value = v.findViewById(R.id.value);
        value.setText(setting.wireless.ssid);

        v.setOnClickListener((view) -> {
            showNetworkNameDialog(setting, value, view);
        });

        containerLayout.addView(v);
        return v;
    }

    private void showNetworkNameDialog(WirelessUISetting setting, TextView networkNameValue, View view) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);

        EditDialog editPasswordDialog = EditDialog.newInstance(setting.wireless.ssid);
        editPasswordDialog.show(ft, "NetworkEditDlg");
        editPasswordDialog.setOkListener (() -> {
            onNetworkNameChanged(editPasswordDialog, setting, networkNameValue);
        });
        editPasswordDialog.setTextChangeListener(s -> {
            onNetworkNameEdited(editPasswordDialog, s);
        });
    }

    private void onNetworkNameChanged(EditDialog editPasswordDialog, WirelessUISetting setting, TextView networkNameValue) {
        String result = editPasswordDialog.getText();
        setting.wireless.ssid = result;
        networkNameValue.setText(result);
        updateSaveButtonState("network name changed callback");
    }

    /**
     * OK stays disabled while the name breaks the SSID rule, so the OK listener only sees names
     * that pass it.
     */
    private void onNetworkNameEdited(EditDialog sender, Editable s) {
        String newName = s.toString();
        String alertMsg = PwdUtil.getPasswordHint(this.getContext(), newName, device.ssidRule);
        if (alertMsg.isEmpty()) {
            sender.setMessageVisibility(View.INVISIBLE);
            sender.setOkEnabled(true);
        } else {
            sender.setMessage(alertMsg);
            sender.setMessageVisibility(View.VISIBLE);
            sender.setOkEnabled(false);
        }
    }

    private View addAuthView(WirelessUISetting setting) {
        ASLog.d("ASRouterWirelessV2Frag", "addAuthView");
        View v = getLayoutInflater().inflate(R.layout.layout_wireless_item_auth, containerLayout, false);

        TextView name = v.findViewById(R.id.item_content);
        name.setText(getString(R.string.wireless_network_auth));

        TextView authMethod = v.findViewById(R.id.value);
        authMethod.setText(WiFiUtils.getAuthDisplayName(setting.wireless.authMode, device.wpa3Support));

        // setOnClickListener makes the row clickable again, so disableAuthView has to run after
        // it.
        v.setOnClickListener((view) -> {
            showAuthDialog(setting, authMethod, view);
        });

        // A selected 6 GHz band takes its auth mode from the group entry through setAuthMethod, so
        // its own row is greyed out.
        if (setting.wireless.bandName.startsWith(ASDevice.BAND_6G) && setting.isSelected) {
            disableAuthView(v);
        }
        containerLayout.addView(v);
        return v;
    }

    private void disableAuthView(View v) {
        ASLog.d("ASRouterWirelessV2Frag", "disableAuthView");
        v.setClickable(false);
        ImageView icon = v.findViewById(R.id.icon);
        icon.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getContext(), R.color.base_gray_hint),
                PorterDuff.Mode.SRC_IN));
    }

    private void showAuthDialog(WirelessUISetting setting, TextView authMethod, View view) {
        boolean is6gWireless = setting.wireless.bandName.startsWith(ASDevice.BAND_6G);

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack(null);
        RadioButtonDialog radioPickDlg = RadioButtonDialog.newInstance(getListIndex(
                getAuthList(is6gWireless, device),
                setting.wireless.authMode)
        );
        radioPickDlg.setItems(getAuthList(is6gWireless, device));
        radioPickDlg.show(fragmentTransaction, "authDlg");
        radioPickDlg.setOkListener((selectTo, selectName, selectValue) -> {
            onAuthSelected(setting, authMethod, selectTo, selectName, selectValue);
        });
    }

    /**
     * Action 0 confirms turning MLO off and rebuilds the band list. Any other action puts MLO and
     * Wi-Fi 7 back on.
     */
    private void onMloDisableResult(String requestKey, Bundle bundle) {
        int action = bundle.getInt("action");
        Log.d("AiHome", "goMLODisableAlertPage: onFragmentResult - action : " + action);
        if (action == 0) {
            mloEnabled = false;
            mloSwitch.setChecked(false);
            refreshUi2();
        }
        else {
            mloEnabled = true;
            mloSwitch.setChecked(true);

            wifi7Enabled = true;
            wifi7Switch.setChecked(true);
        }
        updateSaveButtonState("mlo disable action");
    }
    /**
     * None and Single share the same label. An unknown value gives an empty title.
     */
    private String getFronthaulTitle(String value) {
        ASLog.d("ASRouterWirelessV2Frag", "getFronthaulTitle");
        if (value.equals(fronthaulValueNone)) {
            return getString(R.string.wireless_smartconnect_v2_backhaul_band);
        } else if (value.equals(fronthaulValueSingle)) {
            return getString(R.string.wireless_smartconnect_v2_backhaul_band);
        } else if (value.equals(fronthaulValueAll)) {
            return getString(R.string.wireless_smartconnect_v2_fronthaul_all);
        } else {
            return "";
        }
    }
    /**
     * Bit 1 of dwbBand adds the backhaul-band option, as Single under MLO and None otherwise. Bit
     * 4 adds the all-bands option. For example, 5 gives both options, 4 gives only all bands, and
     * 0 gives an empty list.
     */
    private List getFronthaulList() {
        ASLog.d("ASRouterWirelessV2Frag", "getFronthaulList");
        List<RadioButtonDialog.RadioItem> list = new ArrayList<>();

        int bandFlag = device.dwbBand;
        if ((bandFlag & 1) == 1) {
            if (wlSettings.isMloEnabled()) {
                list.add(new RadioButtonDialog.RadioItem(getString(R.string.wireless_smartconnect_v2_backhaul_band), fronthaulValueSingle));
            } else {
                list.add(new RadioButtonDialog.RadioItem(getString(R.string.wireless_smartconnect_v2_backhaul_band), fronthaulValueNone));
            }
        }

        if ((bandFlag & 4) == 4) {
            list.add(new RadioButtonDialog.RadioItem(getString(R.string.wireless_smartconnect_v2_fronthaul_all), fronthaulValueAll));
        }

        return list;
    }

    private void showBackhaulDialog(TextView backhaulText, View view) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack(null);
        RadioButtonDialog radioPickDlg = RadioButtonDialog.newInstance(getListIndex(
                getFronthaulList(),
                backhaulValue));
        radioPickDlg.setItems(getFronthaulList());
        radioPickDlg.setOkListener((selectTo, selectName, selectValue) -> {
            onBackhaulSelected(backhaulText, selectTo, selectName, selectValue);
        });
        radioPickDlg.show(fragmentTransaction, "backhaulDlg");
    }

    private void onBackhaulSelected(TextView backhaulText, int selectTo, String selectName, String selectValue) {
        backhaulText.setText(selectName);
        backhaulValue = selectValue;
        updateBackhaulAutoView();
        updateSaveButtonState("backhaul checked changed");
    }

    private View addBackhaulView() {
        ASLog.d("ASRouterWirelessV2Frag", "addBackhaulView");
        View v = getLayoutInflater().inflate(R.layout.layout_wireless_item_backhaul, containerLayout, false);

        TextView name = v.findViewById(R.id.item_content);
        name.setText(getString(R.string.wireless_smartconnect_v2_fronthaul));
        TextView backhaulText = v.findViewById(R.id.value);
        // Every rebuild reloads backhaulValue from the device: the stored value before any band
        // change, and the device default after one.
        if (!bandChanged) {
            backhaulText.setText(getFronthaulTitle(device.fronthaulEnabled));
            backhaulValue = device.fronthaulEnabled;
        } else {
            backhaulText.setText(getFronthaulTitle(device.fronthaulEnabledDefault));
            backhaulValue = device.fronthaulEnabledDefault;
        }

        v.setOnClickListener((view) -> {
            showBackhaulDialog(backhaulText, view);
        });

        containerLayout.addView(v);

        // The auto row exists only under MLO. updateBackhaulAutoView returns early while no such
        // row has been built.
        if (wlSettings.isMloEnabled()) {
            addBackhaulAutoView();
            updateBackhaulAutoView();
        }

        return v;
    }

    private void updateBackhaulAutoView() {
        ASLog.d("ASRouterWirelessV2Frag", "updateBackhaulAutoView");
        if (backhaulAutoView == null) return;
        // The auto row is hidden when all bands are fronthaul. Unknown values show an empty label.
        if (backhaulValue.equals(fronthaulValueAll)) {
            backhaulAutoView.setVisibility(View.GONE);
        } else {
            backhaulAutoView.setVisibility(View.VISIBLE);
            TextView backhaulAutoText = backhaulAutoView.findViewById(R.id.backhaul_auto_value);
            if (backhaulValue.equals(fronthaulValueSingle)) {
                backhaulAutoText.setText(R.string.smart_connect_auto);
            } else if (backhaulValue.equals(fronthaulValueNone)) {
                backhaulAutoText.setText(R.string.smart_connect_disable);
            } else {
                backhaulAutoText.setText("");
            }
        }
    }


    private View addDwbView(WirelessUISetting setting) {
        ASLog.d("ASRouterWirelessV2Frag", "addDwbView");
        View v = getLayoutInflater().inflate(R.layout.layout_wireless_item_wifi_switch, containerLayout, false);
        Switch s = v.findViewById(R.id.item_switch);
        s.setId(View.generateViewId());
        // The switch starts on at every rebuild, and refreshList hides the dependent rows at the
        // end of the band's block to match.
        s.setChecked(true);

        TextView name = v.findViewById(R.id.item_content);
        name.setText(getString(R.string.wireless_wifi_default_wireless));

        containerLayout.addView(v);

        s.setOnClickListener((l) -> {
            onDwbSwitchChanged(s, v);
        });
        return v;
    }

    private void onDwbSwitchChanged(Switch defaultWIFISwitch, View v) {
        if (!defaultWIFISwitch.isChecked()) {
            setDwbViewVisibility(View.VISIBLE);
            ScrollView mScrollView = rootView.findViewById(R.id.layout_scrollview);
            // The scroll is posted so that it runs after the rows just made visible have been laid
            // out.
            mScrollView.post(new Runnable() {
                @Override
                public void run() {
                    mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        } else {
            setDwbViewVisibility(View.GONE);
        }
    }

    private View add160MChannelView(WirelessUISetting setting) {
        ASLog.d("ASRouterWirelessV2Frag", "add160MChannelView");
        View v = getLayoutInflater().inflate(R.layout.layout_wireless_item_wifi_switch, containerLayout, false);
        Switch s = v.findViewById(R.id.item_switch);
        s.setId(View.generateViewId());
        s.setChecked(setting.wireless.bw160.equals("1"));

        TextView name = v.findViewById(R.id.item_content);
        name.setText(getString(R.string.wireless_broadband160_toggle));

        containerLayout.addView(v);

        s.setOnClickListener((l) -> {
            onEnable160Changed(setting, s, v);
        });
        return v;
    }

    private View addDfsView(String band) {
        ASLog.d("ASRouterWirelessV2Frag", "addDfsView");
        View v = getLayoutInflater().inflate(R.layout.layout_wireless_item_dfs, containerLayout, false);

        TextView title = v.findViewById(R.id.settings_focus_title);
        title.setText(R.string.wireless_dfs_toggle);
        TextView message = v.findViewById(R.id.settings_focus_msg);
        message.setText(getString(R.string.wireless_dfs_toggle_notice));

        Switch s = v.findViewById(R.id.settings_focus_switch);
        // Only 5G1 and 5G2 have DFS values. Any other band shows the switch off, and toggling it
        // changes nothing stored.
        boolean checked = false;
        if (band.equals(ASDevice.BAND_5G1)) {
            checked = dfs5g1Value.equals("1");
        } else if (band.equals(ASDevice.BAND_5G2)) {
            checked = dfs5g2Value.equals("1");
        }

        s.setChecked(checked);
        s.setOnClickListener((l) -> {
            onDfsSwitchChanged(band, s, v);
        });

        containerLayout.addView(v);
        return v;
    }

    private void onDfsSwitchChanged(String band, Switch dfsSwitch, View v) {
        String value = "0";
        if (band.equals(ASDevice.BAND_5G1)) {
            value = dfsSwitch.isChecked() ? "1" : "0";
            dfs5g1Value = value;
        } else if (band.equals(ASDevice.BAND_5G2)) {
            value = dfsSwitch.isChecked() ? "1" : "0";
            dfs5g2Value = value;
        }
        updateSaveButtonState("enableDfsSwitch checked changed");
    }

    private View addPasswordView(WirelessUISetting setting) {
        ASLog.d("ASRouterWirelessV2Frag", "addPasswordView");
        View v = getLayoutInflater().inflate(R.layout.layout_wireless_item_password, containerLayout, false);

        TextView name = v.findViewById(R.id.item_content);
        name.setText(getString(R.string.wireless_passwrod_title));

        TextView passwordValue = v.findViewById(R.id.value);
        passwordValue.setText(setting.wireless.wpaPsk);

        View viewShowPassword = v.findViewById(R.id.show_password);
        viewShowPassword.setOnClickListener((view) -> {
            showPasswordDialog(setting, passwordValue, view);
        });
        ImageView passwordVisibility = v.findViewById(R.id.password_visibility);
        v.findViewById(R.id.password_visibility).setOnClickListener((l) -> {
            // A null transformation means the password is currently shown in plain text, so a tap
            // masks it again.
            if (passwordValue.getTransformationMethod() == null) {
                passwordValue.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordVisibility.setImageResource(R.drawable.ic_visibility_off);
            } else {
                passwordValue.setTransformationMethod(null);
                passwordValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                passwordVisibility.setImageResource(R.drawable.ic_visibility);
            }
        });
        containerLayout.addView(v);
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        return v;
    }

    private void showPasswordDialog(WirelessUISetting setting, TextView passwordValue, View view) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);

        PasswordEditDialog editPasswordDialog = PasswordEditDialog.newInstance(setting.wireless.wpaPsk);
        editPasswordDialog.show(ft, "NetworkEditDlg");
        editPasswordDialog.setOkListener (() -> {
            onPasswordChanged(editPasswordDialog, setting, passwordValue);
        });
    }

    private void onPasswordChanged(PasswordEditDialog editPasswordDialog, WirelessUISetting setting, TextView passwordValue) {
        String result = editPasswordDialog.getPassword();
        // An invalid key shows the error dialog and keeps the previous password.
        if (!checkPasswordValid(result)) {
            return;
        }
        setting.wireless.wpaPsk = result;
        passwordValue.setText(result);
        updateSaveButtonState("password changed callback");
    }

    /**
     * Known types are "0" to "3", and any other string is ignored. Type "2" is left out when
     * dwbMode is "1". The label for "1" depends on dwbBand, or on the unit count: 2 units, 3
     * units, or otherwise the plain text.
     */
    private void addSmartConnectType(String value) {
        ASLog.d("ASRouterWirelessV2Frag", "addSmartConnectType");
        if(value.equals("0")) smartConnectList.add(new RadioButtonDialog.RadioItem(getString(R.string.wireless_smartconnect_disable), "0"));
        else if(value.equals("1")){
            if (device.dwbMode.equals("1")) {
                if (device.dwbBand == 0) {
                    smartConnectList.add(new RadioButtonDialog.RadioItem(getString(R.string.wireless_smartconnect_v2_24_5), "1"));
                } else {
                    smartConnectList.add(new RadioButtonDialog.RadioItem(getString(R.string.wireless_smartconnect_v2_24_5_5), "1"));
                }
            } else {
                //2.4G and 5G
                if (device.wlUnits.size() == 2) {
                    smartConnectList.add(new RadioButtonDialog.RadioItem(getString(R.string.wireless_smartconnect_v2_24_5), "1"));
                }
                //2.4G, 5G and 5G2
                else if (device.wlUnits.size() == 3) {
                    smartConnectList.add(new RadioButtonDialog.RadioItem(getString(R.string.wireless_smartconnect_v2_24_5_5), "1"));
                } else {
                    smartConnectList.add(new RadioButtonDialog.RadioItem("All Band Smart Connect", "1"));
                }
            }
        }
        else if(value.equals("2")){
            if (!device.dwbMode.equals("1"))
                smartConnectList.add(new RadioButtonDialog.RadioItem(getString(R.string.wireless_smartconnect_v2_5_5), "2"));
        }
        else if(value.equals("3")){
            smartConnectList.add(new RadioButtonDialog.RadioItem(getString(R.string.wireless_smartconnect_v2_5_5_6), "3"));
        }
    }

    /**
     * The list is built once and reused while it is non-empty. Without multi-band smart connect it
     * has only off and the dual-band option.
     */
    private List getSmartConnectList() {
        ASLog.d("ASRouterWirelessV2Frag", "getSmartConnectList");
        if (smartConnectList != null && smartConnectList.size() > 0) {
            return smartConnectList;
        }

        smartConnectList = new ArrayList<>();
        smartConnectList.add(new RadioButtonDialog.RadioItem(getString(R.string.wireless_smartconnect_disable), "0"));
        if (!device.multiBandSmartConnect) {
            smartConnectList.add(new RadioButtonDialog.RadioItem(getString(R.string.wireless_smartconnect_v2_24_5), "1"));
            return smartConnectList;
        }

        if (WiFiRouterUtils.has6gBand(device)) {
            smartConnectList.add(new RadioButtonDialog.RadioItem(getString(R.string.wireless_smartconnect_v2_24_5_5), "1"));
            smartConnectList.add(new RadioButtonDialog.RadioItem(getString(R.string.wireless_smartconnect_v2_5_5_6), "3"));
        } else if (isRt3200) {
            smartConnectList.add(new RadioButtonDialog.RadioItem(getString(R.string.wireless_smartconnect_v2_24_5_5), "1"));
        } else if (device.dwbMode.equals("1")) {
            if (device.dwbBand > 0) {
                smartConnectList.add(new RadioButtonDialog.RadioItem(getString(R.string.wireless_smartconnect_v2_24_5_5), "1"));
            } else {
                smartConnectList.add(new RadioButtonDialog.RadioItem(getString(R.string.wireless_smartconnect_v2_24_5), "1"));
            }
        } else {
            smartConnectList.add(new RadioButtonDialog.RadioItem(getString(R.string.wireless_smartconnect_v2_24_5_5), "1"));
            smartConnectList.add(new RadioButtonDialog.RadioItem(getString(R.string.wireless_smartconnect_v2_5_5), "2"));
        }
        return smartConnectList;
    }

    private List getSmartConnectListFromArray(JSONArray types) {
        ASLog.d("ASRouterWirelessV2Frag", "getSmartConnectList");
        // Without engine support for reported types, the built-in list is used.
        if (!engine.smartConnectTypeSupport) {
            return getSmartConnectList();
        }
        if (smartConnectList != null && smartConnectList.size() > 0) {
            return smartConnectList;
        }

        smartConnectList = new ArrayList<>();
        // An entry that cannot be read is skipped, and the remaining entries are still added.
        for (int i = 0; i < types.length(); i++) {
            try {
                addSmartConnectType(types.getString(i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // fall back to the built-in list when the router reports no usable types
        if (smartConnectList.size() == 0) {
            // The cached list is empty at this point, so this rebuilds it and stores it in the
            // field. That is why the return value is not needed.
            getSmartConnectList();
        }
        return smartConnectList;
    }

    private void initSmartConnectView() {
        ASLog.d("ASRouterWirelessV2Frag", "initSmartConnectView");
        smartConnectView = rootView.findViewById(R.id.layout_smart_connect);
        TextView title = smartConnectView.findViewById(R.id.item_content);
        title.setText(getString(R.string.wireless_smartconnect_v2));

        smartConnectView.setOnClickListener((view) -> {
            onSmartConnectLayoutClick(view);
        });
    }

    /**
     * The field follows the switch at once. The enterprise-auth alert only lets the user turn
     * Wi-Fi 7 back off, and the mismatch alert either converts auth modes or turns it off.
     */
    private void onWiFi7SwitchChanged(View v) {
        wifi7Enabled = wifi7Switch.isChecked();

        if (wifi7Enabled) {
            if (wlSettings.isEnterpriseAuthUnsupported(wirelessSettingList)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.notice_title);
                builder.setMessage(R.string.enterprise_auth_not_supported);
                builder.setPositiveButton(R.string.comm_ok, (_d, _i) -> onWiFi7Denied(_d, _i));
                builder.show();
                return;
            } else if (!wlSettings.isWifi7AuthMatched(wirelessSettingList)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.notice_title);
                // The resource uses "%n$@" placeholders, so they are replaced as plain text rather
                // than with String.format.
                final String drawMsg = getString(R.string.wifi7_mode_need_wpa3)
                                .replace("%1$@", WiFiUtils.getAuthDisplayName("sae", true))
                                .replace("%2$@", WiFiUtils.getAuthDisplayName("psk2sae", true))
                                .replace("%3$@", WiFiUtils.getAuthDisplayName("owe", true));
                builder.setMessage(drawMsg);
                builder.setPositiveButton(R.string.comm_ok, (_d, _i) -> onEnableWiFi7(_d, _i));
                builder.setNegativeButton(R.string.comm_cancel, (_d, _i) -> onWiFi7DenyNeutral(_d, _i));
                builder.show();
                return;
            }
        } else {
            // Turning Wi-Fi 7 off while MLO is on goes through the alert page. Its result decides
            // both switches.
            if (mloEnabled) {
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                // With this fragment as the lifecycle owner, the result is delivered once this
                // fragment is started again.
                fragmentManager.setFragmentResultListener("wifi7_disable_action", this, (rk, bundle) -> {
                    onWiFi7DisableResult(rk, bundle);
                });
                Fragment wifi7DiableFrag = new WiFi7ModeDisableAlertFragment();
                requireActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, wifi7DiableFrag, WiFi7ModeDisableAlertFragment.class.getSimpleName())
                        .addToBackStack(WiFi7ModeDisableAlertFragment.class.getSimpleName()).commit();
            }
        }
        updateSaveButtonState("wifi7Switch checked changed");
    }

    /**
     * Turning smart connect off while MLO is on also turns MLO off and sets the smart connect mode
     * to 0.
     */
    private void onMloDisableConfirmed(DialogInterface dialog, int which) {
        mloEnabled = false;
        mloSwitch.setChecked(false);

        smartConnect2Row.setVisibility(View.GONE);
        changeSmartConnectV2(0);
        refreshUi2();
    }

    /**
     * Puts the switch back on, since smart connect stays enabled.
     */
    private void onMloDisableCancelled(DialogInterface dialog, int which) {
        smartConnect2Switch.setChecked(true);
    }

    private void onSmartConnect2Changed(View v) {
        boolean isChecked = smartConnect2Switch.isChecked();
        if (!isChecked && isMloSupported() && mloEnabled) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(requireActivity());
            builder.setTitle(R.string.notice_title);
            String message = getString(R.string.mlo_disable_message_1) + " " +
                    getString(R.string.mlo_disable_message_3) + "\n" +
                    getString(R.string.do_you_want_continue);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.comm_ok, (_d, _i) -> onMloDisableConfirmed(_d, _i));
            builder.setNegativeButton(R.string.comm_cancel, (_d, _i) -> onMloDisableCancelled(_d, _i));
            builder.show();
            return;
        }
        // Turning the switch on reuses the last band mask kept by changeSmartConnectV2.
        smartConnect2Row.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        if (!isChecked) {
            changeSmartConnectV2(0);
        } else {
            changeSmartConnectV2(smartConnectBand);
        }
        refreshUi2();
    }

    /**
     * The values come from the smart connect list, so they are "0" to "3". A band change triggers
     * SSID renaming and default auth on the next refresh.
     */
    private void onSmartConnectSelected(int selectTo, String selectName, String selectValue) {
        bandChanged = true;
        smartConnectMode = Integer.parseInt(selectValue);
        updateSmartConnectView();
        refreshUi2();
    }

    /**
     * A mask of 0 switches smart connect off but keeps the last smartConnectBand, so switching it
     * back on restores that band set. A non-zero mask picks mode 1 when it has the
     * backhaulBandFlag bit and mode 2 when it does not. For example, mask 3 gives mode 1 and mask
     * 6 gives mode 2.
     */
    private void changeSmartConnectV2(int bandMask) {
        ASLog.d("ASRouterWirelessV2Frag", "changeSmartConnectV2");
        bandChanged = true;
        if (bandMask == 0) {
            smartConnectMode = 0;
        } else {
            smartConnectBand = bandMask;
            if ((bandMask & backhaulBandFlag) == backhaulBandFlag) {
                smartConnectMode = 1;
            } else {
                smartConnectMode = 2;
            }
        }
    }

    private void updateSmartConnectView() {
        ASLog.d("ASRouterWirelessV2Frag", "updateSmartConnectView");
        TextView value = smartConnectView.findViewById(R.id.value);
        value.setText(getSmartConnectName(smartConnectMode));
    }

    /**
     * The switch and the band row both follow smartConnectMode, where 0 means off.
     */
    private void updateSmartConnectV2View() {
        ASLog.d("ASRouterWirelessV2Frag", "updateSmartConnectV2View");
        boolean checked = smartConnectMode != 0;

        smartConnect2Switch.setChecked(checked);
        TextView bs = smartConnect2Row.findViewById(R.id.value);
        bs.setText(wlSettings.getNamesForMask(smartConnectBand));
        smartConnect2Row.setVisibility(checked
                ? View.VISIBLE
                : View.GONE);
    }

    /**
     * The checks run in a fixed order and return at the first difference, so later checks,
     * including the MLO one that sets mloNeedsWiFi7, run only when nothing earlier differs.
     */
    private boolean isModified() {
        ASLog.d("ASRouterWirelessV2Frag", "isModified");
        // This local shadows the field. It holds the device's stored mode, and it stays 0 when
        // that string is not a number.
        int smartConnectMode = 0;
        try {
            smartConnectMode = Integer.parseInt(device.smartConnectMode);
        } catch (Exception e) {
        }

        // For v2 the band mask counts only while smart connect is on. For v1 the mode is compared
        // only when the device reports one.
        if (device.smartConnectV2Support) {
            if (this.smartConnectMode != smartConnectMode) {
                Log.d("k99", "smart connect v2 mode is modified");
                return true;
            } else if ((this.smartConnectMode != 0) &&
                    (smartConnectBand != device.smartConnectBand)) {
                Log.d("k99", "smart connect v2 band is modified");
                return true;
            }
        } else if (device.smartConnectSupport) {
            if (device.smartConnectMode != null && device.smartConnectMode.length() != 0) {
                if (this.smartConnectMode != smartConnectMode) {
                    Log.d("k99", "smart connect v1 mode is modified");
                    return true;
                }
            }
        }

        if (isMloSupported()) {
            if (mloEnabled != device.mloEnabled) {
                Log.d("k99", "mlo mode is modified");
                // Save sends the MLO setting only while this flag is set. It is set only when this
                // check is reached, so an earlier smart connect difference leaves it unset.
                mloNeedsWiFi7 = true;
                return true;
            }
        }

        if (isWiFi7Supported()) {
            boolean isWiFi7Enabled = device.wifi7Enabled;

            if (wifi7Enabled != isWiFi7Enabled) {
                Log.d("k99", "wifi7 mode is modified");
                return true;
            }
        }

        if (isHighEfficientSupported()){
            // HE frame counts as on when any unit reports "1".
            boolean isHighEfficient = device.heFrameStatus.contains("1");
            if(highEfficientEnabled != isHighEfficient) {
                Log.d("k99", "11ax he frame is modified");
                 return true;
            }
        }

        // A 5G2 difference is checked only when 5G1 matches.
        if (device.dfsSupport) {
            boolean new5g1Dfs = dfs5g1Value.equals("1");
            boolean new5g2Dfs = dfs5g2Value.equals("1");
            if (new5g1Dfs != device.dfs5g1Enabled) {
                Log.d("k99", "dfs 5g1 is modified");
                return true;
            } else if (new5g2Dfs != device.dfs5g2Enabled) {
                Log.d("k99", "dfs 5g2 is modified");
                return true;
            }
        }
        if (compareToRouterSetting()) {
            Log.d("k99", "compareToRouterSetting is modified");
            return true;
        }

        // This passes the device's stored mode (the local), not the edited field.
        if (wlSettings.isSmartConnectApplicable(smartConnectMode)) {
            if (!backhaulValue.equals(device.fronthaulEnabled)){
                Log.d("k99", "fronthaul is modified");
                return true;
            }
        }

        return false;
    }

    /**
     * When the shared-settings entry is shown it sits at index 0 of the UI list, so device entry i
     * lines up with UI entry i + 1. Only radio, SSID, key, hidden flag, auth mode and bw160 are
     * compared.
     */
    private boolean compareToRouterSetting() {
        ASLog.d("ASRouterWirelessV2Frag", "compareToRouterSetting");
        boolean is2showing = isSmartConnectAreaShown();
        int add1 = is2showing ? 1 : 0;

        for (int i = 0; i < (device.wirelessList.size()); i++) {
            ASRouterWireless origin = (ASRouterWireless) device.wirelessList.get(i);

            // A device entry with no matching UI entry is skipped rather than counted as a change.
            if((i + add1) >= wirelessSettingList.size()){
                Log.d("AiHome", "mWirelessUIList size not match");
                continue;
            }

            ASRouterWireless current = ((WirelessUISetting) wirelessSettingList.get(i + add1)).wireless;

            if(current == null) continue;
            if (origin.radioEnabled != current.radioEnabled) return true;
            if (!origin.ssid.equals(current.ssid)) return true;
            if (!origin.wpaPsk.equals(current.wpaPsk)) return true;
            if (!origin.closed.equals(current.closed)) return true;
            if (!origin.authMode.equals(current.authMode)) return true;
            if (!origin.bw160.equals(current.bw160)) return true;
        }

        return false;
    }

    /**
     * The UI list carries one extra leading entry exactly when the smart connect area is shown, so
     * a size mismatch is the signal.
     */
    private boolean isSmartConnectAreaShown() {
        ASLog.d("ASRouterWirelessV2Frag", "isSmartConnectAreaShown");
        if (device.wirelessList.size() == wirelessSettingList.size())
            return false;
        else
            return true;
    }

    /**
     * Checks run in order: the SDN network check, the MLO band conditions, then radios and
     * schedule. Each failure leaves the page through a wizard or an alert. Turning MLO on forces
     * Wi-Fi 7 on.
     */
    private void onMloSwitchChanged(View view) {
        mloEnabled = mloSwitch.isChecked();
        if (mloEnabled) {
            if (!wlSettings.hasLegacySDNNetwork()) {
                goMLOWizardFlow(false);
                return;
            }
            if (!wlSettings.isMloConditionMet(smartConnectMode, smartConnectBand, wirelessSettingList)) {
                goMLOWizardFlow(true);
                return;
            }
            if (!wlSettings.isAllBandRadioEnabled(wirelessSettingList) || scheduleEnabled) {
                alertWiFiRadioForMLO();
                return;
            }
            // MLO cannot be on without Wi-Fi 7, so Wi-Fi 7 is switched on here as well.
            if (!wifi7Enabled) {
                Log.d("AiHome", "ASRouterWirelessV2Frag: We need to enable WiFi7 mode too while enabling MLO.");
                wifi7Enabled = true;
                wifi7Switch.setChecked(true);
            }

            refreshUi2();
        } else {
            // Turning MLO off is decided on the alert page, whose result is handled in
            // onMloDisableResult.
            goMLODisableAlertPage();
        }
        updateSaveButtonState("mlo switch checked changed");
    }

    private void goMLOWizardFlow(boolean hasLegacyIotNetwork) {
        ASLog.d("ASRouterWirelessV2Frag", "goMLOWizardFlow");
        Bundle bundle = new Bundle();
        bundle.putBoolean("has_legacy_iot_network", hasLegacyIotNetwork);
        Fragment wizardGuideFrag = new MLOGuideFragment();
        wizardGuideFrag.setArguments(bundle);
        requireActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, wizardGuideFrag, MLOGuideFragment.class.getSimpleName())
                .addToBackStack(MLOGuideFragment.class.getSimpleName()).commit();
    }

    /**
     * The result listener is registered before the page is shown, so the page's result has a
     * receiver.
     */
    private void goMLODisableAlertPage() {
        ASLog.d("ASRouterWirelessV2Frag", "goMLODisableAlertPage");
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        fragmentManager.setFragmentResultListener("mlo_disable_action", this, (rk, bundle) -> {
            onMloDisableResult(rk, bundle);
        });
        Fragment mloDiableFrag = new MLODisableAlertFragment();
        requireActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, mloDiableFrag, MLODisableAlertFragment.class.getSimpleName())
                .addToBackStack(MLODisableAlertFragment.class.getSimpleName()).commit();
    }

    /**
     * Action 0 turns both MLO and Wi-Fi 7 off. Any other action keeps both on.
     */
    private void onWiFi7DisableResult(String requestKey, Bundle bundle) {
        int action = bundle.getInt("action");
        Log.d("AiHome", "WiFi7ModeDisableAlertFragment: onFragmentResult - action : " + action);
        if (action == 0) {
            mloEnabled = false;
            mloSwitch.setChecked(false);

            wifi7Enabled = false;
            wifi7Switch.setChecked(false);
        }
        else {
            mloEnabled = true;
            mloSwitch.setChecked(true);

            wifi7Enabled = true;
            wifi7Switch.setChecked(true);
        }
        updateSaveButtonState("mlo disable action");
    }

    private void onHighEfficientInfoClicked(View v) {
        showAxModeNotice();
    }

    private void showAxModeNotice() {
        ASLog.d("ASRouterWirelessV2Frag", "showAxModeNotice");
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());

        builder.setTitle(R.string.notice_title);
        builder.setMessage(getString(R.string.wireless_high_efficiency_notice_msg)
                + "\n\n" + getString(R.string.wlan_ax_mode_description))
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.learn_more, (dialog, id) -> {
                    openFaqPage(dialog, id);
                });
                builder.show();
    }

    private void openFaqPage(DialogInterface d, int i) {
        Uri faq = Uri.parse(getString(R.string.support_site) + "/FAQ/" + "1037422" + "/");
        startActivity(new Intent(Intent.ACTION_VIEW, faq));
    }

    private void onHighEfficientChanged(View view) {
        highEfficientEnabled = highEfficientSwitch.isChecked();
        updateSaveButtonState("highEfficientSwitch checked changed");
    }

    private void initWiFi7View() {
        ASLog.d("ASRouterWirelessV2Frag", "initWiFi7View");
        wifi7View = rootView.findViewById(R.id.layout_wifi7);
        Switch s = wifi7View.findViewById(R.id.settings_focus_switch);
        wifi7Switch = s;
        s.setId(View.generateViewId());

        TextView title = wifi7View.findViewById(R.id.settings_focus_title);
        title.setText(R.string.wpa3_wlan_support);

        s.setOnClickListener((view) -> {
            onWiFi7SwitchChanged(view);
        });

        ImageView info = wifi7View.findViewById(R.id.info);
        info.setOnClickListener((view) -> {
            showWpa3Notice(view);
        });
    }

    private void initMLOView() {
        ASLog.d("ASRouterWirelessV2Frag", "initMLOView");
        mloView = rootView.findViewById(R.id.layout_mlo);
        TextView title = mloView.findViewById(R.id.item_content);
        title.setText("MLO");

        Switch s = mloView.findViewById(R.id.item_switch);
        mloSwitch = s;
        s.setId(View.generateViewId());

        s.setOnClickListener((view) -> {
            onMloSwitchChanged(view);
        });
    }

    private void initSmartConnect2View() {
        ASLog.d("ASRouterWirelessV2Frag", "initSmartConnect2View");
        smartConnect2View = rootView.findViewById(R.id.layout_smart_connect_v2);
        smartConnect2Row = rootView.findViewById(R.id.layout_smart_band);

        TextView title = smartConnect2View.findViewById(R.id.item_content);
        title.setText(getString(R.string.wireless_smartconnect_v2));

        title = smartConnect2Row.findViewById(R.id.item_content);
        title.setText(getString(R.string.wireless_smartconnect_v2_band));

        TextView value = smartConnect2Row.findViewById(R.id.value);
        value.setText("");


        Switch s = smartConnect2View.findViewById(R.id.item_switch);
        smartConnect2Switch = s;
        s.setId(View.generateViewId());

        s.setOnClickListener((view) -> {
            onSmartConnect2Changed(view);
        });

        // With only two units there is nothing to choose, so the row gets no click handler and the
        // arrow is hidden.
        if (device.wlUnits.size() == 2) {
            ImageView notice = smartConnect2Row.findViewById(R.id.next_icon);
            notice.setVisibility(View.GONE);
        } else {
            smartConnect2Row.setOnClickListener((view) -> {
                showSmartConnectSelector(view);
            });
        }
    }

    private void onSmartConnectLayoutClick(View view) {
        showSmartConnectDialog();
    }

    private void showSmartConnectDialog() {
        ASLog.d("ASRouterWirelessV2Frag", "showSmartConnectDlg");
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        RadioButtonDialog radioPickDlg = RadioButtonDialog.newInstance(getSmartConnectIndex(String.valueOf(smartConnectMode)));
        radioPickDlg.setItems(smartConnectList);
        radioPickDlg.show(ft, "smartConnectDlg");
        radioPickDlg.setOkListener((selectTo, selectName, selectValue) -> {
            onSmartConnectSelected(selectTo, selectName, selectValue);
        });
    }

    /**
     * The chooser returns a band mask under "smart_connect_v2_fragment_result_event", and a
     * missing value counts as 0 (off). It receives the current mask and the MLO state.
     */
    private void showSmartConnectSelector(View view) {
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        fragmentManager
                .setFragmentResultListener("choose_radio_bands", this, new ASRouterWirelessV2Frag$3(this));

        Fragment smartConnectV2Frag = ASRouterWirelessRadioBandFragment.newInstance();
        Bundle args = new Bundle();
        args.putInt("smart_selif_band", smartConnectBand);
        args.putBoolean("mlo_enable_status", mloEnabled);
        smartConnectV2Frag.setArguments(args);
        requireActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, smartConnectV2Frag, smartConnectV2Frag.getClass().getName())
                .addToBackStack(smartConnectV2Frag.getClass().getName()).commit();
    }

    private void initHighEfficientView() {
        ASLog.d("ASRouterWirelessV2Frag", "initHighEfficientView");
        highEfficientView = rootView.findViewById(R.id.layout_high_efficient);
        Switch s = highEfficientView.findViewById(R.id.settings_focus_switch);

        highEfficientSwitch = s;
        s.setId(View.generateViewId());

        TextView title = highEfficientView.findViewById(R.id.settings_focus_title);
        title.setText(getString(R.string.wireless_high_efficiency_title));

        s.setOnClickListener((view) -> {
            onHighEfficientChanged(view);
        });
        ImageView info = highEfficientView.findViewById(R.id.info);
        info.setOnClickListener((view) -> {
            onHighEfficientInfoClicked(view);
        });
    }

    private void initView() {
        ASLog.d("ASRouterWirelessV2Frag", "initView");
        containerLayout = rootView.findViewById(R.id.container);
        initWiFi7View();
        initMLOView();
        initSmartConnect2View();
        initSmartConnectView();
        initHighEfficientView();
    }

    private void addNoWiFiRouterNotice() {
        ASLog.d("ASRouterWirelessV2Frag", "addNoWiFiRouterNotice");
        int padding = this.getResources().getDimensionPixelOffset(R.dimen.wireless_padding);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(padding, padding, padding, padding);
        TextView noWifiNotice = new TextView(requireActivity());
        noWifiNotice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.system_font_size));
        String originalMessage = getString(R.string.wireless_no_wifi_notice) + " " + getString(R.string.wireless_require_en);
        int enableColor = ThemeUtil.getThemeAttributeValue(requireActivity(), R.attr.theme_enable_color);
        SpannableString changedColorRequiredEnMessage = new SpannableString(originalMessage);
        changedColorRequiredEnMessage.setSpan(new ForegroundColorSpan(enableColor), 0, changedColorRequiredEnMessage.length(), 0);
        noWifiNotice.setText(changedColorRequiredEnMessage);
        containerLayout.addView(noWifiNotice, lp);
    }

    private void showWpa3Notice(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setTitle(R.string.notice_title);
        String message = getString(R.string.wpa3_wlan_description)
                .replace("%1$@", WiFiUtils.getAuthDisplayName("sae", true))
                .replace("%2$@", WiFiUtils.getAuthDisplayName("psk2sae", true))
                .replace("%3$@", WiFiUtils.getAuthDisplayName("owe", true));
        builder.setMessage(message);
        builder.setPositiveButton(R.string.comm_ok, null);
        builder.show();
    }

    private void showQrCodeDialog(WirelessUISetting setting, View view) {
        ASRouterWireless uiSetting = setting.wireless;
        FragmentTransaction fragmentTransaction =
                requireActivity().getSupportFragmentManager().beginTransaction();
        // Any earlier QR dialog with the same tag is removed before a new one is shown.
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentByTag("qr_code_fragment_tag");
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }
        fragmentTransaction.addToBackStack(null);

        QRCodeDialog qrCodeDialog = QRCodeDialog.newInstance(1, uiSetting.ssid, uiSetting.wpaPsk);
        qrCodeDialog.show(fragmentTransaction, "qr_code_fragment_tag");
    }

    private void onWiFi7Denied(DialogInterface dialog, int which) {
        wifi7Enabled = false;
        wifi7Switch.setChecked(false);
    }

    private void onWiFi7DenyNeutral(DialogInterface dialog, int which) {
        wifi7Enabled = false;
        wifi7Switch.setChecked(false);
    }

    /**
     * sae and owe are kept. open and openowe become owe, and every other mode becomes sae. Group
     * entries also push the new mode to selected 6 GHz bands through setAuthMethod.
     */
    private void onEnableWiFi7(DialogInterface dialog, int which) {
        for (WirelessUISetting setting : wirelessSettingList) {
            String value;
            if (setting.wireless.authMode.equalsIgnoreCase("sae") ||
                setting.wireless.authMode.equalsIgnoreCase("owe")) {
                continue;
            } else if (setting.wireless.authMode.equalsIgnoreCase("open") ||
                setting.wireless.authMode.equalsIgnoreCase("openowe")) {
                value = "owe";
            } else {
                value = "sae";
            }
            setAuthMethod(setting, value);
            setting.hasNoticeFlag = wlSettings.isEncryptedAuth(value);
        }
        refreshList();
        updateSaveButtonState("enable WiFi7 callback");
    }

    /**
     * The schedule bullet appears only when a schedule is enabled. OK turns on every radio, and
     * Cancel turns MLO back off.
     */
    private void alertWiFiRadioForMLO() {
        ASLog.d("ASRouterWirelessV2Frag", "alertWiFiRadioForMLONotice");
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        builder.setTitle(R.string.notice_title);

        String s = getString(R.string.mlo_wifi_radio_message_1) + "\n" +
                "• " + getString(R.string.mlo_wifi_radio_message_2);

        if (scheduleEnabled) {
            s += "\n" +"• " + getString(R.string.mlo_wifi_radio_message_3);
        }

        s += "\n\n" + getString(R.string.do_you_want_continue);

        builder.setMessage(s);

        builder.setPositiveButton(R.string.comm_ok, (dialog, which) -> {
            onMloAlertConfirmed(dialog, which);
        });
        builder.setNegativeButton(R.string.comm_cancel, (dialog, which) -> {
            onMloAlertCancelled(dialog, which);
        });
        builder.show();
    }

    /**
     * This turns on the radio of every entry, both the boolean and the "1" string.
     */
    private void onMloAlertConfirmed(DialogInterface dialog, int which) {
        for (WirelessUISetting setting : wirelessSettingList) {
            setting.wireless.radioEnabled = true;
            setting.wireless.radio = "1";
        }
        refreshList();
        updateSaveButtonState("alertWiFiRadioForMLONotice");
    }

    private void onMloAlertCancelled(DialogInterface dialog, int which) {
        mloEnabled = false;
        mloSwitch.setChecked(false);
    }

    public static ASRouterWirelessV2Frag newInstance() {
        return new ASRouterWirelessV2Frag();
    }
    /**
     * Working copies are read from the device here. Both smart connect blocks parse the mode, and
     * a parse failure keeps the previous value. isLyra hides the v1 smart connect row, and
     * isRt3200 changes the smart connect list.
     */
    private void initValues() {
        ASLog.d("ASRouterWirelessV2Frag", "initValues");

        isRt3200 = device.modelName.equalsIgnoreCase("RT-AC3200") &&
                device.firmwareBuild < 18;
        isLyra = device.isLyra &&
                device.firmwareBuild < 18;
        noWiFiRouter = device.noWiFi > 0;

        Log.d("AiHome", "RT-AC3200 SpecialCase: " + isRt3200);
        Log.d("AiHome", "Lyra Special Case: " + isLyra);
        Log.d("AiHome", "No WiFi SpecialCase: " + noWiFiRouter);

        Log.d("AiHome", "WiFi7 enabled: " + device.wifi7Enabled);
        Log.d("AiHome", "MLO enabled: " + device.mloEnabled);

        wifi7Enabled = device.wifi7Enabled;
        mloEnabled = device.mloEnabled;
        highEfficientEnabled = device.heFrameStatus.contains("1");
        savedJson160 = device.bw160Config;
        dfs5g1Value = device.dfs5g1Enabled ? "1" : "0";
        dfs5g2Value = device.dfs5g2Enabled ? "1" : "0";
        if (device.smartConnectV2Support) {
            try {
                smartConnectMode = Integer.parseInt(device.smartConnectMode);
                smartConnectBand = device.smartConnectBand;
            } catch (Exception e) {
                Log.d("AiHome", "updateSmartConnectV2View: mSmartConnectMode is not a number", e);
            }
        }

        if (device.smartConnectSupport) {
            try {
                smartConnectMode = Integer.parseInt(device.smartConnectMode);
            } catch (NumberFormatException e) {
                Log.d("AiHome", "mSmartConnectMode is not a number", e);
            }
        }

        // This must run after the mode and band are read, because the band mask is derived from
        // them.
        loadWirelessSettings();
        // The smart connect list is built once. Later calls, such as the one after fetching, keep
        // the first list.
        getSmartConnectListFromArray(device.smartConnectTypes);
    }

    /**
     * With smart connect off or unsupported, the mask is 0. v2 maps the selected bands to indexes,
     * and v1 derives them from the mode.
     */
    private void loadWirelessSettings() {
        ASLog.d("ASRouterWirelessV2Frag", "getWirelessSettingList");
        int bandIndexes = 0;

        if (device.smartConnectV2Support) {
            if (smartConnectMode != 0) {
                bandIndexes = wlSettings.getIndexMaskForBands(smartConnectBand);
            }
        } else if (device.smartConnectSupport) {
            bandIndexes = wlSettings.computeMaskForMode(smartConnectMode);
        }

        wirelessSettingList = wlSettings.buildUiSettings(bandIndexes);
    }

    /**
     * The band list is rebuilt from the current mode and mask. After a band change, renaming and
     * default auth run before refreshList, so the new rows show them.
     */
    // The radio band result's handler (ASRouterWirelessV2Frag$3) reaches the page through these.
    static void setMloEnabled(ASRouterWirelessV2Frag fragment, boolean enabled) {
        fragment.mloEnabled = enabled;
    }

    static Switch getWifi7Switch(ASRouterWirelessV2Frag fragment) {
        return fragment.wifi7Switch;
    }

    static ASDevice getDevice(ASRouterWirelessV2Frag fragment) {
        return fragment.device;
    }

    static boolean checkMloSupport(ASRouterWirelessV2Frag fragment) {
        return fragment.isMloSupported();
    }

    static boolean isMloEnabled(ASRouterWirelessV2Frag fragment) {
        return fragment.mloEnabled;
    }

    static void setSmartConnectBand(ASRouterWirelessV2Frag fragment, int bandMask) {
        fragment.smartConnectBand = bandMask;
    }

    static void applySmartConnectV2(ASRouterWirelessV2Frag fragment) {
        fragment.changeSmartConnectV2(fragment.smartConnectBand);
    }

    static void triggerRefreshUi(ASRouterWirelessV2Frag fragment) {
        fragment.refreshUi2();
    }

    private void refreshUi2() {
        ASLog.d("ASRouterWirelessV2Frag", "refreshUi");
        int bandIndexes = 0;

        if (device.smartConnectV2Support) {
            if (smartConnectMode != 0) {
                bandIndexes = wlSettings.getIndexMaskForBands(smartConnectBand);
            }
        } else if (device.smartConnectSupport) {
            bandIndexes = wlSettings.computeMaskForMode(smartConnectMode);
        }

        wirelessSettingList = wlSettings.buildUiSettings(bandIndexes);
        if (wirelessSettingList.size() == 0) {
            Log.d("AiHome", "WirelessFragment refreshUi(), bandIndexes:" + bandIndexes);
        }

        if (bandChanged) {
            autoRenameSsid();
            setDefaultAuth();
        }
        refreshList();
        updateSaveButtonState("refreshUi");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ASLog.d("ASRouterWirelessV2Frag", "onCreate");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        engine = AiHomeEngine.getInstance();
        device = engine.currentDevice;
        wlSettings = new ASRouterWlSettingV2(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ASLog.d("ASRouterWirelessV2Frag", "onCreateView");
        rootView = inflater.inflate(R.layout.layout_settings_wireless, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ASLog.d("ASRouterWirelessV2Frag", "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // When the router is not connected, setup stops here: the toolbar, the save item and the
        // views are never initialised.
        if (!device.connectionStatus.equalsIgnoreCase("Connected")) {
            Log.d("AiHome", "router is not connected");
            return;
        }

        toolbar.setTitle(R.string.network_settings);
        toolbar.inflateMenu(R.menu.save);
        saveMenuItem = toolbar.getMenu().findItem(R.id.action_save_settings);
        saveMenuItem.setEnabled(false);
        toolbar.setOnMenuItemClickListener(item -> onMenuItemSelected(item));
        initValues();
        initView();
        refreshAllView();

        // Data is fetched only once per instance. The engine callback calls initValues and
        // refreshAllView again when the config arrives.
        if (!dataFetched) {
            fetchData();
            showCancelableProgressDialog(true);
        }
    }

    private boolean onMenuItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.action_save_settings) {
            clickSaveButton();
        }

        return false;
    }

    @Override
    public void onResume() {
        ASLog.d("ASRouterWirelessV2Frag", "onResume");
        super.onResume();
        // The flag is true while this page is resumed and false after a pause.
        AiHomeEngine.getInstance().isCancelled = true;
        // The callback is registered only while resumed. A commit that finishes while paused stays
        // in state 2 and is handled after resume.
        engine.addCallback(engineCallback);
    }

    @Override
    public void onPause() {
        ASLog.d("ASRouterWirelessV2Frag", "onPause");
        super.onPause();
        AiHomeEngine.getInstance().isCancelled = false;
        engine.removeCallback(engineCallback);
    }

    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long delta) {

            // State 2 marks a finished commit. Setting it to 3 makes sure it is handled only once.
            if (pendingCommit != null && pendingCommit.state == 2) {
                pendingCommit.state = 3;
                dataFetched = true;
                //get wifi schedule result
                WiFiScheduleModel model = WiFiScheduler.parseData(device.wifiScheduleData);
                // A schedule that cannot be parsed keeps the previous schedule and scheduleEnabled
                // value.
                if (model != null) {
                    wifiSchedule = model;
                    scheduleEnabled = WiFiScheduler.isAnyScheduleEnabled(model);
                }

                dismissProgressDialog();
                initValues();
                refreshAllView();
                updateSaveButtonState("getWirelessConfig");
                pendingCommit = null;
            }

            if (routerCommit != null && routerCommit.state == 2) {
                routerCommit.state = 3;
                dataFetched = true;
                initValues();
                refreshAllView();
                dismissProgressDialog();
                routerCommit = null;
            }

            if (repeaterCommit != null && repeaterCommit.state == 2) {
                repeaterCommit.state = 3;
                dismissProgressDialog();
                repeaterCommit = null;
            }

            if (setWirelessCommit != null && setWirelessCommit.state == 2) {
                setWirelessCommit.state = 3;
                // Result 1 means the config was accepted. For the product id checked below, no
                // wireless restart is issued and the progress dialog closes here. Otherwise it
                // closes when the restart commit finishes.
                if (setWirelessCommit.result == 1) {
                    if (device.productId.equalsIgnoreCase("BLUECAVE")) {
                        saveMenuItem.setEnabled(false);
                        dismissProgressDialog();
                    }
                    //Restart wireless service
                    else {
                        restartCommit = device.restartWireless(null);
                        saveMenuItem.setEnabled(false);

                    }
                    device.setWirelessChanged(true);
                } else {
                    Toast.makeText(getContext(), getString(R.string.wireless_set_cfg_failed), Toast.LENGTH_SHORT).show();
                    dismissProgressDialog();
                }
            }

            if (restartCommit != null && restartCommit.state == 2) {
                restartCommit.state = 3;
                dismissProgressDialog();
                if (restartCommit.result == 1) {
                    Log.d("k99", "Restart service success");
                } else {
                    Log.d("ASDevice", "Set wireless config restart service success");
                    Toast.makeText(getContext(), getString(R.string.wireless_set_cfg_failed), Toast.LENGTH_SHORT).show();
                }
                restartCommit = null;
            }
            return true;
        }
    };

    private void refreshAllView() {
        ASLog.d("ASRouterWirelessV2Frag", "refreshAllView");
        wifi7View.setVisibility(isWiFi7Supported() ? View.VISIBLE : View.GONE);
        wifi7Switch.setChecked(wifi7Enabled);

        mloView.setVisibility(isMloSupported() ? View.VISIBLE: View.GONE);
        mloSwitch.setChecked(mloEnabled);

        highEfficientView.setVisibility(isHighEfficientSupported()? View.VISIBLE : View.GONE);
        highEfficientSwitch.setChecked(highEfficientEnabled);

        // In operationMode 1, or on a router without Wi-Fi, no smart connect controls are shown.
        // v2 takes precedence over v1.
        if (device.operationMode == 1 || noWiFiRouter) {
            smartConnect2View.setVisibility(View.GONE);
            smartConnect2Row.setVisibility(View.GONE);
            smartConnectView.setVisibility(View.GONE);
        } else if (device.smartConnectV2Support) {
            smartConnect2View.setVisibility(View.VISIBLE);
            updateSmartConnectV2View();
        } else if (device.smartConnectSupport && !isLyra) {
            smartConnectView.setVisibility(View.VISIBLE);
            updateSmartConnectView();
        }

        refreshList();
    }


    /**
     * Only the wireless config commit, and in operationMode 1 the repeater commit, are tracked.
     * Completion of the other requests is not awaited here.
     */
    private void fetchData() {
        ASLog.d("ASRouterWirelessV2Frag", "fetchData");
        if (isWiFi7Supported()){
            device.getWiFi7Config();
        }
        if (isMloSupported()) {
            device.getMloConfig();
            device.getSdnConfig(8);
        }
        if (isHighEfficientSupported()) device.getHeFrameConfig();
        if (device.bw160Support5g1 || device.bw160Support5g2) device.get160MConfig();
        if (device.dfsSupport) device.getDfsConfig();
        device.getWirelessCapability();
        pendingCommit = device.getWirelessConfig();

        if (device.operationMode == 1) {
            routerCommit = device.getRepeaterConfig();
        }
    }

    /**
     * Every call removes and recreates all rows, so the view fields end up pointing at the rows of
     * the last band built.
     */
    private void refreshList() {
        ASLog.d("ASRouterWirelessV2Frag", "refreshList");
        containerLayout.removeAllViews();

        // A size mismatch means index 0 is the shared smart connect entry. The per-band loop then
        // starts at 1.
        boolean is2showing = !(wirelessSettingList.size() == device.wirelessList.size());
        int add1 = is2showing ? 1 : 0;


        if (wirelessSettingList.size() != 0) {
            if (noWiFiRouter) {
                addNoWiFiRouterNotice();
            }

            if(is2showing){
                //the first entry holds the shared settings of the smart connect group
                WirelessUISetting ui = (WirelessUISetting)wirelessSettingList.get(0);
                // The title and QR rows for the shared entry are shown only on a router with
                // Wi-Fi.
                if (!noWiFiRouter) {
                    addWifiBandTitleView(ui.label);
                    wifiQrView = addWifiQrView(ui);
                }
                hideSsidView = addHideSsidView(ui);
                networkNameView = addNetworkNameView(ui);

                if (ui.hasNoticeFlag) {
                    passwordView = addPasswordView(ui);
                }

                if (ui.isRestricted) {
                    authView = addAuthView(ui);
                }
            }

            if (!noWiFiRouter) {
                // On a router without Wi-Fi, no per-band rows are added at all.
                for (int i = add1; i < wirelessSettingList.size(); i++) {
                    WirelessUISetting ui = (WirelessUISetting) wirelessSettingList.get(i);
                    addWifiBandTitleView(ui.label);
                    if (ui.isDefaultMarked) {
                        addDwbView(ui);
                    }
                    if (device.operationMode != 1) {
                        wifiRadioView = addWifiRadioView(ui);
                    }
                    // Selected bands use the shared entry's SSID, key and hidden flag, so only
                    // unselected bands get their own rows.
                    if (!ui.isSelected) {
                        wifiQrView = addWifiQrView(ui);
                        hideSsidView = addHideSsidView(ui);
                        networkNameView = addNetworkNameView(ui);

                        if (ui.hasNoticeFlag) {
                            passwordView = addPasswordView(ui);
                        }
                    }
                    if (ui.isRestricted) {
                        authView = addAuthView(ui);
                    }

                    if (ui.hasExtraInfo) {
                        channel160View = add160MChannelView(ui);
                    }
                    if (ui.showSpecialBadge) {
                        addDfsView(ui.wireless.bandName);
                    }
                    if (ui.isSmartConnectSlot) {
                        addBackhaulView();
                    }
                    // The default-wireless rows start hidden to match the switch, which starts
                    // checked.
                    if (ui.isDefaultMarked) {
                        setDwbViewVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * preCheck shows its own error dialog and stops the save on the first failure.
     */
    public void clickSaveButton() {
        ASLog.d("ASRouterWirelessV2Frag", "clickSaveButton");
        if (!preCheck()) {
            return;
        }

        AlertDialog.Builder warningDlg = new AlertDialog.Builder(this.getContext());

        StringBuilder stringBuilder = new StringBuilder();

        // When MLO is changing, the MLO warning replaces the general message.
        if (isMloSupported() && mloEnabled != device.mloEnabled) {
            stringBuilder.append(getString(R.string.mlo_warning_message1));
            stringBuilder.append("\n");
            stringBuilder.append(getString(R.string.do_you_want_continue));
            stringBuilder.append("\n");
        } else {
            stringBuilder.append(getString(R.string.wireless_concurrent_message));
            stringBuilder.append("\n");
        }


        // Only the first hidden band other than the current band is considered, and a notice is
        // added only when the device supports it.
        for (WirelessUISetting setting : wirelessSettingList) {
            if (setting.isCurrentBand ||
                !setting.wireless.closed.equals("1")) {
                continue;
            }

            if (device.hideSsidNoticeSupport) {
                stringBuilder.append("\n");
                stringBuilder.append(getString(R.string.notice_title));
                String warningMsg = " : " + getString(R.string.wireless_hide_ssid_notice);
                stringBuilder.append(warningMsg);
            }
            break;
        }

        warningDlg.setMessage(stringBuilder.toString());
        warningDlg.setPositiveButton(R.string.comm_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // operationMode 1 saves only the per-band repeater settings and returns before any
                // other request.
                if (device.operationMode == 1) {
                    saveRepeaterConfig();
                    return;
                }

                // The separate feature requests go out first, then the main wireless config.
                try {
                    setWiFi7();
                    if (mloNeedsWiFi7) {
                        mloNeedsWiFi7 = false;
                        setMlo();
                    }
                    setHighEfficientFrame();
                    set160M();
                    setDfs();

                    JSONObject jsReq = new JSONObject(device.wirelessConfig);

                    // v2 sends the band mask only while smart connect is on. v1 updates the mode
                    // only if the device config already has the key.
                    if (device.smartConnectV2Support) {
                        jsReq.put("smart_connect_x", String.valueOf(smartConnectMode));
                        if (smartConnectMode != 0) {
                            jsReq.put("smart_connect_selif_x", String.valueOf(ASRouterWirelessV2Frag.this.smartConnectBand));
                        }
                    } else if (device.smartConnectSupport) {
                        if (jsReq.has("smart_connect_x")) {
                            jsReq.put("smart_connect_x", String.valueOf(smartConnectMode));
                        }
                    }

                    // Each pass rewrites the same keys from the same list.
                    for (int i = 0; i < wirelessSettingList.size(); i++) {
                        jsReq = fillWirelessJson(jsReq);
                    }

                    // acs_unii4 defaults to 0, and it is 1 only when the backhaul value is None
                    // and the fronthaul unit is 5G2. fh_ap_enabled is "0" unless smart connect is
                    // applied.
                    if (device.dwbBand > 0) {
                        jsReq.put("acs_unii4", 0);
                        String vFronthaulApEnabled = "0";
                        if (wlSettings.smartConnectApplied) {
                            vFronthaulApEnabled = backhaulValue;
                            if (vFronthaulApEnabled.equals(fronthaulValueNone)
                                    && device.fronthaulUnit.equals(ASDevice.BAND_5G2)) {
                                jsReq.put("acs_unii4", 1);
                            }
                            //set _closed of the fronthaul band to 1
                            String closedKey = device.fronthaulUnit + "_closed";
                            // The closed key is set only if it is already in the config.
                            if (jsReq.has(closedKey)) {
                                jsReq.put(closedKey, "1");
                            }
                        }

                        jsReq.put("fh_ap_enabled", vFronthaulApEnabled);
                    }

                    if (device.productId.equalsIgnoreCase("BLUECAVE"))
                        setWirelessCommit = device.setWirelessConfigLegacy(jsReq);
                    else
                        setWirelessCommit = device.setWirelessConfig(jsReq);

                } catch (Exception e) {
                    Log.d("ASDevice", "Set wireless config exception!", e);
                }
                // The progress dialog is shown even when building the request threw. In that case
                // no new commit is tracked.
                showProgressDialog();
            }
        });
        warningDlg.setNeutralButton(R.string.comm_cancel, null);
        warningDlg.create().show();
    }

    /**
     * Group entries are skipped. The first band whose "_radio" key is missing from the config ends
     * the fill, leaving later bands as they were.
     */
    private JSONObject fillWirelessJson(JSONObject jsReq) {
        ASLog.d("ASRouterWirelessV2Frag", "setWirelessJsonSetting");
        for (WirelessUISetting setting : wirelessSettingList) {
            if (setting.isGroupHeader) continue;
            String prefix = setting.wireless.bandName;
            if (!jsReq.has(prefix + "_radio")) return jsReq;

            ASRouterWireless wireless = setting.wireless;
            try {
                jsReq.put(prefix + "_radio", wireless.radio);
                jsReq.put(prefix + "_ssid", wireless.ssid);
                jsReq.put(prefix + "_auth_mode_x", wireless.authMode);
                jsReq.put(prefix + "_closed", wireless.closed);
                jsReq.put(prefix + "_mfp", wireless.mfp);
                // open sends an empty crypto value and owe sends aes, with no key in either case.
                // Every other mode sends the key, plus aes+gcmp256 only when Wi-Fi 7 is supported
                // and on and the mode is WPA3 or OWE.
                if (wireless.authMode.equalsIgnoreCase("open")) {
                    jsReq.put(prefix + "_crypto", "");
                } else if (wireless.authMode.equalsIgnoreCase("owe")) {
                    jsReq.put(prefix + "_crypto", "aes");
                } else {
                    jsReq.put(prefix + "_wpa_psk", wireless.wpaPsk);

                    if (isWiFi7Supported()
                            && wifi7Enabled
                            && ASRouterWlSettingV2.isWpa3OrOweAuth(wireless.authMode)) {
                        jsReq.put(prefix + "_crypto", "aes+gcmp256");
                    } else {
                        jsReq.put(prefix + "_crypto", "aes");
                    }
                }
            } catch (Exception e) {
                ASLog.debugWithThrowable("ASRouterWirelessV2Frag", "setWirelessJsonSetting exception", e);
            }
        }

        return jsReq;
    }

    /**
     * Each band sends its own request. repeaterCommit keeps only the last one, so the callback
     * reacts to that one.
     */
    private void saveRepeaterConfig() {
        ASLog.d("ASRouterWirelessV2Frag", "saveRepeaterConfig");
        if (wirelessSettingList == null || wirelessSettingList.size() == 0) {
            return;
        }

        for (WirelessUISetting setting : wirelessSettingList) {
            if (setting.isGroupHeader) continue;
            setupRepeaterConfig(setting.wireless);
        }

        device.restartWireless(null);
        device.restartRepeater(null);
        showProgressDialog();
        saveMenuItem.setEnabled(false);
    }

    public void updateSaveButtonState(String location) {
        ASLog.d("ASRouterWirelessV2Frag", "updateSaveButtonState");
        Log.d("k99", "updateSaveButtonState location : " + location);

        // This must run before isModified, so that values typed on the shared entry have already
        // reached the member bands.
        syncBandInfo();
        boolean modified = isModified();
        saveMenuItem.setEnabled(modified);
    }

    /**
     * This copies the shared entry at index 0 into every selected band that is not the current
     * band, so those bands are compared and saved with the group's values.
     */
    private void syncBandInfo() {
        ASLog.d("ASRouterWirelessV2Frag", "syncBandInfo");
        if (!isSmartConnectAreaShown()) {
            //Do nothing
        } else if (wirelessSettingList.size() == 0) {
            //Do nothing
        } else {
            WirelessUISetting base = (WirelessUISetting) wirelessSettingList.get(0);
            for (int i = 1; i < wirelessSettingList.size(); i++) {
                WirelessUISetting other = (WirelessUISetting) wirelessSettingList.get(i);
                if (other.isSelected && !other.isCurrentBand) {
                    //copy ssid/password/hide from the first setting
                    other.wireless.ssid = base.wireless.ssid;
                    other.wireless.closed = base.wireless.closed;
                    other.wireless.wpaPsk = base.wireless.wpaPsk;
                    // Selected 6 GHz bands keep their own auth mode. setAuthMethod maps the group
                    // choice onto them, because that band only offers sae and owe.
                    if (!other.wireless.bandName.startsWith(ASDevice.BAND_6G)) {
                        other.wireless.authMode = base.wireless.authMode;
                    }
                }
            }
        }
    }

    /**
     * The first uplink entry supplies the wlc_ values. With no uplink, a toast is shown and
     * nothing is sent.
     */
    private void setupRepeaterConfig(ASRouterWireless uiSetting) {
        ASLog.d("ASRouterWirelessV2Frag", "setupRepeaterConfig");
        JSONObject jsReq = JSONUtils.newJsonObject();

        if (device.uplinkWirelessList.size() < 1) {
            Toast.makeText(getContext(), getString(R.string.wireless_set_cfg_failed), Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            ASRouterWireless uplink = (ASRouterWireless) device.uplinkWirelessList.get(0);
            jsReq.put("wlc_band", uplink.bandType);
            jsReq.put("wlc_ssid", uplink.ssid);

            jsReq.put("wl_band", uiSetting.bandType);
            jsReq.put("wl_band_name", uiSetting.bandName);
            jsReq.put("wl_ssid", uiSetting.ssid);
            jsReq.put("wl_auth_mode_x", uiSetting.authMode);
            jsReq.put("wl_closed", uiSetting.closed);

            // Only open skips the key. Every other mode sends aes and the key.
            if (uiSetting.authMode.equalsIgnoreCase("open")) {
                jsReq.put("wl_crypto", "");
            } else {
                jsReq.put("wl_crypto", "aes");
                jsReq.put("wl_wpa_psk", uiSetting.wpaPsk);
            }

            repeaterCommit = device.setRepeaterConfig(jsReq);

        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }


    /**
     * The first 6 GHz entry decides. If it is selected it shares the group SSID and the check
     * passes. Otherwise no other non-group band may use the same SSID.
     */
    private boolean check6gSsid() {
        ASLog.d("ASRouterWirelessV2Frag", "check6gSsid");
        String ssid6g = "";
        for (WirelessUISetting setting : wirelessSettingList) {
            if (!setting.wireless.bandName.startsWith(ASDevice.BAND_6G))
                continue;

            if (setting.isSelected) {
                return true;
            } else {
                ssid6g = setting.wireless.ssid;
                break;
            }
        }
        for (WirelessUISetting setting : wirelessSettingList) {
            if (setting.isGroupHeader)
                continue;

            if (setting.wireless.bandName.startsWith(ASDevice.BAND_6G))
                continue;

            if (setting.wireless.ssid.equals(ssid6g)) {
                showAlert(getString(R.string.wireless_6g_ssid_duplicate));
                return false;
            }
        }
        return true;
    }

    private boolean checkSsidName() {
        ASLog.d("ASRouterWirelessV2Frag", "checkSsidName");
        if (WiFiRouterUtils.has6gBand(device)) {
            boolean goodSsid = check6gSsid();
            if (!goodSsid) return false;
        }

        // With dwbMode "1" and no MLO support, a disabled band other than the current one may not
        // reuse the current band's SSID.
        if (device.mloSupport == 0 && device.dwbMode.equals("1")) {
            String dwbSsid = getDwbBandSsid();
            for (WirelessUISetting setting : wirelessSettingList) {
                if (setting.isCurrentBand) continue;
                if (!setting.isDisabled) continue;
                String name = setting.wireless.ssid;
                if (name.equals(dwbSsid)) {
                    showAlert(getString(R.string.wireless_same_ssid)
                            .replace("%1$@", name)
                            .replace("%2$@", dwbSsid));
                    return false;
                }
            }
        }

        return true;
    }

    private void showAlert(String msg) {
        ASLog.d("ASRouterWirelessV2Frag", "showAlert");
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.comm_ok, null);
        builder.create().show();
    }

    private boolean checkPasswordValid(String password) {
        ASLog.d("ASRouterWirelessV2Frag", "checkPasswordValid");
        if (ASStringTool.isWifiKeyValid(password, device.countryCode)) {
            return true;
        } else {
            String msg;
            // Country codes containing "KR" get their own message. The other message has its
            // "[Name]" placeholder removed.
            if (device.countryCode.contains("KR")) {
                msg = getString(R.string.error_wl_wpa_key_invalid_ascii_kr);
            } else {
                msg = getString(R.string.error_wl_wpa_key_invalid_ascii);
                msg = msg.replace("[Name] ", "").replace("[Name]", "");
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(msg);
            builder.setPositiveButton(R.string.comm_ok, null);
            builder.create().show();

            return false;
        }
    }

    /**
     * The order is the cross-band SSID rules, then each band's SSID, then the keys of bands whose
     * auth mode needs one. Group entries are skipped in the last two.
     */
    private boolean preCheck() {
        ASLog.d("ASRouterWirelessV2Frag", "preCheck");
        if (!checkSsidName()) return false;

        for (WirelessUISetting setting : wirelessSettingList) {
            if (setting.isGroupHeader) continue;

            String vssid = setting.wireless.ssid;
            String alertMsg = PwdUtil.getPasswordHint(this.getContext(), vssid, device.ssidRule);
            if (!alertMsg.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
                builder.setMessage(alertMsg);
                builder.setPositiveButton(R.string.comm_ok, null);
                builder.create().show();
                return false;
            }
        }

        for (WirelessUISetting setting : wirelessSettingList) {
            if (setting.isGroupHeader) continue;
            if (!wlSettings.isEncryptedAuth(setting.wireless.authMode)) continue;

            if (!checkPasswordValid(setting.wireless.wpaPsk)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns an empty string when the mode is not in the list.
     */
    public String getSmartConnectName(int value) {
        ASLog.d("ASRouterWirelessV2Frag", "getSmartConnectName");
        for (RadioButtonDialog.RadioItem item : (List<RadioButtonDialog.RadioItem>) smartConnectList) {
            if (item.value.equals(String.valueOf(value))) {
                return item.label;
            }
        }
        return "";
    }

    private int getSmartConnectIndex(String value) {
        ASLog.d("ASRouterWirelessV2Frag", "getSmartConnectIndex");
        for (int i = 0; i < smartConnectList.size(); ++i) {
            if (((RadioButtonDialog.RadioItem) smartConnectList.get(i)).value.equalsIgnoreCase(value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Nothing is sent without 160 MHz support or without a fetched config. Only keys already
     * present are updated, and empty values are skipped.
     */
    private void set160M() {
        ASLog.d("ASRouterWirelessV2Frag", "set160M");

        if (!device.bw160Support5g1 && !device.bw160Support5g2) {
            return;
        }

        if (savedJson160.isEmpty()) {
            return;
        }

        try {
            JSONObject js = new JSONObject(savedJson160);
            for (WirelessUISetting setting : wirelessSettingList) {
                if (setting.isGroupHeader) continue;
                ASRouterWireless uiSetting = setting.wireless;
                if (uiSetting.bandName.equals(ASDevice.BAND_5G1) && device.bw160Support5g1) {
                    String keyName = "5g1_bw_160";
                    if (js.has(keyName)) {
                        String val = uiSetting.bw160;
                        if (!val.isEmpty()) {
                            js.put(keyName, val);
                        }
                    }
                } else if (uiSetting.bandName.equals(ASDevice.BAND_5G2) && device.bw160Support5g2) {
                    String keyName = "5g2_bw_160";
                    if (js.has(keyName)) {
                        String val = uiSetting.bw160;
                        if (!val.isEmpty()) {
                            js.put(keyName, val);
                        }
                    }
                }
            }

            // The sent JSON is kept, so a later save starts from these values.
            savedJson160 = js.toString();
            device.set160MConfig(savedJson160);
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }
}
