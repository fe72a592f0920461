package com.teltario.aihome.feature;

import static com.teltario.aihome.device.led.LedTest.signedIn;
import static com.teltario.aihome.feature.ChannelBandwidthTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.teltario.aihome.R;
import com.teltario.host.ShadowDUTUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 34 (adaptive QoS), as the settings menu opens it (FeatureAdaptiveQoSFragment.newInstance(1)):
 * the switch shows the router's QoS, and turning it on makes the router's QoS adaptive.
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptiveQoSTest {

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

    private static JSONObject nvram() {
        return ShadowDUTUtil.state().optJSONObject("nvram");
    }

    @Test
    public void turnsAdaptiveQosOn() throws Exception {
        signedIn();
        Fragment page = FeatureAdaptiveQoSFragment.newInstance(1);
        ChannelBandwidthTest.show(started, page);
        CompoundButton qosSwitch = page.getView().findViewById(R.id.togSwitch);
        // The router's QoS is read first (qos_enable is not set: off).
        idleUntil(() -> false, 1000);
        assertFalse(qosSwitch.isChecked());

        qosSwitch.setChecked(true);
        idleUntil(() -> "1".equals(nvram().optString("qos_type")), 5000);
        assertEquals("1", nvram().optString("qos_enable"));
        assertEquals("1", nvram().optString("qos_type"));
    }
}
