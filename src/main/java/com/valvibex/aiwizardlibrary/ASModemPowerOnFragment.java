package com.valvibex.aiwizardlibrary;

import android.os.Bundle;

/** Cable modem step: turn the modem on (the power-off step's page with its own texts). */
public class ASModemPowerOnFragment extends ASModemPowerOffFragment {

    public ASModemPowerOnFragment() {
        super(R.string.aiwizard_qis_modem_power_on, R.string.aiwizard_qis_modem_power_on_message);
    }

    public static ASModemPowerOnFragment newInstance(int sectionNumber) {
        ASModemPowerOnFragment fragment = new ASModemPowerOnFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
}
