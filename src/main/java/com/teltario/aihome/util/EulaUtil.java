package com.teltario.aihome.util;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.R;
import com.teltario.aihome.dialog.AiProtectionEULADialog;
import com.teltario.aihome.policy.PolicyFragment;
import com.teltario.aihome.policy.PrivacyPolicyFragment;
import com.teltario.aihome.policy.PrivacyPolicyV2Fragment;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

/**
 * The app's end-user agreement and privacy policy (PP) consent. The engine holds the EULA version
 * accepted (eulaVersion), the PP version accepted (appPpVersion; 0 when the user refused or never
 * answered) and the PP version last shown (appPpReadVersion); the policy screens store them in the
 * "MainActivity" preferences. Routers keep their own copy of the PP value (asusPpValue), which
 * syncAppPpToRouter brings up to the app's, and of the AiProtection EULA (tmEulaValue).
 */
public class EulaUtil {
    /** The privacy policy version this app shows. */
    public static final float CURRENT_PP_VERSION = 5.0f;
    private static final String PP_FRAGMENT_TAG = "privacy_policy_fragment_tag";
    private static final String AIPROTECTION_EULA_TAG = "aiprotection_eula_fragment_tag";

    /** The user's answer on a policy screen. */
    public interface PpFragmentCallback {
        void onResult(boolean accepted);
    }

    public static int getEulaThemeResId() {
        return R.style.BaseThemeMachine_SubPageDialog;
    }

    // ---- the app's PP value ----

    public static boolean hasAppPpValue(AiHomeEngine engine) {
        return engine.appPpVersion > 0;
    }

    /** Accepted at the version this app shows, not an older one. */
    public static boolean hasAppPpValueByCurrentENV(AiHomeEngine engine) {
        return engine.appPpVersion >= CURRENT_PP_VERSION;
    }

    public static float getAppPpValue(AiHomeEngine engine) {
        return engine.appPpVersion;
    }

    public static void setAppPpValue(AiHomeEngine engine, float value) {
        engine.appPpVersion = value;
    }

    public static boolean isAppPpValueZero(AiHomeEngine engine) {
        return engine.appPpVersion == 0;
    }

    /** The current policy was not yet shown to the user, so it is asked at start. */
    public static boolean needsPrivacyPolicyConsent(AiHomeEngine engine) {
        return engine.appPpReadVersion < CURRENT_PP_VERSION;
    }

    /** A feature that sends data off the router asks for consent first while none is given. */
    public static boolean needShowPp(AiHomeEngine engine) {
        return !hasAppPpValue(engine);
    }

    /** Remote access through the tunnel needs the accepted policy. */
    public static boolean isTunnelAllowed(AiHomeEngine engine) {
        return hasAppPpValue(engine);
    }

    public static void setPpAccepted(AiHomeEngine engine) {
        setAppPpValue(engine, CURRENT_PP_VERSION);
        engine.appPpReadVersion = CURRENT_PP_VERSION;
        syncAppPpToRouter(engine);
    }

    public static boolean isEulaAccepted(AiHomeEngine engine) {
        return engine.eulaVersion >= 1;
    }

    public static void setEulaAccepted(AiHomeEngine engine) {
        if (engine.eulaVersion < 1) {
            engine.eulaVersion = 1;
        }
    }

    // ---- the router's copy ----

    public static boolean isRouterPpValueZero(ASDevice device) {
        return "0".equals(device.asusPpValue);
    }

    /**
     * Features that share data (AiProtection, parental rules, game boost) need the router's
     * AiProtection EULA; AiProtectionEULADialog asks for it.
     */
    public static boolean isPpConsentNeeded(ASDevice device) {
        return device != null && !"1".equals(device.tmEulaValue);
    }

    /**
     * Writes the app's PP value to the current router when the router holds a lower one, in the
     * background (the request waits for the router).
     */
    public static void syncAppPpToRouter(AiHomeEngine engine) {
        ASDevice device = engine.currentDevice;
        if (device == null || device.newPpSupport == 0) {
            return;
        }
        int appValue = (int) engine.appPpVersion;
        int routerValue;
        try {
            routerValue = device.asusPpValue.isEmpty() ? -1 : Integer.parseInt(device.asusPpValue);
        } catch (NumberFormatException e) {
            routerValue = -1;
        }
        if (routerValue != appValue && (appValue == 0 || routerValue < appValue)) {
            new Thread(() -> device.setAsusPp(new ASCommit(), appValue)).start();
        }
    }

    // ---- the screens ----

    public static void showPpFragment(FragmentActivity activity, PpFragmentCallback callback) {
        showPpFragmentWithBundle(CURRENT_PP_VERSION, activity, callback, null);
    }

    public static void showPrivacyPolicy(FragmentActivity activity, PpFragmentCallback callback) {
        showPpFragment(activity, callback);
    }

    /**
     * The policy of the given version (the current one from 5, the earlier one below), with the
     * screen's arguments (PolicyFragment.modeKey: MODE_VIEW only shows it); a policy already shown
     * is replaced.
     */
    public static void showPpFragmentWithBundle(float version, FragmentActivity activity, PpFragmentCallback callback, Bundle bundle) {
        PolicyFragment fragment = version >= CURRENT_PP_VERSION
                ? PrivacyPolicyFragment.newInstance()
                : PrivacyPolicyV2Fragment.newInstance();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        fragment.setCallback(callback);
        show(activity, fragment, PP_FRAGMENT_TAG);
    }

    public static void showAiProtectionEulaDialog(FragmentActivity activity, AiProtectionEULADialog.Callback callback) {
        AiProtectionEULADialog dialog = AiProtectionEULADialog.newInstance(1);
        dialog.setCallback(callback);
        show(activity, dialog, AIPROTECTION_EULA_TAG);
    }

    private static void show(FragmentActivity activity, DialogFragment dialog, String tag) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        dialog.show(ft, tag);
    }
}
