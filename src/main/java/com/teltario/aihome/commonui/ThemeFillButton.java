/*
 * A button that sets a filled background and a text color at construction from AiHomeEngine's
 * pendingCount. Values 2 and 4 have their own drawables, and every other value falls back to
 * main_theme_oval_fill, so each count gets a background.
 */
package com.teltario.aihome.commonui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

public class ThemeFillButton extends AppCompatButton {
    Context context;

    public ThemeFillButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.materialButtonStyle);
    }

    public ThemeFillButton(Context context, AttributeSet attributeSet, int defStyleRes) {
        super(context, attributeSet, defStyleRes);
        this.context = context;
        applyTheme();
        setAllCaps(false);
    }

    private void applyTheme() {
        if (AiHomeEngine.getInstance().pendingCount == 2) {
            setBackgroundResource(R.drawable.orange_fill_button_rounded);
            setTextColor(getContext().getResources().getColor(R.color.white_12));
        } else if (AiHomeEngine.getInstance().pendingCount == 4) {
            setBackgroundResource(R.drawable.white_bk_camera);
            setTextColor(getContext().getResources().getColor(R.color.camera_button_text));
        } else {
            setBackgroundResource(R.drawable.main_theme_oval_fill);
            setTextColor(getContext().getResources().getColor(R.color.camera_button_text));
        }
    }
}
