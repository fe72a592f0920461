package com.teltario.aihome.commonui;

import android.widget.LinearLayout;

public class ThemeLinearLayout extends LinearLayout {
    /**
     * Only subclasses can call this; it passes a null Context to LinearLayout.
     */
    protected ThemeLinearLayout() {
        super(null);
    }
}
