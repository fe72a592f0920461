/*
 * Drives MainActivity, started from the package's launch intent, through its drawer under
 * Robolectric, with ShadowDUTUtil serving the router state and AiServer the chat answers. Each
 * test clicks views, then runs the main looper with idle() when the result is posted at once, or
 * with waitFor when it depends on the engine's background threads or a server. The AiHomeEngine
 * singleton outlives each test in the JVM, so the @Before and @After methods clear its devices and
 * modes, and the activity kept in controller is destroyed after each test so its callbacks stop.
 * Assertions read the engine's fields, the shared preferences named "MainActivity", fragments
 * found by container id or tag, and the intents Robolectric records instead of starting.
 */
package com.teltario.aihome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.aiadvisor.OllamaActivity;
import com.teltario.aihome.device.led.LedTest;
import com.teltario.aihome.dialog.AppUpdateDialog;
import com.teltario.aihome.homepage.HomeBusinessFragment;
import com.teltario.aihome.policy.EulaFragment;
import com.teltario.aihome.settings.LangSettingFragment;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.host.AiServer;
import com.teltario.host.ShadowDUTUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * The drawer's jobs, from MainActivity as the launcher starts it: add or switch a router and open its
 * web page, the app's update check, the app settings: theme and language, about and the developer options.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * Set by startFromTheLauncher and left null when a test fails before starting the activity,
     * which endMainActivity checks.
     */
    private ActivityController<MainActivity> controller;

    /**
     * Clears the router state and the engine's device fields, which the singleton would otherwise
     * carry over from the previous test.
     */
    @Before
    public void freshRouter() {
        ShadowDUTUtil.reset();
        AiHomeEngine engine = AiHomeEngine.getInstance();
        engine.currentDevice = null;
        engine.selectedDevice = null;
        engine.devices.clear();
        engine.deviceList.clear();
    }

    /** MainActivity ends, so that its engine callbacks go with it. */
    @After
    public void endMainActivity() {
        // Steps through pause, stop and destroy in lifecycle order, then idles so that work posted
        // by the teardown runs before the engine is cleared.
        if (controller != null) {
            controller.pause().stop().destroy();
            idle();
        }
        // Clearing again after the teardown drops anything the destroyed activity's callbacks
        // wrote into the engine.
        freshRouter();
    }

    /** A new start of the app: developer mode, turned on by an earlier test in this JVM, is off. */
    @Before
    public void developerModeOff() {
        // Both flags live on the singleton, so they are reset before each start rather than left
        // to a fresh process.
        AiHomeEngine.getInstance().betaMode = false;
        AiHomeEngine.getInstance().accountReady = false;
    }

    /**
     * setup() takes the activity through create, start, resume and visible; idle() then runs what
     * those steps posted, and the controller is kept for the teardown.
     */
    private MainActivity startFromTheLauncher() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        idle();
        return controller.get();
    }

    /** The drawer's row of the router whose name (as the drawer shows it) is given. */
    private static View row(RecyclerView list, String name) {
        // Only the rows currently laid out as children are searched, not every adapter item;
        // contentEquals compares the String with the CharSequence that getText returns, which need
        // not be a String. With no match the test fails, naming the row asked for.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no drawer row " + name);
    }

    @Test
    public void addsTheSecondRouterThenSwitchesBetweenThemInTheDrawer() throws Exception {
        // home joins the engine's devices before the start, so the drawer already lists it.
        AiHomeEngine engine = AiHomeEngine.getInstance();
        ASDevice home = LedTest.signedIn();
        engine.devices.add(home);
        MainActivity activity = startFromTheLauncher();

        // "Manage devices": the two other routers on the LAN, not signed in to yet, both shown in its
        // list; the second router's row (its MAC) opens its sign-in.
        JSONObject study = ShadowDUTUtil.state().getJSONArray("routers").getJSONObject(0);
        activity.findViewById(R.id.manage_view).performClick();
        idle();
        RecyclerView others = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).requireView().findViewById(R.id.list);
        assertEquals(2, others.getChildCount());
        // The row's click sets engine.selectedDevice, which the sign-in below uses; if no row's
        // MAC matches, nothing is clicked and the assertions below fail.
        for (int i = 0; i < others.getChildCount(); i++) {
            if (study.getString("macAddress").contentEquals(((TextView) others.getChildAt(i).findViewById(R.id.title_text_3)).getText())) {
                others.getChildAt(i).performClick();
            }
        }
        idle();
        // Captured before sign-in, because the later checks compare this very object with
        // engine.currentDevice.
        ASDevice found = engine.selectedDevice;
        assertEquals(study.getString("macAddress"), found.macAddress);
        Fragment signIn = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_content);
        assertTrue(signIn instanceof RouterSignInFragment);
        JSONObject nvram = study.getJSONObject("nvram");
        ((EditText) signIn.requireView().findViewById(R.id.username_input)).setText(nvram.getString("http_username"));
        ((EditText) signIn.requireView().findViewById(R.id.password_input)).setText(nvram.getString("http_passwd"));
        // Sign-in runs on the engine's threads, so the test waits until the found router joins
        // engine.devices instead of idling once.
        signIn.requireView().findViewById(R.id.sign_in_button).performClick();
        waitFor(() -> engine.devices.contains(found));
        assertSame(found, engine.currentDevice);

        // The router's address in the drawer opens its web page, with the token of the new session.
        shadowOf(activity).clearNextStartedActivities();
        // Started intents were cleared first, so getNextStartedActivity returns the one this click
        // starts, not an earlier one.
        activity.findViewById(R.id.Router_IP).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(found.protocol + "://" + nvram.getString("lan_ipaddr") + ":" + found.port, web.getDataString());

        // The drawer lists both routers; tapping one switches to it, and the home page names it.
        RecyclerView list = activity.findViewById(R.id.device_list_recyclerview);
        // The drawer's list is refreshed after the sign-in, not within it, so the test waits for
        // both rows.
        waitFor(() -> list.getChildCount() == 2);
        // The first router's row carries the top-level model of ShadowDUTUtil's state, the second
        // the model of its routers entry; assertSame shows a switch reuses the same ASDevice
        // objects.
        row(list, ShadowDUTUtil.state().getString("model")).performClick();
        idle();
        assertSame(home, engine.currentDevice);
        row(list, study.getString("model")).performClick();
        idle();
        assertSame(found, engine.currentDevice);
        TextView name = activity.findViewById(R.id.product_name);
        // waitFor, not idle, because the product name is filled in after the switch rather than
        // within the click.
        waitFor(() -> study.optString("model").contentEquals(name.getText()));
    }

    @Test
    public void appSettingsChangeTheThemeAndListTheLanguages() throws Exception {
        LedTest.signedIn();
        MainActivity activity = startFromTheLauncher();

        // The first drawer option opens AppSettingsFragment in frame_main_content; the theme and
        // language pages replace it in that same container.
        activity.findViewById(R.id.drawer_option1).performClick();
        idle();
        Fragment settings = activity.getSupportFragmentManager().findFragmentById(R.id.frame_main_content);
        assertTrue(settings instanceof AppSettingsFragment);

        // Theme: the dark theme is kept, applied, and the home tab comes back in it.
        settings.requireView().findViewById(R.id.theme_locate_lock_layout).performClick();
        idle();
        Fragment theme = activity.getSupportFragmentManager().findFragmentById(R.id.frame_main_content);
        assertTrue(theme instanceof ThemeFragment);
        theme.requireView().findViewById(R.id.darkTheme).performClick();
        idle();
        // The choice is stored as APP_theme in the preferences named "MainActivity"; the default 0
        // makes a missing key fail the check, and the engine's pendingCount must read 4 as well.
        assertEquals(4, activity.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getInt("APP_theme", 0));
        assertEquals(4, AiHomeEngine.getInstance().pendingCount);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContentMain) instanceof HomeBusinessFragment);

        // Language: its page lists the languages to pick (a pick restarts the app's process).
        activity.findViewById(R.id.drawer_option1).performClick();
        idle();
        settings = activity.getSupportFragmentManager().findFragmentById(R.id.frame_main_content);
        settings.requireView().findViewById(R.id.cross_site_locate_lock_layout).performClick();
        idle();
        Fragment language = activity.getSupportFragmentManager().findFragmentById(R.id.frame_main_content);
        assertTrue(language instanceof LangSettingFragment);
        RecyclerView languages = language.requireView().findViewById(R.id.lst_lang);
        // Compared with the adapter's item count, not the laid-out children, so rows off screen
        // count too; buildLangs gives the list the page should offer.
        assertEquals(LangSettingFragment.buildLangs(activity).size(), languages.getAdapter().getItemCount());
    }

    @Test
    public void aboutOpensTheEulaAndTwentyTapsOpenTheDeveloperOptions() throws Exception {
        LedTest.signedIn();
        MainActivity activity = startFromTheLauncher();

        // The about page opens in the container view; its view is kept in page and used for every
        // later click.
        activity.findViewById(R.id.drawer_settings).performClick();
        idle();
        Fragment about = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(about instanceof ASSettingsFragment);
        View page = about.requireView();

        // The EULA is a dialog fragment found by the tag of its simple class name; it is dismissed
        // so the later clicks reach the about page.
        page.findViewById(R.id.layout_eula).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(EulaFragment.class.getSimpleName()) instanceof EulaFragment);
        ((EulaFragment) activity.getSupportFragmentManager().findFragmentByTag(EulaFragment.class.getSimpleName())).dismiss();
        idle();

        // The update check: the router's live update server offers a newer app; its dialog's
        // message names the version, and its download opens the app's download page.
        page.findViewById(R.id.layout_check_update).performClick();
        // The update check asks a server, so the test waits for the dialog under the tag
        // force_update_fragment_tag.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("force_update_fragment_tag") instanceof AppUpdateDialog);
        View update = activity.getSupportFragmentManager().findFragmentByTag("force_update_fragment_tag").requireView();
        assertEquals("Faster Wi-Fi setup.", ((TextView) update.findViewById(R.id.desc)).getText().toString());
        assertEquals("New version 2.0.0.9.81", ((TextView) update.findViewById(R.id.s_text)).getText().toString());
        // The download button starts an ACTION_VIEW intent for the app file, which Robolectric
        // records rather than opens.
        update.findViewById(R.id.ok_button).performClick();
        idle();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString().endsWith("Router_Android_Release.apk"));

        // The developer options start hidden because developerModeOff cleared betaMode before this
        // start.
        View developerOptions = page.findViewById(R.id.developer_option_layout);
        assertEquals(View.GONE, developerOptions.getVisibility());
        // No idle runs between or after the taps, so counting them and revealing the layout happen
        // within the click handler; after the twentieth tap the layout shows and isAppBetaMode is
        // stored.
        for (int i = 0; i < 20; i++) {
            page.findViewById(R.id.layout_vendor_setting).performClick();
        }
        assertEquals(View.VISIBLE, developerOptions.getVisibility());
        assertTrue(activity.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getBoolean("isAppBetaMode", false));

        page.findViewById(R.id.layout_afc_rssi_monitor).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) instanceof ASAfcRssiMonitorFragment);
    }

    /** The developer options' Ollama chat, pointed at this machine by its Setting menu, answers two questions, one tap each. */
    @Test
    public void theOllamaChatAsksTheServerItsSettingNames() throws Exception {
        LedTest.signedIn();
        // AiServer starts before the activity, so the chat's requests have a server to reach.
        AiServer ai = AiServer.start();
        MainActivity activity = startFromTheLauncher();
        activity.findViewById(R.id.drawer_settings).performClick();
        idle();
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.container).requireView();
        // The same twenty taps as in the previous test reveal the developer options, where the
        // Ollama entry sits.
        for (int i = 0; i < 20; i++) {
            page.findViewById(R.id.layout_vendor_setting).performClick();
        }
        page.findViewById(R.id.layout_ollama).performClick();
        // Robolectric records the started intent without launching it, so the chat activity is
        // built and set up from that intent by hand.
        ActivityController<OllamaActivity> ollama = Robolectric.buildActivity(OllamaActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // The finally tears the chat down even when an assertion fails; MainActivity is left to
        // endMainActivity.
        try {
            OllamaActivity chat = ollama.get();
            idle();
            ((Toolbar) chat.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.setting, 0);
            idle();
            View sheet = chat.getSupportFragmentManager().findFragmentByTag("OllamaSettingDialog").requireView();
            ((EditText) sheet.findViewById(R.id.editText)).setText("127.0.0.1");
            sheet.findViewById(R.id.confirmButton).performClick();
            idle();
            RecyclerView messages = chat.findViewById(R.id.message_list);
            // two questions, one tap each: each reply shows whole and done (its row's buttons) before the next
            for (String question : new String[] {"How fast is my Wi-Fi?", "Is my firmware new?"}) {
                ((EditText) chat.findViewById(R.id.input_text)).setText(question);
                chat.findViewById(R.id.back_button).performClick();
                // The reply is matched by its text: for "How fast is my Wi-Fi?" the list must hold
                // "You asked about: How fast is my Wi-Fi.", and the row holding it must show its
                // send_button, so the next question goes only after the reply is done.
                waitFor(() -> {
                    ArrayList<View> found = new ArrayList<>();
                    messages.findViewsWithText(found, "You asked about: " + question.replace("?", "."), View.FIND_VIEWS_WITH_TEXT);
                    return !found.isEmpty() && messages.findContainingItemView(found.get(0)).findViewById(R.id.send_button).getVisibility() == View.VISIBLE;
                });
                // The server's last recorded question is the one just sent, question mark
                // included.
                assertEquals(question, ai.questions.get(ai.questions.size() - 1));
            }
        } finally {
            ollama.pause().stop().destroy();
        }
    }

    /**
     * Runs every task due now on the main looper without moving its clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the engine's threads and the main looper run until the condition holds (at most 20 s). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 100 ms of real time for the background threads and advances the
        // looper's clock 100 ms so delayed posts run; 200 rounds give the 20 s limit, and the
        // final check fails the test if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }
}
