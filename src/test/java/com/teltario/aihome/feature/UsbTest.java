/*
 * Drives the FTP, Samba and USB-eject pages one after another against the router state that
 * ShadowDUTUtil keeps, each page hosted by ChannelBandwidthTest.show in an activity recorded in
 * started. Each step follows the same order: show the page, wait until it has loaded, change a
 * control, accept the warning through the latest AlertDialog, then poll the router's nvram or usb
 * data until the change appears. Rows are found by their position in the page's content layout, so
 * a page that adds its rows in a different order breaks the lookups.
 */
package com.teltario.aihome.feature;

import static com.teltario.aihome.device.led.LedTest.signedIn;
import static com.teltario.aihome.feature.ChannelBandwidthTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.settings.EjectUsbFragment;
import com.teltario.host.ShadowDUTUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The USB pages as the settings list opens them (SettingUtil.createFragment:
 * FeatureFTPFragment.newInstance(1), FeatureSambaFragment.newInstance(1),
 * EjectUsbFragment.newInstance()), each change on the router stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbTest {

    /**
     * Runs before and after every test, so nvram and usb changes made here reach no other test.
     */
    @Before
    @After
    public void freshRouter() {
        ShadowDUTUtil.reset();
    }

    /**
     * Reads the live state on each call, so the polling lambdas see the writes the pages make
     * after a test has started.
     */
    private static JSONObject nvram() {
        return ShadowDUTUtil.state().optJSONObject("nvram");
    }

    /**
     * Hosts that show starts, collected so endActivities can tear them all down after each test.
     */
    private final List<ActivityController<FragmentActivity>> started = new ArrayList<>();

    @After
    public void endActivities() {
        ChannelBandwidthTest.end(started);
    }

    private FragmentActivity show(Fragment fragment) {
        return ChannelBandwidthTest.show(started, fragment);
    }

    /** The switch of the index-th row the page added to its content layout. */
    private static Switch rowSwitch(Fragment fragment, int index) {
        // Takes the index-th direct child of content_frame_layout as the row and returns its first
        // Switch child; a child that is not a ViewGroup throws ClassCastException.
        ViewGroup content = fragment.getView().findViewById(R.id.content_frame_layout);
        ViewGroup row = (ViewGroup) content.getChildAt(index);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof Switch) {
                return (Switch) row.getChildAt(i);
            }
        }
        throw new AssertionError("no switch in row " + index);
    }

    /**
     * Presses the positive button of the most recently shown AlertDialog, so it must follow the
     * action that opened the warning.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void ftpSambaAndEject() throws Exception {
        signedIn();

        // FTP: turned on after the warning; the router saves it and applies it.
        Fragment ftp = FeatureFTPFragment.newInstance(1);
        show(ftp);
        Switch ftpSwitch = rowSwitch(ftp, 0);
        // The switch gets its click listener only later, so a click before then would not reach
        // the page's handler.
        idleUntil(() -> ftpSwitch.hasOnClickListeners(), 5000);
        ftpSwitch.performClick();
        confirm();
        idleUntil(() -> "1".equals(nvram().optString("enable_ftp")), 5000);
        assertEquals("1", nvram().optString("enable_ftp"));
        assertEquals("2", nvram().optString("st_ftp_mode"));

        // Samba: guest access (share mode 1) after the warning.
        Fragment samba = FeatureSambaFragment.newInstance(1);
        show(samba);
        // Row 1 holds the share-mode switch; row 0 being checked shows the page has read the
        // router's state, and setChecked then fires the change listener that opens the warning.
        Switch mode = rowSwitch(samba, 1);
        idleUntil(() -> rowSwitch(samba, 0).isChecked(), 5000);
        mode.setChecked(true);
        confirm();
        idleUntil(() -> "1".equals(nvram().optString("st_samba_mode")), 5000);
        assertEquals("1", nvram().optString("st_samba_mode"));

        // Eject: the mounted disk is listed and ejected; the router no longer has it.
        Fragment eject = EjectUsbFragment.newInstance();
        show(eject);
        RecyclerView disks = eject.getView().findViewById(R.id.recycler_view);
        // Exactly one mounted disk is expected in the list.
        idleUntil(() -> disks.getChildCount() == 1, 5000);
        assertEquals("USB Disk", ((TextView) disks.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // The row's icon starts the eject; the test then polls until the router's usb array is
        // empty.
        disks.getChildAt(0).findViewById(R.id.icon).performClick();
        idleUntil(() -> ShadowDUTUtil.state().optJSONArray("usb").length() == 0, 5000);
        assertEquals(0, ShadowDUTUtil.state().optJSONArray("usb").length());
        // After the eject finishes, the most recent AlertDialog is still showing.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
