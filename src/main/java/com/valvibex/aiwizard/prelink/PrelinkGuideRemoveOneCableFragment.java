package com.valvibex.aiwizard.prelink;

import android.os.Bundle;

import com.valvibex.aiwizardlibrary.R;

/**
 * Guide page shown when both routers of the kit have a WAN cable: one is to be removed, then the
 * kit is scanned again (the power guide's page with this message).
 */
public class PrelinkGuideRemoveOneCableFragment extends PrelinkGuidePowerFragment {

    public static PrelinkGuideRemoveOneCableFragment newInstance(int sectionNumber) {
        PrelinkGuideRemoveOneCableFragment fragment = new PrelinkGuideRemoveOneCableFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String message() {
        return getString(R.string.qis_setup_wan_detect_2_cables_detected_title) + "\n\n"
                + getString(R.string.qis_setup_wan_detect_2_cables_detected_message);
    }
}
