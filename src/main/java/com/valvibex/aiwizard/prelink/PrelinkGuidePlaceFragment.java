/*
 * Shows the product-placement guide in the prelink flow, using a section number from its arguments
 * and a host that must be a PrelinkMainActivity. In onCreateView the host supplies the model name
 * and bundle number, and these pick the product image and the display name used in the explanation
 * text. Section 10 also reads the firmware version from the engine's current device, and its
 * button goes back. Section 1 adds the XT8 note and its button opens the welcome page, while any
 * other section restarts the BLE flow. The lifecycle callbacks switch the host's toolbar title and
 * back-press setting.
 */
package com.valvibex.aiwizard.prelink;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.Common.EdgeToEdgeUtils;
import com.valvibex.aiwizard.Common.Utils;
import com.valvibex.aiwizardlibrary.R;

public class PrelinkGuidePlaceFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private AiHomeEngine mDataEngine;
    private PrelinkMainActivity mActivity;
    private int mSectionNumber;

    public PrelinkGuidePlaceFragment() {
    }

    @TargetApi(android.os.Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /**
     * Only passes through to super; the host reference is taken in onAttach(Context) instead.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
    }

    public static PrelinkGuidePlaceFragment newInstance(int sectionNumber) {
        PrelinkGuidePlaceFragment fragment = new PrelinkGuidePlaceFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    protected void onAttachToContext(Context context) {
        // Throws ClassCastException if the host is not a PrelinkMainActivity; the reference is
        // used from onCreate through onStop and cleared in onDetach.
        mActivity = (PrelinkMainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Arguments are assumed present, as newInstance always sets them; a fragment built with
        // the bare constructor would fail here with a NullPointerException.
        mSectionNumber = args.getInt(ARG_SECTION_NUMBER);
        mDataEngine = AiHomeEngine.getInstance();

        // The host is told the guide was read as soon as the fragment is created, before its view
        // is shown.
        mActivity.setFlagLocationGuideRead(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_prelink_guide_place, container, false);

        /*
         * Get information
         */

        int mfgId = mActivity.getBundleNum();

        // Stays empty for every section except 10; the same value feeds both the display-name
        // lookup and the drawable choice, so they match.
        String relatedFirmwareVersion = "";
        ImageView imageProduct = view.findViewById(R.id.image_product);
        if(mSectionNumber == 10)
        {
            relatedFirmwareVersion = AiHomeEngine.getInstance().currentDevice.relatedFirmwareVersion;
        }
        String modelName = mActivity.getModelName();
        String product = ASProductDatabase.getDisplayName(modelName,relatedFirmwareVersion);

        imageProduct.setImageResource(Utils.getZenWiFiProductDrawableId(modelName,mfgId,relatedFirmwareVersion));

        TextView textExplanation = view.findViewById(R.id.text_explanation);
        StringBuilder sb = new StringBuilder();
        // The XT8 note is added only in section 1 and only for model names containing XT8, and it
        // comes ahead of the general hint.
        if (mSectionNumber == 1 && (modelName.contains("XT8") || modelName.contains("XT8"))) {
            sb.append(getString(R.string.prelink_guide_place_note_xt8));
            sb.append("\n\n");
        }
        // The string resource uses an iOS-style "%@" placeholder, so the product name is put in
        // with replace rather than String.format.
        sb.append(getString(R.string.prelink_guide_place_hint).replace("%@",product)).append("\n\n");
        sb.append(getString(R.string.prelink_guide_place_restart_hint)).append("\n\n");
        textExplanation.setText(sb.toString());

        Button buttonNext = view.findViewById(R.id.button_next);
        // The button label follows the same rule as the click handler: section 10 goes back, and
        // every other section starts over.
        if(mSectionNumber == 10)
        {
            buttonNext.setText(R.string.common_back_menu);
        }
        else
        {
            buttonNext.setText(R.string.start_over);
        }
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, section 1 opens PrelinkWelcomeFragment with section 1, section 10
                // pops back through the host, and any other value, such as 2, calls
                // reStartBLEFlow.
                if(mSectionNumber == 1)
                {
                    Log.d("k99","PrelinkGUidePlaceFragment go to start page by section number");
                    mActivity.goNextFragment(PrelinkWelcomeFragment.newInstance(mSectionNumber),PrelinkWelcomeFragment.class.getName());
                }
                else if(mSectionNumber == 10)
                {
                    mActivity.onBackPressed();
                }
                else
                {
                    mActivity.reStartBLEFlow();
                }
            }
        });
        EdgeToEdgeUtils.applyBottomInsetMargin(buttonNext);


        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only section 10 turns back-press off on pause, while onResume turns it on for every
        // section, so other sections leave it enabled.
        if(mSectionNumber == 10)
        {
            mActivity.setBackPressEnabled(false);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        mActivity.setBackPressEnabled(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The place title is shown while this fragment is started, and onStop puts back the
        // general prelink title.
        mActivity.setToolbarTitle(getString(R.string.prelink_place_title));
    }

    @Override
    public void onStop() {
        super.onStop();
        mActivity.setToolbarTitle(getString(R.string.prelink_toolbar_title));
    }
}
