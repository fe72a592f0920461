package com.teltario.aihome.settings;

import static com.teltario.aihome.device.led.LedTest.signedIn;
import static com.teltario.aihome.settings.SystemSettingsTest.startOnTheSettingsTab;
import static com.teltario.aihome.settings.WirelessSettingsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.host.CloudServer;
import com.teltario.host.ShadowDUTUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * Feedback with logs, from the drawer of MainActivity after the feedback EULA; the feedback
 * server's stand-in gets the mail with the report and the zip of the logs, the router's among them.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * Set only once the test has started the activity, so end() tears down an activity only when
     * one exists.
     */
    private ActivityController<? extends Activity> main;

    @Before
    public void freshRouter() {
        ShadowDUTUtil.reset();
    }

    @After
    public void end() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        ShadowDUTUtil.reset();
        AiHomeEngine.getInstance().currentDevice = null;
        AiHomeEngine.getInstance().devices.clear();
    }

    @Test
    public void sendsFeedbackWithTheLogs() throws Exception {
        // The launch flow starts the engine (its feedback folder) before the router sign-in.
        AiHomeEngine.getInstance().powerOn(RuntimeEnvironment.getApplication());
        ASDevice router = signedIn();
        int before = CloudServer.start().feedbackReceived().size();
        main = startOnTheSettingsTab();
        FragmentActivity activity = (FragmentActivity) main.get();
        FragmentManager fm = activity.getSupportFragmentManager();

        activity.findViewById(R.id.drawer_feedback_log).performClick();
        // Idling the main looper lets the drawer click show the EULA dialog before its fragment is
        // looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        fm.findFragmentByTag("FeedbackEULADialog").requireView().findViewById(R.id.agree_button).performClick();
        idleUntil(() -> fm.findFragmentByTag("FeedbackFragment") != null, 2000);
        FeedbackFragment page = (FeedbackFragment) fm.findFragmentByTag("FeedbackFragment");
        // The problem type (its first, a configuration issue), then its timing step (just now),
        // which opens over the type page
        page.requireView().findViewById(R.id.feedback_more_option_row_a).performClick();
        idleUntil(() -> fm.findFragmentByTag("FeedbackProblemTypeFragment") != null, 2000);
        RecyclerView types = fm.findFragmentByTag("FeedbackProblemTypeFragment").requireView().findViewById(R.id.recycler_view);
        SystemSettingsTest.row(types, activity.getString(R.string.feedback_problem_type_text_0651)).performClick();
        idleUntil(() -> fm.findFragmentByTag(FeedbackTimingFragment.class.getName()) != null, 2000);
        View timing = fm.findFragmentByTag(FeedbackTimingFragment.class.getName()).requireView();
        assertEquals(R.id.content_view, ((View) timing.getParent()).getId());
        SystemSettingsTest.row(timing.findViewById(R.id.recycler_view), activity.getString(R.string.feedback_timing_text_0660)).performClick();
        // Waiting until the timing page is gone makes sure the feedback page is back in front
        // before its fields are filled.
        idleUntil(() -> fm.findFragmentByTag(FeedbackTimingFragment.class.getName()) == null, 2000);
        ((EditText) page.requireView().findViewById(R.id.feedback_email_input)).setText("someone@example.com");
        ((EditText) page.requireView().findViewById(R.id.feedback_comments_input)).setText("The Wi-Fi drops at night");
        ((Toolbar) page.requireView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_save_changes_tick, 0);
        // Saving writes the report, zips the logs and uploads them, so up to twenty seconds are
        // allowed before the new mail must appear.
        idleUntil(() -> feedbackCount() > before, 20000);

        String report = Files.readString(Path.of(AiHomeEngine.getInstance().feedbackPath, "xdslissuestracking"));
        assertTrue(report.contains("Problem Type: Configuration Issue"));
        assertTrue(report.contains("When did it occur: Just Now"));
        // Index before is the first mail beyond those counted at the start, that is, this test's
        // mail.
        JSONObject mail = CloudServer.start().feedbackReceived().get(before);
        assertEquals("someone@example.com", mail.getString("user_email"));
        assertEquals(router.firmwareVersion, mail.getString("fw_ver"));
        JSONArray files = mail.getJSONArray("files");
        // The report is checked as the first attachment and the log zip as the second, with a
        // non-zero size.
        assertEquals("xdslissuestracking", files.getJSONObject(0).getString("name"));
        assertEquals("app_log.zip", files.getJSONObject(1).getString("name"));
        assertTrue(files.getJSONObject(1).getLong("size") > 0);
        List<String> entries = new ArrayList<>();
        try (ZipFile zip = new ZipFile(AiHomeEngine.getInstance().feedbackZipPath)) {
            zip.stream().forEach(entry -> entries.add(entry.getName()));
        }
        // Sorting makes the comparison independent of the order in which the zip's entries were
        // written.
        Collections.sort(entries);
        // the system logs of the router and its two nodes (each signed in to), by the end of each MAC
        assertEquals(List.of("0001_system_log.txt", "0002_system_log.txt", "0003_system_log.txt", "app_summary_log.txt"), entries);
    }

    private static int feedbackCount() {
        try {
            return CloudServer.start().feedbackReceived().size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
