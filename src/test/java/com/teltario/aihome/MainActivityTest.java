/*
 * Starts MainActivity from the package's launch intent under Robolectric and checks where it
 * leads: with no router session it starts LaunchMainActivity for a result, with a session from
 * LedTest.signedIn it shows HomeFragment, and its drawer lists the engine's devices. Every
 * activity is built through start, which records its controller so endTheActivities can destroy
 * it. The AiHomeEngine singleton and ShadowDUTUtil's state are cleared before and after each test,
 * since both outlive a test in the JVM.
 */
package com.teltario.aihome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.device.led.LedTest;
import com.teltario.aihome.homepage.HomeFragment;
import com.teltario.aihome.launch.LaunchMainActivity;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.teltario.host.ShadowDUTUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: the launcher opens MainActivity; with no router session it opens the launch flow for
 * its result (the EULA first), with a signed-in router it shows the home tab, and its drawer lists
 * the routers signed in to.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every controller built by start, in start order, so each is destroyed after the test even
     * when an assertion failed.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @After
    public void endTheActivities() {
        for (ActivityController<? extends Activity> controller : started) {
            controller.pause().stop().destroy();
        }
        // Cleared after the teardown too, so the next test starts from an empty engine.
        freshRouter();
    }

    @Before
    public void freshRouter() {
        ShadowDUTUtil.reset();
        AiHomeEngine engine = AiHomeEngine.getInstance();
        engine.currentDevice = null;
        engine.devices.clear();
    }

    @Test
    public void firstStartReachesTheEula() {
        Activity mainActivity = startFromTheLauncher();

        // With no router session MainActivity starts the launch flow for a result; Robolectric
        // records that intent instead of starting it, so the test builds LaunchMainActivity from
        // it.
        ShadowActivity.IntentForResult started = shadowOf(mainActivity).getNextStartedActivityForResult();
        assertEquals(LaunchMainActivity.class.getName(), started.intent.getComponent().getClassName());

        FragmentActivity launchActivity = start(LaunchMainActivity.class, started.intent);
        shadowOf(Looper.getMainLooper()).idle();
        // The EULA is looked up by its tag once the looper has run the fragment transaction.
        assertNotNull(launchActivity.getSupportFragmentManager().findFragmentByTag("EulaFragment"));
    }

    @Test
    public void aSignedInRouterOpensOnTheHomeTab() throws Exception {
        LedTest.signedIn();

        FragmentActivity mainActivity = (FragmentActivity) startFromTheLauncher();
        // null shows that no activity was started for a result, so the launch flow was skipped.
        assertNull(shadowOf(mainActivity).getNextStartedActivityForResult());
        assertTrue(HomeFragment.class.isInstance(mainActivity.getSupportFragmentManager().findFragmentById(R.id.flContentMain)));
    }

    @Test
    public void theDrawerListsTheRoutersSignedInTo() throws Exception {
        AiHomeEngine engine = AiHomeEngine.getInstance();
        ASDevice current = LedTest.signedIn();
        // The second router is created by MAC and named by hand; both go into engine.devices
        // before the start, in the order the rows are expected.
        ASDevice other = engine.getOrCreateDevice("04:42:1A:00:00:02");
        other.modelName = "RT-AX58U";
        other.deviceName = "Study";
        engine.devices.add(current);
        engine.devices.add(other);

        Activity mainActivity = startFromTheLauncher();
        RecyclerView list = mainActivity.findViewById(R.id.device_list_recyclerview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            names.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        List<String> expected = new ArrayList<>();
        // The signed-in router's row shows the product database's display name for its model and
        // edition, the second row the device name set above.
        expected.add(ASProductDatabase.getDisplayName(current.modelName, current.edition));
        expected.add("Study");
        assertEquals(expected, names);
    }

    /** MainActivity as the launcher starts it: the package's launch intent. */
    private Activity startFromTheLauncher() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // These two checks fail first if the manifest's launcher entry is missing or names another
        // activity.
        assertNotNull("the manifest names a launcher activity", launcher);
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        Activity activity = start(MainActivity.class, launcher);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // Recorded before setup, so that endTheActivities reaches the controller.
        started.add(controller);
        return controller.setup().get();
    }
}
