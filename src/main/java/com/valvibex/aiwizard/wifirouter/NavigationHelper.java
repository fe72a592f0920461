/*
 * Decides where the router setup wizard goes next. Each static method inspects flags or the target
 * device and asks the given activity to show one of a few next fragments, and no state is kept
 * between calls.
 */
package com.valvibex.aiwizard.wifirouter;

import android.util.Log;

import com.teltario.aihome.sdn.SdnView;
import com.teltario.aihome.util.ErrorHandleUtils;
import com.teltario.aihome.util.EulaUtil;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.QISBaseActivity;

public class NavigationHelper
{
    /**
     * Only when both flags are true are back press and the toolbar listener disabled before the
     * setting-up screen; otherwise account setup follows.
     */
    public static void goNextAfterSDNSetupInExpertWiFiApp(QISBaseActivity activity, boolean isSdnSupported, boolean isEnabled)
    {
        if (isEnabled && isSdnSupported) {
            activity.setBackPressEnabled(false);
            activity.disableToolbarListener();

            activity.goNextFragment(WiFiRouterSettingUpFragment.newInstance(0),
                    WiFiRouterSettingUpFragment.class.getName());
        } else {
            activity.goNextFragment(WiFiRouterAccountSetupFragment.newInstance(1),
                    WiFiRouterAccountSetupFragment.class.getName());
        }
    }

    /**
     * The prelink path needs at least two RE models and a non-empty model list, and no business
     * router in op mode. Within that path, the add-node flag picks the add-node guide over prelink
     * optimization; otherwise the plain optimizing page is shown.
     */
    public static void goOptimizingPage(QISBaseActivity activity, ASDevice device)
    {
        // The add-node flag first needs a matching model name, an "EU" territory, and a default
        // firmware in either version slot.
        boolean isZenWiFiBD4 = device.modelName.equalsIgnoreCase("ZenWiFi_BD4") && device.territoryCode.contains("EU");

        if (isZenWiFiBD4 && (isDefaultFirmwareOfBD4(device.firmwareVersion) || isDefaultFirmwareOfBD4(device.altFirmwareVersion)))
            isZenWiFiBD4 = true;
        else
            isZenWiFiBD4 = false;

        // BT8 takes the prelink add-node flow depending on its firmware versions.
        if (device.modelName.equalsIgnoreCase("ZenWiFi_BT8")) {
            // For this model the earlier result is replaced entirely, whatever the territory, by
            // the flagged-firmware check on either version slot.
            isZenWiFiBD4 = (ErrorHandleUtils.isBuggyFirmwareVersion(device.firmwareVersion) ||
                    ErrorHandleUtils.isBuggyFirmwareVersion(device.altFirmwareVersion)) ? true : false;
        }

        // The prelink flow requires at least two RE models; an unparsable count is treated as 1.
        int numReModels = 0;
        try {
            numReModels = Integer.parseInt(device.reModelCount);
        } catch (NumberFormatException e) {
            Log.d("ASUSExpertWiFi", "NavigationHelper - exception", e);
            numReModels = 1;
        }
        // Example: count "3" with a non-empty list gives true; count "abc" becomes 1 and gives
        // false.
        boolean checkResult1 = ((numReModels >= 2) && !device.reModelList.isEmpty());

        boolean isBusinessRouter = false;
        // Only a WiFiRouterMainActivity can carry the business-router flag; any other activity
        // counts as non-business.
        if (activity instanceof WiFiRouterMainActivity) {
            isBusinessRouter = ((WiFiRouterMainActivity) activity).isBusinessRouter;
        }

        // 'businessRouterOp' has a higher priority than 'preLinkSetup'.
        boolean isBusinessRouterInOpMode = isBusinessRouter && (device.businessRouterOpMode >= 2);
        isBusinessRouterInOpMode = isBusinessRouterInOpMode && (EulaUtil.hasAppPpValue(AiHomeEngine.getInstance()) == true);
        boolean checkResult2 = (checkResult1 && (isBusinessRouterInOpMode == false));

        if (checkResult2) {
            if (isZenWiFiBD4) {
                activity.goNextFragment(GuideRouterPrelinkAddNodeFragment.newInstance(0),
                        GuideRouterPrelinkAddNodeFragment.class.getName());
            } else {
                activity.goNextFragment(WiFiRouterPrelinkOptimizationFragment.newInstance(),
                        WiFiRouterPrelinkOptimizationFragment.class.getName());
            }
        } else {
            activity.goNextFragment(WiFiRouterOptimizingFragment.newInstance(1),
                    WiFiRouterOptimizingFragment.class.getName());
        }
    }

    public static void goToWelcomePage(QISBaseActivity activity, boolean isEnabled)
    {
        if (isEnabled) {
            activity.goNextFragment(WiFiRouterWelcomeFragment2.newInstance(),
                    WiFiRouterWelcomeFragment2.class.getName());
        } else {
            activity.goNextFragment(WiFiRouterWelcomeFragment.newInstance(1),
                    WiFiRouterWelcomeFragment.class.getName());
        }
    }

    /**
     * SDN is checked before MLO, so a device reporting both gets the SDN screen; a null device
     * gets the standard screen.
     */
    public static void goToWiFiSetupPage(QISBaseActivity activity, ASDevice device)
    {
        if (device != null && SdnView.isSdnSupported(device)) {
            activity.goNextFragment(new WiFiRouterSDNMainWiFiSetupFragment(),
                    WiFiRouterSDNMainWiFiSetupFragment.class.getName());
        } else if (device != null && SdnView.isMloSupported(device)) {
            activity.goNextFragment(new WiFiRouterMLOWiFiSetupFragment(),
                    WiFiRouterMLOWiFiSetupFragment.class.getName());
        } else {
            activity.goNextFragment(WiFiRouterWiFiSetupFragment.newInstance(1),
                    WiFiRouterWiFiSetupFragment.class.getName());
        }
    }

    /**
     * Returns true only for a non-null version containing one of three listed version substrings;
     * because contains is used, surrounding text still matches.
     */
    public static boolean isDefaultFirmwareOfBD4(String firmwareVer)
    {
        if (null == firmwareVer) {
            return false;
        }

        if (firmwareVer.contains("3.0.0.6.102_55878") || firmwareVer.contains("3.0.0.6.102_56094")
                || firmwareVer.contains("3.0.0.6.102_56259")) {
            return true;
        } else {
            return false;
        }
    }
}
