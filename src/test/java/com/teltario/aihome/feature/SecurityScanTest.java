package com.teltario.aihome.feature;

import static com.teltario.aihome.device.led.LedTest.signedIn;
import static com.teltario.aihome.feature.ChannelBandwidthTest.idleUntil;
import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.teltario.aihome.R;
import com.teltario.engine.ASDevice;
import com.teltario.host.ShadowDUTUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 43 (security scan), as the settings menu opens it (FeatureSecurityScanFragment.newInstance(1)):
 * the scan rates the router's own settings; turning UPnP on shows up in the next scan.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityScanTest {

    @Before
    @After
    public void freshRouter() {
        ShadowDUTUtil.reset();
    }

    private final List<ActivityController<FragmentActivity>> started = new ArrayList<>();

    @After
    public void endActivities() {
        ChannelBandwidthTest.end(started);
    }

    @Test
    public void scanRatesTheRoutersSettings() throws Exception {
        ASDevice device = signedIn();
        ShadowDUTUtil.state().getJSONObject("nvram").put("wan0_upnp_enable", "1");
        Fragment page = FeatureSecurityScanFragment.newInstance(1);
        ChannelBandwidthTest.show(started, page);
        page.getView().findViewById(R.id.scan_button).performClick();
        idleUntil(() -> !device.securityCheckResults.isEmpty(), 5000);
        assertEquals("1", device.securityCheckResults.get("wan0_upnp_enable"));
        // The admin password is not the default one, the Wi-Fi is encrypted.
        assertEquals("0", device.securityCheckResults.get("check_acorpw"));
        assertEquals("1", device.securityCheckResults.get("check_wireless_encryption"));
    }
}
