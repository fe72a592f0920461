/*
 * Starts MainActivity with a signed-in router, choosing the dashboard form through the APP_theme
 * preference, and checks what each form shows. The public static helpers (startHome, home, text,
 * tap) are also called from other tests. controller is the activity under test; endTheApp destroys
 * it, resets the router state and clears the engine's current device, so each test starts from
 * nothing. The theme test destroys its first activity itself before starting the second, so only
 * one is alive at a time.
 */
package com.teltario.aihome.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.device.DevicesTabTest;
import com.teltario.aihome.device.led.LedTest;
import com.teltario.aihome.feature.FeatureCPUFragment;
import com.teltario.aihome.webview.ASHomeTabWebViewFragment;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.teltario.host.ShadowDUTUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The home tab: the dashboard MainActivity opens on, in each of its three forms. */
@RunWith(RobolectricTestRunner.class)
public class HomeDashboardTest {

    /**
     * Set by each test; the last value assigned is the one endTheApp destroys.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void freshRouter() {
        ShadowDUTUtil.reset();
    }

    @After
    public void endTheApp() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ShadowDUTUtil.reset();
        // Clears the device the engine holds, so the next test's sign-in does not find this one.
        AiHomeEngine.getInstance().currentDevice = null;
    }

    /** MainActivity with a signed-in router and the given app theme (0: the router's own). */
    public static ActivityController<MainActivity> startHome(int appTheme) {
        // commit() writes synchronously, so MainActivity reads the new theme when setup creates
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
                .edit().putInt("APP_theme", appTheme).commit();
        // setup() takes the activity through create, start, resume and visible; the idle runs the
        // tasks that startup posted to the main looper.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Casts whatever fragment fills flContentMain; after another page replaces it (the CPU page,
     * say), the cast throws ClassCastException.
     */
    public static HomeFragment home(MainActivity activity) {
        return (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.flContentMain);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A tap (down and up at one spot) on a view that follows touches. */
    public static void tap(View view) {
        // ACTION_DOWN and then ACTION_UP at (10, 10) in the view's coordinates, 50 ms apart with
        // no move between them; the idle runs any click work the view posts.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theDashboardShowsTheRouterAndOpensTheCpuPage() throws Exception {
        ASDevice device = LedTest.signedIn();
        controller = startHome(0);
        MainActivity activity = controller.get();
        View root = home(activity).getView();
        // The session's regular fetch reads the router's status, which the dashboard shows.
        DevicesTabTest.waitUntil(() -> "12%".equals(text(root, R.id.titleCpuChart)));

        // The product name comes from ASProductDatabase for the device's model and firmware.
        assertEquals(ASProductDatabase.getDisplayName(device.modelName, device.firmwareVersion), text(root, R.id.product_name));
        assertEquals(String.valueOf(device.onlineNodeCount), text(root, R.id.tvClientCountOnline));
        assertEquals("12%", text(root, R.id.titleCpuChart));
        assertEquals("41%", text(root, R.id.titleMemoryChart));

        // The page dots flip to the CPU page, and a tap on it opens the CPU details.
        ViewFlipper flipper = root.findViewById(R.id.mainFlipper);
        android.view.ViewGroup dots = root.findViewById(R.id.viewpager_indicator);
        // The indicator is expected to have one dot per flipper child, in the same order, so the
        // dot index is the flipperTraffic child's index.
        int cpuPage = flipper.indexOfChild(root.findViewById(R.id.flipperTraffic));
        dots.getChildAt(cpuPage).performClick();
        assertEquals(cpuPage, flipper.getDisplayedChild());
        // A tap on the shown CPU page replaces the dashboard in flContentMain with
        // FeatureCPUFragment.
        tap(flipper);
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.flContentMain);
        assertTrue(String.valueOf(shown), shown instanceof FeatureCPUFragment);
    }

    /** The dashboard's web tab reloads its page where it is: it neither goes back in its history nor leaves. */
    @Test
    public void theWebDashboardTabReloadsItsPage() throws Exception {
        LedTest.signedIn();
        controller = startHome(0);
        ASHomeTabWebViewFragment tab = ASHomeTabWebViewFragment.newInstance(1, "dashboard");
        controller.get().getSupportFragmentManager().beginTransaction().replace(R.id.flContentMain, tab).commitNow();
        // The WebView is the first child the tab puts into its container.
        WebView page = (WebView) ((ViewGroup) tab.getView().findViewById(R.id.container)).getChildAt(0);
        page.loadUrl("http://127.0.0.1/one.html");
        page.loadUrl("http://127.0.0.1/two.html");
        // After two loads, reload() must call WebView.reload once and goBack never, leaving the
        // URL at the second page.
        tab.reload();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(page).getReloadInvocations());
        assertEquals(0, shadowOf(page).getGoBackInvocations());
        assertEquals("http://127.0.0.1/two.html", page.getUrl());
    }

    @Test
    public void theRingAndTheBusinessDashboardsStartToo() throws Exception {
        ASDevice device = LedTest.signedIn();
        // Theme 2 gives HomeRtFragment and theme 4 HomeBusinessFragment.
        controller = startHome(2);
        assertTrue(home(controller.get()) instanceof HomeRtFragment);
        // Destroyed here because the next assignment replaces controller, and endTheApp only
        // reaches the last one.
        controller.pause().stop().destroy();

        controller = startHome(4);
        HomeFragment business = home(controller.get());
        assertTrue(business instanceof HomeBusinessFragment);
        DevicesTabTest.waitUntil(() -> !device.nodeList.isEmpty());
        // The count shown is one more than nodeList's size; with 2 nodes, for example,
        // routers_connected reads "3".
        assertEquals(String.valueOf(device.nodeList.size() + 1), text(business.getView(), R.id.routers_connected));
    }
}
