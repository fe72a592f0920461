package com.teltario.aihome.feature;

import android.os.Bundle;

import com.teltario.aihome.ASRouterWirelessV2Frag;

/** The Wi-Fi settings page under the name the settings menu and the AI advisor open it by. */
public class FeatureWirelessFragment extends ASRouterWirelessV2Frag {
    public static FeatureWirelessFragment newInstance(int sectionNumber) {
        FeatureWirelessFragment fragment = new FeatureWirelessFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
}
