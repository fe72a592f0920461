/*
 * Makes a button that turns off all-caps text and takes its colors from the shared AiHomeEngine
 * singleton when it is built. It uses an orange circle background, tinted with one of two color
 * pairs depending on whether the engine's pendingCount equals 1.
 */
package com.teltario.aihome.commonui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.teltario.aihome.R;
import com.teltario.engine.AiHomeEngine;

public class ThemeBtn extends AppCompatButton {

    public ThemeBtn(Context context) {
        this(context, null);
    }
    public ThemeBtn(Context context, AttributeSet attrs) {
        // Passing the buttonStyle attribute keeps the theme's default button styling for buttons
        // inflated from XML.
        this(context, attrs, R.attr.buttonStyle);
    }

    public ThemeBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTheme();
        setAllCaps(false);
    }

    /**
     * Runs only from the constructor, so a later change to pendingCount does not restyle buttons
     * already created.
     */
    private void applyTheme(){
        setBackgroundResource(R.drawable.circle_button_orange);
        if(AiHomeEngine.getInstance().pendingCount==1){
            setBackgroundTintList(getResources().getColorStateList(R.color.theme_rog_icon));
            setTextColor(getContext().getResources().getColor(R.color.dialog_fragment_black_bg));
        } else {
            setBackgroundTintList(getResources().getColorStateList(R.color.device_list_upgrade_button));
            setTextColor(getContext().getResources().getColor(R.color.hive_lights_white));
        }
    }
}
