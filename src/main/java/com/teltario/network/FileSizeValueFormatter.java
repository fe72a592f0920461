/*
 * Chart value formatter that truncates each float to a long byte count and renders it through
 * NetUtility.formatFileSize.
 */
package com.teltario.network;

import com.teltario.network.utils.NetUtility;
import com.github.mikephil.charting.formatter.ValueFormatter;

public class FileSizeValueFormatter extends ValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        // Value is in Bytes
        return NetUtility.formatFileSize((long) value);
    }
}
