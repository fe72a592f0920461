/*
 * Shows the Wi-Fi settings menu. Its items come from SettingUtil.getWifiItems and do not depend on
 * the device.
 */
package com.teltario.aihome.settings;

import java.util.List;

public class WifiFragment extends SettingMenuBaseFragment {
    public static WifiFragment newInstance() {
        return new WifiFragment();
    }

    @Override
    protected List getItems() {
        List<SettingItem> items = SettingUtil.getWifiItems(getContext());
        return items;
    }

    @Override
    protected int getTitleResId(){
        return 2132021162;
    }
}
