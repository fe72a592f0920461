package com.teltario.aihome.util;

import android.content.Context;

import com.teltario.aihome.settings.QoEFragment;
import com.teltario.engine.ASDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The QoE profiles a router offers, as list items. Profile modes as the router takes them: 2
 * general (also the mode when none is chosen), 3 gaming (the mode game mode sets), 4 and 5 the
 * media and work profiles. Names, descriptions and icons are those of the QoS list's presets.
 */
public class QoEUtil {
    private static final int[] MODES = {2, 3, 4, 5};
    private static final int[] NAMES = {2132020829, 2132020828, 2132020830, 2132020834};
    private static final int[] DESCRIPTIONS = {2132020316, 2132020315, 2132020318, 2132020321};
    private static final int[] ICONS = {2131233256, 2131233254, 2131233258, 2131233262};

    /** One item per profile; the router's current mode is selected when QoE is on. */
    public static List<QoEFragment.QoEItem> buildQoEItems(Context context, ASDevice device) {
        List<QoEFragment.QoEItem> items = new ArrayList<>();
        for (int i = 0; i < MODES.length; i++) {
            boolean selected = device.qoeEnabled && device.qoeMode == MODES[i];
            items.add(new QoEFragment.QoEItem(context.getString(NAMES[i]), context.getString(DESCRIPTIONS[i]),
                    ICONS[i], MODES[i], selected));
        }
        return items;
    }

    /** The item of the router's current mode, or null when QoE is off or the mode is none of them. */
    public static QoEFragment.QoEItem getSelectedQoEItem(Context context, ASDevice device) {
        for (QoEFragment.QoEItem item : buildQoEItems(context, device)) {
            if (item.isSelected()) {
                return item;
            }
        }
        return null;
    }
}
