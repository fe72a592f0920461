/*
 * Shows the PPTP step of the setup wizard. It fills nine labelled rows and two switches from the
 * shared AiWizardEngine singleton, lets the user edit them, and writes everything back when Next
 * is pressed. While on, the DHCP switch removes the IP address, subnet mask and gateway rows from
 * the layout, and the DNS switch blanks the two DNS rows. On Next, the fields are copied into the
 * engine first and then validated in a fixed order: the first failure shows a toast, and only a
 * full pass calls the host activity's clickNextButton. A layout listener hides Next whenever the
 * fragment's view shrinks below 70% of the window.
 */
package com.valvibex.aiwizardlibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Holds no fields of its own: all form state lives in AiWizardEngine, which is read when the view
 * is built and written on Next, so recreating the view reloads whatever the engine last held.
 */
public class ASPptpSettingFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Stores the section number in the arguments bundle under ARG_SECTION_NUMBER, because the
     * framework keeps arguments across fragment recreation while constructor parameters would be
     * lost.
     */
    public static ASPptpSettingFragment newInstance(int sectionNumber) {
        ASPptpSettingFragment fragment = new ASPptpSettingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs this empty public constructor to recreate the fragment from saved state.
     */
    public ASPptpSettingFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the fragment for options-menu callbacks, but the menu overrides at the end
        // only call through to the superclass and add no items.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.aiwizard_fragment_pptpsetting, container, false);

        // Each block is a reusable row that holds textView1, textView2 and either customEditText
        // or switch1. The same child ids repeat in every block, so each lookup must search its own
        // block rather than rootView.
        final ViewGroup block1 = rootView.findViewById(R.id.block1);
        final ViewGroup block2 = rootView.findViewById(R.id.block2);
        final ViewGroup block3 = rootView.findViewById(R.id.block3);
        final ViewGroup block4 = rootView.findViewById(R.id.block4);
        final ViewGroup block5 = rootView.findViewById(R.id.block5);
        final ViewGroup block6 = rootView.findViewById(R.id.block6);
        final ViewGroup block7 = rootView.findViewById(R.id.block7);
        final ViewGroup block8 = rootView.findViewById(R.id.block8);
        final ViewGroup block9 = rootView.findViewById(R.id.block9);
        final ViewGroup blockEnableDHCP = rootView.findViewById(R.id.blockEnableDHCP);
        final ViewGroup blockEnableDNS = rootView.findViewById(R.id.blockEnableDNS);

        TextView textView;

        // Block 1 is the heading row, with only a title and a message.
        textView = block1.findViewById(R.id.textView1);
        TextView textView2 = block1.findViewById(R.id.textView2);
        textView.setText(getString(R.string.aiwizard_qis_pptp_settings));
        textView2.setText(getString(R.string.aiwizard_qis_pptp_settings_message));

        textView = block2.findViewById(R.id.textView1);
        textView2 = block2.findViewById(R.id.textView2);
        // Each field row is filled from its matching engine field, its secondary label and hint
        // are cleared, and its input type is set to plain text with the visible-password
        // variation, so characters show as typed.
        final CustomEditText b2CustomEditText = block2.findViewById(R.id.customEditText);
        textView.setText(getString(R.string.aiwizard_qis_pptp_settings_vpn_server));
        textView2.setText("");
        b2CustomEditText.setText(AiWizardEngine.getInstance().qisPptpVpnServer);
        b2CustomEditText.setHint("");
        b2CustomEditText.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        textView = block3.findViewById(R.id.textView1);
        textView2 = block3.findViewById(R.id.textView2);
        final CustomEditText b3CustomEditText = block3.findViewById(R.id.customEditText);
        textView.setText(getString(R.string.aiwizard_qis_pptp_settings_ip_address));
        textView2.setText("");
        b3CustomEditText.setText(AiWizardEngine.getInstance().qisPptpIpAddress);
        b3CustomEditText.setHint("");
        b3CustomEditText.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        textView = block4.findViewById(R.id.textView1);
        textView2 = block4.findViewById(R.id.textView2);
        final CustomEditText b4CustomEditText = block4.findViewById(R.id.customEditText);
        textView.setText(getString(R.string.aiwizard_qis_pptp_settings_subnet_mask));
        textView2.setText("");
        b4CustomEditText.setText(AiWizardEngine.getInstance().qisPptpSubnetMask);
        b4CustomEditText.setHint("");
        b4CustomEditText.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        textView = block5.findViewById(R.id.textView1);
        textView2 = block5.findViewById(R.id.textView2);
        final CustomEditText b5CustomEditText = block5.findViewById(R.id.customEditText);
        textView.setText(getString(R.string.aiwizard_qis_pptp_settings_default_gateway));
        textView2.setText("");
        b5CustomEditText.setText(AiWizardEngine.getInstance().qisPptpGateway);
        b5CustomEditText.setHint("");
        b5CustomEditText.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        textView = block6.findViewById(R.id.textView1);
        textView2 = block6.findViewById(R.id.textView2);
        final CustomEditText b6CustomEditText = block6.findViewById(R.id.customEditText);
        textView.setText(getString(R.string.aiwizard_qis_pptp_settings_primary_dns_server));
        textView2.setText("");
        b6CustomEditText.setText(AiWizardEngine.getInstance().qisPptpDNS1);
        b6CustomEditText.setHint("");
        b6CustomEditText.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        textView = block7.findViewById(R.id.textView1);
        textView2 = block7.findViewById(R.id.textView2);
        final CustomEditText b7CustomEditText = block7.findViewById(R.id.customEditText);
        textView.setText(getString(R.string.aiwizard_qis_pptp_settings_alternate_dns_server));
        textView2.setText("");
        b7CustomEditText.setText(AiWizardEngine.getInstance().qisPptpDNS2);
        b7CustomEditText.setHint("");
        b7CustomEditText.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        textView = block8.findViewById(R.id.textView1);
        textView2 = block8.findViewById(R.id.textView2);
        final CustomEditText b8CustomEditText = block8.findViewById(R.id.customEditText);
        textView.setText(R.string.aiwizard_qis_pptp_settings_username);
        textView2.setText("");
        b8CustomEditText.setText(AiWizardEngine.getInstance().qisPptpAccount);
        b8CustomEditText.setHint("");
        b8CustomEditText.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        textView = block9.findViewById(R.id.textView1);
        textView2 = block9.findViewById(R.id.textView2);
        final CustomEditText b9CustomEditText = block9.findViewById(R.id.customEditText);
        textView.setText(getString(R.string.aiwizard_qis_pptp_settings_password));
        textView2.setText("");
        // The password row turns on the custom field's password mode before its text is loaded
        // from the engine.
        b9CustomEditText.setPasswordEnabled(true);
        b9CustomEditText.setText(AiWizardEngine.getInstance().qisPptpPassword);
        b9CustomEditText.setHint("");
        // The input type is applied after setPasswordEnabled, so it is the last setting made on
        // the inner edit text; it keeps the password masked.
        b9CustomEditText.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        textView = blockEnableDHCP.findViewById(R.id.textView1);
        final Switch enableDHCPSwitch = blockEnableDHCP.findViewById(R.id.switch1);
        textView.setText(getString(R.string.aiwizard_qis_pptp_settings_enable_dhcp));
        // Only a stored value of 1 means enabled, so 0 or any other value leaves the switch off.
        boolean enableDHCP = (AiWizardEngine.getInstance().qisPptpEnableDHCP == 1) ? true : false;
        enableDHCPSwitch.setChecked(enableDHCP);

        // Visibility is set here by hand because setChecked ran before the listener was attached,
        // so the listener never fires for the loaded state.
        if (enableDHCP == true) {
            block3.setVisibility(View.GONE);
            block4.setVisibility(View.GONE);
            block5.setVisibility(View.GONE);
        }
        else {
            block3.setVisibility(View.VISIBLE);
            block4.setVisibility(View.VISIBLE);
            block5.setVisibility(View.VISIBLE);
        }
        // GONE takes rows 3 to 5 out of the layout entirely, so the rows below them move up while
        // DHCP is on.
        enableDHCPSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    block3.setVisibility(View.GONE);
                    block4.setVisibility(View.GONE);
                    block5.setVisibility(View.GONE);
                }
                else {
                    block3.setVisibility(View.VISIBLE);
                    block4.setVisibility(View.VISIBLE);
                    block5.setVisibility(View.VISIBLE);
                }
            }
        });

        textView = blockEnableDNS.findViewById(R.id.textView1);
        final Switch enableDNSSwitch = blockEnableDNS.findViewById(R.id.switch1);
        textView.setText(getString(R.string.aiwizard_qis_pptp_settings_enable_dns));
        boolean enableDNS = (AiWizardEngine.getInstance().qisPptpEnableDNS == 1) ? true : false;
        enableDNSSwitch.setChecked(enableDNS);

        // Unlike the GONE used for DHCP, INVISIBLE keeps the space of the two DNS rows, so the
        // rows below stay in place.
        if (enableDNS == true) {
            block6.setVisibility(View.INVISIBLE);
            block7.setVisibility(View.INVISIBLE);
        }
        else {
            block6.setVisibility(View.VISIBLE);
            block7.setVisibility(View.VISIBLE);
        }
        enableDNSSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    block6.setVisibility(View.INVISIBLE);
                    block7.setVisibility(View.INVISIBLE);
                }
                else {
                    block6.setVisibility(View.VISIBLE);
                    block7.setVisibility(View.VISIBLE);
                }
            }
        });

        final Button nextButton = rootView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("AiWizard", "nextButton onClick");

                // Enlarges the button to 120% and animates it back to normal size over 100 ms as
                // press feedback, on every press whether or not validation passes.
                v.setScaleX(1.2f);
                v.setScaleY(1.2f);
                v.animate()
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setDuration(100)
                        .start();

                AiWizardEngine dataEngine = AiWizardEngine.getInstance();

                // Every value is written to the shared engine before validation, so a failed check
                // still leaves the engine holding the edited text and switch states, and they
                // reappear when this view is rebuilt.
                dataEngine.qisPptpVpnServer = b2CustomEditText.getText();
                dataEngine.qisPptpIpAddress = b3CustomEditText.getText();
                dataEngine.qisPptpSubnetMask = b4CustomEditText.getText();
                dataEngine.qisPptpGateway = b5CustomEditText.getText();
                dataEngine.qisPptpDNS1 = b6CustomEditText.getText();
                dataEngine.qisPptpDNS2 = b7CustomEditText.getText();
                dataEngine.qisPptpAccount = b8CustomEditText.getText();
                dataEngine.qisPptpPassword = b9CustomEditText.getText();
                // Switch states are stored as 1 for on and 0 for off, which matches the == 1 test
                // used when loading.
                dataEngine.qisPptpEnableDHCP = (enableDHCPSwitch.isChecked() == false) ? 0 : 1;
                dataEngine.qisPptpEnableDNS = (enableDNSSwitch.isChecked() == false) ? 0 : 1;

                Log.i("AiWizard", "qisPptpVpnServer = " + dataEngine.qisPptpVpnServer);
                Log.i("AiWizard", "qisPptpIpAddress = " + dataEngine.qisPptpIpAddress);
                Log.i("AiWizard", "qisPptpSubnetMask = " + dataEngine.qisPptpSubnetMask);

                // The checks stop at the first failure, so each press shows at most one toast. The
                // server only has to be non-empty. IP, mask and gateway go through the engine's
                // address validator only when DHCP is off, and both DNS entries only when DNS is
                // off. Example: with DHCP on, DNS off and an invalid DNS1, the three address
                // checks are skipped and the primary DNS toast shows.
                if (dataEngine.qisPptpVpnServer.length() == 0) {
                    Toast.makeText(getActivity(), getString(R.string.aiwizard_qis_pptp_settings_vpn_server_is_required), Toast.LENGTH_SHORT).show();
                }
                else if (dataEngine.qisPptpEnableDHCP == 0 && dataEngine.stringIsValidIpAddress(dataEngine.qisPptpIpAddress) == false) {
                    Toast.makeText(getActivity(), getString(R.string.aiwizard_qis_pptp_settings_ip_address_is_required), Toast.LENGTH_SHORT).show();
                }
                else if (dataEngine.qisPptpEnableDHCP == 0 && dataEngine.stringIsValidIpAddress(dataEngine.qisPptpSubnetMask) == false) {
                    Toast.makeText(getActivity(), getString(R.string.aiwizard_qis_pptp_settings_subnet_mask_is_required), Toast.LENGTH_SHORT).show();
                }
                else if (dataEngine.qisPptpEnableDHCP == 0 && dataEngine.stringIsValidIpAddress(dataEngine.qisPptpGateway) == false) {
                    Toast.makeText(getActivity(), getString(R.string.aiwizard_qis_pptp_settings_default_gateway_is_required), Toast.LENGTH_SHORT).show();
                }
                else if (dataEngine.qisPptpEnableDNS == 0 && dataEngine.stringIsValidIpAddress(dataEngine.qisPptpDNS1) == false) {
                    Toast.makeText(getActivity(), getString(R.string.aiwizard_qis_pptp_settings_primary_dns_server_is_required), Toast.LENGTH_SHORT).show();
                }
                else if (dataEngine.qisPptpEnableDNS == 0 && dataEngine.stringIsValidIpAddress(dataEngine.qisPptpDNS2) == false) {
                    Toast.makeText(getActivity(), getString(R.string.aiwizard_qis_pptp_settings_alternate_dns_server_is_required), Toast.LENGTH_SHORT).show();
                }
                else if (dataEngine.qisPptpAccount.length() == 0) {
                    Toast.makeText(getActivity(), getString(R.string.aiwizard_qis_pptp_settings_username_is_required), Toast.LENGTH_SHORT).show();
                }
                else if (dataEngine.qisPptpPassword.length() == 0) {
                    Toast.makeText(getActivity(), getString(R.string.aiwizard_qis_pptp_settings_password_is_required), Toast.LENGTH_SHORT).show();
                }
                else {
                    ((AiWizardMainActivity)getActivity()).clickNextButton(null);
                }
            }
        });

        // The root view takes focus here, before its focus listener is attached, so this first
        // focus does not hide the keyboard. Whenever the root gains focus later, the listener
        // hides the soft keyboard for its window.
        rootView.requestFocus();
        rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(),0);
                }
            }
        });

        // Runs on every layout pass of the view tree and is never removed, so Next's visibility
        // follows each resize. Example: a 900 px fragment in a 1920 px window gives 0.47, which is
        // below 0.7, so Next is hidden; at 1500 px the ratio is 0.78 and Next shows again.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Hide the next button while the fragment occupies less than 70% of the window (e.g. keyboard shown)
                if (rootView.getHeight() != 0 && rootView.getRootView().getHeight() != 0) {
                    // Both heights are known to be nonzero here, so the ratio is never taken
                    // before measurement. An unmeasured height of 0 would give a ratio of 0 and
                    // wrongly hide the button.
                    float rootViewHeight = (float)rootView.getHeight();
                    float appRootViewHeight = (float)rootView.getRootView().getHeight();
                    float percentage = rootViewHeight / appRootViewHeight;
                    if (percentage < 0.7f) {
                        nextButton.setVisibility(View.GONE);
                    }
                    else {
                        nextButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * This and the remaining lifecycle and menu overrides only call through to the superclass and
     * add no behaviour.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
