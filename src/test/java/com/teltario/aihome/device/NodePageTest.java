/*
 * Drives MainActivity under Robolectric to check that actions taken on a mesh node's page reach
 * the router's JSON state: reboot and removal, switching the LED off, picking a preferred uplink,
 * and adding an LED-off schedule. openNode signs in, starts the home screen, opens the devices tab
 * and clicks the row whose location text matches the given room. Each test then clicks views,
 * idles the main looper and polls ShadowDUTUtil.state() through DevicesTabTest.waitUntil until the
 * change appears. The router state is reset around every test, and endTheApp clears the engine's
 * current device.
 */
package com.teltario.aihome.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.device.led.LedTest;
import com.teltario.aihome.homepage.HomeDashboardTest;
import com.teltario.engine.ASCommit;
import com.teltario.engine.AiHomeEngine;
import com.teltario.host.ShadowDUTUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The AiMesh nodes and their LEDs through a node's page, opened from its row on the devices tab. */
@RunWith(RobolectricTestRunner.class)
public class NodePageTest {

    /**
     * Set only by openNode, so it stays null when a test fails before the activity starts.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void freshRouter() {
        // Every test starts from the same router state, which has two mesh nodes, with the
        // living-room node first.
        ShadowDUTUtil.reset();
    }

    @After
    public void endTheApp() {
        // The null check keeps the teardown from throwing when no activity was started.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The reset runs again here so that no router state carries over to the next test class.
        ShadowDUTUtil.reset();
        // AiHomeEngine.getInstance() returns one shared engine, so the device set at sign-in would
        // otherwise still be current in the next test.
        AiHomeEngine.getInstance().currentDevice = null;
    }

    private static JSONObject routerNode(int index) {
        // Index 0 is the router's first node, so after a removal it refers to the node that
        // remains.
        return ShadowDUTUtil.state().optJSONArray("meshNodes").optJSONObject(index);
    }

    /** The node page of the living-room node, from its row of the devices tab. */
    private View openLivingRoomNode() throws Exception {
        return openNode("Living room");
    }

    /** The node page of the node whose row reads room, from the devices tab. */
    private View openNode(String room) throws Exception {
        // The router's LED schedules have been read before the page opens.
        LedTest.signedIn().getLedCapability(new ASCommit());
        // The LED capability read above must finish before the home screen starts, because the
        // node page shows LED rows from it.
        controller = HomeDashboardTest.startHome(0);
        MainActivity activity = controller.get();
        RecyclerView list = DevicesTabTest.openDevicesTab(activity).findViewById(R.id.main_device_list);
        // The loop does not break, so the last matching row wins. With no match, row stays null
        // and the click below throws. Only rows that the RecyclerView has laid out are searched.
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView location = list.getChildAt(i).findViewById(R.id.name_text2);
            if (location != null && room.contentEquals(location.getText())) {
                row = list.getChildAt(i);
            }
        }
        row.performClick();
        // Runs the posted fragment transaction so that the page can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        View page = activity.getSupportFragmentManager().findFragmentByTag("RouterDetailAiMesh2Fragment").getView();
        // The toolbar menu fills in after the page loads, and pickAndConfirm needs its items to
        // exist.
        DevicesTabTest.waitUntil(() -> ((Toolbar) page.findViewById(R.id.toolbar)).getMenu().size() > 0);
        return page;
    }

    /** Picks a menu item of the page's toolbar and confirms its dialog. */
    private static void pickAndConfirm(View page, int item) {
        ((Toolbar) page.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        // Lets the confirmation dialog show before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the positive button, so the request is sent before the test
        // polls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNodeIsRebootedAndRemovedFromItsPage() throws Exception {
        View page = openLivingRoomNode();
        // The MAC is read before the removal, because afterwards index 0 holds the other node.
        String mac = routerNode(0).getString("mac");

        pickAndConfirm(page, R.id.router_detail_ai_mesh2_view_00c4);
        // optBoolean defaults to true, so a missing key counts as online and the loop waits for an
        // explicit false.
        DevicesTabTest.waitUntil(() -> !routerNode(0).optBoolean("online", true));

        pickAndConfirm(page, R.id.mac_filter_edit_view_00c7);
        // The node list goes from two entries to one.
        DevicesTabTest.waitUntil(() -> ShadowDUTUtil.state().optJSONArray("meshNodes").length() == 1);
        assertEquals("02:00:5E:10:00:03", routerNode(0).getString("mac"));
        // Checks the engine's own node list as well as the router's.
        assertTrue(AiHomeEngine.getInstance().currentDevice.findNodeByMac(mac) == null);
    }

    @Test
    public void aNodesLedIsSwitchedOffFromItsPage() throws Exception {
        View page = openLivingRoomNode();
        Switch led = page.findViewById(R.id.led_row).findViewById(R.id.switch_control);
        // A click on a disabled switch does nothing, so the test waits until the page enables it.
        DevicesTabTest.waitUntil(led::isEnabled);
        assertTrue(led.isChecked());

        led.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation is optional: the button is pressed only if an AlertDialog is still
        // showing, since the latest dialog may be an older one that was already closed.
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        DevicesTabTest.waitUntil(() -> routerNode(0).optInt("led_onoff") == 0);
    }

    /** The node's preferred uplink, the router picked on the page its row opens; the router keeps it for the node. */
    @Test
    public void aNodesPreferredApIsPickedFromItsPage() throws Exception {
        View page = openLivingRoomNode();
        // The row gets its listener only once the page has loaded its data, so an earlier click
        // would do nothing.
        DevicesTabTest.waitUntil(() -> page.findViewById(R.id.preferable_row).hasOnClickListeners());
        page.findViewById(R.id.preferable_row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View pick = controller.get().getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertEquals("Re router backhaul ap description", ((TextView) pick.findViewById(R.id.description_layout).findViewById(R.id.title)).getText().toString());
        RecyclerView list = pick.findViewById(R.id.recycle_view);
        // AUTO, then the router
        list.getChildAt(1).performClick();
        ((Toolbar) pick.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_done, 0);
        // optString returns an empty string when the key is missing, so this waits until the
        // router has stored a value.
        DevicesTabTest.waitUntil(() -> !routerNode(0).optString("preferable_ap").isEmpty());
        // The row clicked was the current router, so its MAC is stored as the node's uplink.
        assertEquals(AiHomeEngine.getInstance().currentDevice.macAddress, routerNode(0).optString("preferable_ap"));
    }

    /** The router's LED-off schedule, added from its page's schedule row for one day; the router keeps it. */
    @Test
    public void theRoutersLedScheduleIsAddedFromItsPage() throws Exception {
        // The router's own row, unlike a node row, leads to the page that has the LED schedule
        // row.
        View page = openNode("Room name home");
        DevicesTabTest.waitUntil(() -> page.findViewById(R.id.schedule_row_2).hasOnClickListeners());
        page.findViewById(R.id.schedule_row_2).performClick();
        DevicesTabTest.waitUntil(() -> controller.get().getSupportFragmentManager().findFragmentByTag("LedScheduleAddFragment") != null);
        View add = controller.get().getSupportFragmentManager().findFragmentByTag("LedScheduleAddFragment").getView();
        // The add form shows three info rows.
        assertEquals(3, ((ViewGroup) add.findViewById(R.id.info_container)).getChildCount());
        RecyclerView days = add.findViewById(R.id.day_picker);
        // Picks one day, the second button in the day picker.
        days.getChildAt(1).findViewById(R.id.dayButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) add.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.toolbar_action_save, 0);
        shadowOf(Looper.getMainLooper()).idle();
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Polls for up to 250 rounds. Each round sleeps 20 ms of real time and advances the looper
        // 100 ms, so the wait is about 5 s of real time and 25 s of looper time, and it stops once
        // led_sched is non-empty.
        for (int i = 0; i < 250 && ShadowDUTUtil.state().optJSONObject("nvram").optString("led_sched").isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // one rule of the form's 12 characters
        assertEquals(12, ShadowDUTUtil.state().optJSONObject("nvram").optString("led_sched").length());

        // With a schedule, the row opens the schedule list, whose add entry reads as one.
        DevicesTabTest.waitUntil(() -> controller.get().getSupportFragmentManager().findFragmentByTag("LedScheduleAddFragment") == null);
        // The same row is clicked again now that the add form has closed and a schedule exists.
        page.findViewById(R.id.schedule_row_2).performClick();
        DevicesTabTest.waitUntil(() -> controller.get().getSupportFragmentManager().findFragmentByTag("LedScheduleFragment") != null);
        // The entry's second summary line is the text that must match the add-schedule title.
        TextView addEntry = controller.get().getSupportFragmentManager().findFragmentByTag("LedScheduleFragment").getView().findViewById(R.id.summary_text_2);
        assertEquals(controller.get().getString(R.string.add_time_schedule_title), addEntry.getText().toString());
    }
}
