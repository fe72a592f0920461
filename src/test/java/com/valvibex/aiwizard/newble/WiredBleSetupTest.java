package com.valvibex.aiwizard.newble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.wizard.AccountBindingFeature;
import com.teltario.aihome.wizard.LoginASUS;
import com.teltario.engine.ASAccount;
import com.teltario.engine.AiHomeEngine;
import com.teltario.host.BleRouter;
import com.teltario.host.CloudServer;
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

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * Setting up a wired router over Bluetooth, as the setup type page starts it (goEBGQIS: the
 * wired setup's activity with empty extras) once the cloud account is signed in (the sign-in
 * page's chain: the vendor sign-in, the DM ticket exchange and login). From its welcome page the
 * person scans; the list shows the router the stand-in advertises; picking it connects over
 * Bluetooth and reads the router; the router detects its WAN (DHCP, on the internet), the setup
 * applies it and, the router being on the internet, applies the settings: the router binds itself
 * to the account, the app finds it among the account's routers, and the setup ends on its final page.
 */
@RunWith(RobolectricTestRunner.class)
public class WiredBleSetupTest {

    @Before
    @After
    public void freshRouter() {
        ShadowDUTUtil.reset();
        AiHomeEngine engine = AiHomeEngine.getInstance();
        engine.devices.remove(engine.currentDevice);
        engine.currentDevice = null;
        engine.account = new ASAccount();
    }

    @Test
    public void theRouterHeardOverBluetoothIsSetUpAndBoundToTheAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BleRouter.install();
        CloudServer cloud = CloudServer.start();
        AiHomeEngine engine = AiHomeEngine.getInstance();
        engine.powerOn(app);
        engine.tunnelPowerOn("Android_ASUSRouter_2.0.0.9.80");
        ASAccount account = (ASAccount) LoginASUS.loginNwAccount(cloud.accountName, cloud.accountPassword).get();
        AccountBindingFeature.exchangeDMTicketForApp(account, account.accessToken, account.accessToken)
                .thenCompose(AccountBindingFeature::loginDMAndListProfile).get(30, TimeUnit.SECONDS);

        ActivityController<WiredMainActivity> controller = Robolectric.buildActivity(WiredMainActivity.class).setup();
        try {
            FragmentActivity activity = controller.get();
            assertTrue(page(activity) instanceof WiredQRCodeWelcomeFragment);
            assertTrue(page(activity).requireView().findViewById(R.id.first_button).performClick());
            idle(200);

            Fragment list = page(activity);
            assertTrue(list instanceof WiredBLEScanListFragment);
            RecyclerView rows = find(list.requireView(), RecyclerView.class);
            BleRouter.advertise();
            for (int i = 0; i < 50 && rows.getChildCount() == 0; i++) {
                idle(100);
            }
            assertEquals("the router the phone hears", 1, rows.getChildCount());
            rows.getChildAt(0).performClick();
            // the phone turned while it connects: the page is made anew and goes on
            for (int i = 0; i < 20 && !(page(activity) instanceof BLEConnectingFragment2); i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            assertEquals(BLEConnectingFragment2.class, page(activity).getClass());
            controller.recreate();
            activity = controller.get();
            for (int i = 0; i < 150 && !(page(activity) instanceof WiredWanDetectFragment); i++) {
                idle(100);
            }
            assertEquals(WiredWanDetectFragment.class, page(activity).getClass());
            assertTrue(page(activity).requireView().findViewById(R.id.detect_button).performClick());

            for (int i = 0; i < 150 && !(page(activity) instanceof WiredWanApplyFragment); i++) {
                idle(100);
            }
            assertEquals(WiredWanApplyFragment.class, page(activity).getClass());
            BLEViewModel model = new androidx.lifecycle.ViewModelProvider(activity).get(BLEViewModel.class);
            assertEquals(ShadowDUTUtil.state().getString("macAddress"), model.getRouter().getValue().macAddress);
            assertEquals(ShadowDUTUtil.state().getString("model"), model.getRouter().getValue().productID);

            // The router is on the internet: the WAN check goes on to applying the settings; the
            // router binds itself to the account and the app signs in to it as the account's router.
            for (int i = 0; i < 150 && !(page(activity) instanceof WiredApplySettingsFragment); i++) {
                idle(100);
            }
            assertEquals(WiredApplySettingsFragment.class, page(activity).getClass());
            // and again while the settings are applied
            controller.recreate();
            activity = controller.get();
            // and once more as the page starts running its bar to the end (one task at a time, so
            // its frames wait): the page left doesn't go on, the new one does
            model = new androidx.lifecycle.ViewModelProvider(activity).get(BLEViewModel.class);
            for (int i = 0; i < 900 && !Boolean.TRUE.equals(model.getIsSettingApplyFinished().getValue()); i++) {
                Thread.sleep(100);
                while (!Boolean.TRUE.equals(model.getIsSettingApplyFinished().getValue()) && !shadowOf(Looper.getMainLooper()).isIdle()) {
                    shadowOf(Looper.getMainLooper()).runOneTask();
                }
            }
            assertEquals(WiredApplySettingsFragment.class, page(activity).getClass());
            controller.recreate();
            activity = controller.get();
            for (int i = 0; i < 900 && !(page(activity) instanceof FinalFragment); i++) {
                idle(100);
            }
            assertEquals(FinalFragment.class, page(activity).getClass());
            JSONObject nvram = ShadowDUTUtil.state().getJSONObject("nvram");
            assertEquals("2", nvram.getString("bind_state"));
            assertEquals(account.cusId, nvram.getString("oauth_dm_cusid"));
            assertEquals(nvram.getString("aae_deviceid"), engine.currentDevice.cloudDeviceId);
            assertTrue(page(activity).requireView().findViewById(R.id.action_button).performClick());
            assertTrue(activity.isFinishing());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aPPPoELinesAccountIsCheckedFromAPageMadeAnew() throws Exception {
        // the router hears a PPPoE server on its WAN
        ShadowDUTUtil.state().getJSONObject("ble").put("wan_status", "3");
        ActivityController<WiredMainActivity> controller = Robolectric.buildActivity(WiredMainActivity.class);
        try {
            FragmentActivity activity = toTheConnectingPage(controller);
            for (int i = 0; i < 150 && !(page(activity) instanceof WiredWanDetectFragment); i++) {
                idle(100);
            }
            assertTrue(page(activity).requireView().findViewById(R.id.detect_button).performClick());
            for (int i = 0; i < 150 && !(page(activity) instanceof WiredPPPoESetupFragment); i++) {
                idle(100);
            }
            assertEquals(WiredPPPoESetupFragment.class, page(activity).getClass());

            // the phone turns on the PPPoE page; the account typed there is checked, and the ISP
            // refuses it: the page says so and stays
            controller.recreate();
            activity = controller.get();
            idle(100);
            View view = page(activity).requireView();
            View submit = view.findViewById(R.id.submit_button);
            assertFalse(submit.isEnabled());
            ((EditText) view.findViewById(R.id.password_input)).setText("isp-user");
            ((EditText) view.findViewById(R.id.username_input)).setText("wrong-pass");
            assertTrue(submit.isEnabled());
            ShadowDUTUtil.state().getJSONObject("ble").put("wan0_state_t", "4").put("wan0_sbstate_t", "2");
            assertTrue(submit.performClick());
            for (int i = 0; i < 300 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
                idle(100);
            }
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertEquals(WiredPPPoESetupFragment.class, page(activity).getClass());
            assertEquals(View.VISIBLE, page(activity).requireView().findViewById(R.id.hint_text).getVisibility());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aStaticWanIsSetFromAPageMadeAnew() throws Exception {
        ActivityController<WiredMainActivity> controller = Robolectric.buildActivity(WiredMainActivity.class);
        try {
            FragmentActivity activity = toTheConnectingPage(controller);
            // the phone turns as the connecting page has heard the router and runs its bar to the
            // end (one task at a time, so its frames wait): the page left doesn't go on, the new one does
            BLEViewModel model = new androidx.lifecycle.ViewModelProvider(activity).get(BLEViewModel.class);
            for (int i = 0; i < 3000 && model.getRouter().getValue() == null; i++) {
                Thread.sleep(1);
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            assertEquals(BLEConnectingFragment2.class, page(activity).getClass());
            controller.recreate();
            activity = controller.get();
            for (int i = 0; i < 150 && !(page(activity) instanceof WiredWanDetectFragment); i++) {
                idle(100);
            }
            // the WAN check's manual setup, a static address (the graph's action stands in for
            // the manual setup list, which isn't here)
            NavHostFragment.findNavController(page(activity))
                    .navigate(R.id.action_WanDetectFragment_to_WiredStaticIPSetupFragment);
            idle(100);
            // the phone turns on the static IP page; the address typed there is taken on to the apply
            controller.recreate();
            activity = controller.get();
            idle(100);
            View view = page(activity).requireView();
            View next = view.findViewById(R.id.secondary_button);
            assertFalse(next.isEnabled());
            ((EditText) view.findViewById(R.id.fourth_edit)).setText("203.0.113.10");
            ((EditText) view.findViewById(R.id.fifth_edit)).setText("255.255.255.0");
            ((EditText) view.findViewById(R.id.third_edit)).setText("203.0.113.1");
            ((EditText) view.findViewById(R.id.first_edit)).setText("203.0.113.53");
            assertTrue(next.isEnabled());
            assertTrue(next.performClick());
            idle(100);
            assertEquals(WiredWanApplyFragment.class, page(activity).getClass());
            model = new androidx.lifecycle.ViewModelProvider(activity).get(BLEViewModel.class);
            assertEquals("203.0.113.10", model.getConfigWanLiveData().getValue().staticWanIp);
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /** Sets the controller's wired setup up, scans and picks the router heard: on to the connecting page. */
    private static FragmentActivity toTheConnectingPage(ActivityController<WiredMainActivity> controller) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BleRouter.install();
        AiHomeEngine.getInstance().powerOn(app);
        FragmentActivity activity = controller.setup().get();
        assertTrue(page(activity).requireView().findViewById(R.id.first_button).performClick());
        idle(200);
        RecyclerView rows = find(page(activity).requireView(), RecyclerView.class);
        BleRouter.advertise();
        for (int i = 0; i < 50 && rows.getChildCount() == 0; i++) {
            idle(100);
        }
        rows.getChildAt(0).performClick();
        return activity;
    }

    private static Fragment page(FragmentActivity activity) {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.wired_nav_host_fragment);
        assertNotNull(host);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle(long ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
