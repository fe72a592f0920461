/*
 * Backhaul band codes and mode bit masks, plus labels for the low and high band codes. Each label
 * fills the three placeholders of band_text_template with localized parts.
 */
package com.teltario.aihome.util;

import android.content.Context;

import com.teltario.aihome.R;

public class MLOBackhaulBandDefinition {
    /**
     * The two label methods name exactly the two codes in lowBandCodes and highBandCodes
     * respectively; any other code gets an empty string.
     */
    public static final int[] lowBandCodes = new int[]{28, 25};
    public static final int[] highBandCodes = new int[]{98, 35};
    public static final int[] modeMaskWide = new int[]{2, 32, 64}; //bit1,bit5,bit6
    public static final int[] modeMaskMid = new int[]{1, 2, 32}; //bit0,bit1,bit5
    public static final int[] modeMaskNarrow = new int[]{4, 8, 16}; //bit2,bit3,bit4
    public static final int[] modeMaskAlt = new int[]{1, 8, 16}; //bit0,bit3,bit4

    public static String getLowBandLabel(Context context, int bandCode) {
        if (bandCode == 28) {
            // The placeholders "%1$@" to "%3$@" are swapped with String.replace, not formatted.
            // Code 28 also appends the auto text in parentheses, with no space before it.
            return context.getString(R.string.band_text_template).replace("%1$@", context.getString(R.string.band_text_L)).replace("%2$@", context.getString(R.string.band_0)).replace("%3$@", context.getString(R.string.band_mid)) + "(" + context.getString(R.string.multi_link_operation_auto_text) + ")";
        } else if (bandCode == 25) {
            // Code 25 here and code 35 in getHighBandLabel build the same label from identical
            // parts.
            return context.getString(R.string.band_text_template).replace("%1$@", context.getString(R.string.band_main)).replace("%2$@", context.getString(R.string.band_1)).replace("%3$@", context.getString(R.string.band_lowest));
        } else {
            return "";
        }
    }

    public static String getHighBandLabel(Context context, int bandCode) {
        if (bandCode == 98) {
            return context.getString(R.string.band_text_template).replace("%1$@", context.getString(R.string.band_1)).replace("%2$@", context.getString(R.string.band_2)).replace("%3$@", context.getString(R.string.band_mid)) + "(" + context.getString(R.string.multi_link_operation_auto_text) + ")";
        } else if (bandCode == 35) {
            return context.getString(R.string.band_text_template).replace("%1$@", context.getString(R.string.band_main)).replace("%2$@", context.getString(R.string.band_1)).replace("%3$@", context.getString(R.string.band_lowest));
        } else {
            return "";
        }
    }
}
