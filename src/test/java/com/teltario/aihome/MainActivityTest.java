package com.teltario.aihome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeNoException;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.device.led.LedTest;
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
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: the launcher opens MainActivity; with no router session it opens the launch flow for
 * its result (the EULA first), with a signed-in router it shows the home tab, and its drawer lists
 * the routers signed in to. The activities are named, not imported, so that the test compiles (and
 * is skipped) while they are still on pom.xml's exclude list.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    @After
    public void freshRouter() {
        ShadowDUTUtil.reset();
        AiHomeEngine engine = AiHomeEngine.getInstance();
        engine.currentDevice = null;
        engine.devices.clear();
    }

    @Test
    public void firstStartReachesTheEula() {
        Class<? extends Activity> launch = inTheBuild("com.teltario.aihome.launch.LaunchMainActivity").asSubclass(Activity.class);
        Activity mainActivity = startFromTheLauncher();

        ShadowActivity.IntentForResult started = shadowOf(mainActivity).getNextStartedActivityForResult();
        assertEquals(launch.getName(), started.intent.getComponent().getClassName());

        FragmentActivity launchActivity = (FragmentActivity) Robolectric.buildActivity(launch, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(launchActivity.getSupportFragmentManager().findFragmentByTag("EulaFragment"));
    }

    @Test
    public void aSignedInRouterOpensOnTheHomeTab() throws Exception {
        Class<?> home = inTheBuild("com.teltario.aihome.homepage.HomeFragment");
        LedTest.signedIn();

        FragmentActivity mainActivity = (FragmentActivity) startFromTheLauncher();
        assertNull(shadowOf(mainActivity).getNextStartedActivityForResult());
        assertTrue(home.isInstance(mainActivity.getSupportFragmentManager().findFragmentById(R.id.flContentMain)));
    }

    @Test
    public void theDrawerListsTheRoutersSignedInTo() throws Exception {
        AiHomeEngine engine = AiHomeEngine.getInstance();
        ASDevice current = LedTest.signedIn();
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
        expected.add(ASProductDatabase.getDisplayName(current.modelName, current.edition));
        expected.add("Study");
        assertEquals(expected, names);
    }

    /** MainActivity as the launcher starts it: the package's launch intent. */
    private static Activity startFromTheLauncher() {
        inTheBuild("com.teltario.aihome.MainActivity");
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("the manifest names a launcher activity", launcher);
        Class<? extends Activity> main = inTheBuild(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Class<?> inTheBuild(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            assumeNoException(e);
            return null;
        }
    }
}
