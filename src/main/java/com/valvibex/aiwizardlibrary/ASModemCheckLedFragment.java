package com.valvibex.aiwizardlibrary;

import android.os.Bundle;

/** Cable modem step: check the modem LED (the power-off step's page with its own texts). */
public class ASModemCheckLedFragment extends ASModemPowerOffFragment {

    public ASModemCheckLedFragment() {
        super(R.string.aiwizard_qis_modem_check_led, R.string.aiwizard_qis_modem_check_led_message);
    }

    public static ASModemCheckLedFragment newInstance(int sectionNumber) {
        ASModemCheckLedFragment fragment = new ASModemCheckLedFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
}
