/*
 * Supplies a settings menu whose title is a fixed string resource and whose entries come from
 * SettingUtil.getLanItems for the current context.
 */
package com.teltario.aihome.settings;

import java.util.List;

public class LanFragment extends SettingMenuBaseFragment {
    public static LanFragment newInstance(){
        return new LanFragment();
    }
    @Override
    protected int getTitleResId() {
        return 2132019129;
    }

    @Override
    protected List getItems() {
        return SettingUtil.getLanItems(getContext());
    }
}
