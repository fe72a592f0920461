/*
 * A settings menu screen titled with the VPN string, whose entries come from
 * SettingUtil.getVpnItems for the hosting activity.
 */
package com.teltario.aihome.settings;

import com.teltario.aihome.R;

import java.util.List;

public class VpnFragment extends SettingMenuBaseFragment {
    public static VpnFragment newInstance() {
        return new VpnFragment();
    }

    @Override
    protected int getTitleResId() {
        return R.string.vpn;
    }

    @Override
    protected List getItems() {
        return SettingUtil.getVpnItems(getActivity());
    }
}
