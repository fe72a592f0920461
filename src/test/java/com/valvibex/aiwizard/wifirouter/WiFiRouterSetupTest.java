package com.valvibex.aiwizard.wifirouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.host.Phone;
import com.teltario.host.ShadowDUTUtil;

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
 * Job 5, setting up a new router over Wi-Fi, on a router in its factory form: the phone is on the
 * router's Wi-Fi, the person picks it from the setup's list of routers heard, the setup finds it,
 * signs in with the factory account and reads what it offers (the welcome page), then the router detects a PPPoE line and the PPPoE page asks for the
 * account.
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
    public void aFactoryRouterIsSignedInAndItsPPPoELineDetected() throws Exception {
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
        waitForPage(activity, PPPoESetupFragment.class);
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
