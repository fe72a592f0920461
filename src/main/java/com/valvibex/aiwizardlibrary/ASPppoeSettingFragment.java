/*
 * Builds the PPPoE page from three blocks: a heading with an explanation, an account box and a
 * password box. Both boxes are prefilled from AiWizardEngine. On Next, both boxes are written back
 * to the engine and each must be non-empty. Only then does AiWizardMainActivity.clickNextButton
 * run.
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
 * Wizard page that takes the PPPoE account and password from the ISP into the shared
 * AiWizardEngine.
 */
public class ASPppoeSettingFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    public static ASPppoeSettingFragment newInstance(int sectionNumber) {
        ASPppoeSettingFragment fragment = new ASPppoeSettingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.aiwizard_fragment_pppoesetting, container, false);
        final AiWizardEngine dataEngine = AiWizardEngine.getInstance();

        // The blocks share child ids, so each field is looked up inside its own block.
        ViewGroup b1 = rootView.findViewById(R.id.block1);
        ViewGroup b2 = rootView.findViewById(R.id.block2);
        ViewGroup b3 = rootView.findViewById(R.id.block3);

        ((TextView) b1.findViewById(R.id.textView1)).setText(getString(R.string.aiwizard_qis_have_pppoe_account));
        ((TextView) b1.findViewById(R.id.textView2)).setText(getString(R.string.aiwizard_qis_have_pppoe_account_message));

        ((TextView) b2.findViewById(R.id.textView1)).setText(getString(R.string.aiwizard_qis_pptp_settings_username));
        final CustomEditText b2CustomEditText = b2.findViewById(R.id.customEditText);
        b2CustomEditText.setText(dataEngine.qisPppoeAccount);
        // The visible-password variation keeps keyboard suggestions and autocorrect off the
        // account name.
        b2CustomEditText.editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        ((TextView) b3.findViewById(R.id.textView1)).setText(getString(R.string.aiwizard_qis_pptp_settings_password));
        final CustomEditText b3CustomEditText = b3.findViewById(R.id.customEditText);
        // The password box uses CustomEditText's password mode instead of the input type given to
        // the account box.
        b3CustomEditText.setPasswordEnabled(true);
        b3CustomEditText.setText(dataEngine.qisPppoePassword);

        Button nextButton = rootView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are saved before the checks, so a half-filled form is kept in the
                // engine when a toast stops the step.
                dataEngine.qisPppoeAccount = b2CustomEditText.getText();
                dataEngine.qisPppoePassword = b3CustomEditText.getText();
                // Only length is tested, with no trimming, so a single space counts as an account.
                // When both boxes are empty, only the account message appears.
                if (dataEngine.qisPppoeAccount.length() == 0) {
                    Toast.makeText(getActivity(), getString(R.string.aiwizard_qis_pptp_settings_username_is_required), Toast.LENGTH_SHORT).show();
                } else if (dataEngine.qisPppoePassword.length() == 0) {
                    Toast.makeText(getActivity(), getString(R.string.aiwizard_qis_pptp_settings_password_is_required), Toast.LENGTH_SHORT).show();
                } else {
                    ((AiWizardMainActivity) getActivity()).clickNextButton(null);
                }
            }
        });
        return rootView;
    }
}
