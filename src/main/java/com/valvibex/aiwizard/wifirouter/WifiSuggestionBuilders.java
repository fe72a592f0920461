/*
 * Returns a fresh, unconfigured WifiNetworkSuggestion.Builder on each call; callers configure the
 * suggestion themselves.
 */
package com.valvibex.aiwizard.wifirouter;

import android.net.wifi.WifiNetworkSuggestion;

public abstract class WifiSuggestionBuilders {

    public static WifiNetworkSuggestion.Builder createSuggestionBuilder() {
        return new WifiNetworkSuggestion.Builder();
    }
}
