/*
 * A button that restyles itself at construction from AiHomeEngine's pendingCount. Values 1 to 4
 * each pick a background drawable and a text color, and any other value keeps the style-derived
 * look. All-caps is turned off after theming.
 */
package com.teltario.aihome.commonui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

public class ThemeButton extends AppCompatButton {
    Context context;

    public ThemeButton(Context context) {
        this(context, null);
    }

    public ThemeButton(Context context, AttributeSet attributeSet) {
        // Using materialButtonStyle as the default style attribute gives buttons that style first,
        // and applyTheme then overrides the background and text color.
        this(context, attributeSet, R.attr.materialButtonStyle);
    }

    public ThemeButton(Context context, AttributeSet attributeSet, int defStyleRes) {
        super(context, attributeSet, defStyleRes);
        // Stored before applyTheme runs, because applyTheme reads it for the pendingCount 1 text
        // color.
        this.context = context;
        applyTheme();
        setAllCaps(false);
    }

    private void applyTheme() {
        if (AiHomeEngine.getInstance().pendingCount == 2) {
            setBackgroundResource(R.drawable.orange_button_rounded);
            setTextColor(getContext().getResources().getColor(R.color.white));
        } else if (AiHomeEngine.getInstance().pendingCount == 3) {
            setBackgroundResource(R.drawable.blue_button_oval);
            setTextColor(getContext().getResources().getColor(R.color.splashscreen));
        } else if (AiHomeEngine.getInstance().pendingCount == 1) {
            setBackgroundResource(R.drawable.main_theme_oval);
            setTextColor(ContextCompat.getColor(context, R.color.dark));
        } else if (AiHomeEngine.getInstance().pendingCount == 4) {
            setBackgroundResource(R.drawable.black_button);
            setTextColor(getContext().getResources().getColor(android.R.color.white));
        }
    }
}
