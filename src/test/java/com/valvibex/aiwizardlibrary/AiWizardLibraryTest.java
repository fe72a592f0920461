package com.valvibex.aiwizardlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.teltario.host.ShadowDUTUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

/**
 * The older wizard: its first page lists the open setup networks of routers not yet set
 * up, and nothing else the phone sees.
 */
@RunWith(RobolectricTestRunner.class)
public class AiWizardLibraryTest {

    @Test
    public void firstPageListsOnlyTheSetupNetworkOfANewRouter() {
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "10:7b:44:00:00:02", "[WPA2-PSK-CCMP][ESS]", -30, 2412),
                ShadowScanResult.newInstance("ASUS", "10:7b:44:00:00:01", "[ESS]", -50, 2412)));

        AiWizardMainActivity activity = Robolectric.buildActivity(AiWizardMainActivity.class).setup().get();
        // the page scans 100 ms after it opens and reads the results 1.2 s later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        ListView listView = activity.findViewById(R.id.listView);
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("ASUS", listView.getAdapter().getItem(0));
    }

    @Test
    public void turningThePhoneWhileConnectingStartsTheWizardOver() {
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("ASUS", "10:7b:44:00:00:01", "[ESS]", -50, 2412)));
        ActivityController<AiWizardMainActivity> controller = Robolectric.buildActivity(AiWizardMainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        ListView listView = controller.get().findViewById(R.id.listView);
        listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof ASConnectingFragment);

        // the phone turned while the wizard connects: it starts over on its first page, and the
        // connecting page it left polls no more (past its 30 s timeout and the ticks after it)
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof ASConnectToDeviceFragment);
    }

    @Test
    public void turningThePhoneWhileSettingsApplyStartsTheWizardOver() throws Exception {
        ActivityController<AiWizardMainActivity> controller = signedInToANewRouter();
        View wifi = wifiPage(controller);
        ((CustomEditText) wifi.findViewById(R.id.block2).findViewById(R.id.customEditText)).setText("Home");
        ((CustomEditText) wifi.findViewById(R.id.block3).findViewById(R.id.customEditText)).setText("home-key-2026");
        wifi.findViewById(R.id.nextButton).performClick();
        View admin = page(controller, ASSecuritySettingFragment.class);
        ((CustomEditText) admin.findViewById(R.id.block2).findViewById(R.id.customEditText)).setText("owner");
        ((CustomEditText) admin.findViewById(R.id.block3).findViewById(R.id.customEditText)).setText("Owner#Pass2026");
        ((CustomEditText) admin.findViewById(R.id.block4).findViewById(R.id.customEditText)).setText("Owner#Pass2026");
        admin.findViewById(R.id.nextButton).performClick();
        page(controller, ASApplyingSettingFragment.class);

        // the phone turned while the settings apply: the wizard starts over on its first page, and
        // the applying page it left polls no more (past its 30 s timeout and the ticks after it)
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof ASConnectToDeviceFragment);
    }

    @Test
    public void turningThePhoneOnTheWiFiPageStartsTheWizardOver() throws Exception {
        ActivityController<AiWizardMainActivity> controller = signedInToANewRouter();
        wifiPage(controller);

        // the phone turned on the Wi-Fi page: the wizard's screen, made again, clears the wizard's
        // data (the router's bands too) and opens its first page; the Wi-Fi page, restored before
        // that, is built without bands
        controller.recreate();
        idle(1000);
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof ASConnectToDeviceFragment);
    }

    /**
     * The phone on the open setup network of a router fresh from the factory (the router stand-in,
     * the network's gateway), the network picked on the first page: the welcome page once the
     * wizard has connected and signed in.
     */
    private static ActivityController<AiWizardMainActivity> signedInToANewRouter() throws Exception {
        ShadowDUTUtil.reset();
        ShadowDUTUtil.factoryDefault();
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("ASUS", "10:7b:44:00:00:01", "[ESS]", -50, 2412)));
        shadowOf(wifiManager).setConnectionInfo(new WifiInfo.Builder().setSsid("ASUS".getBytes(StandardCharsets.UTF_8))
                .setBssid("10:7b:44:00:00:01").setNetworkId(1).build());
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        shadowOf(wifiManager).setDhcpInfo(dhcp);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));

        ActivityController<AiWizardMainActivity> controller = Robolectric.buildActivity(AiWizardMainActivity.class).setup();
        idle(1500);
        ListView listView = controller.get().findViewById(R.id.listView);
        listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
        page(controller, ASWelcomeFragment.class);
        return controller;
    }

    /** The welcome page's Start with the WAN type the router detects (PPPoE), its account typed: the Wi-Fi page. */
    private static View wifiPage(ActivityController<AiWizardMainActivity> controller) throws Exception {
        View welcome = page(controller, ASWelcomeFragment.class);
        welcome.findViewById(R.id.block3).findViewById(R.id.button1).performClick();
        View pppoe = page(controller, ASPppoeSettingFragment.class);
        ((CustomEditText) pppoe.findViewById(R.id.block2).findViewById(R.id.customEditText)).setText("isp-user");
        ((CustomEditText) pppoe.findViewById(R.id.block3).findViewById(R.id.customEditText)).setText("isp-pass");
        pppoe.findViewById(R.id.nextButton).performClick();
        return page(controller, ASWifiSettingFragment.class);
    }

    /** The wizard's page once it shows (up to 40 seconds): its view. */
    private static View page(ActivityController<AiWizardMainActivity> controller, Class<? extends Fragment> page) throws Exception {
        for (int i = 0; i < 400 && !page.isInstance(controller.get().getSupportFragmentManager().findFragmentById(R.id.container)); i++) {
            idle(100);
        }
        Fragment top = controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(page, top.getClass());
        return top.getView();
    }

    private static void idle(long ms) throws InterruptedException {
        for (long at = 0; at < ms; at += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
