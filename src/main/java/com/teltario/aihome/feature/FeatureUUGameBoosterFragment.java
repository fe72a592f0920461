package com.teltario.aihome.feature;

import android.os.Bundle;

import com.teltario.aihome.ASWebViewFragment;

/** The UU game booster (the China region's): the router's game accelerator page (page 1008). */
public class FeatureUUGameBoosterFragment extends ASWebViewFragment {

    public static FeatureUUGameBoosterFragment newInstance(int sectionNumber) {
        FeatureUUGameBoosterFragment fragment = new FeatureUUGameBoosterFragment();
        Bundle args = ASWebViewFragment.newInstance(1008, "FeatureUUGameBoosterFragment").getArguments();
        fragment.setArguments(args);
        return fragment;
    }
}
