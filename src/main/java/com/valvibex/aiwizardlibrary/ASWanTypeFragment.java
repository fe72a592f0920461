/*
 * Builds the manual WAN type list, showing WAN_TYPES row by row. A tap stores the chosen string in
 * AiWizardEngine and calls clickNextButton at once, with no separate Next button.
 */
package com.valvibex.aiwizardlibrary;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Manual setup: the user picks the WAN type; the name picked is what AiWizardMainActivity reads
 * from qisUserChooseWanType to open its settings page.
 */
public class ASWanTypeFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * The click handler indexes this array by position, so row order is array order; reordering or
     * renaming entries changes what is stored.
     */
    static final String[] WAN_TYPES = {"DHCP", "PPPoE", "Static IP", "PPTP", "L2TP", "Cable Modem"};

    public static ASWanTypeFragment newInstance(int sectionNumber) {
        ASWanTypeFragment fragment = new ASWanTypeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.aiwizard_fragment_wantype, container, false);

        ((TextView) rootView.findViewById(R.id.textView1)).setText(getString(R.string.aiwizard_qis_set_up_manually));

        ListView listView = rootView.findViewById(R.id.listView);
        // simple_list_item_1 shows each string as is, so the labels the user sees are the same
        // values that get stored.
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, WAN_TYPES));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, a tap on the third row gives position 2, so "Static IP" is stored.
                AiWizardEngine.getInstance().qisUserChooseWanType = WAN_TYPES[position];
                ((AiWizardMainActivity) getActivity()).clickNextButton(null);
            }
        });
        return rootView;
    }
}
