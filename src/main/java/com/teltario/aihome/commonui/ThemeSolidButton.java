/*
 * A button that applies the orange_solid_button_rounded background and the camera_button_text
 * color only when AiHomeEngine's pendingCount is 2. For any other value it keeps the
 * materialButtonStyle look.
 */
package com.teltario.aihome.commonui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

public class ThemeSolidButton extends AppCompatButton {
    Context context;

    public ThemeSolidButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.materialButtonStyle);
    }

    public ThemeSolidButton(Context context, AttributeSet attributeSet, int defStyleRes) {
        super(context, attributeSet, defStyleRes);
        this.context = context;
        applyTheme();
        // Runs after applyTheme, so all-caps is off for every pendingCount value.
        setAllCaps(false);
    }

    private void applyTheme() {
        if (AiHomeEngine.getInstance().pendingCount == 2) {
            setBackgroundResource(R.drawable.orange_solid_button_rounded);
            setTextColor(getContext().getResources().getColor(R.color.camera_button_text));
        }
    }
}
