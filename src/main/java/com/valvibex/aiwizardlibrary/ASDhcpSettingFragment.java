/*
 * Builds the DHCP settings page from three blocks of one layout. The first block shows the
 * obtained address, mask and gateway; the other two hold CustomEditText boxes prefilled from
 * AiWizardEngine's DNS fields. On Next, the boxes are written back to the engine first and then
 * checked. Control passes to AiWizardMainActivity.clickNextButton only when both checks pass.
 * Because the engine is one shared instance, entries survive leaving and reopening the page.
 */
package com.valvibex.aiwizardlibrary;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Wizard page for an automatic (DHCP) connection: it shows the address the router obtained and
 * takes two optional DNS servers into the shared AiWizardEngine.
 */
public class ASDhcpSettingFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    public static ASDhcpSettingFragment newInstance(int sectionNumber) {
        ASDhcpSettingFragment fragment = new ASDhcpSettingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.aiwizard_fragment_dhcpsetting, container, false);
        // The other wizard pages read and write this same instance, so what this page stores is
        // what later steps see.
        final AiWizardEngine dataEngine = AiWizardEngine.getInstance();

        // Each block reuses the same child ids (textView1, customEditText), so views are looked up
        // inside their own block rather than from rootView.
        ViewGroup b1 = rootView.findViewById(R.id.block1);
        ViewGroup b2 = rootView.findViewById(R.id.block2);
        ViewGroup b3 = rootView.findViewById(R.id.block3);

        ((TextView) b1.findViewById(R.id.textView1)).setText(getString(R.string.aiwizard_qis_dhcp_settings));
        // The address, mask and gateway come from qisGetWanIPConfig; before it has run they are empty.
        ((TextView) b1.findViewById(R.id.textView2)).setText(dataEngine.qisDhcpIpAddress + "\n"
                + dataEngine.qisDhcpSubnetMask + "\n" + dataEngine.qisDhcpGateway);

        ((TextView) b2.findViewById(R.id.textView1)).setText(getString(R.string.aiwizard_qis_static_ip_settings_primary_dns_server));
        final CustomEditText b2CustomEditText = b2.findViewById(R.id.customEditText);
        b2CustomEditText.setText(dataEngine.qisDhcpDNS1);
        // The visible-password variation keeps the keyboard from suggesting or autocorrecting, so
        // typed digits and dots reach the field unchanged.
        b2CustomEditText.editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        ((TextView) b3.findViewById(R.id.textView1)).setText(getString(R.string.aiwizard_qis_static_ip_settings_alternate_dns_server));
        final CustomEditText b3CustomEditText = b3.findViewById(R.id.customEditText);
        b3CustomEditText.setText(dataEngine.qisDhcpDNS2);
        b3CustomEditText.editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        Button nextButton = rootView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are stored before validation, so an invalid entry stays in the
                // engine even when a toast stops the step.
                dataEngine.qisDhcpDNS1 = b2CustomEditText.getText();
                dataEngine.qisDhcpDNS2 = b3CustomEditText.getText();
                // Empty DNS servers are left to the ISP; one that is given must be an address.
                if (dataEngine.qisDhcpDNS1.length() > 0 && !dataEngine.stringIsValidIpAddress(dataEngine.qisDhcpDNS1)) {
                    // The checks run in order, so when both boxes are invalid only this primary
                    // message appears until the primary is fixed.
                    Toast.makeText(getActivity(), getString(R.string.aiwizard_qis_static_ip_settings_primary_dns_server_is_required), Toast.LENGTH_SHORT).show();
                } else if (dataEngine.qisDhcpDNS2.length() > 0 && !dataEngine.stringIsValidIpAddress(dataEngine.qisDhcpDNS2)) {
                    // Reached only when the primary passed. With the primary empty and the
                    // alternate set to "abc", the length check skips the first test, the second
                    // test fails, and this toast is shown.
                    Toast.makeText(getActivity(), getString(R.string.aiwizard_qis_static_ip_settings_alternate_dns_server_is_required), Toast.LENGTH_SHORT).show();
                } else {
                    ((AiWizardMainActivity) getActivity()).clickNextButton(null);
                }
            }
        });
        return rootView;
    }
}
