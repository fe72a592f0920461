/*
 * Package-private holder grouping three text views and one button.
 */
package com.teltario.network;

import android.widget.Button;
import android.widget.TextView;

class DiscoveryInfoViewTag {
    TextView ipView;
    TextView nameView;
    TextView macView;
    Button actionButton;
}
