package com.teltario.aihome.feature;

import android.os.Bundle;

/**
 * The firmware update page under the name the settings menu and the insight page open it by: the group
 * page, which checks and updates the router and each of its nodes.
 */
public class FeatureFWUpdateFragment extends FeatureFWUpdateGroupFragment {
    public static FeatureFWUpdateFragment newInstance(int sectionNumber) {
        FeatureFWUpdateFragment fragment = new FeatureFWUpdateFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
}
