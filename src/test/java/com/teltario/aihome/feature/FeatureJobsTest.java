package com.teltario.aihome.feature;

import static com.teltario.aihome.device.led.LedTest.signedIn;
import static com.teltario.aihome.feature.ChannelBandwidthTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.teltario.aihome.R;
import com.teltario.aihome.settings.SettingItem;
import com.teltario.aihome.settings.SettingUtil;
import com.teltario.host.ShadowDUTUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 26, 29, 35, 36 and 42: each feature page opened as the settings tab opens a row
 * (SettingUtil.createFragment with the row's key, shown over the activity), its change on the
 * router stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureJobsTest {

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

    /** The settings tab's row of that key (it must be listed), opened as a tap on it opens it. */
    private Fragment openSetting(String key) {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        started.add(controller);
        FragmentActivity activity = controller.get();
        boolean listed = false;
        for (Object item : SettingUtil.getSettingItems(activity)) {
            listed |= key.equals(((SettingItem) item).getFragmentName());
        }
        assertTrue(key + " is a settings row", listed);
        Fragment page = SettingUtil.createFragment(activity, key);
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, page, key).commitNow();
        return page;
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
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Job 42: the firmware page checks every node, finds the newer version offered, and updates them all. */
    @Test
    public void updatesTheFirmwareOfEveryNode() throws Exception {
        signedIn();
        Fragment page = openSetting("FeatureFWUpdateGroupFragment");
        ViewGroup content = page.getView().findViewById(R.id.content_frame_layout);
        rowWithText(content, page.getString(R.string.feature_fw_update_group_text_0689)).performClick();
        View upgrade = content.findViewById(R.id.upgrade_button);
        idleUntil(() -> ((View) upgrade.getParent()).isShown(), 15000);
        upgrade.performClick();
        // The nodes' own update support is not known: the app warns first, and goes on when asked.
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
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
    }
}
