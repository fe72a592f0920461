/*
 * EditText that tells an optional callback about the Back key before the input method handles it,
 * for example while the soft keyboard is up.
 */
package com.teltario.aihome.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class KeyPreImeEditText extends AppCompatEditText {
    private BackKeyPressedCallback backKeyCallback;

    public interface BackKeyPressedCallback {
        void onBackKeyPressed();
    }

    public KeyPreImeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the ACTION_UP half of Back fires the callback, so one press gives one call.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (backKeyCallback != null) {
                backKeyCallback.onBackKeyPressed();
            }
        }
        // The event still goes to super, so the callback sees Back without consuming it.
        return super.onKeyPreIme(keyCode, event);
    }

    public void setBackKeyCallback(BackKeyPressedCallback callback) {
        this.backKeyCallback = callback;
    }
}
