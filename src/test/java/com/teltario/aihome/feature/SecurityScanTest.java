package com.teltario.aihome.feature;

import static com.teltario.aihome.device.led.LedTest.signedIn;
import static com.teltario.aihome.feature.ChannelBandwidthTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.dialogBottomSheet.SecurityDMZDialog;
import com.teltario.aihome.homepage.HomeDashboardTest;
import com.teltario.aihome.settings.SystemSettingsTest;
import com.teltario.engine.ASDevice;
import com.teltario.host.ShadowDUTUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The security scan, as the settings menu opens it (FeatureSecurityScanFragment.newInstance(1)):
 * the scan rates the router's own settings; turning UPnP on shows up in the next scan. From the
 * settings tab, its rows open their sheets.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityScanTest {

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

    @Test
    public void scanRatesTheRoutersSettings() throws Exception {
        ASDevice device = signedIn();
        ShadowDUTUtil.state().getJSONObject("nvram").put("wan0_upnp_enable", "1");
        Fragment page = FeatureSecurityScanFragment.newInstance(1);
        ChannelBandwidthTest.show(started, page);
        page.getView().findViewById(R.id.scan_button).performClick();
        idleUntil(() -> !device.securityCheckResults.isEmpty(), 5000);
        assertEquals("1", device.securityCheckResults.get("wan0_upnp_enable"));
        // The admin password is not the default one, the Wi-Fi is encrypted.
        assertEquals("0", device.securityCheckResults.get("check_acorpw"));
        assertEquals("1", device.securityCheckResults.get("check_wireless_encryption"));
    }

    /**
     * From the settings tab (Diagnostics, the security scan): the scan's rows stack, each tapped
     * where it shows opens its own sheet; ping from the WAN, on at the router, is turned off from
     * its sheet and the next scan reads it off; the Wi-Fi encryption sheet, the router's Wi-Fi
     * open, leads to the Wi-Fi pages.
     */
    @Test
    public void theScansRowsOpenTheirSheetsAndFixASetting() throws Exception {
        ASDevice device = signedIn();
        ShadowDUTUtil.state().getJSONObject("nvram").put("misc_ping_x", "1").put("wl0_auth_mode_x", "open");
        ActivityController<MainActivity> main = HomeDashboardTest.startHome(0);
        MainActivity activity = main.get();
        try {
            activity.findViewById(R.id.main_tab_settings).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View page = SystemSettingsTest.openRows(activity, activity.getString(R.string.menu_diagnosis),
                    activity.getString(R.string.preference_title_security_scan)).getView();
            page.findViewById(R.id.scan_button).performClick();
            idleUntil(() -> "1".equals(device.securityCheckResults.get("misc_ping_x")), 5000);
            ViewGroup rows = page.findViewById(R.id.ai_protection_container);

            assertTrue(tap(row(rows, activity.getString(R.string.dmz)), activity, "security_wps_fragment_tag") instanceof SecurityDMZDialog);
            activity.getOnBackPressedDispatcher().onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();

            DialogFragment sheet = (DialogFragment) tap(row(rows, activity.getString(R.string.security_from_wan_title)), activity, "security_from_wan_feature_fragment_tag");
            Switch ping = sheet.getDialog().findViewById(R.id.switch_1);
            assertTrue(ping.isChecked());
            ping.performClick();
            idleUntil(() -> ping.isEnabled(), 5000);
            assertEquals("0", ShadowDUTUtil.state().getJSONObject("nvram").getString("misc_ping_x"));
            // closed as a person does (back): the page scans again
            sheet.getDialog().cancel();
            idleUntil(() -> "0".equals(device.securityCheckResults.get("misc_ping_x")), 5000);
            assertEquals("0", device.securityCheckResults.get("misc_ping_x"));

            sheet = (DialogFragment) tap(row(rows, activity.getString(R.string.wifi_encryption)), activity, "security_wifi_fragment_tag");
            sheet.getDialog().findViewById(R.id.btn_action).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.act_main_frag_container));
        } finally {
            main.pause().stop().destroy();
        }
    }

    /** The list scrolled to the row (clear of the scan button below it), a person's tap on it: the sheet (by its tag) it opens. */
    private static Fragment tap(View row, FragmentActivity activity, String tag) throws InterruptedException {
        View list = row;
        while (!(list instanceof NestedScrollView)) {
            list = (View) list.getParent();
        }
        int[] at = new int[2];
        int[] top = new int[2];
        row.getLocationInWindow(at);
        list.getLocationInWindow(top);
        list.scrollBy(0, at[1] - top[1]);
        SystemSettingsTest.tapOnScreen(row);
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null, 3000);
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The scan's row (a view tagged with its check) whose label reads text, once it shows. */
    private static View row(ViewGroup rows, String text) throws InterruptedException {
        ArrayList<View> found = new ArrayList<>();
        idleUntil(() -> {
            found.clear();
            rows.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty() && found.get(0).isShown();
        }, 5000);
        View row = (View) found.get(0).getParent();
        assertNotNull(row.getTag());
        return row;
    }
}
