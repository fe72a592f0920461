package com.teltario.network;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * In order to improve efficiency of loading listview,
 * view holder pattern has a data structure to reduce additional onView(...)
 * function to find view from layout.
 */
class WifoInfoViewTag {

    LinearLayout rowLayout;     // The row background
    TextView ssidView;          // The ssid of wireless router
    TextView bssidView;         // The mac address of wireless router
    TextView vendorView;        // The vendor of wireless router
    TextView levelView;         // The signal level in dBm
    TextView frequencyView;     // The frequency in MHz
    TextView channelView;       // The channel
    ProgressBar signalBar;      // The signal quality bar
    ImageView lockedIcon;       // Shown for a secured network
    ImageView openIcon;         // Shown for an open network
    ImageView flagIcon;         // Shown for a flagged network
}
