package com.valvibex.aiwizard.wifirouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeNoException;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Network;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.host.ShadowDUTUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Job 5, setting up a new router over Wi-Fi, on a router in its factory form: once the phone is on
 * the router's Wi-Fi the setup finds it, signs in with the factory account and reads what it
 * offers (the welcome page), then the router detects a PPPoE line and the PPPoE page asks for the
 * account. The pages are named, not imported, so that the test compiles (and is skipped) while
 * they are still on pom.xml's exclude list.
 */
@RunWith(RobolectricTestRunner.class)
public class WiFiRouterSetupTest {
    private static final String PAGES = "com.valvibex.aiwizard.wifirouter.";

    @Before
    @After
    public void noRouter() {
        ShadowDUTUtil.reset();
        AiHomeEngine engine = AiHomeEngine.getInstance();
        engine.currentDevice = null;
        engine.devices.clear();
    }

    @Test
    public void aFactoryRouterIsSignedInAndItsPPPoELineDetected() throws Exception {
        Class<? extends FragmentActivity> main = inTheBuild(PAGES + "WiFiRouterMainActivity").asSubclass(FragmentActivity.class);
        Class<?> signInPage = inTheBuild(PAGES + "WiFiRouterDefaultSignInFragment");
        Class<?> welcomePage = inTheBuild(PAGES + "WiFiRouterWelcomeFragment");
        Class<?> pppoePage = inTheBuild(PAGES + "PPPoESetupFragment");
        ShadowDUTUtil.factoryDefault();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        // The wizard's device type page starts the Wi-Fi setup with a plain intent.
        FragmentActivity activity = Robolectric.buildActivity(main).setup().get();
        Fragment signIn = (Fragment) signInPage.getMethod("newInstance").invoke(null);
        main.getMethod("goNextFragment", Fragment.class, String.class).invoke(activity, signIn, signInPage.getName());
        shadowOf(Looper.getMainLooper()).idle();

        // The phone has joined the router's Wi-Fi: its network is ready.
        signInPage.getMethod("onNetworkAvailable", Network.class).invoke(signIn, (Object) null);
        Fragment welcome = waitForPage(activity, welcomePage);

        ASDevice router = AiHomeEngine.getInstance().currentDevice;
        assertEquals("admin", router.username);
        assertFalse("what the router offers was read", router.rcSupport.isEmpty());

        View start = welcome.requireView().findViewById(com.valvibex.aiwizard.R.id.btn_start);
        assertTrue(start.performClick());
        waitForPage(activity, pppoePage);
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

    private static Class<?> inTheBuild(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            assumeNoException(e);
            return null;
        }
    }
}
