package com.teltario.aihome.feature;

import static com.teltario.aihome.device.led.LedTest.signedIn;
import static com.teltario.aihome.feature.ChannelBandwidthTest.idleUntil;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.teltario.aihome.R;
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
 * Job 44 (connection check), as the network tools list opens it (new FeatureDiagnosticFragment()):
 * Wi-Fi, the router (found by discovery), then the internet hosts, which the setting points at
 * this machine, all pass.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionCheckTest {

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
    public void everyStagePassesAgainstLoopback() throws Exception {
        signedIn();
        FeatureDiagnosticFragment.internetHosts = new String[]{"127.0.0.1", "127.0.0.1", "127.0.0.1", "127.0.0.1"};
        Fragment page = new FeatureDiagnosticFragment();
        FragmentActivity activity = ChannelBandwidthTest.show(started, page);
        page.getView().findViewById(R.id.check).performClick();
        TextView title = page.getView().findViewById(R.id.resultTitle);
        String done = activity.getString(R.string.diagnostic_extra_internet_success_title);
        idleUntil(() -> done.contentEquals(title.getText()), 30000);
        assertEquals(done, title.getText().toString());
    }
}
