/*
 * Drives MainActivity under Robolectric against a simulated router whose nvram ShadowDUTUtil holds
 * and resets around each test. openSdnRow starts the app on the settings tab, scrolls the row list
 * until the SDN row appears and taps it. idleUntil pumps the main looper while the router's
 * replies arrive. The tests then act through the page's views, the WebView's JavaScript bridge and
 * alert dialogs, and check the router's nvram afterwards. The controller that openSdnRow sets is
 * torn down after each test.
 */
package com.teltario.aihome.sdn;

import static com.teltario.aihome.device.led.LedTest.signedIn;
import static com.teltario.aihome.device.led.LedTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.homepage.HomeDashboardTest;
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

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Guest (SDN) networks from the SDN row of MainActivity's settings tab, on a router whose
 * networks are SDNs (rc_support mtlancfg). A network is made on the router's own SDN page
 * (SdnWebview), which hands the app its settings through the page's "appInterface"; a network is
 * switched on or off from the list.
 */
@RunWith(RobolectricTestRunner.class)
public class SdnTest {
    /**
     * Set by openSdnRow so end() can shut the activity down; stays null when a test fails before
     * the activity starts.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void sdnRouter() throws Exception {
        // Each test starts from the router's reset state, so nvram written by one test does not
        // carry into the next.
        ShadowDUTUtil.reset();
    }

    @After
    public void end() {
        if (controller != null) {
            // Pause, stop, destroy: the order the system takes an activity down in.
            controller.pause().stop().destroy();
        }
        ShadowDUTUtil.reset();
        // The engine is a singleton that outlives the test, so the next test must not start with
        // this router as its current device.
        AiHomeEngine.getInstance().currentDevice = null;
    }

    private static JSONObject nvram() {
        // The tests both read and write router settings through this object, such as sdn_rl before
        // a page opens.
        return ShadowDUTUtil.state().optJSONObject("nvram");
    }

    private static void idleUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        // Each round advances the paused main looper by 20 ms so posted and delayed tasks run,
        // then sleeps 20 ms of real time so background work can go on. A 3000 ms timeout allows at
        // most about 150 rounds. On timeout it returns quietly and the caller's assert reports the
        // failure.
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Runs the tasks posted by the work that made done true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The app on its settings tab with the router signed in; its SDN row tapped: the page it opens. */
    private Fragment openSdnRow() throws Exception {
        // The activity starts only after the router is signed in and its settings have been read.
        waitFor(signedIn().querySettings());
        controller = HomeDashboardTest.startHome(0);
        MainActivity activity = controller.get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.main_tab_settings);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tab = activity.getSupportFragmentManager().findFragmentByTag("SettingsFragment");
        RecyclerView rows = tab.getView().findViewById(R.id.container_item_list);
        String title = activity.getString(R.string.sdn_title_guestnetwork);
        View row = null;
        // Only laid-out rows are children of the RecyclerView, so each position is scrolled in and
        // the looper idled before row() searches. The loop stops at the first match.
        for (int i = 0; row == null && i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            row = row(rows, R.id.title, title);
        }
        assertNotNull("the SDN row", row);
        row.performClick();
        // The opened page is found under this tag whether it is the list or the add page; the
        // first test gets an SdnAddFragment here.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("SdnListFragment") != null, 3000);
        return activity.getSupportFragmentManager().findFragmentByTag("SdnListFragment");
    }

    /** The list row whose text view textId reads text. */
    private static View row(RecyclerView list, int textId, String text) {
        // Only attached children are searched, so a row scrolled out of view gives null. The first
        // match wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(textId);
            if (view != null && text.equals(view.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static WebView webView(View view) {
        // Depth-first: it returns the first WebView in child order, or null if the tree has none.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void addsAGuestNetworkOnTheRoutersPage() throws Exception {
        // A router with only its main network: the SDN row opens the add page, which reads the rules first.
        nvram().put("sdn_rl", "<1>MAINFH>1>0>0>1");
        // With a single entry in the rule list, the SDN row opens the add page instead of the
        // list.
        Fragment page = openSdnRow();
        assertTrue(page instanceof SdnAddFragment);
        RecyclerView kinds = page.getView().findViewById(R.id.recycler_view);
        String guest = page.getString(R.string.sdn_add_title_5);
        // The kinds appear only once the page has read the router's rules.
        idleUntil(() -> row(kinds, R.id.title, guest) != null, 3000);
        row(kinds, R.id.title, guest).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The router's page for a new guest network; the person fills it in and it posts the settings.
        Fragment webPage = controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
        WebView web = webView(webPage.getView());
        assertNotNull(web);
        // Robolectric's shadow keeps the interfaces added under each name. postMessage is called
        // by reflection, with the settings JSON, as the page's script would call it.
        Object bridge = shadowOf(web).getJavascriptInterface("appInterface");
        Method postMessage = bridge.getClass().getMethod("postMessage", String.class);
        // The new rule list keeps the existing entry and appends one numbered 2. The apg2_ keys
        // hold that network's settings.
        postMessage.invoke(bridge, new JSONObject()
                .put("action_mode", "apply").put("rc_service", "restart_sdn")
                .put("sdn_rl", "<1>MAINFH>1>0>0>1<2>Guest>1>0>0>2")
                .put("apg2_ssid", "Cafe-Guest")
                .put("apg2_security", "<3>psk2>aes>cafe-key-01>0")
                .put("apg2_dut_list", "<02:00:5E:10:00:01>3>").toString());
        shadowOf(Looper.getMainLooper()).idle();
        // The app asks for confirmation before it sends the settings to the router.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The router takes the change 4 s on (the page's commit delay); the success dialog follows the progress one.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog), 10000);
        assertEquals("Cafe-Guest", nvram().optString("apg2_ssid"));
        assertEquals("<1>MAINFH>1>0>0>1<2>Guest>1>0>0>2", nvram().optString("sdn_rl"));

        // Done: the SDN pages show the router's networks, the new one among them.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The success dialog's positive button leads back to the SDN list.
        idleUntil(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof SdnListFragment, 3000);
        Fragment list = controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(String.valueOf(list), list instanceof SdnListFragment);
        RecyclerView networks = list.getView().findViewById(R.id.recycler_view);
        // The list shows each network's SSID in its detail view, so the new one is found by its
        // name.
        idleUntil(() -> row(networks, R.id.detail, "Cafe-Guest") != null, 3000);
        assertNotNull(row(networks, R.id.detail, "Cafe-Guest"));
    }

    @Test
    public void switchesTheGuestNetworkOff() throws Exception {
        Fragment page = openSdnRow();
        // Without an sdn_rl set by the test, the router's reset state opens the list page.
        assertTrue(page instanceof SdnListFragment);
        RecyclerView networks = page.getView().findViewById(R.id.recycler_view);
        idleUntil(() -> row(networks, R.id.detail, "Home-Guest") != null, 3000);
        SwitchCompat enabled = row(networks, R.id.detail, "Home-Guest").findViewById(R.id.enable_switch);
        assertTrue(enabled.isChecked());

        // Toggling the switch first raises a confirmation dialog; nothing is sent until its
        // positive button is tapped.
        enabled.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls until the rule for Guest reads 0 right after its name.
        idleUntil(() -> nvram().optString("sdn_rl").contains("<2>Guest>0>"), 5000);
        assertEquals("<1>MAINFH>1>0>0>1<2>Guest>0>0>0>2", nvram().optString("sdn_rl"));
        // Switching off changes only the rule list; the network's SSID stays as it was.
        assertEquals("Home-Guest", nvram().optString("apg2_ssid"));
    }
}
