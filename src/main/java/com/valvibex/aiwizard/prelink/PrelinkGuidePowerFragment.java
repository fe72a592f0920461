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
 * Guide page shown when the kit's routers were not found powered on: it asks to power them on
 * (from the label's power LED) and scans again. Other guide pages that end in a new scan are this
 * page with their own message.
 */
public class PrelinkGuidePowerFragment extends Fragment {
    static final String ARG_SECTION_NUMBER = "section_number";
    private PrelinkMainActivity mActivity;
    private int mSectionNumber;

    public static PrelinkGuidePowerFragment newInstance(int sectionNumber) {
        PrelinkGuidePowerFragment fragment = new PrelinkGuidePowerFragment();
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
        message.setText(message());
        ((Button) view.findViewById(R.id.button_next)).setText(R.string.common_retry);
        Button button = view.findViewById(R.id.button_next);
        button.setOnClickListener(v -> mActivity.reStartBLEFlow());
        return view;
    }

    protected String message() {
        return getString(R.string.Bluetooth_title_made_sure_your_router_powered_on_login) + "\n\n"
                + getString(R.string.Bluetooth_h2_made_sure_your_router_powered_on_from_label_dis);
    }
}
