package com.valvibex.aiwizardlibrary;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * Cable modem step: turn the modem off. Next goes on to the following modem step; the second button is for an
 * ISP that gives a static address, and makes every modem step go on to static IP setup. The other modem steps
 * are this page with their own texts.
 */
public class ASModemPowerOffFragment extends Fragment {

    static final String ARG_SECTION_NUMBER = "section_number";
    private final int titleId;
    private final int messageId;

    public ASModemPowerOffFragment() {
        this(R.string.aiwizard_qis_modem_power_off, R.string.aiwizard_qis_modem_power_off_message);
    }

    ASModemPowerOffFragment(int titleId, int messageId) {
        this.titleId = titleId;
        this.messageId = messageId;
    }

    public static ASModemPowerOffFragment newInstance(int sectionNumber) {
        ASModemPowerOffFragment fragment = new ASModemPowerOffFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.aiwizard_fragment_modem, container, false);

        ((TextView) rootView.findViewById(R.id.textView1)).setText(getString(titleId));
        ((TextView) rootView.findViewById(R.id.textView2)).setText(getString(messageId));

        Button nextButton = rootView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AiWizardEngine.getInstance().qisUserWantToSetUpStaticIP = false;
                ((AiWizardMainActivity) getActivity()).clickNextButton(v);
            }
        });

        Button staticIpButton = rootView.findViewById(R.id.button1);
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
