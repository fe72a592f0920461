package com.teltario.aihome.feature;

import static com.teltario.aihome.device.led.LedTest.signedIn;
import static com.teltario.aihome.device.led.LedTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.homepage.HomeDashboardTest;
import com.teltario.aihome.settings.SettingItem;
import com.teltario.aihome.settings.SettingUtil;
import com.teltario.aihome.settings.SystemSettingsTest;
import com.teltario.aihome.util.AppUtil;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.host.ShadowDUTUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The channel and bandwidth page, opened from the settings tab's Wi-Fi list, picks a
 * fixed channel for the 5 GHz band and saves it to the router stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelBandwidthTest {

    @Before
    @After
    public void freshRouter() {
        ShadowDUTUtil.reset();
    }

    private final List<ActivityController<FragmentActivity>> started = new ArrayList<>();

    private ActivityController<? extends Activity> main;

    @After
    public void endActivities() {
        end(started);
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    /** Shows the page in a new activity (recorded in started, for end), as the settings list shows it full screen. */
    static FragmentActivity show(List<ActivityController<FragmentActivity>> started, Fragment page) {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        started.add(controller);
        controller.get().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, page).commitNow();
        return controller.get();
    }

    /** Ends the activities a test started, so that their pages' engine callbacks go with them. */
    static void end(List<ActivityController<FragmentActivity>> started) {
        for (ActivityController<FragmentActivity> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
    }

    /** Runs the main looper until done (commits answer on the device's worker) or the time is up. */
    static void idleUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static JSONObject nvram() throws Exception {
        return ShadowDUTUtil.state().getJSONObject("nvram");
    }

    @Test
    public void picksAFixedChannelAndSavesIt() throws Exception {
        ASDevice device = signedIn();
        // Opened for the first time from the settings tab's Wi-Fi list: the page reads the bands itself.
        waitFor(device.queryFeatureStatus());
        main = SystemSettingsTest.startOnTheSettingsTab();
        FragmentActivity activity = (FragmentActivity) main.get();
        Fragment fragment = SystemSettingsTest.openRows(activity, activity.getString(R.string.setting_wifi),
                activity.getString(R.string.wireless_channel_bandwidth_header));

        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 2, 5000);
        View band5g = list.getChildAt(1);
        assertEquals("Auto (36)", ((TextView) band5g.findViewById(R.id.channel_text)).getText().toString());

        // The channel row offers the 5 GHz band's channels; 44 is picked.
        SystemSettingsTest.tapOnScreen(band5g.findViewById(R.id.detail_row));
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("channelDialog") != null, 2000);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("channelDialog");
        View dialogView = dialog.getView();
        for (int i = 0; dialogView.findViewWithTag("radio_tag_" + i) != null; i++) {
            RadioButton radio = dialogView.findViewWithTag("radio_tag_" + i);
            if (radio.getText().toString().equals("44")) {
                radio.setChecked(true);
            }
        }
        dialogView.findViewById(R.id.ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("44", ((TextView) list.getChildAt(1).findViewById(R.id.channel_text)).getText().toString());

        // Save, confirm: the router takes the channel and restarts its wireless; the page reloads.
        Toolbar toolbar = fragment.getView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_save, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "44".equals(ShadowDUTUtil.state().optJSONObject("nvram").optString("wl1_chanspec")), 5000);
        assertEquals("44", nvram().getString("wl1_chanspec"));
        assertEquals("44", nvram().getString("wl1_channel"));
        assertEquals("6", nvram().getString("wl0_chanspec"));

        idleUntil(() -> list.getChildCount() == 2 && device.wirelessList.get(1).chanspec.equals("44")
                && ((TextView) list.getChildAt(1).findViewById(R.id.channel_text)).getText().toString().equals("44"), 10000);
        assertEquals("44", ((TextView) list.getChildAt(1).findViewById(R.id.channel_text)).getText().toString());
    }

    /** The eco mode page, the Wi-Fi list's row for a router that has it (rc_support wifi_eco), turns every radio down with the guard on. */
    @Test
    public void ecoModeTurnsTheRadiosDown() throws Exception {
        ASDevice device = signedIn();
        waitFor(device.queryFeatureStatus());
        main = SystemSettingsTest.startOnTheSettingsTab();
        FragmentActivity activity = (FragmentActivity) main.get();
        Fragment fragment = SystemSettingsTest.openRows(activity, activity.getString(R.string.setting_wifi),
                activity.getString(R.string.wireless_radio_control));
        ViewGroup row = (ViewGroup) ((ViewGroup) fragment.getView().findViewById(R.id.content_frame_layout)).getChildAt(0);
        Switch eco = row.findViewById(R.id.togSwitch);
        // the router's state read (guard "0", radios at 100%): the switch shows it off
        idleUntil(() -> device.wirelessGuardMode.equals("0"), 5000);
        shadowOf(Looper.getMainLooper()).idle();
        eco.setChecked(true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "1".equals(ShadowDUTUtil.state().optJSONObject("nvram").optString("wl_guard_mode")), 5000);
        assertEquals("1", nvram().getString("wl0_txpower"));
        assertEquals("1", nvram().getString("wl1_txpower"));
        assertEquals("1", nvram().getString("wl_guard_mode"));
        idleUntil(device::isWifiEcoModeEnabled, 5000);
        assertTrue(eco.isChecked());
    }

    /**
     * Outdoor mode, the Wi-Fi list's row for a router that has it (outdoor_mode_ver), opened in
     * MainActivity as the row opens it: turned on after its warning, the router takes it and the
     * page shows it active.
     */
    @Test
    public void outdoorModeTurnsOn() throws Exception {
        ASDevice device = signedIn();
        waitFor(device.queryFeatureStatus());
        ActivityController<MainActivity> home = HomeDashboardTest.startHome(0);
        try {
            MainActivity activity = home.get();
            boolean listed = false;
            for (Object item : SettingUtil.getWifiItems(activity)) {
                listed |= "OutdoorModeFragment".equals(((SettingItem) item).getFragmentName());
            }
            assertTrue(listed);
            Fragment fragment = SettingUtil.createFragmentByName("OutdoorModeFragment");
            AppUtil.showFragment(activity, fragment);
            shadowOf(Looper.getMainLooper()).idle();

            CompoundButton outdoor = fragment.getView().findViewById(R.id.mode_switch);
            idleUntil(outdoor::isEnabled, 5000);
            assertFalse(outdoor.isChecked());
            outdoor.performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idleUntil(() -> "1".equals(ShadowDUTUtil.state().optJSONObject("nvram").optString("outdoor_mode")) && outdoor.isEnabled(), 5000);
            assertEquals("1", nvram().getString("outdoor_mode"));
            assertTrue(outdoor.isChecked());
            assertEquals("Active", ((TextView) fragment.getView().findViewById(R.id.label2)).getText().toString());
        } finally {
            home.pause().stop().destroy();
        }
    }

    /**
     * 6 GHz AFC, the Wi-Fi list's row for a router that offers it (rc_support afc), opened in
     * MainActivity as the row opens it: with the phone on the router's Wi-Fi and its location
     * allowed, the switch (after the privacy policy) turns the router's AFC on and sends it where
     * the phone is.
     */
    @Test
    public void afcTurnsOnAndSendsThePhonesLocation() throws Exception {
        AiHomeEngine engine = AiHomeEngine.getInstance();
        float ppVersion = engine.appPpVersion;
        float ppReadVersion = engine.appPpReadVersion;
        boolean wifi = engine.networkIsWifi;
        boolean connected = engine.networkConnected;
        String bssid = engine.gatewayMac;
        JSONObject nvram = nvram();
        ASDevice device = signedIn();
        waitFor(device.queryFeatureStatus());

        // The phone: its location allowed and on, on the router's Wi-Fi (as the system tells the app).
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(
                new WifiInfo.Builder().setBssid(device.macAddress.toLowerCase()).setNetworkId(1).build());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        engine.powerOn(app);   // as the launch starts it
        ActivityController<MainActivity> home = HomeDashboardTest.startHome(0);
        try {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            MainActivity activity = home.get();
            boolean listed = false;
            for (Object item : SettingUtil.getWifiItems(activity)) {
                listed |= "FeatureAfcFragment".equals(((SettingItem) item).getFragmentName());
            }
            assertTrue(listed);
            Fragment fragment = SettingUtil.createFragmentByName("FeatureAfcFragment");
            AppUtil.showFragment(activity, fragment);
            shadowOf(Looper.getMainLooper()).idle();

            Switch afc = fragment.getView().findViewById(R.id.feature_afc_switch);
            idleUntil(afc::isEnabled, 5000);
            afc.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment permissions = (DialogFragment) fragment.getParentFragmentManager().findFragmentByTag("FeatureAfcPermissionDialogFragment");
            permissions.getView().findViewById(R.id.switch_eula).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment policy = activity.getSupportFragmentManager().findFragmentByTag("privacy_policy_fragment_tag");
            policy.getView().findViewById(R.id.agree_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            permissions.getView().findViewById(R.id.btn_next).performClick();
            idleUntil(() -> "1".equals(nvram.optString("afc_enable")), 5000);
            assertEquals("1", nvram.optString("afc_enable"));

            // The page listens for the phone's location for a while, then sends the last one.
            idleUntil(() -> !shadowOf(locations).getLocationUpdateListeners().isEmpty(), 5000);
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(25.03);
            here.setLongitude(121.56);
            here.setAltitude(20);
            shadowOf(locations).simulateLocation(here);
            idleUntil(() -> nvram.has("afc_location"), 15000);
            JSONObject sent = new JSONObject(nvram.getString("afc_location"));
            assertEquals("25.03", sent.getString("latitude"));
            assertEquals("121.56", sent.getString("longitude"));
            // The router has its AFC answer (a status the page stops waiting at); the page ends its wait.
            nvram.put("afc_status", "2");
            idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 20000);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            home.pause().stop().destroy();
            engine.appPpVersion = ppVersion;
            engine.appPpReadVersion = ppReadVersion;
            engine.networkIsWifi = wifi;
            engine.networkConnected = connected;
            engine.gatewayMac = bssid;
            ShadowDUTUtil.reset();
            waitFor(device.requestStatus());
        }
    }
}
