package com.teltario.aihome.commonui;

import android.widget.TextView;

public class ThemeTitleTextView extends TextView {
    /**
     * Only subclasses can call this; it passes a null Context to TextView.
     */
    protected ThemeTitleTextView() {
        super(null);
    }
}
