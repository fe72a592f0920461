package com.teltario.aihome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assume.assumeNoException;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: MainActivity with no router session opens the launch flow for its result, and the
 * launch flow asks for the EULA first. The activities are named, not imported, so that the test
 * compiles (and is skipped) while they are still on pom.xml's exclude list.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void firstStartReachesTheEula() {
        Class<? extends Activity> main = inTheBuild("com.teltario.aihome.MainActivity");
        Class<? extends Activity> launch = inTheBuild("com.teltario.aihome.launch.LaunchMainActivity");

        Activity mainActivity = Robolectric.buildActivity(main).setup().get();
        ShadowActivity.IntentForResult started = shadowOf(mainActivity).getNextStartedActivityForResult();
        assertEquals(launch.getName(), started.intent.getComponent().getClassName());

        FragmentActivity launchActivity = (FragmentActivity) Robolectric.buildActivity(launch, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(launchActivity.getSupportFragmentManager().findFragmentByTag("EulaFragment"));
    }

    private static Class<? extends Activity> inTheBuild(String name) {
        try {
            return Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            assumeNoException(e);
            return null;
        }
    }
}
