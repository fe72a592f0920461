package com.teltario.network;

import android.widget.CheckBox;

/**
 * In order to improve efficiency of loading listview,
 * view holder pattern has a data structure to reduce additional onView(...)
 */
class WifiCheckerViewTag {

    /**
     * The only view this holder keeps. It stays null until it is assigned from outside.
     */
    CheckBox checkBox;      // The checkbox in the view.
}
