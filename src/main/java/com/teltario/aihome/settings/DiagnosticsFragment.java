package com.teltario.aihome.settings;

import com.teltario.aihome.R;

import java.util.List;

/** The settings tab's diagnostics sub-menu: the tools SettingUtil lists for the router. */
public class DiagnosticsFragment extends SettingMenuBaseFragment {
    public static DiagnosticsFragment newInstance() {
        return new DiagnosticsFragment();
    }

    @Override
    protected List getItems() {
        return SettingUtil.getDiagnosticsItems(getContext());
    }

    @Override
    protected int getTitleResId() {
        return R.string.menu_diagnosis;
    }
}
