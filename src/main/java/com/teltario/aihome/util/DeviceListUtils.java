/*
 * Static helpers for the router onboarding flow. They filter the engine's discovered devices, map
 * model-name or code-name substrings to drawable ids, turn setup status codes into localized text,
 * and check text and firmware strings. navigateAfterDiscovery joins these pieces: it takes
 * getVisibleDevices' result and, for exactly one device, stores it as engine.selectedDevice and
 * opens either the other-app guide or the sign-in page; otherwise it opens the found-router list.
 * The drawable lookups are case-sensitive substring tests run in a fixed order, so the first
 * matching branch wins and an unmatched name falls back to a default drawable.
 */
package com.teltario.aihome.util;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.teltario.aihome.GuideUseOtherAppFragment;
import com.teltario.aihome.R;
import com.teltario.aihome.RouterFoundedListFragment;
import com.teltario.aihome.RouterSignInFragment;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.CategorizeAppFeature;
import com.teltario.engine.Utils;
import com.valvibex.DUTUtil.APP_GET_INFO;
import com.valvibex.DUTUtil.PKT_TOAPP_INFO;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceListUtils {

    /**
     * Each entry contains one of the substrings that getCodeNameIconResId and
     * getCodeNameImageResId test, so any entry resolves to a specific drawable there. The two
     * "EVA" entries differ only in their model suffix, and that suffix picks between the two EVA
     * images.
     */
    public static final String[] deviceCodeNames = {
            "Gundam",
            "Zaku",
            "Banshee",
            "Strike",
            "Zenitsu - AX86U",
            "Inosuke - AX82U",
            "EVA - GT-AX6000",
            "EVA - GT-AX11000 Pro",
            "TX"
    };
    /**
     * A string without "DSL-" (compared after upper-casing) always returns true. A string with
     * "DSL-" passes only when it also contains one of the four listed models, so a lower-case
     * input in the list passes and a DSL string outside the list fails. A null argument throws at
     * toUpperCase.
     */
    public static boolean isDslModelSupported(String extendIP) {
        String[] DSL_MODELS = {"DSL-AX5400", "DSL-AX82U", "DSL-AC68U", "DSL-AC68R"};
        String upperIP = extendIP.toUpperCase();
        if (upperIP.contains("DSL-")) {
            for (String model : DSL_MODELS) {
                if (upperIP.contains(model)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
    /**
     * Keeps the devices of engine.deviceList that are not already in engine.devices and whose
     * statusFlag is not "0", in list order. statusFlag must be non-null or equals throws. The raw
     * List holds ASDevice objects, and navigateAfterDiscovery reads it as such.
     */
    public static List getVisibleDevices(AiHomeEngine engine) {
        List<ASDevice> devices = new ArrayList<>();
        for (ASDevice device : engine.deviceList) {
            if (!engine.devices.contains(device) && !device.statusFlag.equals("0")) {
                devices.add(device);
            }
        }
        return devices;
    }

    /**
     * "AX82U" is tested before "AX86U", and a name containing neither gets the same card as the
     * first test.
     */
    public static int getDeviceIconResId(String modelName) {
        if (modelName.contains("AX82U")) return R.drawable.zenwifi_ax_easymesh_card_gundam;
        if (modelName.contains("AX86U")) return R.drawable.zenwifi_ax_easymesh_card_zenitsu;
        return R.drawable.zenwifi_ax_easymesh_card_gundam;
    }

    /**
     * Same tests, order and fallback as getDeviceIconResId, but returns the 200px logo.
     */
    public static int getDeviceImageResId(String modelName) {
        if (modelName.contains("AX82U")) return R.drawable.zenwifi_ax_easymesh_logo_gundam_200px;
        if (modelName.contains("AX86U")) return R.drawable.zenwifi_ax_easymesh_logo_zenitsu_200px;
        return R.drawable.zenwifi_ax_easymesh_logo_gundam_200px;
    }

    /**
     * "AX6000" is tested first, so a name containing both substrings, or neither, gets the AX6000
     * icon.
     */
    public static int getEvaIconResId(String modelName) {
        if (modelName.contains("AX6000")) return R.drawable.icon_onboarding_router_eva_ax6000;
        if (modelName.contains("AX11000")) return R.drawable.icon_onboarding_router_eva_ax11000;
        return R.drawable.icon_onboarding_router_eva_ax6000;
    }

    /**
     * Uses the same tests as getEvaIconResId; the AX11000 branch returns a drawable from a
     * different logo family than the AX6000 one.
     */
    public static int getEvaImageResId(String modelName) {
        if (modelName.contains("AX6000")) return R.drawable.zenwifi_ax_evangelion_logo_v2_200px;
        if (modelName.contains("AX11000")) return R.drawable.zenwifi_bd_expertwifi_logo_v3_2x;
        return R.drawable.zenwifi_ax_evangelion_logo_v2_200px;
    }

    /**
     * Status codes are compared case-insensitively. CX/01 and CX/05 share one message, and CT/01
     * through CT/05 all give the incompatible message. Null or any unlisted code returns an empty
     * string, so an empty result means there is no status text.
     */
    public static String getStatusText(Context context, String setupStatus) {
        if (setupStatus == null) return "";

        if (setupStatus.equalsIgnoreCase("CX/01") || setupStatus.equalsIgnoreCase("CX/05")) {
            return context.getResources().getString(R.string.node_turn_on);
        } else if (setupStatus.equalsIgnoreCase("CX/02")) {
            return context.getResources().getString(R.string.node_signal_weak);
        } else if (setupStatus.equalsIgnoreCase("CX/03")) {
            return context.getResources().getString(R.string.node_not_sync);
        } else if (setupStatus.equalsIgnoreCase("CX/06")) {
            return context.getResources().getString(R.string.node_is_offline);
        } else if (setupStatus.equalsIgnoreCase("CT/01") || setupStatus.equalsIgnoreCase("CT/02") ||
                setupStatus.equalsIgnoreCase("CT/03") || setupStatus.equalsIgnoreCase("CT/04") ||
                setupStatus.equalsIgnoreCase("CT/05")) {
            return context.getResources().getString(R.string.node_incompatible);
        } else if (setupStatus.equalsIgnoreCase("CH/01")) {
            return context.getResources().getString(R.string.node_reset);
        }
        return "";
    }

    /**
     * Four model substrings are tested in order and the first hit wins; a name matching none gets
     * the same card as the first test.
     */
    public static int getRouterIconResId(String modelName) {
        if (modelName.contains("AX82U")) return R.drawable.zenwifi_bt_gundam_easymeshrouter_card_v2;
        if (modelName.contains("AX86U")) return R.drawable.zenwifi_bt_zaku_easymeshrouter_card_v2;
        if (modelName.contains("AX11000")) return R.drawable.zenwifi_bt_banshee_easymeshrouter_card_v2;
        if (modelName.contains("AX88U")) return R.drawable.zenwifi_bt_strike_easymeshrouter_card_v2;
        return R.drawable.zenwifi_bt_gundam_easymeshrouter_card_v2;
    }

    /**
     * Same order and fallback as getRouterIconResId, returning the 200px logo instead of the card.
     */
    public static int getRouterImageResId(String modelName) {
        if (modelName.contains("AX82U")) return R.drawable.zenwifi_bd_zenwifibt_logo_gundam_200px_v2;
        if (modelName.contains("AX86U")) return R.drawable.zenwifi_bd_zenwifibt_logo_zaku_200px_v2;
        if (modelName.contains("AX11000")) return R.drawable.zenwifi_bd_zenwifibt_logo_baseshee_200px;
        if (modelName.contains("AX88U")) return R.drawable.zenwifi_bd_zenwifibt_logo_strike_200px_v2;
        return R.drawable.zenwifi_bd_zenwifibt_logo_gundam_200px_v2;
    }

    /**
     * The keys are tested in order, so a label containing two keys resolves to the earlier one.
     * Within the EVA branch, any label without "AX6000" gets the AX11000 icon. An unmatched label
     * gets the default card.
     */
    public static int getCodeNameIconResId(String CodeName) {
        if (CodeName.contains("Gundam")) return R.drawable.zenwifi_bt_gundam_easymeshrouter_card_v2;
        if (CodeName.contains("Zaku")) return R.drawable.zenwifi_bt_zaku_easymeshrouter_card_v2;
        if (CodeName.contains("Banshee")) return R.drawable.zenwifi_bt_banshee_easymeshrouter_card_v2;
        if (CodeName.contains("Strike")) return R.drawable.zenwifi_bt_strike_easymeshrouter_card_v2;
        if (CodeName.contains("Zenitsu")) return R.drawable.zenwifi_ax_easymesh_card_zenitsu;
        if (CodeName.contains("Inosuke")) return R.drawable.zenwifi_ax_easymesh_card_gundam;
        if (CodeName.contains("EVA")) {
            if(CodeName.contains("AX6000")) {
                return R.drawable.icon_onboarding_router_eva_ax6000;
            }else {
                return R.drawable.icon_onboarding_router_eva_ax11000;
            }
        }
        if (CodeName.contains("TX")) return R.drawable.zenwifi_bt_tx_easymeshrouter_card_v2;
        return R.drawable.zenwifi_bt_gundam_easymeshrouter_card_v2;
    }

    /**
     * Mirrors getCodeNameIconResId branch for branch, including the EVA split and the fallback,
     * but returns the larger logo drawables.
     */
    public static int getCodeNameImageResId(String CodeName) {
        if (CodeName.contains("Gundam")) return R.drawable.zenwifi_bd_zenwifibt_logo_gundam_200px_v2;
        if (CodeName.contains("Zaku")) return R.drawable.zenwifi_bd_zenwifibt_logo_zaku_200px_v2;
        if (CodeName.contains("Banshee")) return R.drawable.zenwifi_bd_zenwifibt_logo_baseshee_200px;
        if (CodeName.contains("Strike")) return R.drawable.zenwifi_bd_zenwifibt_logo_strike_200px_v2;
        if (CodeName.contains("Zenitsu")) return R.drawable.zenwifi_ax_easymesh_logo_zenitsu_200px;
        if (CodeName.contains("Inosuke")) return R.drawable.zenwifi_ax_easymesh_logo_gundam_200px;
        if (CodeName.contains("EVA")) {
            if(CodeName.contains("AX6000")) {
                return R.drawable.zenwifi_ax_evangelion_logo_v2_200px;
            }else {
                return R.drawable.zenwifi_bd_expertwifi_logo_v3_2x;
            }
        }
        if (CodeName.contains("TX")) return R.drawable.zenwifi_bt_tx_easymeshrouter_card_200px;
        return R.drawable.zenwifi_bd_zenwifibt_logo_gundam_200px_v2;
    }

    /**
     * The modelName argument is not read; every call returns the same card.
     */
    public static int getTxIconResId(String modelName) {
        return R.drawable.zenwifi_bt_tx_easymeshrouter_card_v2;
    }

    /**
     * Like getTxIconResId, this ignores modelName and always returns one fixed 200px drawable.
     */
    public static int getTxImageResId(String modelName) {
        return R.drawable.zenwifi_bt_tx_easymeshrouter_card_200px;
    }

    /**
     * Returns without doing anything unless context is a FragmentActivity, because every branch
     * needs its support fragment manager. Each transaction replaces R.id.content_frame and is
     * added to the back stack, so Back restores the previous content.
     */
    public static void navigateAfterDiscovery(Context context, AiHomeEngine engine) {
        if (!(context instanceof FragmentActivity)) return;

        List<ASDevice> devices = DeviceListUtils.getVisibleDevices(engine);
        // A device is selected automatically only when exactly one is visible. Zero devices and
        // several devices both lead to the list page.
        if (devices.size() == 1) {
            engine.selectedDevice = devices.get(0);
            // engine.currentDevice must be non-null here, or building the log message throws
            // before any navigation happens.
            ASLog.d("AiHome", "DeviceListUtils - goNextStepForDiscoveredRouter - Change from " + engine.currentDevice.deviceName + " to " + engine.selectedDevice.deviceName);

            // When appGetInfo is null, the app-maintenance check is skipped and the flow goes
            // straight to sign-in.
            if (engine.selectedDevice.appGetInfo != null) {
                APP_GET_INFO appInfo = engine.selectedDevice.appGetInfo;
                PKT_TOAPP_INFO toAppInfo = appInfo.DutPktGetInfo.ToAppInfo;
                int app_mnt = toAppInfo.App_mnt;
                int mtlancfg = toAppInfo.Mtlancfg;
                int business = toAppInfo.Business;

                ASLog.d("AiHome", "DeviceListUtils - RT_getInfo app_mnt = " + app_mnt);
                ASLog.d("AiHome", "DeviceListUtils - RT_getInfo mtlancfg = " + mtlancfg);
                ASLog.d("AiHome", "DeviceListUtils - RT_getInfo business = " + business);

                // An app_mnt of -1 skips the check. Any other value is passed to
                // CategorizeAppFeature.isAppMntAllowed together with "1" and a business flag (true
                // when Business == 1). A refusal shows the guide for the selected model and
                // returns before the sign-in transaction is built.
                if (app_mnt != -1 && !CategorizeAppFeature.isAppMntAllowed("1", String.valueOf(app_mnt), (business == 1))) {
                    ((FragmentActivity) context).getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.content_frame, GuideUseOtherAppFragment.newInstanceForModel(engine.selectedDevice.modelName))
                            .addToBackStack(GuideUseOtherAppFragment.class.getName())
                            .commit();
                    return;
                }
            }

            ((FragmentActivity) context).getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, RouterSignInFragment.newInstance(1))
                    .addToBackStack("RouterSignInFragment")
                    .commit();
        } else {
            ((FragmentActivity) context).getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, RouterFoundedListFragment.newInstance())
                    .addToBackStack("RouterFoundedListFragment")
                    .commit();
        }
    }

    /**
     * Compatibility here means exactly what Utils.isExpertWiFi reports for the device.
     */
    public static boolean isDeviceCompatible(ASDevice device) {
        return Utils.isExpertWiFi(device);
    }

    /**
     * A super user bypasses the check. Otherwise every character must fall between space (0x20)
     * and tilde (0x7E), so an empty string passes while a tab, a newline or any non-ASCII letter
     * fails. A new Pattern is compiled on each call.
     */
    public static boolean isPrintableAscii(String str, boolean isSuperUser) {
        if (isSuperUser) return true;
        Pattern pattern = Pattern.compile("^[ -~]*$");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * Like isPrintableAscii, but the character-class intersection also rejects percent, double
     * quote and backslash; for example "abc" passes and "50%" fails.
     */
    public static boolean isSafeAsciiText(String str, boolean isSuperUser) {
        if(isSuperUser) return true;
        Pattern pattern = Pattern.compile("^[ -~&&[^%\"\\\\]]*$");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * customizedCode only has to be non-null and its value is never examined. The result is true
     * only for the status "OP/01", in any case.
     */
    public static boolean isOp01Code(String customizedCode, String setupStatus) {
        return customizedCode != null && setupStatus != null && setupStatus.equalsIgnoreCase("OP/01");
    }

    /** The router reports the AI insight service (its insight notifications can be set). */
    public static boolean isInsightSupported(ASDevice device) {
        return device != null && device.insightSupported;
    }

    /** The app's VPN client pages serve every model but the DSL modems. */
    public static boolean isVpnClientSupportedModel(String modelName) {
        // The model name is compared exactly and case-sensitively against the dslModels array, so
        // any name not listed there, including one that differs only in case, returns true.
        return !java.util.Arrays.asList(com.teltario.engine.ASProductDatabase.dslModels).contains(modelName);
    }

    /** Firmware from build 386 on (3.0.0.4.386_...) updates all AiMesh nodes at once. */
    public static boolean isFwUpdateGroupSupported(String firmwareVersion, String territoryCode) {
        String[] parts = firmwareVersion != null ? firmwareVersion.split("[._]") : new String[0];
        try {
            // The length check runs first, so parts[4] is never read out of range; a non-numeric
            // fifth part throws NumberFormatException, which the catch turns into false.
            return parts.length > 4 && Integer.parseInt(parts[4]) >= 386;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
