package com.teltario.aihome.feature;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.aihome.R;

/**
 * Shown in place of the deny list while the router keeps an allow list on a Wi-Fi unit, which the
 * app does not edit: denying from here would be refused.
 */
public class MacFilterWarningFragment extends FeatureBasedFragment {

    public static MacFilterWarningFragment newInstance() {
        return new MacFilterWarningFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout content = rootView.findViewById(2131362583);
        TextView warning = new TextView(getContext());
        warning.setText(R.string.settings_devices_mac_filter_deny_popup_hint_forbid);
        content.addView(warning);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHeaderText(R.string.mac_filter_title);
        toolbar.setTitle(R.string.menu_item_mac_filter);
    }
}
