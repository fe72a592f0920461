package com.teltario.aihome.navigation;

import androidx.appcompat.app.ActionBarDrawerToggle;

public class BadgeDrawerToggle extends ActionBarDrawerToggle {
    /**
     * Only subclasses can construct it. It passes a null activity and layout and zero string ids.
     */
    protected BadgeDrawerToggle() {
        super(null, null, 0, 0);
    }
}
