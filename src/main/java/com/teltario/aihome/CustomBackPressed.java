/*
 * Declares a nested callback interface for reacting to a back press.
 */
package com.teltario.aihome;

public class CustomBackPressed {

    public interface OnBackPressListener {
        public void onBackPressed();
    }

}
