package com.teltario.aihome.settings;

import static com.teltario.aihome.device.led.LedTest.signedIn;
import static com.teltario.aihome.device.led.LedTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.ViewgroupQisApListItemBinding;
import com.teltario.engine.ASDevice;
import com.teltario.host.ShadowDUTUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The operation mode page, opened as the settings list opens it
 * (SettingUtil.createFragmentByName("OperationModeFragment")), on a router whose firmware offers
 * the modes (SDN default rules, WISP): it lists router, access point and repeater with the router's
 * own mode picked, and applying the access point mode turns the router into an access point.
 */
@RunWith(RobolectricTestRunner.class)
public class OperationModeTest {

    @Before
    @After
    public void freshRouter() {
        ShadowDUTUtil.reset();
    }

    @Test
    public void theRouterBecomesAnAccessPoint() throws Exception {
        JSONObject nvram = ShadowDUTUtil.state().getJSONObject("nvram");
        ASDevice device = signedIn();
        // What the settings tab reads before it lists its rows.
        waitFor(device.queryRCSupport());
        waitFor(device.queryDeviceStatus());
        waitFor(device.queryFeatureStatus());

        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        try {
            FragmentActivity activity = controller.get();
            OperationModeFragment page = (OperationModeFragment) SettingUtil.createFragmentByName("OperationModeFragment");
            activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, page).commitNow();
            RecyclerView list = page.requireView().findViewById(R.id.recycler_view);
            idleUntil(() -> list.getChildCount() == 3, 5000);
            assertEquals(3, list.getChildCount());
            assertEquals(activity.getString(R.string.sysdef_ap), ((TextView) list.getChildAt(1).findViewById(R.id.title_text_14)).getText().toString());
            Toolbar toolbar = page.requireView().findViewById(R.id.toolbar);
            assertFalse("the router's own mode is not applied again", toolbar.getMenu().findItem(R.id.apply).isEnabled());

            list.getChildAt(1).performClick();
            assertTrue(toolbar.getMenu().findItem(R.id.apply).isEnabled());
            toolbar.getMenu().performIdentifierAction(R.id.apply, 0);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            idleUntil(() -> "3".equals(ShadowDUTUtil.state().optJSONObject("nvram").optString("sw_mode")), 15000);
            assertEquals("3", nvram.getString("sw_mode"));
            assertEquals(OperationModeFragment.OperationMode.MODE_AP, device.operationMode);
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /**
     * The operation mode's repeater (WISP) uplink, from MainActivity's settings tab: System, Operation mode,
     * the repeater row and its uplink row; the router's scan lists the uplink it knows, which is
     * picked and given its new key; the router takes its internet from that uplink (router mode,
     * wlc_* settings) and keeps the key in its known uplinks.
     */
    @Test
    public void theRouterTakesItsInternetFromAnUplink() throws Exception {
        JSONObject nvram = ShadowDUTUtil.state().getJSONObject("nvram");
        ASDevice device = signedIn();
        // What the settings tab reads before it lists its rows.
        waitFor(device.queryRCSupport());
        waitFor(device.queryDeviceStatus());
        waitFor(device.queryFeatureStatus());
        ActivityController<? extends Activity> main = SystemSettingsTest.startOnTheSettingsTab();
        try {
            FragmentActivity activity = (FragmentActivity) main.get();
            Fragment tab = activity.getSupportFragmentManager().findFragmentByTag("SettingsFragment");
            SystemSettingsTest.row(tab.getView().findViewById(R.id.container_item_list), activity.getString(R.string.mainmenu_system)).performClick();
            idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("SystemFragment") != null, 2000);
            Fragment system = activity.getSupportFragmentManager().findFragmentByTag("SystemFragment");
            SystemSettingsTest.row(system.getView().findViewById(R.id.container_item_list), activity.getString(R.string.sa_mode)).performClick();
            idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("OperationModeFragment") != null, 2000);

            RecyclerView modes = activity.getSupportFragmentManager().findFragmentByTag("OperationModeFragment").requireView().findViewById(R.id.recycler_view);
            idleUntil(() -> modes.getChildCount() == 3, 5000);
            assertEquals(3, modes.getChildCount());
            modes.getChildAt(2).performClick();   // the repeater; its uplink row comes under it
            idleUntil(() -> modes.getAdapter().getItemCount() == 4, 2000);
            modes.scrollToPosition(3);
            idleUntil(() -> modes.findViewHolderForAdapterPosition(3) != null, 2000);
            modes.findViewHolderForAdapterPosition(3).itemView.performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame) != null, 2000);

            // The router's scan (it reports after ten seconds), matched with the uplinks it knows.
            RecyclerView uplinks = activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame).requireView().findViewById(R.id.device_recycler_view);
            idleUntil(() -> uplinks.getChildCount() == 1, 30000);
            assertEquals("Upstream-5G", ViewgroupQisApListItemBinding.bind(uplinks.getChildAt(0)).signalText.getText().toString());
            uplinks.getChildAt(0).performClick();
            idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.mainpage_container) != null, 2000);

            View setup = activity.getSupportFragmentManager().findFragmentById(R.id.mainpage_container).requireView();
            ((EditText) setup.findViewById(R.id.password_input)).setText("new-uplink-key");
            setup.findViewById(R.id.next_button).performClick();
            // The router applies it and the app waits twenty seconds for it to come back.
            idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.mainpage_container) == null, 40000);

            assertEquals("1", nvram.getString("wlc_enable"));
            assertEquals("Upstream-5G", nvram.getString("wlc_ssid"));
            assertEquals("1", nvram.getString("wlc_band"));
            assertEquals("new-uplink-key", nvram.getString("wlc_wpa_psk"));
            assertEquals("1", nvram.getString("sw_mode"));
            JSONArray known = ShadowDUTUtil.state().getJSONArray("wlcProfiles");
            assertEquals(1, known.length());
            assertEquals("new-uplink-key", known.getJSONObject(0).getString("wpa_psk"));
            assertTrue(device.wispEnabled);
        } finally {
            main.pause().stop().destroy();
        }
    }

    /** Runs the main looper until done (the router answers on the device's worker) or the time is up. */
    private static void idleUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
