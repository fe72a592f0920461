/*
 * Settings menu screen whose entries come from SettingUtil.getRouterInfoItems for the current
 * context and whose title is the router-info string resource.
 */
package com.teltario.aihome.settings;

import com.valvibex.aiwizardlibrary.R;

import java.util.List;

public class RouterInfoFragment extends SettingMenuBaseFragment {
    public static RouterInfoFragment newInstance() {
        return new RouterInfoFragment();
    }

    @Override
    protected List getItems() {
        return SettingUtil.getRouterInfoItems(getContext());
    }

    @Override
    protected int getTitleResId() {
        return R.string.info_router;
    }
}
