/*
 * Two Robolectric tests drive the first-run consent flow from a state where the shared engine has
 * no router and no agreed versions. Each starts MainActivity, takes the intent it started for a
 * result and starts LaunchMainActivity with it, then clicks through the EULA and privacy dialogs,
 * idling the main looper after each step so that fragment transactions have run before the next
 * lookup. Results are read from the "MainActivity" shared preferences and the fragment manager.
 * Each activity goes through started(), so endActivities can destroy it afterwards and zero the
 * engine's versions again.
 */
package com.teltario.aihome.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.engine.AiHomeEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The first run: MainActivity opens the launch flow, which asks for the EULA and then the
 * privacy policy; once both are accepted they are kept, the engine starts (discovery, update
 * check) and the welcome page stays.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchFirstRunTest {

    @Test
    public void theEulaAndThePrivacyPolicyAreAcceptedThenTheWelcomePageStays() {
        // The engine is a singleton that keeps its fields between tests, so these fields are
        // zeroed here for the EULA to be expected as the first dialog.
        AiHomeEngine engine = AiHomeEngine.getInstance();
        engine.currentDevice = null;
        engine.eulaVersion = 0f;
        engine.appPpVersion = 0f;
        engine.appPpReadVersion = 0f;

        Activity mainActivity = started(Robolectric.buildActivity(MainActivity.class)).get();
        // The launch flow is started with the intent MainActivity itself built, so
        // LaunchMainActivity gets whatever extras MainActivity put in it.
        Intent intent = shadowOf(mainActivity).getNextStartedActivityForResult().intent;
        FragmentActivity activity = started(Robolectric.buildActivity(LaunchMainActivity.class, intent)).get();
        FragmentManager fm = activity.getSupportFragmentManager();
        // Without this idle the fragment commits are still queued and the lookups below could find
        // nothing.
        idle();

        DialogFragment eula = (DialogFragment) fm.findFragmentByTag("EulaFragment");
        assertNotNull(eula);
        eula.requireView().findViewById(R.id.footer_layout_2).performClick();
        eula.requireView().findViewById(R.id.confirm_button_3).performClick();
        idle();

        DialogFragment privacy = (DialogFragment) fm.findFragmentByTag("privacy_policy_fragment_tag");
        assertNotNull(privacy);
        privacy.requireView().findViewById(R.id.agree_button).performClick();
        idle();

        SharedPreferences prefs = activity.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        // The 0f defaults make a missing key fail, because the expected stored versions are 1 and
        // 5; the zero delta asks for exact float equality.
        assertEquals(1f, prefs.getFloat("app_eula_version", 0f), 0f);
        assertEquals(5f, prefs.getFloat("app_pp_version", 0f), 0f);
        assertNull(fm.findFragmentByTag("EulaFragment"));
        // The welcome fragment's tag is its class name, built from this test's package, which it
        // shares with LaunchMainActivity.
        assertNotNull(fm.findFragmentByTag(LaunchFirstRunTest.class.getPackage().getName() + ".LaunchWelcomeFragment"));
        // An entry under DeviceDiscover shows that the engine was asked to discover devices once
        // consent was given.
        assertNotNull(engine.actionCommits.get(AiHomeEngine.Action.DeviceDiscover));
    }

    /** The privacy policy declined; its confirmation opens over it, and the refusal is kept. */
    @Test
    public void thePrivacyPolicyIsDeclinedAndTheRefusalIsKept() {
        AiHomeEngine engine = AiHomeEngine.getInstance();
        engine.currentDevice = null;
        engine.eulaVersion = 0f;
        engine.appPpVersion = 0f;
        engine.appPpReadVersion = 0f;

        Activity mainActivity = started(Robolectric.buildActivity(MainActivity.class)).get();
        Intent intent = shadowOf(mainActivity).getNextStartedActivityForResult().intent;
        FragmentActivity activity = started(Robolectric.buildActivity(LaunchMainActivity.class, intent)).get();
        FragmentManager fm = activity.getSupportFragmentManager();
        idle();
        DialogFragment eula = (DialogFragment) fm.findFragmentByTag("EulaFragment");
        eula.requireView().findViewById(R.id.footer_layout_2).performClick();
        eula.requireView().findViewById(R.id.confirm_button_3).performClick();
        idle();

        DialogFragment privacy = (DialogFragment) fm.findFragmentByTag("privacy_policy_fragment_tag");
        privacy.requireView().findViewById(R.id.cancel_button).performClick();
        idle();
        DialogFragment refusal = (DialogFragment) fm.findFragmentByTag("PpConfirmDisagreeFragment");
        // The confirmation must be on screen as a dialog before its confirm button is clicked.
        assertNotNull(refusal.getDialog());
        assertTrue(refusal.getDialog().isShowing());
        refusal.requireView().findViewById(R.id.confirm_button_4).performClick();
        idle();

        SharedPreferences prefs = activity.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        // A default of -1f tells a stored 0 apart from a missing key, so this checks that a
        // refused version of 0 was written.
        assertEquals(0f, prefs.getFloat("app_pp_version", -1f), 0f);
        assertEquals(5f, prefs.getFloat("app_pp_read_version", 0f), 0f);
        assertNull(fm.findFragmentByTag("PpConfirmDisagreeFragment"));
        assertNull(fm.findFragmentByTag("EulaFragment"));
    }

    /**
     * Runs the main looper's tasks that are already due, without moving its clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private final List<ActivityController<?>> activities = new ArrayList<>();

    /**
     * The controller is recorded before setup runs, so one whose setup throws is still ended after
     * the test.
     */
    private <T extends Activity> ActivityController<T> started(ActivityController<T> controller) {
        activities.add(controller);
        return controller.setup();
    }

    /** The activities end, so that their engine callbacks go with them. */
    @After
    public void endActivities() {
        // Reverse order ends LaunchMainActivity before the MainActivity that started it.
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).pause().stop().destroy();
        }
        // Runs the work posted while the activities were being destroyed, before the engine fields
        // are reset.
        shadowOf(Looper.getMainLooper()).idle();
        // the engine outlives the test: the policies count as not yet agreed again
        AiHomeEngine.getInstance().eulaVersion = 0f;
        AiHomeEngine.getInstance().appPpVersion = 0f;
        AiHomeEngine.getInstance().appPpReadVersion = 0f;
    }
}
