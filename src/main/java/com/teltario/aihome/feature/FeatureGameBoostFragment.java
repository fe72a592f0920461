package com.teltario.aihome.feature;

import android.os.Bundle;

import com.teltario.aihome.R;

/** Game boost, as the insight page opens it: adaptive QoS, which puts game traffic first, on or off. */
public class FeatureGameBoostFragment extends FeatureAdaptiveQoSFragment {

    public static FeatureGameBoostFragment newInstance(int sectionNumber) {
        FeatureGameBoostFragment fragment = new FeatureGameBoostFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int titleId() {
        return R.string.game_boost_page_title;
    }

    @Override
    protected int switchTextId() {
        return R.string.game_boost_enable_title;
    }
}
