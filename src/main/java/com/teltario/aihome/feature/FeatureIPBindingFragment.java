package com.teltario.aihome.feature;

import android.os.Bundle;

/**
 * The manually assigned IP (DHCP binding) list under the name the settings menu opens it by.
 */
public class FeatureIPBindingFragment extends IPBindingListFragment {
    public static FeatureIPBindingFragment newInstance(int sectionNumber) {
        FeatureIPBindingFragment fragment = new FeatureIPBindingFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
}
