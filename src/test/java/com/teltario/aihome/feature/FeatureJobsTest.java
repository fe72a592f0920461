package com.teltario.aihome.feature;

import static com.teltario.aihome.device.led.LedTest.signedIn;
import static com.teltario.aihome.feature.ChannelBandwidthTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.settings.SystemSettingsTest;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.host.ShadowDUTUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The feature jobs from MainActivity's settings tab: each page opened by a tap on its row, its
 * change on the router stand-in and on the page.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureJobsTest {

    @Before
    @After
    public void freshRouter() {
        ShadowDUTUtil.reset();
    }

    private ActivityController<MainActivity> main;

    @After
    public void endMainActivity() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    private static JSONObject nvram() {
        return ShadowDUTUtil.state().optJSONObject("nvram");
    }

    /**
     * MainActivity as the launcher starts it with the router signed in, on its settings tab once the
     * session has read the router's status; the row titled title tapped, and the page it opens.
     */
    private Fragment openSetting(int title, String tag) throws Exception {
        ASDevice device = signedIn();
        Context context = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
        MainActivity activity = main.get();
        idleUntil(() -> !device.nodeList.isEmpty(), 5000);
        activity.findViewById(R.id.main_tab_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return openRow(title, tag);
    }

    /** The settings tab's row titled title, tapped, and the page it opens. */
    private Fragment openRow(int title, String tag) throws Exception {
        MainActivity activity = main.get();
        Fragment tab = activity.getSupportFragmentManager().findFragmentByTag("SettingsFragment");
        SystemSettingsTest.row(tab.getView().findViewById(R.id.container_item_list), activity.getString(title)).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null, 2000);
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The row (child of list) holding a view that shows text. */
    private static View rowWithText(ViewGroup list, String text) {
        ArrayList<View> found = new ArrayList<>();
        list.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps the latest dialog's positive button (its click runs on the main looper). */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The firmware page checks every node, finds the newer version offered, and updates them all. */
    @Test
    public void updatesTheFirmwareOfEveryNode() throws Exception {
        Fragment page = openSetting(R.string.menu_firmware_update, "FeatureFWUpdateGroupFragment");
        ViewGroup content = page.getView().findViewById(R.id.content_frame_layout);
        // The router and its two nodes, as the session read them.
        assertEquals(3, listOf(content).getAdapter().getItemCount());
        rowWithText(content, page.getString(R.string.feature_fw_update_group_text_0689)).performClick();
        View upgrade = content.findViewById(R.id.upgrade_button);
        idleUntil(() -> ((View) upgrade.getParent()).isShown(), 15000);
        upgrade.performClick();
        // The nodes' own update support is not known: the app warns first, and goes on when asked.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        confirm();
        if (ShadowAlertDialog.getLatestAlertDialog() != warning) {
            confirm();
        }

        idleUntil(() -> "3.0.0.4.388_25000".equals(ShadowDUTUtil.state().optString("firmwareVersion")), 10000);
        assertEquals("3.0.0.4.388_25000", ShadowDUTUtil.state().optString("firmwareVersion"));
        JSONArray nodes = ShadowDUTUtil.state().getJSONArray("meshNodes");
        for (int i = 0; i < nodes.length(); i++) {
            assertEquals("3.0.0.4.388_25000", nodes.getJSONObject(i).getString("firmwareVersion"));
        }
        // The session's next read of the router's status has the version it runs now, which the
        // firmware page, opened again, shows.
        ASDevice router = AiHomeEngine.getInstance().currentDevice;
        for (int i = 0; i < 40 && !"3.0.0.4.388_25000".equals(router.firmwareVersion); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            Thread.sleep(50);
        }
        main.get().getSupportFragmentManager().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView again = listOf(openRow(R.string.menu_firmware_update, "FeatureFWUpdateGroupFragment").getView().findViewById(R.id.content_frame_layout));
        String shown = ((TextView) again.getChildAt(0).findViewById(R.id.firmware_view)).getText().toString();
        assertTrue(shown, shown.endsWith(": 3.0.0.4.388_25000"));
    }

    /** The page's list of the router and its nodes. */
    private static RecyclerView listOf(ViewGroup content) {
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) content.getChildAt(i);
            }
        }
        throw new AssertionError("no list");
    }
}
