package com.teltario.aihome.dialogBottomSheet;

import static com.teltario.aihome.device.led.LedTest.signedIn;
import static com.teltario.aihome.device.led.LedTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Switch;

import androidx.fragment.app.FragmentActivity;

import com.teltario.aihome.R;
import com.teltario.aihome.wizard.ACLFeature;
import com.teltario.engine.ASDevice;
import com.teltario.host.ShadowDUTUtil;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The security scan's fixes: a security sheet of the assessment shows the router's setting and turns it off
 * on the router stand-in; and the access list's limit rule that adding a node checks.
 */
@RunWith(RobolectricTestRunner.class)
public class SecuritySheetsTest {

    /**
     * Running on both sides keeps router state from leaking between tests.
     */
    @Before
    @After
    public void freshRouter() {
        ShadowDUTUtil.reset();
    }

    @Test
    public void theWanPingSheetTurnsPingOffOnTheRouter() throws Exception {
        JSONObject nvram = ShadowDUTUtil.state().getJSONObject("nvram");
        // Seeded before sign-in so the status read sees ping on.
        nvram.put("misc_ping_x", "1");
        ASDevice device = signedIn();
        // The status read must finish before miscPingEnabled holds the router's value.
        waitFor(device.updateWpsStatus());
        assertTrue(device.miscPingEnabled);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SecurityFromWanDialog sheet = SecurityFromWanDialog.newInstance("misc_ping_x");
        sheet.show(activity.getSupportFragmentManager(), "sheet");
        // The sheet's view exists only after the main looper runs the fragment transaction.
        idleUntil(() -> sheet.getView() != null, 5000);
        Switch toggle = sheet.requireView().findViewById(R.id.switch_1);
        assertTrue(toggle.isChecked());

        toggle.performClick();
        // Waits for the switch to be usable again and the device flag to drop, so the router has
        // answered.
        idleUntil(() -> toggle.isEnabled() && !device.miscPingEnabled, 5000);
        assertEquals("0", nvram.getString("misc_ping_x"));
    }

    @Test
    public void aNewNodeCountsAgainstTheAccessListLimit() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ASDevice device = new ASDevice();
        device.aclMaxCount = 64;
        device.aclNodeCount = 10;
        device.aclClientCount = 53;
        // 10 nodes plus 53 clients is 63, under the 64 maximum, giving 0; 54 clients bring the sum
        // to 64 and the result becomes 2.
        assertEquals(0, ACLFeature.checkNewNodeLimit(activity, device));
        device.aclClientCount = 54;
        assertEquals(2, ACLFeature.checkNewNodeLimit(activity, device));

        // Split limits: the nodes alone count against the fixed 64.
        device.aclSplitLimit = true;
        device.aclNodeLimitOnly = true;
        // With split limits the 54 clients no longer count: 63 nodes give 0, and 64 give 1.
        device.aclNodeCount = 63;
        assertEquals(0, ACLFeature.checkNewNodeLimit(activity, device));
        device.aclNodeCount = 64;
        assertEquals(1, ACLFeature.checkNewNodeLimit(activity, device));
    }

    private static void idleUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        // A timeout just ends the loop without failing; the caller's next assertion reports it.
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The sleep gives work on other threads real time to run between looper passes.
            Thread.sleep(20);
        }
    }
}
