package com.teltario.aihome.navigation;

import android.app.Activity;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

public class BadgeDrawerToggle extends ActionBarDrawerToggle {
    /**
     * Only subclasses can construct it. It passes their activity, drawer layout and string ids on.
     */
    protected BadgeDrawerToggle(Activity activity, DrawerLayout drawerLayout, int openDescRes, int closeDescRes) {
        super(activity, drawerLayout, openDescRes, closeDescRes);
    }
}
