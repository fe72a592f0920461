/*
 * Opens the router's game accelerator web page. It takes the arguments that
 * ASWebViewFragment.newInstance builds for page 1008 and this class name, and sets them on this
 * subclass.
 */
package com.teltario.aihome.feature;

import android.os.Bundle;

import com.teltario.aihome.ASWebViewFragment;

/** The GearUP console booster: the router's game accelerator page (page 1008). */
public class FeatureGUGameBoosterFragment extends ASWebViewFragment {

    public static FeatureGUGameBoosterFragment newInstance(int sectionNumber) {
        FeatureGUGameBoosterFragment fragment = new FeatureGUGameBoosterFragment();
        Bundle args = ASWebViewFragment.newInstance(1008, "FeatureGUGameBoosterFragment").getArguments();
        fragment.setArguments(args);
        return fragment;
    }
}
