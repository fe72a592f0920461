package com.valvibex.aiwizard.wifirouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.host.Phone;
import com.teltario.host.ShadowDUTUtil;
import com.valvibex.aiwizard.R;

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

/**
 * Setting up a new router over Wi-Fi, on a router in its factory form: the phone is on the
 * router's Wi-Fi, the person picks it from the setup's list of routers heard, the setup finds it,
 * signs in with the factory account and reads what it offers (the welcome page), then the router detects a PPPoE line and the PPPoE page asks for the
 * account; the Wi-Fi and admin pages follow, and the setting-up page sends it all to the router.
 */
@RunWith(RobolectricTestRunner.class)
public class WiFiRouterSetupTest {
    private ActivityController<WiFiRouterMainActivity> controller;

    @Before
    public void noRouter() {
        ShadowDUTUtil.reset();
        AiHomeEngine engine = AiHomeEngine.getInstance();
        engine.currentDevice = null;
        engine.devices.clear();
    }

    @After
    public void end() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        noRouter();
    }

    @Test
    public void aFactoryRouterGetsItsPPPoELineWiFiAndAdmin() throws Exception {
        ShadowDUTUtil.factoryDefault();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The phone is on the new router's open Wi-Fi, the one its scan hears.
        Phone.onRouterWifi(app);

        // The wizard's device type page starts the Wi-Fi setup with a plain intent: its first page
        // lists the routers the scan found; the person picks the one the phone is on.
        controller = Robolectric.buildActivity(WiFiRouterMainActivity.class).setup();
        FragmentActivity activity = controller.get();
        Fragment list = waitForPage(activity, WiFiRouterDeviceListFragment.class);
        RecyclerView rows = list.requireView().findViewById(com.valvibex.aiwizard.R.id.recyclerView);
        for (int i = 0; i < 50 && rows.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(rows.getChildAt(0).performClick());
        shadowOf(Looper.getMainLooper()).idle();

        // The sign-in page asked for the router's network; it is there.
        Phone.networkAvailable(app);
        Fragment welcome = waitForPage(activity, WiFiRouterWelcomeFragment.class);

        ASDevice router = AiHomeEngine.getInstance().currentDevice;
        assertEquals("admin", router.username);
        assertFalse("what the router offers was read", router.rcSupport.isEmpty());

        View start = welcome.requireView().findViewById(com.valvibex.aiwizard.R.id.btn_start);
        assertTrue(start.performClick());
        Fragment pppoe = waitForPage(activity, PPPoESetupFragment.class);

        // The PPPoE account, then the Wi-Fi page (this router's SDN form: a name and key for each of its bands),
        // the IoT network as offered, and the new admin account; the setting-up page sends them.
        ((EditText) pppoe.requireView().findViewById(R.id.et_pppoe_ac)).setText("isp-user");
        ((EditText) pppoe.requireView().findViewById(R.id.et_modify_value)).setText("isp-pass");
        assertTrue(pppoe.requireView().findViewById(R.id.btn_next).performClick());
        Fragment wifi = waitForPage(activity, WiFiRouterSDNMainWiFiSetupFragment.class);
        ((EditText) wifi.requireView().findViewById(R.id.extra_edit)).setText("MyHome");
        ((EditText) wifi.requireView().findViewById(R.id.password_edit)).setText("MyHome-Key-2026");
        // A 5 GHz key too short is refused: the page stays, its box says why.
        ((EditText) wifi.requireView().findViewById(R.id.confirm_edit)).setText("abc");
        assertTrue(wifi.requireView().findViewById(R.id.primary_button).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(wifi, activity.getSupportFragmentManager().findFragmentById(com.valvibex.aiwizard.R.id.wiFiRouter_mainFragment_container_layout));
        assertNotNull(((TextInputLayout) wifi.requireView().findViewById(R.id.confirm_layout)).getError());
        ((EditText) wifi.requireView().findViewById(R.id.confirm_edit)).setText("MyHome-Key-2026");
        assertTrue(wifi.requireView().findViewById(R.id.primary_button).performClick());
        Fragment iot = waitForPage(activity, WiFiRouterIoTWiFiSetupFragment.class);
        assertTrue(iot.requireView().findViewById(R.id.next_button_2).performClick());
        Fragment account = waitForPage(activity, WiFiRouterAccountSetupFragment.class);
        ((TextInputLayout) account.requireView().findViewById(R.id.til_username)).getEditText().setText("homeadmin");
        ((TextInputLayout) account.requireView().findViewById(R.id.til_pwd)).getEditText().setText("Adm1n-Pass-2026!");
        ((TextInputLayout) account.requireView().findViewById(R.id.til_confirm_pwd)).getEditText().setText("Adm1n-Pass-2026!");
        assertTrue(account.requireView().findViewById(R.id.btn_next).performClick());
        waitForPage(activity, WiFiRouterSettingUpFragment2.class);

        JSONObject nvram = ShadowDUTUtil.state().getJSONObject("nvram");
        for (int i = 0; i < 300 && !"MyHome".equals(nvram.optString("wl0_ssid")); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
        assertEquals("MyHome", nvram.getString("wl0_ssid"));
        assertEquals("MyHome-Key-2026", nvram.getString("wl0_wpa_psk"));
        // its 5 GHz band too, named apart (the page fills its name in from the 2.4 GHz one), same key
        assertEquals("MyHome_5G", nvram.getString("wl1_ssid"));
        assertEquals("MyHome-Key-2026", nvram.getString("wl1_wpa_psk"));
        assertEquals("isp-user", nvram.getString("wan0_pppoe_username"));
        assertEquals("homeadmin", nvram.getString("http_username"));

        // The setting-up page's countdown (over two minutes) runs out on the page that asks the
        // person to join the new Wi-Fi; the phone joins it, the setup finds the router again, and
        // the final page shows the new Wi-Fi name; its finish button ends the setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(140));
        waitForPage(activity, GuideWiFiReconnectAfterSetupFragment2.class);
        Phone.onRouterWifi(app);
        Phone.networkAvailable(app);
        View last = waitForPage(activity, WiFiRouterFinalFragment.class).requireView();
        TextView ssid = last.findViewById(R.id.view_24G_SSID).findViewById(R.id.title);
        assertTrue(ssid.getText().toString(), ssid.getText().toString().endsWith(": MyHome"));
        TextView ssid5 = last.findViewById(R.id.view_5G_1_SSID).findViewById(R.id.title);
        assertTrue(ssid5.getText().toString(), last.findViewById(R.id.view_5G_1_SSID).isShown() && ssid5.getText().toString().endsWith(": MyHome_5G"));
        assertTrue(last.findViewById(R.id.button_finish).performClick());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theListsGuideButtonOpensTheQuickStartGuide() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller = Robolectric.buildActivity(WiFiRouterMainActivity.class).setup();
        Fragment list = waitForPage(controller.get(), WiFiRouterDeviceListFragment.class);
        assertTrue(list.requireView().findViewById(com.valvibex.aiwizard.R.id.btGuide).performClick());
        waitForPage(controller.get(), com.valvibex.aiwizard.quickstartguide.QuickStartGuildFragment.class);
    }

    /** The page on top of the setup's pages once the router has answered (up to 30 seconds). */
    private static Fragment waitForPage(FragmentActivity activity, Class<?> page) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Fragment top = activity.getSupportFragmentManager().findFragmentById(com.valvibex.aiwizard.R.id.wiFiRouter_mainFragment_container_layout);
            if (page.isInstance(top)) {
                return top;
            }
            Thread.sleep(100);
        }
        Fragment top = activity.getSupportFragmentManager().findFragmentById(com.valvibex.aiwizard.R.id.wiFiRouter_mainFragment_container_layout);
        throw new AssertionError("expected " + page.getSimpleName() + ", on " + (top != null ? top.getClass().getSimpleName() : "no page"));
    }
}
