/*
 * Starts Activity_NetworkToolCard afresh for each tool with the phone on the router's Wi-Fi, taps
 * one tool row, and drives the fragment that row shows in R.id.fragment_container. runTool checks
 * that the page's title equals the row's label and that the row list is hidden, then types the
 * host, presses start and pumps the main looper until the result list holds the expected count or
 * 20 seconds pass. The tests then check ping and traceroute against loopback, that the LAN scan
 * starts and stops, and that a port scan finds a port the test opened itself.
 */
package com.teltario.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.teltario.aihome.settings.SystemSettingsTest;
import com.teltario.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * The network tools card from its own start, each tool aimed at this machine's loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NetworkToolCardTest {

    /**
     * onRouterWifi runs before the activity is built, so the activity starts already on that
     * network.
     */
    private Activity_NetworkToolCard start() {
        // the phone on the router's Wi-Fi (the router at loopback), as the start gives it
        Phone.onRouterWifi(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(Activity_NetworkToolCard.class).setup().get();
    }

    /**
     * Idling first lets pending fragment transactions finish, so the lookup returns the page just
     * opened rather than the one before it.
     */
    private Fragment shown(Activity_NetworkToolCard activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Returns without failing at the deadline; callers assert the count themselves, so a timeout
     * shows up as a wrong count.
     */
    private static void waitFor(ListView list, int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (list.getAdapter().getCount() < count && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private ListView runTool(int item, int resultList, String host, int count) throws Exception {
        Activity_NetworkToolCard activity = start();
        View itemView = activity.findViewById(item);
        // The row's label is read from its first child before the tap, so it can be compared with
        // the action bar title afterwards.
        String label = ((TextView) ((ViewGroup) itemView).getChildAt(0)).getText().toString();
        SystemSettingsTest.tapOnScreen(itemView);
        Fragment tool = shown(activity);
        // the item's page (the title its label), with the items under it
        assertEquals(label, activity.getSupportActionBar().getTitle().toString());
        assertFalse(itemView.isShown());
        ((EditText) tool.getView().findViewById(R.id.host_input)).setText(host);
        tool.getView().findViewById(R.id.start_button).performClick();
        ListView list = tool.getView().findViewById(resultList);
        waitFor(list, count);
        return list;
    }

    @Test
    public void pingOfLoopbackGetsFourReplies() throws Exception {
        // Waits for pingCount rows; every row must then report success.
        ListView list = runTool(R.id.item_ping, R.id.ping_result_list, "127.0.0.1", Fragment_Ping.pingCount);
        assertEquals(Fragment_Ping.pingCount, list.getAdapter().getCount());
        for (int i = 0; i < Fragment_Ping.pingCount; i++) {
            assertTrue(((TracerouteInfo) list.getAdapter().getItem(i)).success);
        }
    }

    @Test
    public void tracerouteToLoopbackEndsAtTheFirstHop() throws Exception {
        ListView list = runTool(R.id.item_traceroute, R.id.traceroute_result_list, "localhost", 1);
        // Half a second more, plus an idle, shows that no further hop is added after the first.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("127.0.0.1", ((TracerouteInfo) list.getAdapter().getItem(0)).ipAddress);
    }

    /** The LAN scan runs (on the range of the machine's network, see the README) while the page answers, and stops by its button. */
    @Test
    public void theLanScanRunsAndStops() throws Exception {
        Activity_NetworkToolCard activity = start();
        SystemSettingsTest.tapOnScreen(activity.findViewById(R.id.item_device_scan));
        View page = shown(activity).getView();
        TextView button = page.findViewById(R.id.scan_button);
        SystemSettingsTest.tapOnScreen(button);
        // a few seconds of a person watching it
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertTrue(((TextView) page.findViewById(R.id.status_text)).getText().length() > 0);
        SystemSettingsTest.tapOnScreen(button);
        shadowOf(Looper.getMainLooper()).idle();
        // The second tap stops the scan, and the button's text goes back to the scan_start string.
        assertEquals(activity.getString(R.string.scan_start), button.getText().toString());
    }

    @Test
    public void portScanOfAPickedHostListsItsOpenServicePort() throws Exception {
        try (ServerSocket printer = new ServerSocket(9100, 1, InetAddress.getByName("127.0.0.1"))) {
            Activity_NetworkToolCard activity = start();
            DiscoveryHostInfo host = new DiscoveryHostInfo();
            host.ipAddress = "127.0.0.1";
            // as the device scan's row button hands the host over
            activity.onHostSelected(host);
            Fragment_ServiceScan scan = (Fragment_ServiceScan) shown(activity);
            ListView list = scan.getView().findViewById(R.id.service_list);
            boolean found = false;
            long deadline = System.currentTimeMillis() + 20000;
            // Every row is checked again on each round because rows arrive over time; found is
            // OR-ed, so once true it stays true.
            while (!found && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    found |= ((PortScanInfo) list.getAdapter().getItem(i)).port == 9100;
                }
                Thread.sleep(50);
            }
            assertTrue(found);
        }
    }
}
