/*
 * Supplies the settings menu base with a title resource and the USB item list built by SettingUtil
 * from the current context.
 */
package com.teltario.aihome.settings;

import java.util.List;

public class UsbFragment extends SettingMenuBaseFragment {

    public static UsbFragment newInstance() {
        return new UsbFragment();
    }

    @Override
    protected int getTitleResId() { return 2132021021;}
    @Override
    protected List getItems() {
        return SettingUtil.getUsbItems(getContext());
    }
}
