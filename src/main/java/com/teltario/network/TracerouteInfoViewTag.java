package com.teltario.network;

import android.widget.TextView;

/**
 * In order to improve efficiency of loading listview,
 * view holder pattern has a data structure to reduce additional onView(...)
 * function to find view from layout.
 */
class TracerouteInfoViewTag {

    /**
     * Caches the five text views of one hop row. Each field stays null until it is assigned from
     * outside.
     */
    TextView hopView;       // Scanning hop count.
    TextView hostnameView;  // Scanning host name.
    TextView timeView;      // Scanning host time
    TextView ipView;        // Scanning ip address
    TextView statusView;    // Hop scanned status
}
