/*
 * Network settings menu: gives the base menu fragment its item list from
 * SettingUtil.getNetworkItems and the menu_8 title resource.
 */
package com.teltario.aihome.settings;

import com.teltario.aihome.R;

import java.util.List;

public class NetworkFragment extends SettingMenuBaseFragment{
    public static NetworkFragment newInstance(){
        return new NetworkFragment();
    }

    @Override
    protected List getItems() {
        return SettingUtil.getNetworkItems(getContext());
    }

    @Override
    protected int getTitleResId() {
        return R.string.menu_8;
    }
}
