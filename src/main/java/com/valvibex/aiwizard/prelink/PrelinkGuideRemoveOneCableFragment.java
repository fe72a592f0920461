package com.valvibex.aiwizard.prelink;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.valvibex.aiwizardlibrary.R;

/**
 * Guide page shown when both routers of the kit have a WAN cable: one is to be removed, then the
 * kit is scanned again.
 */
public class PrelinkGuideRemoveOneCableFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private PrelinkMainActivity mActivity;
    private int mSectionNumber;

    public static PrelinkGuideRemoveOneCableFragment newInstance(int sectionNumber) {
        PrelinkGuideRemoveOneCableFragment fragment = new PrelinkGuideRemoveOneCableFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be PrelinkMainActivity.
        mActivity = (PrelinkMainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide_power_modem, container, false);
        TextView message = view.findViewById(R.id.main_msg);
        message.setText(getString(R.string.qis_setup_wan_detect_2_cables_detected_title) + "\n\n"
                + getString(R.string.qis_setup_wan_detect_2_cables_detected_message));
        ((Button) view.findViewById(R.id.button_next)).setText(R.string.common_retry);
        Button button = view.findViewById(R.id.button_next);
        button.setOnClickListener(v -> mActivity.reStartBLEFlow());
        return view;
    }
}
