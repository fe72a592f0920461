package com.teltario.aihome.commonui;

import android.content.Context;
import android.widget.TextView;

public class ThemeTitleTextView extends TextView {
    /**
     * Only subclasses can call this; it passes their Context to TextView.
     */
    protected ThemeTitleTextView(Context context) {
        super(context);
    }
}
