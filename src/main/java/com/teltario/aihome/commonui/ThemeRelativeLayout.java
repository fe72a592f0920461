/*
 * A RelativeLayout that sets its background color once, according to AiHomeEngine's pendingCount,
 * in the four-argument constructor that the shorter constructors chain to. Values other than 1 to
 * 4 keep whatever background the attributes gave.
 */
package com.teltario.aihome.commonui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

/**
 * Applies the theme background to the layout.
 */
public class ThemeRelativeLayout extends RelativeLayout {

    public ThemeRelativeLayout(Context context, AttributeSet attrs) {
        // Both zeros mean no default style attribute and no default style resource.
        this(context, attrs, 0);
    }

    public ThemeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ThemeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The four-argument RelativeLayout constructor exists only from API 21, so this class
        // needs that level.
        super(context, attrs, defStyleAttr, defStyleRes);
        if (AiHomeEngine.getInstance().pendingCount == 2) {
            setBackgroundColor(getResources().getColor(R.color.white_3));
        } else if (AiHomeEngine.getInstance().pendingCount == 1) {
            setBackgroundColor(getResources().getColor(R.color.white_02));
        } else if (AiHomeEngine.getInstance().pendingCount == 3) {
            setBackgroundColor(getResources().getColor(R.color.camera_button_text));
        } else if (AiHomeEngine.getInstance().pendingCount == 4) {
            setBackgroundColor(getResources().getColor(R.color.battery_chart_color_2));
        }
    }
}
