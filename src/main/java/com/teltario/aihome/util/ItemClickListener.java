package com.teltario.aihome.util;

import android.view.View;

/**
 * Tells a list's owner which row was tapped.
 */
public interface ItemClickListener {
    void onClick(View view, int position);
}
