/*
 * Builds one guide page inside PrelinkMainActivity. newInstance stores the section number in the
 * arguments bundle, and onCreate reads it back. onCreateView fills a message box with four joined
 * texts, sets the product picture from the host's model name and bundle number, and wires the
 * complete button. onAttach keeps a host reference, and both onCreateView and the button use it.
 */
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
 * Guide page shown when a node of the kit reaches the router with a weak signal: how to place it
 * better; the button returns to the final page.
 */
public class PrelinkGuideSignalWeakFragment extends Fragment {
    /**
     * Key that newInstance and onCreate share for the section number in the arguments bundle.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private PrelinkMainActivity mActivity;
    private int mSectionNumber;

    public static PrelinkGuideSignalWeakFragment newInstance(int sectionNumber) {
        PrelinkGuideSignalWeakFragment fragment = new PrelinkGuideSignalWeakFragment();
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
        // Assumes the fragment was built through newInstance; without an arguments bundle,
        // getArguments() returns null and this line throws.
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide_zen_wifi_signal_weak, container, false);
        TextView message = view.findViewById(R.id.guide_lan_message_1_3);
        // Joins the warning text and three solution texts into one string, with a blank line (two
        // newlines) between each.
        message.setText(getString(R.string.wifirouter_guide_zen_wifi_led_3_1_signal_weak) + "\n\n"
                + getString(R.string.wifirouter_guide_zen_wifi_led_3_2_signal_weak_solution) + "\n\n"
                + getString(R.string.wifirouter_guide_zen_wifi_led_3_3_signal_weak_solution) + "\n\n"
                + getString(R.string.wifirouter_guide_zen_wifi_led_3_4_signal_weak_solution));
        ((android.widget.ImageView) view.findViewById(R.id.product_icon)).setImageResource(
                com.valvibex.aiwizard.Common.Utils.getZenWiFiProductDrawableId(mActivity.getModelName(), mActivity.getBundleNum(), ""));
        Button button = view.findViewById(R.id.complete_btn);
        // Sends the tap to the host's back handling, the same path the system back key takes.
        button.setOnClickListener(v -> mActivity.onBackPressed());
        return view;
    }
}
