package com.teltario.network;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the network tool activities: the calls its fragments, adapters and dialogs make on
 * the activity that hosts them.
 */
public abstract class ActivityBase extends AppCompatActivity {

    /**
     * Called when a host of the device scan list is chosen.
     */
    public abstract void onHostSelected(DiscoveryHostInfo hostInfo);

    /**
     * Called when the wifi list is to be scanned again.
     */
    public abstract void onRescan();

    /**
     * Shows the details (the service scan) of a discovered host.
     */
    public void showHostInfo(DiscoveryHostInfo hostInfo) {
        onHostSelected(hostInfo);
    }

    /**
     * Called when the SSID filter changed; the lists are scanned again under the new filter.
     */
    public void onFilterSettingChanged() {
        onRescan();
    }
}
