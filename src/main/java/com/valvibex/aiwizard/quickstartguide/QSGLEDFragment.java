/*
 * Reuses LEDFragment for the quick start guide, overriding its product image and router details
 * with fixed values. The model name passed to newInstance is stored in mPID.
 */
package com.valvibex.aiwizard.quickstartguide;

import android.os.Bundle;
import android.widget.ImageView;

import com.valvibex.aiwizard.R;
import com.valvibex.aiwizard.wifirouter.LEDFragment;

/**
 * This step do detail LED information contain
 */
public class QSGLEDFragment extends LEDFragment {
    private static final String ARG_SECTION_NUMBER = "section_number";

    private String mPID;

    public static QSGLEDFragment newInstance(int sectionNumber, String modelName) {
        QSGLEDFragment fragment = new QSGLEDFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString("MODEL_NAME", modelName);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void initProductIcon(ImageView imgProduct) {
        imgProduct.setImageResource(R.drawable.img_qsg_led);
    }

    /**
     * fixed model name and bundle count for the guide
     */
    @Override
    public void initRouterInfo() {
        mRealModelName = getString(R.string.zenwifixd4);

        // The bundle count is fixed at 3, whatever model name was passed in.
        mBundleNum = 3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the model name stored by newInstance; if getArguments() returns null because the
        // fragment was built another way, this line throws.
        mPID = getArguments().getString("MODEL_NAME");

    }
}
