package com.teltario.network;

import android.widget.ImageButton;
import android.widget.TextView;

/**
 * In order to improve efficiency of loading listview,
 * view holder pattern has a data structure to reduce additional onView(...)
 * function to find view from the layout.
 */
class PortScanInfoViewTag {

    /**
     * All fields start null and are set from outside. The class only caches view references and
     * holds no scan data.
     */
    TextView portView;       // The port
    TextView serviceView;    // The port service, e.g. Internet Mail, DNS, FTP, SMTP.
    TextView stateView;      // The status of port test, e.g. opened or closed.
    ImageButton actionButton; // Surfing button, on click mean surf port
}
