package com.valvibex.aiwizardlibrary;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * Cable modem step: check the modem LED. Next goes on to the following modem step; the second button is for an
 * ISP that gives a static address, and makes every modem step go on to static IP setup.
 */
public class ASModemCheckLedFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    public static ASModemCheckLedFragment newInstance(int sectionNumber) {
        ASModemCheckLedFragment fragment = new ASModemCheckLedFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.aiwizard_fragment_modem, container, false);

        ((TextView) rootView.findViewById(R.id.textView1)).setText(getString(R.string.aiwizard_qis_modem_check_led));
        ((TextView) rootView.findViewById(R.id.textView2)).setText(getString(R.string.aiwizard_qis_modem_check_led_message));

        Button nextButton = (Button) rootView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AiWizardEngine.getInstance().qisUserWantToSetUpStaticIP = false;
                ((AiWizardMainActivity) getActivity()).clickNextButton(v);
            }
        });

        Button staticIpButton = (Button) rootView.findViewById(R.id.button1);
        staticIpButton.setText(getString(R.string.aiwizard_qis_static_ip_settings));
        staticIpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AiWizardEngine.getInstance().qisUserWantToSetUpStaticIP = true;
                ((AiWizardMainActivity) getActivity()).clickNextButton(v);
            }
        });
        return rootView;
    }
}
