/*
 * Builds the settings menu for the router held in AiHomeEngine.currentDevice, and maps each menu
 * entry's string key back to the fragment that opens it. buildSettingItems produces the top-level
 * list. Most of its entries are gated on capability flags of the current device, and grouped
 * entries are added only when the matching get...Items method would return a non-empty sub-list.
 * Each sub-list method gives its entries a breadcrumb summary of the form "prefix > title",
 * reusing one StringBuilder per call. The same string key on an entry drives getIconResId for its
 * badge icon and createFragment or createFragmentByName for navigation, so a key has to match the
 * switch cases of both. Device state is read either from the static engine field, cached from the
 * singleton when the class loads, or from AiHomeEngine.getInstance() directly; refreshEngine
 * re-reads the singleton into the cached field.
 */
package com.teltario.aihome.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.ASWebViewFragment;
import com.teltario.aihome.InsightNotificationBaseFragment;
import com.teltario.aihome.IperfTestFragment;
import com.teltario.aihome.R;
import com.teltario.aihome.RwdMappingTableGetter;
import com.teltario.aihome.device.led.LedUtil;
import com.teltario.aihome.energysaving.EnergySavingSettingsFragment2;
import com.teltario.aihome.energysaving.EnergySavingWelcomeFragment;
import com.teltario.aihome.family.FamilyUtil;
import com.teltario.aihome.feature.FeatureAMESHFragment;
import com.teltario.aihome.feature.FeatureAdaptiveQoSFragment;
import com.teltario.aihome.feature.FeatureAfcFragment;
import com.teltario.aihome.feature.FeatureBackupFragment;
import com.teltario.aihome.feature.FeatureBandwidthLimiterFragment;
import com.teltario.aihome.feature.FeatureCMCCGameBoosterFragment;
import com.teltario.aihome.feature.FeatureCPUFragment;
import com.teltario.aihome.feature.FeatureChannelBandwidthFragment;
import com.teltario.aihome.feature.FeatureDNSFragment;
import com.teltario.aihome.feature.FeatureDiagnosticFragment;
import com.teltario.aihome.feature.FeatureFTPFragment;
import com.teltario.aihome.feature.FeatureFWUpdateFragment;
import com.teltario.aihome.feature.FeatureFWUpdateGroupFragment;
import com.teltario.aihome.feature.FeatureGUGameBoosterFragment;
import com.teltario.aihome.feature.FeatureIPBindingFragment;
import com.teltario.aihome.feature.FeatureMacFilterFragment;
import com.teltario.aihome.feature.FeatureOpenNATFragment;
import com.teltario.aihome.feature.FeatureParentalControlFragment;
import com.teltario.aihome.feature.FeaturePortForwardingFragment;
import com.teltario.aihome.feature.FeatureQISFragment;
import com.teltario.aihome.feature.FeatureSambaFragment;
import com.teltario.aihome.feature.FeatureSecurityScanFragment;
import com.teltario.aihome.feature.FeatureShareWifiFragment;
import com.teltario.aihome.feature.FeatureTrafficDataFragment;
import com.teltario.aihome.feature.FeatureUUGameBoosterFragment;
import com.teltario.aihome.feature.FeatureWifiEcoModeFragment;
import com.teltario.aihome.feature.FeatureWirelessFragment;
import com.teltario.aihome.feature.InstantGuardWelcomeFragment;
import com.teltario.aihome.feature.ScheduleRebootFragment;
import com.teltario.aihome.feature.SecurityScanFragment;
import com.teltario.aihome.feature.UsbTetheringFragment;
import com.teltario.aihome.feature.VPNClientListFragment;
import com.teltario.aihome.feature.WakeOnLanListFragment;
import com.teltario.aihome.sdn.SdnAddFragment;
import com.teltario.aihome.sdn.SdnListFragment;
import com.teltario.aihome.sdn.SdnView;
import com.teltario.aihome.settings.search.SearchFragment;
import com.teltario.aihome.util.AfcUtil;
import com.teltario.aihome.util.DeviceListUtils;
import com.teltario.aihome.util.EulaUtil;
import com.teltario.aihome.util.FeatureSupportUtils;
import com.teltario.aihome.util.IFTTTUtils;
import com.teltario.aihome.util.MacFilterUtil;
import com.teltario.aihome.util.NetUtil;
import com.teltario.aihome.viewmodel.EnergySavingViewModel;
import com.teltario.aihome.wizard.AccountBindingFeature;
import com.teltario.aihome.wizard.AiProtectionFeature;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.teltario.natnl.NatnlConfig;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SettingUtil {

    /**
     * Holds the list from the most recent buildSettingItems call. Each call assigns a new
     * ArrayList here, so a list returned by an earlier call is not altered by a later build; the
     * field only ever points at the latest one.
     */
    static List settingItems;
    /**
     * Cached singleton, read once when the class is initialized. Methods that use this field see
     * the instance that was current then, or at the last refreshEngine call, while other methods
     * here call AiHomeEngine.getInstance() on every use. If the singleton is ever replaced,
     * refreshEngine must run before menus are built so that both paths read the same engine and
     * device.
     */
    static AiHomeEngine engine = AiHomeEngine.getInstance();

    // Inserts the LED night mode switch at the given position of the list.
    public static void addLedNightModeItem(Context context, ASDevice device, List items, int index) {
        String title;
        // The title depends only on whether the device has mesh nodes. It mirrors the choice
        // getSystemItems makes for its own night-mode switch, and the key "LEDSysNightMode" is the
        // same, so the inserted entry matches the one that method produces.
        if (device.aimeshNodes.isEmpty()) {
            title = context.getString(R.string.led_sys_night_mode);
        } else {
            title = context.getString(R.string.aimesh_led_sys_night_mode);
        }
        // Builds the same "System > title" breadcrumb that getSystemItems assembles through its
        // StringBuilder, here by plain string concatenation.
        String summary = context.getString(R.string.mainmenu_system) + " > " + title;
        // List.add(int, E) shifts later entries to the right. index must lie between 0 and
        // items.size() inclusive, or an IndexOutOfBoundsException is thrown. The switch starts in
        // the state returned by LedUtil.anyActiveInGroup(device).
        items.add(index, new SettingItem.SwitchSettingItem(title, "LEDSysNightMode", LedUtil.anyActiveInGroup(device), summary));
    }

    /**
     * Rebuilds the top-level settings list from the current device in a fixed order. Quick setup
     * comes first and the about entry last, and each entry in between is added only when its
     * condition holds. Grouped entries call the matching get...Items builder in full just to test
     * whether it is non-empty. The result is stored in settingItems and also returned.
     */
    public static List buildSettingItems(Context context) {
        settingItems = new ArrayList();

        // One badge state is shared by every icon in this build, because pendingCount is passed
        // unchanged to getIconResId for each entry. For example, with pendingCount 2 every key
        // that has a new variant gets it; with 1 most keys get their update-waiting variant; any
        // other value gives most keys their plain icon.
        int newFlag = AiHomeEngine.getInstance().pendingCount;

        SettingItem item;
        String title;

        // The quick-setup entry is added unconditionally, so the returned list always has at least
        // this entry and the about entry.
        item = new SettingItem(getIconResId(newFlag, FeatureQISFragment.class.getSimpleName()), context.getString(R.string.mainmenu_qis), FeatureQISFragment.class.getSimpleName(), context.getString(R.string.mainmenu_qis));
        settingItems.add(item);


        // The mesh entry appears only for mesh-capable devices in operation mode 0 or 2. Its
        // factory case in createFragmentByName opens FeatureAMESHFragment with argument 1.
        if (engine.currentDevice.aimeshSupported && (engine.currentDevice.operationMode == 2 || engine.currentDevice.operationMode == 0)) {
            item = new SettingItem(getIconResId(newFlag, FeatureAMESHFragment.class.getSimpleName()), context.getString(R.string.amesh_title), FeatureAMESHFragment.class.getSimpleName(), context.getString(R.string.amesh_title));
            settingItems.add(item);
        }

        if (SdnView.isSdnSupported(engine.currentDevice)) {
            // Devices that are guest-network-only get the fixed guest network title. Others get
            // whichever title resource SdnView chooses for the device. The key SdnListFragment is
            // resolved later in createFragmentByName by the size of the device's sdnList.
            if (SdnView.isGuestNetworkOnly(engine.currentDevice)) {
                title = context.getString(R.string.sdn_title_guestnetwork);
            } else {
                title = context.getString(SdnView.getSdnTitleResId(engine.currentDevice));
            }
            item = new SettingItem(getIconResId(newFlag, SdnListFragment.class.getSimpleName()), title, SdnListFragment.class.getSimpleName(), title);
            settingItems.add(item);
        }

        if (AiProtectionFeature.isAiProtectionAvailable(engine.currentDevice)) {
            // SecurityScanFragment.class.getSimpleName() + 2 concatenates the int, giving the key
            // "SecurityScanFragment2". That key selects the AI protection icons in getIconResId
            // and SecurityScanFragment.newInstance(2) in createFragmentByName. It is distinct from
            // the plain "SecurityScanFragment" key that getDiagnosticsItems uses.
            item = new SettingItem(getIconResId(newFlag, SecurityScanFragment.class.getSimpleName() + 2), context.getString(R.string.wtf_aiprotection), SecurityScanFragment.class.getSimpleName() + 2, context.getString(R.string.wtf_aiprotection));
            settingItems.add(item);
        }

        if (engine.currentDevice.operationMode == 0) {
            // Instant guard needs operation mode 0 and a positive instantGuardVersion.
            if (engine.currentDevice.instantGuardVersion > 0) {
                String searchableTitle;
                // With a ready account the key is "InstantGuardWelcomeFragment", which
                // createFragmentByName can build. Otherwise it is "InstantGuardFunction", which
                // has no factory case there and yields null. Both keys share the instant guard
                // icon family.
                if (engine.accountReady) {
                    searchableTitle = InstantGuardWelcomeFragment.class.getSimpleName();
                } else {
                    searchableTitle = "InstantGuardFunction";
                }
                item = new SettingItem(getIconResId(newFlag, searchableTitle), context.getString(R.string.setting_instant_guard), searchableTitle, context.getString(R.string.setting_instant_guard));
                settingItems.add(item);
            }
        }

        // getDiagnosticsItems always returns at least its two fixed entries, so this test holds
        // for every device and the diagnostics entry is always added.
        if (getDiagnosticsItems(context).size() > 0) {
            item = new SettingItem(getIconResId(newFlag, DiagnosticsFragment.class.getSimpleName()), context.getString(R.string.menu_diagnosis), DiagnosticsFragment.class.getSimpleName(), context.getString(R.string.menu_diagnosis));
            settingItems.add(item);
        }

        // getParentalControlItems is non-empty exactly when parental control is not hidden and
        // operation mode is 0. The title comes from FamilyUtil.getDeviceSummaryText and is
        // computed twice, once for the display title and once for the last argument.
        if (getParentalControlItems(context).size() > 0) {
            item = new SettingItem(getIconResId(newFlag, FeatureParentalControlFragment.class.getSimpleName()), FamilyUtil.getDeviceSummaryText(context, engine.currentDevice), FeatureParentalControlFragment.class.getSimpleName(), FamilyUtil.getDeviceSummaryText(context, engine.currentDevice));
            settingItems.add(item);
        }

        if (engine.currentDevice.energySavingVersion > 0) {
            // Unlike the other entries, the last argument here is the fixed English text "Energy
            // Saving", while the display title is the localized resource. The key has no case in
            // createFragmentByName; createFragment resolves it through the energy saving view
            // model.
            title = "Energy Saving";
            item = new SettingItem(getIconResId(newFlag, EnergySavingWelcomeFragment.class.getSimpleName()), context.getString(R.string.setting_energy_saving), EnergySavingWelcomeFragment.class.getSimpleName(), title);
            settingItems.add(item);
        }

        // getGamingItems can be empty. For example, a device in operation mode 1 with neither game
        // mode support nor tencentBoosterSupported yields no entries, so this entry is
        // conditional.
        if (getGamingItems(context).size() > 0) {
            item = new SettingItem(getIconResId(newFlag, GamingFragment.class.getSimpleName()), context.getString(R.string.mainmenu_gaming), GamingFragment.class.getSimpleName(), context.getString(R.string.mainmenu_gaming));
            settingItems.add(item);
        }

        // getQoSItems is non-empty exactly when operation mode is 0, because its bandwidth limiter
        // entry is added unconditionally inside that branch. The title switches to the qos1 string
        // when qoeSupported, matching the breadcrumb prefix getQoSItems uses.
        if (getQoSItems(context).size() > 0) {
            if (engine.currentDevice.qoeSupported) {
                title = context.getString(R.string.setting_qos1);
            } else {
                title = context.getString(R.string.setting_qos);
            }
            item = new SettingItem(getIconResId(newFlag, QoSFragment.class.getSimpleName()), title, QoSFragment.class.getSimpleName(), title);
            settingItems.add(item);
        }

        // getUsbItems is non-empty exactly when usbSupported is set, since its Samba entry needs
        // nothing more.
        if (getUsbItems(context).size() > 0) {
            item = new SettingItem(getIconResId(newFlag, UsbFragment.class.getSimpleName()), context.getString(R.string.mainmenu_usb), UsbFragment.class.getSimpleName(), context.getString(R.string.mainmenu_usb));
            settingItems.add(item);
        }

        // getWifiItems always adds its share and basic entries, so the Wi-Fi entry is always
        // present.
        if (getWifiItems(context).size() > 0) {
            item = new SettingItem(getIconResId(newFlag, WifiFragment.class.getSimpleName()), context.getString(R.string.setting_wifi), WifiFragment.class.getSimpleName(), context.getString(R.string.setting_wifi));
            settingItems.add(item);
        }

        // getLanItems is non-empty only in operation mode 0.
        if (getLanItems(context).size() > 0) {
            item = new SettingItem(getIconResId(newFlag, LanFragment.class.getSimpleName()), context.getString(R.string.setting_lan), LanFragment.class.getSimpleName(), context.getString(R.string.setting_lan));
            settingItems.add(item);
        }

        // An empty network name is passed because only the size matters here; the name only feeds
        // the WAN type summary. The list is non-empty exactly in operation mode 0.
        if (getWanItems(context, "").size() > 0) {
            item = new SettingItem(getIconResId(newFlag, WanFragment.class.getSimpleName()), context.getString(R.string.setting_wan), WanFragment.class.getSimpleName(), context.getString(R.string.setting_wan));
            settingItems.add(item);
        }

        // VPN entries need operation mode 0. A server-capable device gets only the VpnFragment
        // entry here, and getVpnItems lists both server and client under it. Without server
        // support, a client entry is added directly when client support is present and not
        // excluded, or when vpnFusionSupported is set, provided the model passes
        // DeviceListUtils.isVpnClientSupportedModel.
        if (engine.currentDevice.operationMode == 0) {
            if (engine.currentDevice.vpnServerSupported) {
                item = new SettingItem(getIconResId(newFlag, VpnFragment.class.getSimpleName()), context.getString(R.string.server_VPN), VpnFragment.class.getSimpleName(), context.getString(R.string.server_VPN));
                settingItems.add(item);
            } else {
                boolean isVpnClientAvaiable = false;
                if (engine.currentDevice.vpnClientSupported && !engine.currentDevice.vpnClientExcluded) {
                    isVpnClientAvaiable = true;
                }
                if (engine.currentDevice.vpnFusionSupported) {
                    isVpnClientAvaiable = true;
                }
                if (isVpnClientAvaiable) {
                    if (DeviceListUtils.isVpnClientSupportedModel(engine.currentDevice.modelName)) {
                        title = getVpnClientTitle(context, engine.currentDevice);
                        // The entry key is "VpnClientListFragment", while the icon lookup uses the
                        // simple name "VPNClientListFragment". The first spelling is matched in
                        // createFragmentByName and the second in getIconResId, so neither can be
                        // changed on its own.
                        item = new SettingItem(getIconResId(newFlag, VPNClientListFragment.class.getSimpleName()), title, "VpnClientListFragment", title);
                        settingItems.add(item);
                    }
                }
            }
        }

        // This entry requires both the isAlexaSupported check and a non-empty getAmazonAlexaItems
        // result. That method repeats the same check through AiHomeEngine.getInstance(), so while
        // the cached engine is the singleton the second test follows from the first.
        if (IFTTTUtils.isAlexaSupported(engine, engine.currentDevice)) {
            if (getAmazonAlexaItems(context).size() > 0) {
                item = new SettingItem(getIconResId(newFlag, AmazonCertifiedForHumansFragment.class.getSimpleName()), context.getString(R.string.setting_account_alexa_certified_for_humans), AmazonCertifiedForHumansFragment.class.getSimpleName(), context.getString(R.string.setting_account_alexa_certified_for_humans));
                settingItems.add(item);
            }
        }

        if (IFTTTUtils.isGoogleAssistantSupported(AiHomeEngine.getInstance(), engine.currentDevice)) {
            // The GoogleAssistantEnableFragment icon in getIconResId ignores newFlag, so this
            // entry never shows a badge variant.
            item = new SettingItem(getIconResId(newFlag, GoogleAssistantEnableFragment.class.getSimpleName()), context.getString(R.string.setting_account_iftt_google_assistant), GoogleAssistantEnableFragment.class.getSimpleName(), context.getString(R.string.setting_account_iftt_google_assistant), true);
            settingItems.add(item);
        }

        // getRouterInfoItems always returns at least five entries, so the router info entry is
        // always added.
        if (getRouterInfoItems(context).size() > 0) {
            item = new SettingItem(getIconResId(newFlag, RouterInfoFragment.class.getSimpleName()), context.getString(R.string.systemstatus_routerinfo), RouterInfoFragment.class.getSimpleName(), context.getString(R.string.systemstatus_routerinfo));
            settingItems.add(item);
        }

        // With fwUpdateSupported, mesh-capable devices outside operation mode 1 get the group
        // updater and all others get the single-device updater. Without that flag, the group
        // updater is still offered when DeviceListUtils.isFwUpdateGroupSupported accepts the
        // firmware version and territory code; otherwise no firmware entry is added. Both keys
        // share one icon family.
        if (engine.currentDevice.fwUpdateSupported) {
            if (engine.currentDevice.aimeshSupported && engine.currentDevice.operationMode != 1) {
                item = new SettingItem(getIconResId(newFlag, FeatureFWUpdateGroupFragment.class.getSimpleName()), context.getString(R.string.menu_firmware_update), FeatureFWUpdateGroupFragment.class.getSimpleName(), context.getString(R.string.menu_firmware_update));
            } else {
                item = new SettingItem(getIconResId(newFlag, FeatureFWUpdateFragment.class.getSimpleName()), context.getString(R.string.menu_firmware_update), FeatureFWUpdateFragment.class.getSimpleName(), context.getString(R.string.menu_firmware_update));
            }
            settingItems.add(item);
        } else if (DeviceListUtils.isFwUpdateGroupSupported(engine.currentDevice.firmwareVersion, engine.currentDevice.territoryCode)) {
            item = new SettingItem(getIconResId(newFlag, FeatureFWUpdateGroupFragment.class.getSimpleName()), context.getString(R.string.menu_firmware_update), FeatureFWUpdateGroupFragment.class.getSimpleName(), context.getString(R.string.menu_firmware_update));
            settingItems.add(item);
        }

        if (DeviceListUtils.isInsightSupported(engine.currentDevice)) {
            // This insight entry and the plain notification entry below both test
            // getNotificationItems. When insight is supported and that list is non-empty, both
            // entries appear, one after the other with the system entry between them.
            if (getNotificationItems(context).size() > 0) {
                item = new SettingItem(getIconResId(newFlag, InsightNotificationBaseFragment.class.getSimpleName()), context.getString(R.string.notification_name), InsightNotificationBaseFragment.class.getSimpleName(), context.getString(R.string.notification_name));
                settingItems.add(item);
            }
        }

        // getSystemItems always returns its unconditional entries (name, login and access config,
        // backup, feedback, reboot, reset, and unlink or unbind), so the system entry is always
        // added.
        if (getSystemItems(context).size() > 0) {
            item = new SettingItem(getIconResId(newFlag, SystemFragment.class.getSimpleName()), context.getString(R.string.mainmenu_system), SystemFragment.class.getSimpleName(), context.getString(R.string.mainmenu_system));
            settingItems.add(item);
        }

        // getNotificationItems is non-empty when Google Play services report SUCCESS or
        // isAccountBindingNeeded is true; the trace inside that method shows why.
        if (getNotificationItems(context).size() > 0) {
            item = new SettingItem(getIconResId(newFlag, NotificationFragment.class.getSimpleName()), context.getString(R.string.setting_notification), NotificationFragment.class.getSimpleName(), context.getString(R.string.setting_notification));
            settingItems.add(item);
        }

        // getNetworkItems always holds its wake-on-LAN entry, so this entry is always added.
        if (getNetworkItems(context).size() > 0) {
            item = new SettingItem(getIconResId(newFlag, NetworkFragment.class.getSimpleName()), context.getString(R.string.setting_networktool), NetworkFragment.class.getSimpleName(), context.getString(R.string.setting_networktool));
            settingItems.add(item);
        }

        if (engine.currentDevice.accountBindingSupported) {
            // The title starts as the account binding string, or as the profile management string
            // when accounts are enabled. It may gain a " ⚠ " suffix below.
            title = context.getString(R.string.setting_account_binding);
            if (AiHomeEngine.getInstance().accountEnabled) {
                title = context.getString(R.string.profile_management_title);
            }
            // A warning suffix is considered only when the firmware reports binding state 2 with a
            // non-empty provider and account. It is added if the app side has both provider and
            // account empty, or has both non-empty while isSameAccountDevice rejects the signed-in
            // account. When exactly one of the app provider and the app account is empty, neither
            // branch runs and no warning is shown.
            if (engine.currentDevice.fwBindingState == 2 && !engine.currentDevice.fwBoundProvider.isEmpty() && !engine.currentDevice.fwBoundAccount.isEmpty()) {
                if (engine.currentDevice.appBoundProvider.isEmpty() && engine.currentDevice.appBoundAccount.isEmpty()) {
                    ASLog.debug("AiHome", "There is a bound account on FW, but not on the APP.");
                    title += " ⚠ ";
                } else if (!engine.currentDevice.appBoundProvider.isEmpty() && !engine.currentDevice.appBoundAccount.isEmpty()) {
                    // engine.account is checked for null before its fields are read, so with no
                    // signed-in account no mismatch warning is added.
                    if ((engine.account != null) && !AccountBindingUtil.isSameAccountDevice(engine.currentDevice, engine.account.authType, engine.account.accountId)) {
                        ASLog.debug("AiHome", "The bound account is different on FW and APP.");
                        title += " ⚠ ";
                    }
                }
            }
            if (AiHomeEngine.getInstance().accountEnabled) {
                boolean notNeedSpecificAccount = false;
                // With chinaMode on, bindingType 1, and a signed-in account from one of these
                // four providers, no account item is added at all. It does not fall back to the V1
                // branch, because that branch is reached only when accounts are disabled.
                if ((engine.chinaMode && engine.currentDevice.bindingType == 1) && engine.hasAccount() && (engine.account.authType.equals(NatnlConfig.providerAsusCn) || engine.account.authType.equals(NatnlConfig.providerTencentQq) || engine.account.authType.equals(NatnlConfig.providerTencentWeChat) || engine.account.authType.equals(NatnlConfig.providerWeibo))) {
                    notNeedSpecificAccount = true;
                }
                if (!notNeedSpecificAccount) {
                    // AccountManagementFragment is chosen only when lastResponse is "2", the
                    // firmware binding state is not 2, and accountManagementVersion is at least 2.
                    // Every other case gets AccountBindingV2Fragment. Both use the profile
                    // management string as the last argument, whatever the displayed title.
                    if (engine.lastResponse.equals("2") && engine.currentDevice.fwBindingState != 2 && engine.currentDevice.accountManagementVersion >= 2) {
                        String bindFrag = AccountManagementFragment.class.getSimpleName();
                        item = new SettingItem(getIconResId(newFlag, bindFrag), title, bindFrag, context.getString(R.string.profile_management_title));
                    } else {
                        item = new SettingItem(getIconResId(newFlag, AccountBindingV2Fragment.class.getSimpleName()), title, AccountBindingV2Fragment.class.getSimpleName(), context.getString(R.string.profile_management_title));
                    }
                    settingItems.add(item);
                }
            } else if (IFTTTUtils.isGoogleAssistantSupported(AiHomeEngine.getInstance(), engine.currentDevice) || IFTTTUtils.isAlexaSupported(AiHomeEngine.getInstance(), engine.currentDevice)) {
                item = new SettingItem(getIconResId(newFlag, AccountBindingV1Fragment.class.getSimpleName()), title, AccountBindingV1Fragment.class.getSimpleName(), context.getString(R.string.profile_management_title));
                settingItems.add(item);
            }
        }
        // The about entry closes the list for every device.
        item = new SettingItem(getIconResId(newFlag, RelatedAppFragment.class.getSimpleName()), context.getString(R.string.preference_group_about), RelatedAppFragment.class.getSimpleName(), context.getString(R.string.preference_group_about));
        settingItems.add(item);
        return settingItems;
    }

    /**
     * Re-reads the singleton into the cached engine field. Only methods that go through engine are
     * affected; those calling AiHomeEngine.getInstance() already read the current singleton each
     * time.
     */
    static void refreshEngine() {
        engine = AiHomeEngine.getInstance();
    }

    /**
     * Returns a single AI protection switch when AiProtectionFeature reports it available, and an
     * empty list otherwise. The switch starts in the device's aiProtectionEnabled state. Its key
     * "AiProtectionFunction" has no case in createFragmentByName, which returns null for it.
     */
    public static List getAiProtectionItems(Context context) {
        List items = new ArrayList();
        String prefix = context.getString(R.string.wtf_aiprotection);
        StringBuilder sbBuilder = new StringBuilder(prefix);
        sbBuilder.append(" > ");
        // backLen marks the end of "prefix > ". Each entry appends its title, copies the whole
        // text as its summary, then setLength(backLen) cuts the builder back to the prefix for the
        // next entry. With a prefix of "System", backLen is 9; appending "Time Zone" gives "System
        // > Time Zone", and setLength(9) restores "System > ". Every sub-list builder below
        // follows this pattern.
        int backLen = sbBuilder.length();
        boolean supportAiProtectionStatusWidget = true;
        if (AiProtectionFeature.isAiProtectionAvailable(engine.currentDevice)) {
            supportAiProtectionStatusWidget = engine.currentDevice.aiProtectionEnabled;
            String title = context.getString(R.string.wtf_antitrojan);
            sbBuilder.append(context.getString(R.string.wtf_antitrojan));
            String summary = sbBuilder.toString();
            items.add(new SettingItem.SwitchSettingItem(title, "AiProtectionFunction", supportAiProtectionStatusWidget, summary));
            sbBuilder.setLength(backLen);
        }
        return items;
    }

    /**
     * Returns two entries when isAlexaSupported accepts the current device, and none otherwise.
     * Both titles come from string ids written as raw numbers rather than R.string constants.
     */
    public static List getAmazonAlexaItems(Context context) {
        List items = new ArrayList();
        if (IFTTTUtils.isAlexaSupported(AiHomeEngine.getInstance(), AiHomeEngine.getInstance().currentDevice)) {
            String prefix = context.getString(R.string.setting_account_alexa_certified_for_humans);
            StringBuilder sbBuilder = new StringBuilder(prefix);
            sbBuilder.append(" > ");
            final int backLen = sbBuilder.length();
            String title = context.getString(2132017820);
            sbBuilder.append(context.getString(2132017820));
            String summary = sbBuilder.toString();
            items.add(new SettingItem(title, "AmazonAlexaSkillEnableFragment", summary));
            sbBuilder.setLength(backLen);

            title = context.getString(2132017864);
            sbBuilder.append(context.getString(2132017864));
            summary = sbBuilder.toString();
            // The second entry uses the same key as the top-level entry in buildSettingItems, so
            // createFragmentByName opens the same fragment for both.
            items.add(new SettingItem(title, "AmazonCertifiedForHumansFragment", summary));
            sbBuilder.setLength(backLen);
        }
        return items;
    }

    /**
     * Always starts with the two fixed entries from the parallel arrays, then appends the security
     * scan, WiFi Insight and iperf entries when their own conditions hold.
     */
    public static List getDiagnosticsItems(Context context) {
        List items = new ArrayList();
        String[] titleString = {context.getString(R.string.connectionview_title), context.getString(R.string.preference_title_showtrafficdata)};
        // titleString and fragmentString are parallel: index i pairs a title with its fragment
        // key. Both arrays must keep the same length and order, since the loop bound comes from
        // titleString alone.
        String[] fragmentString = {FeatureDiagnosticFragment.class.getSimpleName(), FeatureTrafficDataFragment.class.getSimpleName()};

        String prefix = context.getString(R.string.menu_diagnosis);

        StringBuilder sbBuilder = new StringBuilder(prefix);
        sbBuilder.append(" > ");
        int backLen = sbBuilder.length();

        for (int i = 0; i < titleString.length; i++) {
            // Resetting at the start of each pass stops one title from leaking into the next
            // summary. The reset after the loop leaves the builder at the prefix for the
            // conditional entries.
            sbBuilder.setLength(backLen);
            String title = titleString[i];
            String fragment = fragmentString[i];
            sbBuilder.append(titleString[i]);
            String summary = sbBuilder.toString();
            items.add(new SettingItem(title, fragment, summary));
        }
        sbBuilder.setLength(backLen);

        // In operation mode 0, exactly one of two security entries exists across the menu: the
        // top-level AI protection entry when AiProtection is available, or this plain security
        // scan entry when it is not. Outside mode 0, this one is never added.
        if (!AiProtectionFeature.isAiProtectionAvailable(engine.currentDevice) && engine.currentDevice.operationMode == 0) {
            String title = context.getString(R.string.preference_title_security_scan);
            sbBuilder.append(context.getString(R.string.preference_title_security_scan));
            String summary = sbBuilder.toString();
            items.add(new SettingItem(title, SecurityScanFragment.class.getSimpleName(), summary));
            sbBuilder.setLength(backLen);
        }
        // Added only when the RwdMappingTableGetter table has a "WiFi Insight" entry. The same
        // string is the key that createFragmentByName maps to a web view.
        if (RwdMappingTableGetter.getInstance().hasRwd("WiFi Insight")) {
            String title = context.getString(R.string.wifi_insight_title);
            sbBuilder.append(context.getString(R.string.wifi_insight_title));
            String summary = sbBuilder.toString();
            items.add(new SettingItem(title, "WiFi Insight", summary));
            sbBuilder.setLength(backLen);
        }
        // "Local".equals(...) puts the constant first, so a null connectionType yields false
        // rather than an exception. The iperf entry also needs iperfSupported and a ready account.
        if ("Local".equals(engine.currentDevice.connectionType)
                && engine.currentDevice.iperfSupported && engine.accountReady) {
            String title = context.getString(R.string.connectionview_iperf3_test_title);
            sbBuilder.append(context.getString(R.string.connectionview_iperf3_test_title));
            String summary = sbBuilder.toString();
            items.add(new SettingItem(title, IperfTestFragment.class.getSimpleName(), summary));
            sbBuilder.setLength(backLen);
        }
        return items;
    }

    /**
     * Alias of buildSettingItems, so it also replaces the static settingItems list.
     */
    public static List getSettingItems(Context context) {
        return buildSettingItems(context);
    }

    /**
     * Resolves a menu key to a fragment. The energy saving key is matched case-insensitively and
     * picks the settings page or the welcome page by whether the view model records the animation
     * as already shown for the current deviceId. Every other key goes to createFragmentByName. A
     * null settingName throws NullPointerException at the equalsIgnoreCase call.
     */
    public static Fragment createFragment(FragmentActivity activity, String settingName) {
        Fragment newFragment;

        if (settingName.equalsIgnoreCase(EnergySavingWelcomeFragment.class.getSimpleName())) {
            // ViewModelProvider(activity) scopes the view model to the activity, so every call
            // with the same activity gets the same EnergySavingViewModel instance and sees the
            // same shown-state.
            EnergySavingViewModel viewModel = new ViewModelProvider(activity).get(EnergySavingViewModel.class);
            boolean isShown = viewModel.isAnimationShown(AiHomeEngine.getInstance().currentDevice.deviceId);
            if (isShown) {
                newFragment = EnergySavingSettingsFragment2.newInstance();
            } else {
                newFragment = EnergySavingWelcomeFragment.newInstance();
            }
        } else {
            newFragment = createFragmentByName(settingName);
        }
        return newFragment;
    }

    /**
     * Maps an exact, case-sensitive key to a new fragment instance. It returns null for any key
     * without a case, such as EnergySavingWelcomeFragment (handled by createFragment),
     * "InstantGuardFunction", "AiProtectionFunction", "GameModeActivity" and the switch and action
     * keys from getSystemItems. A null key throws NullPointerException, as any switch on a null
     * String does.
     */
    public static Fragment createFragmentByName(String settingName) {
        Fragment newFragment = null;
        String className = settingName;

        switch (className) {
            case "SystemFragment":
                newFragment = SystemFragment.newInstance();
                break;
            case "AiProtectionFragment":
                newFragment = AiProtectionFragment.newInstance();
                break;
            case "WifiFragment":
                newFragment = WifiFragment.newInstance();
                break;
            case "QoSFragment":
                newFragment = QoSFragment.newInstance();
                break;
            case "NetworkFragment":
                newFragment = NetworkFragment.newInstance();
                break;
            case "FeatureAMESHFragment":
                // Most Feature... factories take an int argument. Nearly every case passes 1,
                // while the share Wi-Fi case passes 4 and the second security scan case passes 2;
                // what the value selects is decided inside each fragment.
                newFragment = FeatureAMESHFragment.newInstance(1);
                break;
            case "UsbFragment":
                newFragment = UsbFragment.newInstance();
                break;
            case "GamingFragment":
                newFragment = GamingFragment.newInstance();
                break;
            case "GoogleAssistantEnableFragment":
                newFragment = GoogleAssistantEnableFragment.newInstance();
                break;
            case "AmazonAlexaSkillEnableFragment":
                newFragment = AmazonAlexaSkillEnableFragment.newInstance();
                break;
            case "AmazonCertifiedForHumansFragment":
                newFragment = AmazonCertifiedForHumansFragment.newInstance();
                break;
            case "SecurityScanFragment":
                newFragment = SecurityScanFragment.newInstance(1);
                break;
            // "SecurityScanFragment2" is the key buildSettingItems forms by appending 2 to the
            // class name.
            case "SecurityScanFragment2":
                newFragment = SecurityScanFragment.newInstance(2);
                break;
            case "FeatureSecurityScanFragment":
                newFragment = FeatureSecurityScanFragment.newInstance(1);
                break;
            case "SecurityLogFragment":
                newFragment = SecurityLogFragment.newInstance();
                break;
            case "OperationModeFragment":
                newFragment = OperationModeFragment.newInstance();
                break;
            case "FeaturePortForwardingFragment":
                newFragment = FeaturePortForwardingFragment.newInstance(1);
                break;
            case "WanConnectTypeFragment":
                newFragment = WanConnectTypeFragment.newInstance();
                break;
            case "FeatureChannelBandwidthFragment":
                newFragment = FeatureChannelBandwidthFragment.newInstance();
                break;
            case "FeatureWifiEcoModeFragment":
                newFragment = FeatureWifiEcoModeFragment.newInstance(1);
                break;
            case "FeatureAfcFragment":
                newFragment = FeatureAfcFragment.newInstance(1);
                break;
            case "FeatureWirelessFragment":
                newFragment = FeatureWirelessFragment.newInstance(1);
                break;
            case "WirelessScheduleFragment":
                newFragment = WirelessScheduleFragment.newInstance();
                break;
            case "FeatureMacFilterFragment":
                newFragment = FeatureMacFilterFragment.newInstanceForSection(1);
                break;
            case "WirelessLogFragment":
                newFragment = WirelessLogFragment.newInstance();
                break;
            case "OutdoorModeFragment":
                newFragment = OutdoorModeFragment.newInstance();
                break;
            case "InstantGuardWelcomeFragment":
                newFragment = InstantGuardWelcomeFragment.newInstance();
                break;
            case "SystemTimeFragment":
                newFragment = SystemTimeFragment.newInstance();
                break;
            case "TimeZoneFragment":
                newFragment = TimeZoneFragment.newInstance();
                break;
            case "ScheduleRebootFragment":
                newFragment = ScheduleRebootFragment.newInstance();
                break;
            case "SystemLogFragment":
                newFragment = SystemLogFragment.newInstance();
                break;
            case "FeatureBackupFragment":
                newFragment = FeatureBackupFragment.newInstance(1);
                break;
            case "RelatedAppFragment":
                newFragment = RelatedAppFragment.newInstance();
                break;
            case "QoEFragment":
                newFragment = QoEFragment.newInstance();
                break;
            case "FeatureQISFragment":
                newFragment = FeatureQISFragment.newInstance(1);
                break;
            case "FeatureAdaptiveQoSFragment":
                newFragment = FeatureAdaptiveQoSFragment.newInstance(1);
                break;
            case "awv_ookla_support":
                // Web-view keys: this one, "VpnServerFragment", "VpnClientListFragment" on fusion
                // devices, "tencent_qmacc" and "WiFi Insight" each open ASWebViewFragment with a
                // numeric code and the key or page name as its second argument.
                newFragment = ASWebViewFragment.newInstance(1009, "awv_ookla_support");
                break;
            case "FeatureBandwidthLimiterFragment":
                newFragment = FeatureBandwidthLimiterFragment.newInstance(1);
                break;
            case "FeatureParentalControlFragment":
                newFragment = FeatureParentalControlFragment.newInstance(1);
                break;
            case "RouterLoginConfigFragment":
                newFragment = RouterLoginConfigFragment.newInstance();
                break;
            case "AccessConfigFragment":
                newFragment = AccessConfigFragment.newInstance();
                break;
            case "AccountBindingV1Fragment":
                newFragment = AccountBindingV1Fragment.newInstance();
                break;
            case "AccountBindingV2Fragment":
                newFragment = AccountBindingV2Fragment.newInstance();
                break;
            case "AccountManagementFragment":
                newFragment = AccountManagementFragment.newInstance(true);
                break;
            case "SdnListFragment":
                {
                    JSONArray sdnList = engine.currentDevice.sdnList;
                    // A list with more than one entry opens the list page. A null, empty or
                    // single-entry sdnList opens the add page in fetching mode instead; for
                    // example, a device whose sdnList holds one entry lands on SdnAddFragment.
                    if (sdnList != null && sdnList.length() > 1) {
                        newFragment = SdnListFragment.newInstance(false, false, false);
                    } else {
                        newFragment = SdnAddFragment.newInstanceFetching(true);
                    }
                }
                break;
            case "VpnServerFragment":
                newFragment = ASWebViewFragment.newInstance(1011, "vpns.html");
                break;
            case "VpnFragment":
                newFragment = VpnFragment.newInstance();
                break;
            case "VpnClientListFragment":
                // Fusion-capable devices get the vpnc.html web view and others get the native
                // client list. The flag is read from engine when the fragment is created, not when
                // the menu was built.
                if (engine.currentDevice.vpnFusionSupported) {
                    newFragment = ASWebViewFragment.newInstance(1010, "vpnc.html");
                } else {
                    newFragment = VPNClientListFragment.newInstance();
                }
                break;
            case "FeatureIPBindingFragment":
                newFragment = FeatureIPBindingFragment.newInstance(1);
                break;
            case "FeatureOpenNATFragment":
                newFragment = FeatureOpenNATFragment.newInstance(1);
                break;
            case "FeatureSambaFragment":
                newFragment = FeatureSambaFragment.newInstance(1);
                break;
            case "FeatureFTPFragment":
                newFragment = FeatureFTPFragment.newInstance(1);
                break;
            case "MultiWANFragment":
                // MultiWANFragment, and FeatureDiagnosticFragment below, are created through their
                // constructors rather than a factory method.
                newFragment = new MultiWANFragment();
                break;
            case "DualWanFragment":
                newFragment = DualWanFragment.newInstance();
                break;
            case "UsbTetheringFragment":
                newFragment = UsbTetheringFragment.newInstance();
                break;
            case "LanFragment":
                newFragment = LanFragment.newInstance();
                break;
            case "WanFragment":
                newFragment = WanFragment.newInstance();
                break;
            case "NickNameFragment":
                newFragment = NickNameFragment.newInstance();
                break;
            case "IperfTestFragment":
                newFragment = IperfTestFragment.newInstance();
                break;
            case "DiagnosticsFragment":
                newFragment = DiagnosticsFragment.newInstance();
                break;
            case "NotificationFragment":
                newFragment = NotificationFragment.newInstance();
                break;
            case "FeatureFWUpdateFragment":
                newFragment = FeatureFWUpdateFragment.newInstance(1);
                break;
            case "InsightNotificationBaseFragment":
                newFragment = InsightNotificationBaseFragment.newInstance();
                // The tab index is read from the static insightTabIndex at creation time and
                // passed under DEFAULT_INDEX_KEY. setArguments installs this bundle as the
                // fragment's argument bundle.
                Bundle bundle = new Bundle();
                bundle.putInt(InsightNotificationBaseFragment.DEFAULT_INDEX_KEY, InsightNotificationBaseFragment.insightTabIndex);
                newFragment.setArguments(bundle);
                break;
            case "FeatureFWUpdateGroupFragment":
                newFragment = FeatureFWUpdateGroupFragment.newInstance(1);
                break;
            case "RouterInfoFragment":
                newFragment = RouterInfoFragment.newInstance();
                break;
            case "RouterInformationFragment":
                // The key "RouterInformationFragment", produced by getRouterInfoItems, maps to the
                // class RouterInfomationFragment. The two spellings differ, and each has to stay
                // as written for the lookup to work.
                newFragment = RouterInfomationFragment.newInstance();
                break;
            case "FeatureDNSFragment":
                newFragment = FeatureDNSFragment.newInstance();
                break;
            case "ASUSDDNSFragment":
                newFragment = ASUSDDNSFragment.newInstance();
                break;
            case "FeatureCPUFragment":
                newFragment = FeatureCPUFragment.newInstance(1);
                break;
            case "FeatureTrafficDataFragment":
                newFragment = FeatureTrafficDataFragment.newInstance(1);
                break;
            case "WakeOnLanListFragment":
                newFragment = WakeOnLanListFragment.newInstance();
                break;
            case "SearchFragment":
                newFragment = SearchFragment.newInstance();
                break;
            case "tencent_qmacc":
                newFragment = ASWebViewFragment.newInstance(1008, "tencent_qmacc");
                break;
            case "WiFi Insight":
                newFragment = ASWebViewFragment.newInstance(1021, "WiFi Insight");
                break;
            case "FeatureUUGameBoosterFragment":
                newFragment = FeatureUUGameBoosterFragment.newInstance(1);
                break;
            case "FeatureCMCCGameBoosterFragment":
                newFragment = FeatureCMCCGameBoosterFragment.newInstance(1);
                break;
            case "EjectUsbFragment":
                newFragment = EjectUsbFragment.newInstance();
                break;
            case "FeatureShareWifiFragment":
                newFragment = FeatureShareWifiFragment.newInstance(4);
                break;
            case "FeatureGUGameBoosterFragment":
                newFragment = FeatureGUGameBoosterFragment.newInstance(1);
                break;
            case "FeatureDiagnosticFragment":
                newFragment = new FeatureDiagnosticFragment();
                break;
            default:
                break;
        }

        return newFragment;
    }

    /**
     * Chooses a drawable for a menu key and the badge state newFlag. Most keys use 2 for the new
     * variant and 1 for the update-waiting variant. The instant guard and energy saving keys use 3
     * and 4 instead of 1, so for them newFlag 1 gives the plain icon. For example, getIconResId(3,
     * "WifiFragment") returns setting_icon_wifi, while getIconResId(3, "InstantGuardFunction")
     * returns setting_icon_instant_guard_wait_to_update.
     */
    private static int getIconResId(int newFlag, String title) {
        int icon;

        switch (title) {
            case "QoSFragment":
                if (newFlag == 2) {
                    icon = R.drawable.setting_icon_qos_have_new;
                } else if (newFlag == 1) {
                    icon = R.drawable.setting_icon_qos_have_fw_update;
                } else {
                    icon = R.drawable.setting_icon_qos;
                }
                break;
            case "DiagnosticsFragment":
                if (newFlag == 2) {
                    icon = R.drawable.setting_icon_diagnose_have_new;
                } else if (newFlag == 1) {
                    icon = R.drawable.setting_icon_diagnose_have_fw_update;
                } else {
                    icon = R.drawable.setting_icon_diagnose;
                }
                break;
            case "LanFragment":
                if (newFlag == 2) {
                    icon = R.drawable.setting_icon_lan_have_new;
                } else if (newFlag == 1) {
                    icon = R.drawable.setting_icon_lan_have_fw_update;
                } else {
                    icon = R.drawable.setting_icon_lan;
                }
                break;
            case "AccountManagementFragment":
            case "AccountBindingV2Fragment":
            case "AccountBindingV1Fragment":
                if (newFlag == 2) {
                    icon = R.drawable.setting_icon_profile_have_new;
                } else if (newFlag == 1) {
                    icon = R.drawable.setting_icon_profile_have_fw_update;
                } else {
                    icon = R.drawable.setting_icon_profile;
                }
                break;
            case "GamingFragment":
                if (newFlag == 2) {
                    icon = R.drawable.setting_icon_gaming_have_new;
                } else if (newFlag == 1) {
                    icon = R.drawable.setting_icon_gaming_have_fw_update;
                } else {
                    icon = R.drawable.setting_icon_gaming;
                }
                break;
            case "FeatureFWUpdateGroupFragment":
            case "FeatureFWUpdateFragment":
                if (newFlag == 2) {
                    icon = R.drawable.setting_icon_fwupdate_had_new;
                } else if (newFlag == 1) {
                    icon = R.drawable.setting_icon_fwupdate_wait_to_update;
                } else {
                    icon = R.drawable.setting_icon_fwupdate;
                }
                break;
            case "SystemFragment":
                if (newFlag == 2) {
                    icon = R.drawable.setting_icon_system_have_new;
                } else if (newFlag == 1) {
                    icon = R.drawable.setting_icon_system_have_fw_update;
                } else {
                    icon = R.drawable.setting_icon_system;
                }
                break;
            case "InstantGuardFunction":
            // For instant guard, 2 picks the new variant, 3 and 4 pick two different
            // update-waiting icons, and 1 falls through to the plain icon.
            case "InstantGuardWelcomeFragment":
                if (newFlag == 2) {
                    icon = R.drawable.setting_icon_instant_guard_had_new;
                } else if (newFlag == 3) {
                    icon = R.drawable.setting_icon_instant_guard_wait_to_update;
                } else if (newFlag == 4) {
                    icon = R.drawable.setting_icon_instant_guard_wait_to_update_2;
                } else {
                    icon = R.drawable.setting_icon_instant_guard;
                }
                break;
            case "UsbFragment":
                if (newFlag == 2) {
                    icon = R.drawable.setting_icon_usb_have_new;
                } else if (newFlag == 1) {
                    icon = R.drawable.setting_icon_usb_have_fw_update;
                } else {
                    icon = R.drawable.setting_icon_usb;
                }
                break;
            case "NetworkFragment":
                if (newFlag == 2) {
                    icon = R.drawable.setting_icon_networktool_have_new;
                } else if (newFlag == 1) {
                    icon = R.drawable.setting_icon_networktool_have_fw_update;
                } else {
                    icon = R.drawable.setting_icon_networktool;
                }
                break;
            case "FeatureQISFragment":
                if (newFlag == 2) {
                    icon = R.drawable.setting_icon_qis_had_new;
                } else if (newFlag == 1) {
                    icon = R.drawable.setting_icon_qis_wait_to_update;
                } else {
                    icon = R.drawable.setting_icon_qis;
                }
                break;
            case "AmazonCertifiedForHumansFragment":
                if (newFlag == 2) {
                    icon = R.drawable.setting_icon_alexa_had_new;
                } else if (newFlag == 1) {
                    icon = R.drawable.setting_icon_alexa_wait_to_update;
                } else {
                    icon = R.drawable.setting_icon_alexa;
                }
                break;
            case "GoogleAssistantEnableFragment":
                // This is the only case whose icon ignores newFlag.
                icon = R.drawable.setting_icon_googleassistant;
                break;
            case "RouterInfoFragment":
                if (newFlag == 2) {
                    icon = R.drawable.setting_icon_routerinfo_had_new;
                } else if (newFlag == 1) {
                    icon = R.drawable.setting_icon_routerinfo_wait_to_update;
                } else {
                    icon = R.drawable.setting_icon_routerinfo;
                }
                break;
            case "RelatedAppFragment":
                if (newFlag == 2) {
                    icon = R.drawable.setting_icon_have_new_about;
                } else if (newFlag == 1) {
                    icon = R.drawable.setting_icon_have_fw_update_about;
                } else {
                    icon = R.drawable.setting_icon_about;
                }
                break;
            case "FeatureAMESHFragment":
                if (newFlag == 2) {
                    icon = R.drawable.setting_icon_amesh_had_new;
                } else if (newFlag == 1) {
                    icon = R.drawable.setting_icon_amesh_wait_to_update;
                } else {
                    icon = R.drawable.setting_icon_amesh;
                }
                break;
            case "ASUSDDNSFragment":
                if (newFlag == 2) {
                    icon = R.drawable.setting_icon_ddnsfragment_had_new;
                } else if (newFlag == 1) {
                    icon = R.drawable.setting_icon_ddnsfragment_wait_to_update;
                } else {
                    icon = R.drawable.setting_icon_ddnsfragment;
                }
                break;
            case "WifiFragment":
                if (newFlag == 2) {
                    icon = R.drawable.setting_icon_wifi_had_new;
                } else if (newFlag == 1) {
                    icon = R.drawable.setting_icon_wifi_wait_to_update;
                } else {
                    icon = R.drawable.setting_icon_wifi;
                }
                break;
            case "WanFragment":
                if (newFlag == 2) {
                    icon = R.drawable.setting_icon_wan_had_new;
                } else if (newFlag == 1) {
                    icon = R.drawable.setting_icon_wan_wait_to_update;
                } else {
                    icon = R.drawable.setting_icon_wan;
                }
                break;
            case "NotificationFragment":
            case "InsightNotificationBaseFragment":
                if (newFlag == 2) {
                    icon = R.drawable.setting_icon_notifications_had_new;
                } else if (newFlag == 1) {
                    icon = R.drawable.setting_icon_notifications_wait_to_update;
                } else {
                    icon = R.drawable.setting_icon_notifications;
                }
                break;
            case "SdnListFragment":
                if (newFlag == 2) {
                    icon = R.drawable.settings_icon_sdn_had_new;
                } else if (newFlag == 1) {
                    icon = R.drawable.settings_icon_sdn_wait_to_update;
                } else {
                    icon = R.drawable.setting_icon_sdn;
                }
                break;
            case "AiProtectionFragment":
            // "SecurityScanFragment2", the top-level AI protection key, shares
            // AiProtectionFragment's icon family.
            case "SecurityScanFragment2":
                if (newFlag == 2) {
                    icon = R.drawable.setting_icon_ai_protection_had_new;
                } else if (newFlag == 1) {
                    icon = R.drawable.setting_icon_ai_protection_wait_to_update;
                } else {
                    icon = R.drawable.setting_icon_ai_protection;
                }
                break;
            case "VPNClientListFragment":
            // "VPNClientListFragment" is the spelling buildSettingItems passes for the icon,
            // although the entry's own key is "VpnClientListFragment".
            case "VpnFragment":
                if (newFlag == 2) {
                    icon = R.drawable.setting_icon_vpn_had_new;
                } else if (newFlag == 1) {
                    icon = R.drawable.setting_icon_vpn_wait_to_update;
                } else {
                    icon = R.drawable.setting_icon_vpn;
                }
                break;
            case "EnergySavingWelcomeFragment":
                // As with instant guard, 3 and 4 select two distinct energy icons and 1 gives the
                // plain icon.
                if (newFlag == 2) {
                    icon = R.drawable.setting_icon_energy_have_new;
                } else if (newFlag == 3) {
                    icon = R.drawable.setting_icon_energy_wait_to_update;
                } else if (newFlag == 4) {
                    icon = R.drawable.setting_icon_energy_have_update;
                } else {
                    icon = R.drawable.setting_icon_energy_saving;
                }
                break;
            case "FeatureParentalControlFragment":
                if (newFlag == 2) {
                    // The new variant for parental control is a drawable id written as a raw
                    // number rather than an R.drawable constant.
                    icon = 2131232330;
                } else if (newFlag == 1) {
                    icon = R.drawable.setting_icon_parental_wait_to_update;
                } else {
                    icon = R.drawable.setting_icon_parental;
                }
                break;
            // Any key without its own case falls here and gets the same network-tool icons that
            // NetworkFragment uses.
            default:
                if (newFlag == 2) {
                    icon = R.drawable.setting_icon_networktool_have_new;
                } else if (newFlag == 1) {
                    icon = R.drawable.setting_icon_networktool_have_fw_update;
                } else {
                    icon = R.drawable.setting_icon_networktool;
                }
                break;


        }

        return icon;
    }

    /**
     * Collects the gaming entries: open NAT, one of the UU or GearUP boosters, game mode, and the
     * tencent_qmacc entry, each under its own condition. The list can be empty.
     */
    public static List getGamingItems(Context context) {
        List items = new ArrayList();

        String prefix = context.getString(R.string.mainmenu_gaming);
        StringBuilder sbBuilder = new StringBuilder(prefix);
        sbBuilder.append(" > ");
        final int backLen = sbBuilder.length();


        // Open NAT needs both openNatSupported and operation mode 0.
        if (engine.currentDevice.openNatSupported && engine.currentDevice.operationMode == 0) {
            String title = context.getString(R.string.preference_title_open_nat);
            sbBuilder.append(context.getString(R.string.preference_title_open_nat));
            String summary = sbBuilder.toString();
            items.add(new SettingItem(title, FeatureOpenNATFragment.class.getSimpleName(), summary));
            sbBuilder.setLength(backLen);
        }

        // have_cn is true when uuBoosterSupported is set, or, as a fallback, when territoryCode
        // contains "CN" and the model is GT-AC2900 ignoring case. For example, territory "CN" with
        // model "gt-ac2900" and no UU flag still sets it.
        boolean have_cn = false;
        if (engine.currentDevice.uuBoosterSupported) {
            have_cn = true;
        } else if (engine.currentDevice.territoryCode.contains("CN") && engine.currentDevice.modelName.equalsIgnoreCase("GT-AC2900")) {
            have_cn = true;
        }
        // The UU entry and the GearUP entry below exclude each other, because GearUP requires
        // have_cn to be false. Both also need operation mode 0.
        if (have_cn && engine.currentDevice.operationMode == 0) {
            // This title and the tencent one below are literal strings, not resources, so they
            // show the same text in every locale.
            String title = "UU加速器";
            sbBuilder.append(title);
            String summary = sbBuilder.toString();
            items.add(new SettingItem(title, FeatureUUGameBoosterFragment.class.getSimpleName(), summary));
            sbBuilder.setLength(backLen);
        }
        if (engine.currentDevice.gearUpBoosterSupported && !have_cn && engine.currentDevice.operationMode == 0) {
            String title = "GearUP Console Booster";
            sbBuilder.append(title);
            String summary = sbBuilder.toString();
            items.add(new SettingItem(title, FeatureGUGameBoosterFragment.class.getSimpleName(), summary));
            sbBuilder.setLength(backLen);
        }
        if (FeatureSupportUtils.isGameModeSupported(engine.currentDevice)) {
            String title = context.getString(R.string.WTF_Gamemode);
            sbBuilder.append(context.getString(R.string.WTF_Gamemode));
            String summary = sbBuilder.toString();
            // "GameModeActivity" has no case in createFragmentByName, which returns null for it.
            items.add(new SettingItem(title, "GameModeActivity", summary));
            sbBuilder.setLength(backLen);
        }
        // This entry has no operation-mode check, so it can appear outside mode 0.
        if (engine.currentDevice.tencentBoosterSupported) {
            String title = "腾讯网游加速器";
            sbBuilder.append(title);
            String summary = sbBuilder.toString();
            items.add(new SettingItem(title, "tencent_qmacc", summary));
            sbBuilder.setLength(backLen);
        }
        boolean isMatch = engine.currentDevice.carrierBoosterSupported;
        if (!(engine.currentDevice.territoryCode.contains("CN")) && !(engine.currentDevice.territoryCode.contains("TC")) && !(engine.currentDevice.territoryCode.contains("GD")) && !(engine.currentDevice.territoryCode.contains("CT"))) {
        }

        return items;
    }

    /**
     * The IP binding entry is the only LAN entry and needs operation mode 0, so the list is empty
     * in any other mode.
     */
    public static List getLanItems(Context context) {
        List items = new ArrayList();
        String prefix = context.getString(R.string.setting_lan);
        StringBuilder sbBuilder = new StringBuilder(prefix);
        sbBuilder.append(" > ");
        final int backLen = sbBuilder.length();

        if (engine.currentDevice.operationMode == 0) {
            String title = context.getString(R.string.dhcp_binding_list_title);
            sbBuilder.append(context.getString(R.string.dhcp_binding_list_title));
            String summary = sbBuilder.toString();
            items.add(new SettingItem(title, FeatureIPBindingFragment.class.getSimpleName(), summary));
            sbBuilder.setLength(backLen);
        }
        return items;
    }

    /**
     * Returns exactly one entry, wake-on-LAN, for every device.
     */
    public static List getNetworkItems(Context context) {
        List items = new ArrayList();

        String prefix = context.getString(R.string.setting_networktool);

        StringBuilder sbBuilder = new StringBuilder(prefix);
        sbBuilder.append(" > ");
        final int backLen = sbBuilder.length();

        String title = context.getString(R.string.homebridge_item_wol);
        sbBuilder.append(context.getString(R.string.homebridge_item_wol));
        String summary = sbBuilder.toString();
        SettingItem ping = new SettingItem(title, WakeOnLanListFragment.class.getSimpleName(), summary);
        items.add(ping);
        sbBuilder.setLength(backLen);


        return items;
    }

    /**
     * Returns either the single notification entry or nothing.
     */
    public static List getNotificationItems(Context context) {
        List items = new ArrayList();

        String prefix = context.getString(R.string.setting_networktool);
        StringBuilder sbBuilder = new StringBuilder(prefix);
        sbBuilder.append(" > ");
        final int backLen = sbBuilder.length();

        // The flag ends up true when either check passes. isPushAvailable is Play services SUCCESS
        // and not isAccountBindingNeeded, so the whole condition reduces to Play services SUCCESS
        // or isAccountBindingNeeded. For example, without Play services but with chinaMode on and
        // a bound account meeting the other rules, the first check fails and the second one adds
        // the entry.
        boolean useMfrAuth = false;
        if (isPushAvailable(context, AiHomeEngine.getInstance().currentDevice)) {
            useMfrAuth = true;
        } else if (isAccountBindingNeeded(context, AiHomeEngine.getInstance().currentDevice)) {
            useMfrAuth = true;
        }
        if (useMfrAuth) {
            String title = context.getString(R.string.setting_notification);
            sbBuilder.append(context.getString(R.string.setting_notification));
            String summary = sbBuilder.toString();
            items.add(new SettingItem(title, NotificationFragment.class.getSimpleName(), summary));
            sbBuilder.setLength(backLen);

        }

        return items;
    }

    /**
     * Holds one entry when parental control is not hidden and operation mode is 0, and none
     * otherwise. The title, the breadcrumb prefix and the breadcrumb tail all use
     * FamilyUtil.getDeviceSummaryText, so the summary shows that text on both sides of " > ".
     */
    public static List getParentalControlItems(Context context) {
        List items = new ArrayList();
        String prefix = FamilyUtil.getDeviceSummaryText(context, engine.currentDevice);

        StringBuilder sbBuilder = new StringBuilder(prefix);
        sbBuilder.append(" > ");
        final int backLen = sbBuilder.length();

        if (!engine.currentDevice.parentalControlHidden && engine.currentDevice.operationMode == 0) {
            String title = FamilyUtil.getDeviceSummaryText(context, engine.currentDevice);
            sbBuilder.append(FamilyUtil.getDeviceSummaryText(context, engine.currentDevice));
            String summary = sbBuilder.toString();
            items.add(new SettingItem(title, FeatureParentalControlFragment.class.getSimpleName(), summary));
            sbBuilder.setLength(backLen);

        }
        return items;
    }

    /**
     * Returns an empty list outside operation mode 0.
     */
    public static List getQoSItems(Context context) {
        List items = new ArrayList();

        if (engine.currentDevice.operationMode == 0) {
            String prefix;
            if (engine.currentDevice.qoeSupported) {
                prefix = context.getString(R.string.setting_qos1);
            } else {
                prefix = context.getString(R.string.setting_qos);
            }
            StringBuilder sbBuilder = new StringBuilder(prefix);
            sbBuilder.append(" > ");
            final int backLen = sbBuilder.length();
            String title;
            // At most one of QoE and adaptive QoS is listed, and qoeSupported wins when both flags
            // are set.
            if (engine.currentDevice.qoeSupported) {
                title = context.getString(R.string.preference_title_qoe);
                sbBuilder.append(context.getString(R.string.preference_title_qoe));
                String summary = sbBuilder.toString();
                items.add(new SettingItem(title, QoEFragment.class.getSimpleName(), summary));
                sbBuilder.setLength(backLen);
            } else if (engine.currentDevice.adaptiveQosSupported) {
                title = context.getString(R.string.setting_qos);
                sbBuilder.append(context.getString(R.string.setting_qos));
                String summary = sbBuilder.toString();
                items.add(new SettingItem(title, FeatureAdaptiveQoSFragment.class.getSimpleName(), summary));
                sbBuilder.setLength(backLen);
            }
            // The bandwidth limiter is listed for every mode-0 device, which is what makes this
            // list non-empty there.
            title = context.getString(R.string.BWLimiter_title);
            sbBuilder.append(context.getString(R.string.BWLimiter_title));
            String summary = sbBuilder.toString();
            items.add(new SettingItem(title, FeatureBandwidthLimiterFragment.class.getSimpleName(), summary));
            sbBuilder.setLength(backLen);

            if (engine.currentDevice.ooklaSupported) {
                title = context.getString(R.string.speedtest_title_short);
                sbBuilder.append(context.getString(R.string.speedtest_title_short));
                summary = sbBuilder.toString();
                // "awv_ookla_support" maps to a web view in createFragmentByName.
                items.add(new SettingItem(title, "awv_ookla_support", summary));
                sbBuilder.setLength(backLen);
            }
        }
        return items;
    }

    /**
     * Adds five entries for every device in a fixed order, plus a sixth security log entry when
     * the device apiLevel is at least 23.
     */
    public static List getRouterInfoItems(Context context) {
        List menu_items = new ArrayList();

        String prefix = context.getString(R.string.systemstatus_routerinfo);
        StringBuilder sbBuilder = new StringBuilder(prefix);
        sbBuilder.append(" > ");
        final int backLen = sbBuilder.length();

        String title = context.getString(R.string.setting_routerinformation);
        sbBuilder.append(context.getString(R.string.setting_routerinformation));
        String summary = sbBuilder.toString();

        // "RouterInformationFragment" is a literal key, not a simple class name;
        // createFragmentByName maps it to RouterInfomationFragment.
        SettingItem routerInformation = new SettingItem(title, "RouterInformationFragment", summary);
        menu_items.add(routerInformation);
        sbBuilder.setLength(backLen);

        title = context.getString(R.string.preference_title_cpu);
        sbBuilder.append(context.getString(R.string.preference_title_cpu));
        summary = sbBuilder.toString();

        SettingItem cpuMonitor = new SettingItem(title, FeatureCPUFragment.class.getSimpleName(), summary);
        menu_items.add(cpuMonitor);
        sbBuilder.setLength(backLen);

        title = context.getString(R.string.setting_systemtime);
        sbBuilder.append(context.getString(R.string.setting_systemtime));
        summary = sbBuilder.toString();

        SettingItem time = new SettingItem(title, SystemTimeFragment.class.getSimpleName(), summary);
        menu_items.add(time);
        sbBuilder.setLength(backLen);


        title = context.getString(R.string.setting_systemlog);
        sbBuilder.append(context.getString(R.string.setting_systemlog));
        summary = sbBuilder.toString();

        SettingItem log = new SettingItem(title, SystemLogFragment.class.getSimpleName(), summary);
        menu_items.add(log);
        sbBuilder.setLength(backLen);

        title = context.getString(R.string.setting_wireless_log_title);
        sbBuilder.append(context.getString(R.string.setting_wireless_log_title));
        summary = sbBuilder.toString();

        SettingItem WirelessLog = new SettingItem(title, WirelessLogFragment.class.getSimpleName(), summary);
        menu_items.add(WirelessLog);
        sbBuilder.setLength(backLen);

        if (engine.currentDevice.apiLevel >= 23) {
            title = context.getString(R.string.setting_security_log_title);
            sbBuilder.append(context.getString(R.string.setting_security_log_title));
            summary = sbBuilder.toString();

            SettingItem SecurityLog = new SettingItem(title, SecurityLogFragment.class.getSimpleName(), summary);
            menu_items.add(SecurityLog);
            sbBuilder.setLength(backLen);
        }


        return menu_items;
    }

    /**
     * Builds the system page. Some entries appear for every device; the mode, remote access, LED,
     * backhaul, time zone and reboot schedule entries depend on device flags; and the reboot,
     * reset and unlink entries take a mesh-aware or account-aware variant.
     */
    public static List getSystemItems(Context context) {
        // The device is read through AiHomeEngine.getInstance(), while later checks read engine.
        // Both refer to the same device only while the cached engine is current.
        ASDevice device = AiHomeEngine.getInstance().currentDevice;
        List menuItems = new ArrayList();
        String title;
        String summary;
        String prefix = context.getString(R.string.mainmenu_system);
        StringBuilder sbBuilder = new StringBuilder(prefix);
        sbBuilder.append(" > ");
        final int backLen = sbBuilder.length();

        // The display name is looked up with the last MAC segment. For "AA:BB:CC:DD:EE:FF",
        // lastIndexOf(':') is 14 and substring(15) gives "FF". With no colon, lastIndexOf returns
        // -1 and the whole address is used.
        String productModel = ASProductDatabase.getDisplayName(device.modelName, device.macAddress.substring(device.macAddress.lastIndexOf(':') + 1));
        // A nickname is shown only when it is non-empty and differs from the model name ignoring
        // case; otherwise the product display name is the summary. The breadcrumb goes in the
        // separate summary2 argument.
        if (device.nickname.length() > 0 && !device.nickname.equalsIgnoreCase(device.modelName)) {
            summary = device.nickname;
        } else {
            summary = productModel;
        }
        title = context.getString(2132020684);

        sbBuilder.append(context.getString(2132020684));
        String summary2 = sbBuilder.toString();
        menuItems.add(new SettingItem.SummarySettingItem(title, NickNameFragment.class.getSimpleName(), summary, summary2));
        sbBuilder.setLength(backLen);

        // operationModeVersion is parsed with Integer.parseInt, which throws NumberFormatException
        // for a non-numeric value; an empty string skips the block. The mode entry needs version 2
        // or more and an unlocked operation mode.
        if (device.operationModeVersion.length() > 0) {
            int fwVersion = Integer.parseInt(device.operationModeVersion);
            if (fwVersion >= 2 && (!device.operationModeLocked)) {
                // Only modes 0 and 2 pass this test. In mode 0, the summary is chosen by
                // apCapable.
                if (device.operationMode == 0 || device.operationMode == 2) {
                    if (device.operationMode == 0) {
                        if (device.apCapable) {
                            summary = context.getString(R.string.sa_as_cap);
                        } else {
                            summary = context.getString(R.string.sa_as_ra);
                        }
                    } else if (device.operationMode == 1) {
                        summary = context.getString(R.string.sa_as_ng);
                    } else if (device.operationMode == 2) {
                        summary = context.getString(R.string.sa_as_mb);
                    } else if (device.operationMode == 3) {
                        summary = context.getString(R.string.sa_as_acc);
                    } else if (device.operationMode == 4) {
                        summary = context.getString(R.string.sa_as_extender);
                    } else if (device.operationMode == 5) {
                        summary = context.getString(R.string.sa_as_adapter);
                    } else {
                        summary = context.getString(R.string.sa_as_ra);
                    }

                    title = context.getString(R.string.sa_mode);
                    sbBuilder.append(context.getString(R.string.sa_mode));
                    String sum2 = sbBuilder.toString();
                    menuItems.add(new SettingItem.SummarySettingItem(title, OperationModeFragment.class.getSimpleName(), summary, sum2));
                    sbBuilder.setLength(backLen);
                }
            }
        }
        // The remote switch is shown whenever remote connection is supported, but it starts on
        // only when the EULA is accepted and remote connection is enabled.
        boolean remoteEnable = false;
        if (device.remoteConnectionSupported) {
            if (EulaUtil.isEulaAccepted(AiHomeEngine.getInstance()) && device.remoteConnectionEnabled) {
                remoteEnable = true;
            }
            title = context.getString(R.string.remote_title);
            sbBuilder.append(context.getString(R.string.remote_title));
            summary = sbBuilder.toString();
            menuItems.add(new SettingItem.SwitchSettingItem(title, "RemoteConnection", remoteEnable, summary));
            sbBuilder.setLength(backLen);
        }

        // The on/off switch takes its state from LedUtil.anyRemoteOn and a mesh-aware title. The
        // night mode switch below is gated separately, by LedUtil.hasReadyLed rather than
        // ledSwitchSupported.
        if (device.ledSwitchSupported) {
            title = context.getString(device.aimeshNodes.isEmpty() ? R.string.led_system : R.string.led_sys_switch);
            boolean ledOn = LedUtil.anyRemoteOn(device);
            sbBuilder.append(title);
            summary = sbBuilder.toString();
            menuItems.add(new SettingItem.SwitchSettingItem(title, "LEDSysOnOff", ledOn, summary));
            sbBuilder.setLength(backLen);
        }

        if (LedUtil.hasReadyLed(device)) {
            // Uses the same title choice and the same key as addLedNightModeItem.
            title = context.getString(device.aimeshNodes.isEmpty() ? R.string.led_sys_night_mode :
                    R.string.aimesh_led_sys_night_mode);
            boolean nightOn = LedUtil.anyActiveInGroup(device);
            sbBuilder.append(title);
            summary = sbBuilder.toString();
            menuItems.add(new SettingItem.SwitchSettingItem(title, "LEDSysNightMode", nightOn, summary));
            sbBuilder.setLength(backLen);
        }

        // Ethernet backhaul needs a ready account, mesh support with at least one node, and
        // backhaul support. It is the only entry here that carries a description.
        if (AiHomeEngine.getInstance().accountReady && device.aimeshSupported && !device.aimeshNodes.isEmpty()
                && device.ethernetBackhaulSupported) {
            boolean backhaulOn = device.ethernetBackhaulEnabled;
            title = context.getString(R.string.aimesh_ethernet_backhaul);
            sbBuilder.append(title);
            summary = sbBuilder.toString();
            SettingItem item = new SettingItem.SwitchSettingItem(title, "EthernetBackhaulMode", backhaulOn, summary);
            item.setDescription(context.getString(R.string.aimesh_ethernet_backhaul_desc));
            menuItems.add(item);
            sbBuilder.setLength(backLen);
        }

        // SettingUtil.engine is the same static engine field used elsewhere. The time zone entry
        // needs device apiLevel 9 or more.
        if (SettingUtil.engine.currentDevice.apiLevel >= 9) {
            title = context.getString(R.string.setting_timezone);
            sbBuilder.append(context.getString(R.string.setting_timezone));
            summary = sbBuilder.toString();
            menuItems.add(new SettingItem(title, TimeZoneFragment.class.getSimpleName(), summary));
            sbBuilder.setLength(backLen);
        }

        // Any positive value from FeatureSupportUtils.getScheduleRebootSupport shows the entry.
        if (FeatureSupportUtils.getScheduleRebootSupport() > 0) {
            title = context.getString(R.string.setting_reboot_schedule);
            sbBuilder.append(context.getString(R.string.setting_reboot_schedule));
            summary = sbBuilder.toString();
            menuItems.add(new SettingItem(title, ScheduleRebootFragment.class.getSimpleName(), summary));
            sbBuilder.setLength(backLen);
        }

        // Login config, access config, backup and feedback are added for every device.
        // "feedbackFunction" has no fragment case in createFragmentByName.
        title = context.getString(R.string.preference_title_router_login_config);
        sbBuilder.append(context.getString(R.string.preference_title_router_login_config));
        summary = sbBuilder.toString();
        menuItems.add(new SettingItem(title, RouterLoginConfigFragment.class.getSimpleName(), summary));
        sbBuilder.setLength(backLen);
        title = context.getString(R.string.access_config_title);
        sbBuilder.append(context.getString(R.string.access_config_title));
        summary = sbBuilder.toString();
        menuItems.add(new SettingItem(title, AccessConfigFragment.class.getSimpleName(), summary));
        sbBuilder.setLength(backLen);

        title = context.getString(R.string.configfile_main_title);
        sbBuilder.append(context.getString(R.string.configfile_main_title));
        summary = sbBuilder.toString();
        menuItems.add(new SettingItem(title, FeatureBackupFragment.class.getSimpleName(), summary));
        sbBuilder.setLength(backLen);

        title = context.getString(R.string.send_feedback_title);
        sbBuilder.append(context.getString(R.string.send_feedback_title));
        summary = sbBuilder.toString();
        menuItems.add(new SettingItem(title, "feedbackFunction", summary));
        sbBuilder.setLength(backLen);

        // With mesh nodes present, the reboot and reset entries use the system-wide keys;
        // otherwise they use the single-router keys. All four are ColorfulSettingItem entries with
        // action keys that createFragmentByName does not map.
        if (device.aimeshSupported && !device.aimeshNodes.isEmpty()) {
            title = context.getString(R.string.reboot_system);
            sbBuilder.append(context.getString(R.string.reboot_system));
            summary = sbBuilder.toString();
            menuItems.add(new SettingItem.ColorfulSettingItem(title, "SystemRebootFunction", summary));
        } else {
            title = context.getString(R.string.set11ac_restart_router);
            sbBuilder.append(context.getString(R.string.set11ac_restart_router));
            summary = sbBuilder.toString();
            menuItems.add(new SettingItem.ColorfulSettingItem(title, "RebootFunction", summary));
        }

        // The reboot branches leave the builder extended, so this reset keeps the reset title from
        // being appended to the reboot text.
        sbBuilder.setLength(backLen);

        if (device.aimeshSupported && !device.aimeshNodes.isEmpty()) {
            title = context.getString(R.string.reset_system);
            sbBuilder.append(context.getString(R.string.reset_system));
            summary = sbBuilder.toString();
            menuItems.add(new SettingItem.ColorfulSettingItem(title, "SystemFactoryDefaultFunction", summary));
        } else {
            title = context.getString(R.string.btn_reset);
            sbBuilder.append(context.getString(R.string.btn_reset));
            summary = sbBuilder.toString();
            menuItems.add(new SettingItem.ColorfulSettingItem(title, "FactoryDefaultFunction", summary));
        }
        sbBuilder.setLength(backLen);

        // Unbind is offered only when accounts are enabled, an account is signed in, and the
        // device's non-empty bound account id equals the signed-in account id. Every other case,
        // including a different bound account, gets the unlink entry, so exactly one of the two is
        // added.
        if (engine.accountEnabled && engine.hasAccount() &&
                !device.boundAccountId.isEmpty())
        {

            if (engine.account.accountId.equals(device.boundAccountId)) {
                title = context.getString(R.string.setting_unbind);
                sbBuilder.append(context.getString(R.string.setting_unbind));
                summary = sbBuilder.toString();
                menuItems.add(new SettingItem.ColorfulSettingItem(title, "UnbindFunction", summary));
            } else {
                title = context.getString(R.string.set11ac_unlink);
                sbBuilder.append(context.getString(R.string.set11ac_unlink));
                summary = sbBuilder.toString();
                menuItems.add(new SettingItem.ColorfulSettingItem(title, "UnlinkFunction", summary));
            }
        } else {
            title = context.getString(R.string.set11ac_unlink);
            sbBuilder.append(context.getString(R.string.set11ac_unlink));
            summary = sbBuilder.toString();
            menuItems.add(new SettingItem.ColorfulSettingItem(title, "UnlinkFunction", summary));
        }
        sbBuilder.setLength(backLen);

        return menuItems;
    }

    /**
     * All USB entries need usbSupported. FTP also needs ftpDisabled to be false, Samba needs
     * nothing more, and eject needs apiLevel 8 or more.
     */
    public static List getUsbItems(Context context) {
        List items = new ArrayList();
        String prefix = context.getString(R.string.mainmenu_usb);
        StringBuilder sbBuilder = new StringBuilder(prefix);
        sbBuilder.append(" > ");
        final int backLen = sbBuilder.length();

        if (engine.currentDevice.usbSupported && !engine.currentDevice.ftpDisabled) {
            String title = context.getString(R.string.title_ftp_server);
            sbBuilder.append(context.getString(R.string.title_ftp_server));
            String summary = sbBuilder.toString();
            items.add(new SettingItem(title, FeatureFTPFragment.class.getSimpleName(), summary));
            sbBuilder.setLength(backLen);
        }

        if (engine.currentDevice.usbSupported) {
            String title = context.getString(R.string.preference_title_samba);
            sbBuilder.append(context.getString(R.string.preference_title_samba));
            String summary = sbBuilder.toString();
            items.add(new SettingItem(title, FeatureSambaFragment.class.getSimpleName(), summary));
            sbBuilder.setLength(backLen);
        }

        if (engine.currentDevice.usbSupported && engine.currentDevice.apiLevel >= 8) {
            String title = context.getString(R.string.setting_eject);
            sbBuilder.append(context.getString(R.string.setting_eject));
            String summary = sbBuilder.toString();
            items.add(new SettingItem(title, EjectUsbFragment.class.getSimpleName(), summary));
            sbBuilder.setLength(backLen);
        }
        return items;
    }

    /**
     * Picks the client title by vpnFusionSupported. The same method titles the top-level client
     * entry and the one in getVpnItems, so the two read alike.
     */
    public static String getVpnClientTitle(Context context, ASDevice device) {
        return context.getString(device.vpnFusionSupported ? R.string.wtf_vpn_client : R.string.wtf_wan_lan);
    }

    /**
     * Returns an empty list outside operation mode 0 and for devices without vpnServerSupported.
     * Otherwise the server entry comes first, and the client entry follows under the same
     * conditions buildSettingItems uses for its direct client entry.
     */
    public static List getVpnItems(Context context) {
        List items = new ArrayList();

        if (engine.currentDevice.operationMode == 0) {
            String prefix = context.getString(R.string.server_VPN);
            StringBuilder sbBuilder = new StringBuilder(prefix);
            sbBuilder.append(" > ");
            final int backLen = sbBuilder.length();
            if (engine.currentDevice.vpnServerSupported) {
                String title = context.getString(R.string.vpn_title);
                sbBuilder.append(context.getString(R.string.vpn_title));
                String summary = sbBuilder.toString();
                // "VpnServerFragment" maps to a web-view page in createFragmentByName.
                items.add(new SettingItem(title, "VpnServerFragment", summary));
                sbBuilder.setLength(backLen);

                boolean isVpnClientAvaiable = false;
                if (engine.currentDevice.vpnClientSupported && !engine.currentDevice.vpnClientExcluded) {
                    isVpnClientAvaiable = true;
                }
                if (engine.currentDevice.vpnFusionSupported) {
                    isVpnClientAvaiable = true;
                }

                if (isVpnClientAvaiable) {
                    if (DeviceListUtils.isVpnClientSupportedModel(engine.currentDevice.modelName)) {
                        title = getVpnClientTitle(context, engine.currentDevice);
                        sbBuilder.append(title);
                        summary = sbBuilder.toString();
                        items.add(new SettingItem(title, "VpnClientListFragment", summary));
                        sbBuilder.setLength(backLen);
                    }
                }

            }
        }
        return items;
    }

    /**
     * Returns an empty list outside operation mode 0. netName only feeds the WAN type summary
     * through NetUtil.getWanTypeName; the other entries do not use it.
     */
    public static List getWanItems(Context context, String netName) {
        List items = new ArrayList();
        String sns = context.getString(R.string.setting_wan);
        StringBuilder sbBuilder = new StringBuilder(sns);
        sbBuilder.append(" > ");
        int backLen = sbBuilder.length();

        if (engine.currentDevice.operationMode == 0) {
            String title = context.getString(R.string.setting_wan_type);
            String summary = NetUtil.getWanTypeName(context, netName);
            sbBuilder.append(context.getString(R.string.setting_wan_type));
            String summary2 = sbBuilder.toString();
            // The WAN type entry is a SummarySettingItem: summary is the connection type name and
            // summary2 is the breadcrumb, the same split getSystemItems uses for its name entry.
            items.add(new SettingItem.SummarySettingItem(title, WanConnectTypeFragment.class.getSimpleName(), summary, summary2));
            sbBuilder.setLength(backLen);

            title = context.getString(R.string.preference_group_layout);
            sbBuilder.append(context.getString(R.string.preference_group_layout));
            summary = sbBuilder.toString();
            // Port forwarding and DNS are listed for every mode-0 device.
            items.add(new SettingItem(title, FeaturePortForwardingFragment.class.getSimpleName(), summary));
            sbBuilder.setLength(backLen);

            title = context.getString(R.string.setting_dns);
            sbBuilder.append(context.getString(R.string.setting_dns));
            summary = sbBuilder.toString();
            items.add(new SettingItem(title, FeatureDNSFragment.class.getSimpleName(), summary));
            sbBuilder.setLength(backLen);

            if (AccountBindingFeature.isAsusDdnsSupported(engine, engine.currentDevice)) {
                title = context.getString(R.string.Web_title_ASUS_ddns_service);
                sbBuilder.append(context.getString(R.string.Web_title_ASUS_ddns_service));
                summary = sbBuilder.toString();
                items.add(new SettingItem(title, ASUSDDNSFragment.class.getSimpleName(), summary));
                sbBuilder.setLength(backLen);
            }

            // Any positive multiWanVersion shows the multi-WAN entry and suppresses the dual-WAN
            // entry. Dual WAN further needs dualWanSupported and apCapable to be false. For
            // example, multiWanVersion 0 with dualWanSupported true and apCapable false lists
            // DualWanFragment.
            boolean isMultiWanReady = false;
            if (engine.currentDevice.multiWanVersion > 0) {
                isMultiWanReady = true;
            }

            if (isMultiWanReady) {
                title = context.getString(R.string.dual_wan);
                sbBuilder.append(context.getString(R.string.dual_wan));
                summary = sbBuilder.toString();
                items.add(new SettingItem(title, MultiWANFragment.class.getSimpleName(), summary));
                sbBuilder.setLength(backLen);
            }
            boolean sa_is_ap_capable = engine.currentDevice.apCapable;
            if (engine.currentDevice.dualWanSupported && !isMultiWanReady && !sa_is_ap_capable) {
                title = context.getString(R.string.dual_wan2);
                sbBuilder.append(context.getString(R.string.dual_wan2));
                summary = sbBuilder.toString();
                items.add(new SettingItem(title, DualWanFragment.class.getSimpleName(), summary));
                sbBuilder.setLength(backLen);
            }
            // USB tethering depends only on its own flag within mode 0.
            if (engine.currentDevice.usbTetheringSupported) {
                title = context.getString(R.string.usb_tethering);
                sbBuilder.append(context.getString(R.string.usb_tethering));
                summary = sbBuilder.toString();
                items.add(new SettingItem(title, UsbTetheringFragment.class.getSimpleName(), summary));
                sbBuilder.setLength(backLen);
            }

        }
        return items;
    }

    /**
     * Share Wi-Fi and basic wireless entries are added for every device; the rest depend on device
     * flags.
     */
    public static List getWifiItems(Context context) {
        List items = new ArrayList();
        String prefix = context.getString(R.string.setting_wifi);
        StringBuilder sbBuilder = new StringBuilder(prefix);
        sbBuilder.append(" > ");
        final int backLen = sbBuilder.length();

        String title = context.getString(R.string.setting_share_wifi);
        sbBuilder.append(context.getString(R.string.setting_share_wifi));
        String summary = sbBuilder.toString();
        items.add(new SettingItem(title, FeatureShareWifiFragment.class.getSimpleName(), summary));
        sbBuilder.setLength(backLen);

        title = context.getString(R.string.setting_wifi_basic);
        sbBuilder.append(context.getString(R.string.setting_wifi_basic));


        summary = sbBuilder.toString();
        items.add(new SettingItem(title, FeatureWirelessFragment.class.getSimpleName(), summary));
        sbBuilder.setLength(backLen);


        // A wifiRestrictionLevel of 0 or less is required for the schedule, eco mode and channel
        // bandwidth entries, so any positive level hides all three. The schedule entry further
        // needs either schedule flag and a ready account.
        if (engine.currentDevice.wifiRestrictionLevel <= 0 && (engine.currentDevice.wirelessScheduleSupported || engine.currentDevice.wirelessScheduleV2Supported)) {
            if (AiHomeEngine.getInstance().accountReady) {
                title = context.getString(R.string.setting_wireless_schedule);
                sbBuilder.append(context.getString(R.string.setting_wireless_schedule));
                summary = sbBuilder.toString();
                items.add(new SettingItem(title, WirelessScheduleFragment.class.getSimpleName(), summary));
                sbBuilder.setLength(backLen);

            }
        }

        // MAC filter and AFC are not affected by wifiRestrictionLevel.
        if (MacFilterUtil.isMacFilterSupported(engine.currentDevice)) {
            title = context.getString(R.string.preference_title_macFilter);
            sbBuilder.append(context.getString(R.string.preference_title_macFilter));
            summary = sbBuilder.toString();
            items.add(new SettingItem(title, FeatureMacFilterFragment.class.getSimpleName(), summary));
            sbBuilder.setLength(backLen);
        }
        if (engine.currentDevice.wifiRestrictionLevel <= 0 && engine.currentDevice.wifiEcoModeSupported) {
            // Eco mode additionally needs operation mode 0 or 2.
            if (engine.currentDevice.operationMode == 0 || engine.currentDevice.operationMode == 2) {
                title = context.getString(R.string.wireless_radio_control);
                sbBuilder.append(context.getString(R.string.wireless_radio_control));
                summary = sbBuilder.toString();
                items.add(new SettingItem(title, FeatureWifiEcoModeFragment.class.getSimpleName(), summary));
                sbBuilder.setLength(backLen);
            }
        }
        if (AfcUtil.isAfcSupported(engine, engine.currentDevice)) {
            title = context.getString(R.string.afc_title);
            sbBuilder.append(context.getString(R.string.afc_title));
            summary = sbBuilder.toString();
            items.add(new SettingItem(title, FeatureAfcFragment.class.getSimpleName(), summary));
            sbBuilder.setLength(backLen);
        }

        // Channel bandwidth also needs apiLevel 17 or more.
        if (engine.currentDevice.wifiRestrictionLevel <= 0 && engine.currentDevice.apiLevel >= 17) {
            title = context.getString(R.string.wireless_channel_bandwidth_header);
            sbBuilder.append(context.getString(R.string.wireless_channel_bandwidth_header));
            summary = sbBuilder.toString();
            items.add(new SettingItem(title, FeatureChannelBandwidthFragment.class.getSimpleName(), summary));
            sbBuilder.setLength(backLen);
        }

        // The outdoor mode title is a literal English string, not a resource, and the entry
        // appears when outdoorModeVersion is at least 1.
        if (engine.currentDevice.outdoorModeVersion >= 1) {

            title = "Outdoor Mode";
            sbBuilder.append("Outdoor Mode");
            summary = sbBuilder.toString();
            items.add(new SettingItem(title, OutdoorModeFragment.class.getSimpleName(), summary));
            sbBuilder.setLength(backLen);
        }

        return items;
    }

    /**
     * Returns false whenever chinaMode is off. Otherwise it is true only when accounts are
     * enabled, the device has a non-empty boundAccountId, the engine has an account, and the
     * app-side provider is neither PROVIDER_GOOGLE nor ACCOUNT_TYPE_OTHER_3.
     */
    public static boolean isAccountBindingNeeded(Context context, ASDevice device) {
        if (!engine.chinaMode) {
            return false;
        }
        boolean isASUSAccount = engine.accountEnabled;
        boolean hasBoundAcct = !device.boundAccountId.isEmpty();
        boolean isAcctReady = engine.hasAccount();
        // equals is called on the device's appBoundProvider, and isEmpty on boundAccountId, so
        // both fields must be non-null here.
        boolean isGoogle = device.appBoundProvider.equals(AccountBindingV2Fragment.PROVIDER_GOOGLE);
        boolean isOther3 = device.appBoundProvider.equals(AccountBindingV2Fragment.ACCOUNT_TYPE_OTHER_3);
        // For example, with chinaMode on, accounts enabled, a non-empty boundAccountId and a
        // signed-in account, an appBoundProvider equal to PROVIDER_GOOGLE makes the result false,
        // while any other provider string makes it true.
        return isASUSAccount &&
                (hasBoundAcct && isAcctReady && !isGoogle && !isOther3);
    }

    /**
     * Returns true only when Google Play services report ConnectionResult.SUCCESS for this context
     * and isAccountBindingNeeded is false. Any other status, such as missing or outdated services,
     * returns false before the binding check runs.
     */
    public static boolean isPushAvailable(Context context, ASDevice device) {
        if (!(GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context)
                == ConnectionResult.SUCCESS)) {
            return false;
        }

        // With chinaMode off, isAccountBindingNeeded is false, so push availability rests on the
        // Play services check alone.
        boolean availability = !isAccountBindingNeeded(context, device);
        return availability;
    }
}
