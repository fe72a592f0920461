package com.valvibex.aiwizardlibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.time.Duration;
import java.util.Arrays;

/**
 * Job 54, the older wizard: its first page lists the open setup networks of routers not yet set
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
}
