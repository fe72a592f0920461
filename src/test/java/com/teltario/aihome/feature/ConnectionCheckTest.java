package com.teltario.aihome.feature;

import static com.teltario.aihome.device.led.LedTest.signedIn;
import static com.teltario.aihome.device.led.LedTest.waitFor;
import static com.teltario.aihome.feature.ChannelBandwidthTest.idleUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.teltario.aihome.R;
import com.teltario.aihome.settings.SystemSettingsTest;
import com.teltario.host.ShadowDUTUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


/**
 * The connection check, from the settings tab's diagnostics list, its check button tapped:
 * Wi-Fi, the router (found by discovery), then the internet hosts, which the setting points at
 * this machine, all pass, and each stage's icon says so.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionCheckTest {

    /**
     * Resetting both before and after keeps one test's router state from reaching the next.
     */
    @Before
    @After
    public void freshRouter() {
        ShadowDUTUtil.reset();
    }

    /**
     * Null until the test starts the settings tab, so the teardown only ends an activity that
     * exists.
     */
    private ActivityController<? extends Activity> main;

    @After
    public void endActivities() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    @Test
    public void everyStagePassesAgainstLoopback() throws Exception {
        waitFor(signedIn().queryFeatureStatus());
        // All four internet hosts the check probes are loopback, so the internet and DNS stages
        // need no outside network.
        FeatureDiagnosticFragment.internetHosts = new String[]{"127.0.0.1", "127.0.0.1", "127.0.0.1", "127.0.0.1"};
        main = SystemSettingsTest.startOnTheSettingsTab();
        FragmentActivity activity = (FragmentActivity) main.get();
        Fragment page = SystemSettingsTest.openRows(activity, activity.getString(R.string.menu_diagnosis), activity.getString(R.string.connectionview_title));
        SystemSettingsTest.tapOnScreen(page.getView().findViewById(R.id.check));
        TextView title = page.getView().findViewById(R.id.resultTitle);
        String done = activity.getString(R.string.diagnostic_extra_internet_success_title);
        // The stages finish off the main looper; idleUntil pumps it in 20 ms steps for up to 30 s
        // until the title matches.
        idleUntil(() -> done.contentEquals(title.getText()), 30000);
        assertEquals(done, title.getText().toString());
        // each stage's icon tells it passed
        for (int row : new int[]{R.id.rowWifi, R.id.rowRouter, R.id.rowInternet, R.id.rowDns}) {
            // A passed stage is read from its icon's content description, compared with the
            // common_passed string.
            assertEquals(activity.getString(R.string.common_passed), page.getView().findViewById(row).findViewById(R.id.checkIcon).getContentDescription());
        }
    }
}
