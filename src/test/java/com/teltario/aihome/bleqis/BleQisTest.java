/*
 * Drives the Bluetooth router setup screens end to end under Robolectric and then reads the router
 * state that ShadowDUTUtil keeps as JSON. Each test grants location, installs BleRouter, and steps
 * from the intro through the search and the account screen, then through Wi-Fi or manual WAN
 * setup. Activities are opened through start(), which records each controller so freshRouter() can
 * take them down. next() polls the activity that was current for the intent it started, and idle()
 * advances real time and the main looper together so replies from background threads reach the
 * screens.
 */
package com.teltario.aihome.bleqis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.engine.AiHomeEngine;
import com.teltario.host.BleRouter;
import com.teltario.host.ShadowDUTUtil;
import com.valvibex.aiwizard.BleWizardTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The setup of a new router over Bluetooth (bleqis/): from the intro's last page Next
 * opens the search; the router the stand-in advertises is found and linked; the admin account and
 * then (its WAN on DHCP) the Wi-Fi are asked for, and the router applies them.
 */
@RunWith(RobolectricTestRunner.class)
public class BleQisTest {
    /**
     * A singleton that outlives each test; freshRouter() disconnects it and points its context at
     * the current test's Application.
     */
    private final AiHomeEngine engine = AiHomeEngine.getInstance();
    /**
     * Controllers of the activities opened through start(), in opening order; freshRouter() takes
     * them down and empties the list.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /**
     * Runs both before and after each test. After a test it closes the activities that test
     * opened; before one, it clears the engine and router state an earlier test class may have
     * left.
     */
    @Before
    @After
    public void freshRouter() {
        for (ActivityController<? extends Activity> controller : started) {
            // Walks each activity down the lifecycle in device order, so its pause, stop and
            // destroy hooks all run.
            controller.pause().stop().destroy();
        }
        started.clear();
        engine.disconnectBLE();
        ShadowDUTUtil.reset();
        // Robolectric builds a new Application for each test while the engine singleton keeps its
        // fields, so the context has to be set again here.
        engine.context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void theRouterHeardOverBluetoothTakesTheAccountAndWiFi() throws Exception {
        AccountSetupActivity account = linkedRouterAccount();
        ((EditText) account.findViewById(R.id.account_input)).setText("owner");
        ((EditText) account.findViewById(R.id.password_input)).setText("owner-pass");
        account.findViewById(R.id.next_btn).performClick();
        // The account's Next has to start WiFiSetupActivity directly; next() fails if another
        // activity is started first.
        WiFiSetupActivity wifi = start(WiFiSetupActivity.class, next(account, WiFiSetupActivity.class));
        ((EditText) wifi.findViewById(R.id.ssid_input)).setText("Home");
        ((EditText) wifi.findViewById(R.id.password_input)).setText("home-password");
        wifi.findViewById(R.id.apply_btn).performClick();
        next(wifi, BLEQISFinishActivity.class);

        // After the finish screen is started, the router's nvram must hold both the Wi-Fi
        // credentials and the admin account typed above.
        JSONObject nvram = ShadowDUTUtil.state().getJSONObject("nvram");
        assertEquals("Home", nvram.getString("wl0_ssid"));
        assertEquals("home-password", nvram.getString("wl0_wpa_psk"));
        assertEquals("owner", nvram.getString("http_username"));
        assertEquals("owner-pass", nvram.getString("http_passwd"));
        assertEquals("1", nvram.getString("x_Setting"));
    }

    @Test
    public void locationTurnedOnInThePhonesSettingsLetsTheSearchStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Location permission is granted but GPS is off, so the search cannot start until location
        // is turned on in the phone's settings.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        BleRouter.install();

        BeforeStartActivity intro = start(BeforeStartActivity.class, null);
        for (int page = 0; page < 3; page++) {
            intro.findViewById(R.id.button).performClick();
        }
        ConnectingActivity connecting = start(ConnectingActivity.class, next(intro, ConnectingActivity.class));
        // no Play services on this phone: its location settings open, location is turned on there,
        // and back (the settings page returns no result)
        Intent settings = shadowOf(connecting).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Robolectric does not return from a started activity by itself, so the test delivers the
        // cancelled result the settings page would give.
        shadowOf(connecting).receiveResult(settings, Activity.RESULT_CANCELED, null);

        // The activity stays open and enables connect after an empty result, which shows it checks
        // the provider again instead of trusting the result code.
        assertFalse(connecting.isFinishing());
        assertTrue(connecting.findViewById(R.id.connect_btn).isEnabled());
    }

    @Test
    public void dhcpChosenAfterBackingOutOfPppoeSendsNoPppoe() throws Exception {
        // the router hears a PPPoE server on its WAN: the manual WAN setup follows the account
        ShadowDUTUtil.state().getJSONObject("ble").put("wan_status", "3");
        AccountSetupActivity account = linkedRouterAccount();
        ((EditText) account.findViewById(R.id.account_input)).setText("owner");
        ((EditText) account.findViewById(R.id.password_input)).setText("owner-pass");
        account.findViewById(R.id.next_btn).performClick();
        ManualSetupActivity manual = start(ManualSetupActivity.class, next(account, ManualSetupActivity.class));
        RecyclerView types = manual.findViewById(R.id.recycler_view);

        // PPPoE first, then back out of the Wi-Fi step and of the PPPoE page
        BleWizardTest.row(types, 1).performClick();
        ((EditText) manual.findViewById(R.id.pppoe_ac_input)).setText("isp-user");
        ((EditText) manual.findViewById(R.id.pppoe_pw_input)).setText("isp-pass");
        manual.findViewById(R.id.pppoe_confirm_btn).performClick();
        // The intent is kept so that the Wi-Fi step's result can be handed back to the manual
        // activity below.
        Intent wifiStep = next(manual, WiFiSetupActivity.class);
        WiFiSetupActivity left = start(WiFiSetupActivity.class, wifiStep);
        left.onBackPressed();
        // Passes on the result code that the Wi-Fi step set when Back was pressed, because
        // Robolectric does not deliver it to the caller.
        shadowOf(manual).receiveResult(wifiStep, shadowOf(left).getResultCode(), null);
        manual.onBackPressed();

        // then DHCP with a DNS server of the user's
        BleWizardTest.row(types, 0).performClick();
        ((EditText) manual.findViewById(R.id.dns1_area).findViewById(R.id.input_field)).setText("8.8.8.8");
        manual.findViewById(R.id.dns_confirm_btn).performClick();
        WiFiSetupActivity wifi = start(WiFiSetupActivity.class, next(manual, WiFiSetupActivity.class));
        ((EditText) wifi.findViewById(R.id.ssid_input)).setText("Home");
        ((EditText) wifi.findViewById(R.id.password_input)).setText("home-password");
        wifi.findViewById(R.id.apply_btn).performClick();
        next(wifi, BLEQISFinishActivity.class);

        JSONObject setup = ShadowDUTUtil.state().getJSONObject("ble");
        assertEquals("8.8.8.8", setup.getString("setup_staticDNS1"));
        // Choosing DHCP after backing out must drop the PPPoE choice made earlier, not only
        // override the address settings.
        assertFalse("the router is not set to PPPoE", setup.has("setup_wanType"));
        assertFalse(setup.has("setup_pppoeName"));
    }

    /** From the intro, the router found and linked over Bluetooth: the admin account step. */
    private AccountSetupActivity linkedRouterAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // GPS is already on here, so ConnectingActivity opens no settings page and connect is
        // enabled at once.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BleRouter.install();

        BeforeStartActivity intro = start(BeforeStartActivity.class, null);
        for (int page = 0; page < 3; page++) {
            intro.findViewById(R.id.button).performClick();
        }
        ConnectingActivity connecting = start(ConnectingActivity.class, next(intro, ConnectingActivity.class));
        assertTrue(connecting.findViewById(R.id.connect_btn).isEnabled());
        connecting.findViewById(R.id.connect_btn).performClick();
        // The router advertises only after connect has been pressed.
        BleRouter.advertise();
        ViewFlipper pages = connecting.findViewById(R.id.flipper);
        // Waits while the flipper is still on its first page, up to 100 rounds of 100 ms (about 10
        // s). Page 1 is a list of devices to choose from and page 2 means linked.
        for (int i = 0; i < 100 && pages.getDisplayedChild() == 0; i++) {
            idle(100);
        }
        if (pages.getDisplayedChild() == 1) {
            // the router's kit node is heard beside it: the router is the first row
            ((RecyclerView) connecting.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        }
        for (int i = 0; i < 100 && pages.getDisplayedChild() != 2; i++) {
            idle(100);
        }
        // Both routes end on page 2. If it has not appeared after the second wait of up to about
        // 10 s, the test fails here.
        assertEquals("the router is found and linked", 2, pages.getDisplayedChild());
        connecting.findViewById(R.id.set_hive_btn).performClick();

        return start(AccountSetupActivity.class, next(connecting, AccountSetupActivity.class));
    }

    /** The activity that from starts next, once it has (the router answers over the air meanwhile). */
    private static Intent next(Activity from, Class<? extends Activity> type) throws InterruptedException {
        // Tries up to 100 times, idling 100 ms after each miss, so it waits about 10 s before
        // failing. getNextStartedActivity consumes the intent, so each started activity is seen
        // only once.
        for (int i = 0; i < 100; i++) {
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null) {
                // The first activity started must be of the expected type. A different one fails
                // at once instead of being skipped.
                assertEquals(type.getName(), intent.getComponent().getClassName());
                return intent;
            }
            idle(100);
        }
        throw new AssertionError(from.getClass().getSimpleName() + " starts " + type.getSimpleName());
    }

    private static void idle(long ms) throws InterruptedException {
        // The sleep lets the router's own threads run in real time. idleFor then moves the paused
        // main looper's clock forward by the same span and runs whatever is due, delayed posts
        // included.
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // The controller is recorded before setup(), so freshRouter() still takes it down if
        // setup() throws.
        started.add(controller);
        // setup() takes the activity through create, start, post-create and resume, and makes it
        // visible.
        return controller.setup().get();
    }
}
