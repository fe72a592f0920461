/*
 * Returns a fresh, unconfigured WifiNetworkSpecifier.Builder on each call; callers configure the
 * network themselves.
 */
package com.valvibex.aiwizard.wifirouter;

import android.net.wifi.WifiNetworkSpecifier;

public abstract class WifiSpecifierBuilders {

    public static WifiNetworkSpecifier.Builder createSpecifierBuilder() {
        return new WifiNetworkSpecifier.Builder();
    }
}
