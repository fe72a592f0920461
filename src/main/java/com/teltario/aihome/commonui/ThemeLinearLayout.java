package com.teltario.aihome.commonui;

import android.content.Context;
import android.widget.LinearLayout;

public class ThemeLinearLayout extends LinearLayout {
    /**
     * Only subclasses can call this; it passes their Context to LinearLayout.
     */
    protected ThemeLinearLayout(Context context) {
        super(context);
    }
}
