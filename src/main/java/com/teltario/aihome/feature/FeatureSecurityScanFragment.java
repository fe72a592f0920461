package com.teltario.aihome.feature;

import android.os.Bundle;

/**
 * The security scan page under the name the settings menu opens it by.
 */
public class FeatureSecurityScanFragment extends SecurityScanFragment {
    public static FeatureSecurityScanFragment newInstance(int sectionNumber) {
        FeatureSecurityScanFragment fragment = new FeatureSecurityScanFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
}
