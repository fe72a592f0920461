/*
 * Opens the VPN client, VPN server and wireless or advanced settings screens. Each one replaces
 * the full-screen layer and pushes the change on the back stack, so Back returns to the previous
 * screen. Which screen opens depends on a device capability flag.
 */
package com.teltario.aihome.util;

import androidx.fragment.app.FragmentActivity;

import com.teltario.aihome.ASRouterWirelessV2Frag;
import com.teltario.aihome.ASWebViewFragment;
import com.teltario.aihome.R;
import com.teltario.aihome.W7AdvancedSettingsFragment;
import com.teltario.aihome.feature.VPNClientListFragment;
import com.teltario.aihome.sdn.SdnView;
import com.teltario.engine.ASDevice;

public class NavigationHelper {
    public static void openVpnClientPage(FragmentActivity activity, ASDevice mDataEngine) {
        // With vpnClientWebUi set, the router's vpnc.html page opens in a web view; otherwise the
        // native list opens. Both use the tag and back-stack name "VpnClientListFragment", so a
        // lookup or pop by that name finds whichever one was shown.
        if (mDataEngine.vpnClientWebUi) {
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.three_fullscreen_layer, ASWebViewFragment.newInstance(1010, "vpnc.html"), "VpnClientListFragment")
                    .addToBackStack("VpnClientListFragment")
                    .commit();
        } else {
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.three_fullscreen_layer, VPNClientListFragment.newInstance(), "VpnClientListFragment")
                    .addToBackStack("VpnClientListFragment")
                    .commit();
        }
    }

    public static void openVpnServerPage(FragmentActivity activity, ASDevice mDataEngine) {
        // Always opens the vpns.html web page; no device flag is consulted.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.three_fullscreen_layer, ASWebViewFragment.newInstance(1011, "vpns.html"), "VpnServerFragment")
                .addToBackStack("VpnServerFragment")
                .commit();
    }

    public static void openWirelessOrAdvancedPage(FragmentActivity activity, ASDevice mDataEngine) {
        // SDN support selects the advanced settings screen, otherwise the wireless screen. The tag
        // and back-stack name are the chosen class's simple name.
        if (SdnView.isSdnSupported(mDataEngine)) {
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.three_fullscreen_layer, W7AdvancedSettingsFragment.newInstance(), W7AdvancedSettingsFragment.class.getSimpleName())
                    .addToBackStack(W7AdvancedSettingsFragment.class.getSimpleName())
                    .commit();
        } else {
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.three_fullscreen_layer, ASRouterWirelessV2Frag.newInstance(), ASRouterWirelessV2Frag.class.getSimpleName())
                    .addToBackStack(ASRouterWirelessV2Frag.class.getSimpleName())
                    .commit();
        }
    }
}
