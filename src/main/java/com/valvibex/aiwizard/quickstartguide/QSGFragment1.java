/*
 * Guide page that hands the fragment_qsg layout to QSGBaseFragment, which inflates it and
 * reapplies constraints on orientation changes; newInstance puts the section number into the
 * fragment arguments.
 */
package com.valvibex.aiwizard.quickstartguide;

import android.os.Bundle;

import com.valvibex.aiwizard.R;

public class QSGFragment1 extends QSGBaseFragment {
    private static final String ARG_SECTION_NUMBER = "section_number";

    public static QSGFragment1 newInstance(int sectionNumber) {
        QSGFragment1 fragment = new QSGFragment1();

        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    int getContentLayoutRes() {
        return R.layout.fragment_qsg;
    }
}
