/*
 * Helpers that install window-inset listeners to keep a view clear of the system bars. The margin
 * variant adds the bottom inset to the view's original margin. The padding variants replace one
 * side's padding with the inset. Each call sets the view's single inset listener, so it replaces
 * any listener set earlier on that view.
 */
package com.valvibex.aiwizard.Common;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class EdgeToEdgeUtils
{

    public static void applyBottomInsetMargin(@NonNull View view) {
    // The original margin is captured once, outside the listener, so repeated inset dispatches
    // don't stack. For example, a 16 px margin and a 48 px bar give 64 px every time, not 112 and
    // then 160. The view must already have MarginLayoutParams.
    int bottom = ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin;
    ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars() | WindowInsetsCompat.Type.ime());
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.bottomMargin = bars.bottom + bottom;
        view.setLayoutParams(layoutParams);
        // Insets are returned unconsumed, so they keep propagating as normal.
        return insets;
    });
}

    public static void applyBottomInsetPadding(@NonNull View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars() | WindowInsetsCompat.Type.ime());
            // Bottom padding is replaced, not added, so any bottom padding from the layout is lost
            // once insets arrive.
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bars.bottom);
            return insets;
        });
    }

    public static void applyTopInsetPadding(@NonNull View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            // Only system bars are used here, not the keyboard, so the top padding equals the
            // status-bar height.
            Insets windowInsetsCompat = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingLeft(), windowInsetsCompat.top, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });
    }
};
