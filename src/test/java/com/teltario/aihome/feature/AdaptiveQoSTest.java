package com.teltario.aihome.feature;

import static com.teltario.aihome.device.led.LedTest.signedIn;
import static com.teltario.aihome.device.led.LedTest.waitFor;
import static com.teltario.aihome.feature.ChannelBandwidthTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.teltario.aihome.R;
import com.teltario.aihome.dialogBottomSheet.QuickSettingQoSQoEDialog;
import com.teltario.aihome.homepage.HomeDashboardTest;
import com.teltario.aihome.settings.SystemSettingsTest;
import com.teltario.engine.AiHomeEngine;
import com.teltario.host.ShadowDUTUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Adaptive QoS and the bandwidth limiter, from the settings tab's QoS row: each page's switch, tapped
 * where it shows, turns the router's QoS on in that page's type.
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptiveQoSTest {
    private ActivityController<? extends Activity> main;

    @Before
    public void freshRouter() {
        ShadowDUTUtil.reset();
    }

    @After
    public void end() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        ShadowDUTUtil.reset();
    }

    private static JSONObject nvram() {
        return ShadowDUTUtil.state().optJSONObject("nvram");
    }

    /** The QoS menu's row title: the page's switch, once the router's QoS is read (qos_enable is not set: off). */
    private CompoundButton pageSwitch(int title) throws Exception {
        waitFor(signedIn().queryFeatureStatus());
        main = SystemSettingsTest.startOnTheSettingsTab();
        FragmentActivity activity = (FragmentActivity) main.get();
        Fragment page = SystemSettingsTest.openRows(activity, activity.getString(R.string.setting_qos), activity.getString(title));
        CompoundButton qosSwitch = page.getView().findViewById(R.id.togSwitch);
        idleUntil(() -> false, 1000);
        assertFalse(qosSwitch.isChecked());
        return qosSwitch;
    }

    @Test
    public void turnsAdaptiveQosOn() throws Exception {
        SystemSettingsTest.tapOnScreen(pageSwitch(R.string.setting_qos));
        idleUntil(() -> "1".equals(nvram().optString("qos_type")), 5000);
        assertEquals("1", nvram().optString("qos_enable"));
        assertEquals("1", nvram().optString("qos_type"));
    }

    /** The home banner's quick-setting icon, tapped, opens the QoS quick sheet; its first profile turns adaptive QoS on. */
    @Test
    public void theHomeQuickIconOpensTheQosSheet() throws Exception {
        signedIn();
        main = HomeDashboardTest.startHome(0);
        FragmentActivity activity = (FragmentActivity) main.get();
        idleUntil(() -> activity.findViewById(R.id.qsIconContainer) != null, 5000);
        SystemSettingsTest.tapOnScreen(activity.findViewById(R.id.qsIconContainer));
        QuickSettingQoSQoEDialog sheet = (QuickSettingQoSQoEDialog) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof QuickSettingQoSQoEDialog).findFirst().get();
        // The router offers QoS: the sheet lists its profiles, and the first one picked turns adaptive QoS on.
        ViewGroup profiles = (ViewGroup) ((ViewGroup) sheet.requireView().findViewById(R.id.ll_container_qos_settings)).getChildAt(0);
        profiles.getChildAt(0).performClick();
        if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idleUntil(() -> "1".equals(nvram().optString("qos_type")), 5000);
        assertEquals("1", nvram().optString("qos_enable"));
    }

    /**
     * A QoE router's quick sheet: a profile picked while the router's session is gone fails with one
     * toast and the sheet closes; the home icon opens it again with no toast of that old failure.
     */
    @Test
    public void theQoeSheetShowsNoOldFailure() throws Exception {
        signedIn();
        main = HomeDashboardTest.startHome(0);
        FragmentActivity activity = (FragmentActivity) main.get();
        idleUntil(() -> activity.findViewById(R.id.qsIconContainer) != null, 5000);
        AiHomeEngine.getInstance().currentDevice.qoeSupported = true;
        SystemSettingsTest.tapOnScreen(activity.findViewById(R.id.qsIconContainer));
        ShadowDUTUtil.reset();
        int toasts = ShadowToast.shownToastCount();
        ViewGroup profiles = (ViewGroup) ((ViewGroup) qosSheet(activity).requireView().findViewById(R.id.ll_container_qos_settings)).getChildAt(0);
        profiles.getChildAt(0).performClick();
        if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idleUntil(() -> qosSheet(activity) == null, 5000);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        SystemSettingsTest.tapOnScreen(activity.findViewById(R.id.qsIconContainer));
        assertTrue(qosSheet(activity) != null);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    private static QuickSettingQoSQoEDialog qosSheet(FragmentActivity activity) {
        return (QuickSettingQoSQoEDialog) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof QuickSettingQoSQoEDialog).findFirst().orElse(null);
    }

    @Test
    public void turnsTheBandwidthLimiterOn() throws Exception {
        SystemSettingsTest.tapOnScreen(pageSwitch(R.string.BWLimiter_title));
        idleUntil(() -> "2".equals(nvram().optString("qos_type")), 5000);
        assertEquals("1", nvram().optString("qos_enable"));
        assertEquals("2", nvram().optString("qos_type"));
    }
}
