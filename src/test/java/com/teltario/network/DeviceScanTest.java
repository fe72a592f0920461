package com.teltario.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * The LAN device scan of the network tools card, pointed at this machine's loopback only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DeviceScanTest {

    @Test
    public void scanOfLoopbackListsTheHost() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppGlobalWifiManager wifi = AppGlobalWifiManager.getInstance();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;  // 127.0.0.1
        // An all-ones netmask agrees with the 32-bit prefix written below.
        dhcp.netmask = 0xffffffff;
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        wifi.init(activity);
        // The scan range comes from the local address and prefix: aim it at 127.0.0.1 alone.
        setField(wifi, "localIp", "127.0.0.1");
        // Both fields are private, so they are written by reflection after init.
        setField(wifi, "prefixLength", 32);

        Fragment_DeviceScan fragment = Fragment_DeviceScan.newInstance();
        // commitNow attaches the fragment at once, so getView is not null on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.getView().findViewById(R.id.scan_button).performClick();

        ListView list = fragment.getView().findViewById(R.id.host_list_view);
        long deadline = System.currentTimeMillis() + 10000;
        // Idling runs whatever has been posted to the main looper so rows can reach the adapter,
        // and the sleep gives the scan time to run; the loop ends at the first row or at the
        // deadline.
        while (list.getAdapter().getCount() == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("127.0.0.1", ((DiscoveryHostInfo) list.getAdapter().getItem(0)).hostName);
    }

    /**
     * getDeclaredField searches only the object's own class, so a field declared in a superclass
     * would throw NoSuchFieldException; setAccessible lets private fields be written.
     */
    private static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
