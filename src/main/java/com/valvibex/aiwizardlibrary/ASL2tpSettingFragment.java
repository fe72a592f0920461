/*
 * Shows one wizard page for L2TP connection settings, backed by fields of the AiWizardEngine
 * singleton. onCreateView fills nine labelled input blocks and two switches from those fields, and
 * the DHCP and DNS switches hide or show the address blocks they cover. The Next button copies
 * every value back into the engine, then runs the checks in a fixed order and shows a toast for
 * the first one that fails. Only when all checks pass does it ask the hosting AiWizardMainActivity
 * to advance. The page also hides the soft keyboard when the root view gains focus, and hides Next
 * while the view is squeezed by a keyboard.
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
 * Holds no state of its own between calls; every setting lives in the engine, so a recreated view
 * reloads whatever the engine last held.
 */
public class ASL2tpSettingFragment extends Fragment {

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static ASL2tpSettingFragment newInstance(int sectionNumber) {
        // Putting the number in the arguments Bundle rather than a field lets the framework
        // restore it when it recreates the fragment. Nothing in this class reads it back.
        ASL2tpSettingFragment fragment = new ASL2tpSettingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment, so any setup
     * must go through newInstance and arguments.
     */
    public ASL2tpSettingFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        // Adds nothing beyond the superclass.
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework would not route menu callbacks to onCreateOptionsMenu
        // and onOptionsItemSelected below.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here would add it twice.
        final View rootView = inflater.inflate(R.layout.aiwizard_fragment_l2tpsetting, container, false);
        // layout block define
        ViewGroup block1 = (ViewGroup) rootView.findViewById(R.id.block1);
        ViewGroup block2 = (ViewGroup) rootView.findViewById(R.id.block2);
        // Blocks 3 to 7 are final because the switch listeners below capture them to change their
        // visibility.
        final ViewGroup block3 = (ViewGroup) rootView.findViewById(R.id.block3);
        final ViewGroup block4 = (ViewGroup) rootView.findViewById(R.id.block4);
        final ViewGroup block5 = (ViewGroup) rootView.findViewById(R.id.block5);
        final ViewGroup block6 = (ViewGroup) rootView.findViewById(R.id.block6);
        final ViewGroup block7 = (ViewGroup) rootView.findViewById(R.id.block7);
        ViewGroup block8 = (ViewGroup) rootView.findViewById(R.id.block8);
        ViewGroup block9 = (ViewGroup) rootView.findViewById(R.id.block9);
        // The two switch blocks hold a label textView1 and a switch1 instead of an edit field.
        ViewGroup blockEnableDHCP = (ViewGroup) rootView.findViewById(R.id.blockEnableDHCP);
        ViewGroup blockEnableDNS = (ViewGroup) rootView.findViewById(R.id.blockEnableDNS);
        // block 1
        TextView titleTextView = (TextView) block1.findViewById(R.id.textView1);
        TextView subtitleTextView = (TextView) block1.findViewById(R.id.textView2);
        titleTextView.setText(getString(R.string.aiwizard_qis_l2tp_settings));
        subtitleTextView.setText(getString(R.string.aiwizard_qis_l2tp_settings_message));
        // block 2
        TextView b2TitleTextView = (TextView) block2.findViewById(R.id.textView1);
        TextView b2SubtitleTextView = (TextView) block2.findViewById(R.id.textView2);
        // Every block reuses the child ids textView1, textView2 and customEditText, so each lookup
        // is scoped to its block; searching rootView would always find the first block's views.
        final CustomEditText b2CustomEditText = (CustomEditText) block2.findViewById(R.id.customEditText);
        b2TitleTextView.setText(getString(R.string.aiwizard_qis_l2tp_settings_vpn_server));
        b2SubtitleTextView.setText("");
        b2CustomEditText.setText(AiWizardEngine.getInstance().qisL2tpVpnServer);
        b2CustomEditText.setHint("");
        // Visible-password variation shows the text as typed and turns off suggestions and
        // autocorrect, which suits addresses and host names. The same input type is set on every
        // field except the password field.
        b2CustomEditText.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // block 3
        TextView b3TitleTextView = (TextView) block3.findViewById(R.id.textView1);
        TextView b3SubtitleTextView = (TextView) block3.findViewById(R.id.textView2);
        // Blocks 3 to 9 follow the same pattern as block 2: a title from a string resource, an
        // empty subtitle and hint, and initial text from the engine field that the Next handler
        // later writes back.
        final CustomEditText b3CustomEditText = (CustomEditText) block3.findViewById(R.id.customEditText);
        b3TitleTextView.setText(getString(R.string.aiwizard_qis_l2tp_settings_ip_address));
        b3SubtitleTextView.setText("");
        b3CustomEditText.setText(AiWizardEngine.getInstance().qisL2tpIpAddress);
        b3CustomEditText.setHint("");
        b3CustomEditText.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // block 4
        TextView b4TitleTextView = (TextView) block4.findViewById(R.id.textView1);
        TextView b4SubtitleTextView = (TextView) block4.findViewById(R.id.textView2);
        final CustomEditText b4CustomEditText = (CustomEditText) block4.findViewById(R.id.customEditText);
        b4TitleTextView.setText(getString(R.string.aiwizard_qis_l2tp_settings_subnet_mask));
        b4SubtitleTextView.setText("");
        b4CustomEditText.setText(AiWizardEngine.getInstance().qisL2tpSubnetMask);
        b4CustomEditText.setHint("");
        b4CustomEditText.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // block 5
        TextView b5TitleTextView = (TextView) block5.findViewById(R.id.textView1);
        TextView b5SubtitleTextView = (TextView) block5.findViewById(R.id.textView2);
        final CustomEditText b5CustomEditText = (CustomEditText) block5.findViewById(R.id.customEditText);
        b5TitleTextView.setText(getString(R.string.aiwizard_qis_l2tp_settings_default_gateway));
        b5SubtitleTextView.setText("");
        b5CustomEditText.setText(AiWizardEngine.getInstance().qisL2tpGateway);
        b5CustomEditText.setHint("");
        b5CustomEditText.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // block 6
        TextView b6TitleTextView = (TextView) block6.findViewById(R.id.textView1);
        TextView b6SubtitleTextView = (TextView) block6.findViewById(R.id.textView2);
        final CustomEditText b6CustomEditText = (CustomEditText) block6.findViewById(R.id.customEditText);
        b6TitleTextView.setText(getString(R.string.aiwizard_qis_l2tp_settings_primary_dns_server));
        b6SubtitleTextView.setText("");
        b6CustomEditText.setText(AiWizardEngine.getInstance().qisL2tpDNS1);
        b6CustomEditText.setHint("");
        b6CustomEditText.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // block 7
        TextView b7TitleTextView = (TextView) block7.findViewById(R.id.textView1);
        TextView b7SubtitleTextView = (TextView) block7.findViewById(R.id.textView2);
        final CustomEditText b7CustomEditText = (CustomEditText) block7.findViewById(R.id.customEditText);
        b7TitleTextView.setText(getString(R.string.aiwizard_qis_l2tp_settings_alternate_dns_server));
        b7SubtitleTextView.setText("");
        b7CustomEditText.setText(AiWizardEngine.getInstance().qisL2tpDNS2);
        b7CustomEditText.setHint("");
        b7CustomEditText.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // block 8
        TextView b8TitleTextView = (TextView) block8.findViewById(R.id.textView1);
        TextView b8SubtitleTextView = (TextView) block8.findViewById(R.id.textView2);
        final CustomEditText b8CustomEditText = (CustomEditText) block8.findViewById(R.id.customEditText);
        // setText with a resource id loads the same string that getString would return.
        b8TitleTextView.setText(R.string.aiwizard_qis_l2tp_settings_username);
        b8SubtitleTextView.setText("");
        b8CustomEditText.setText(AiWizardEngine.getInstance().qisL2tpAccount);
        b8CustomEditText.setHint("");
        b8CustomEditText.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // block 9
        TextView b9TitleTextView = (TextView) block9.findViewById(R.id.textView1);
        TextView b9SubtitleTextView = (TextView) block9.findViewById(R.id.textView2);
        final CustomEditText b9CustomEditText = (CustomEditText) block9.findViewById(R.id.customEditText);
        b9TitleTextView.setText(getString(R.string.aiwizard_qis_l2tp_settings_password));
        b9SubtitleTextView.setText("");
        // Password mode is enabled before the stored text is loaded and before the input type is
        // set below.
        b9CustomEditText.setPasswordEnabled(true);
        b9CustomEditText.setText(AiWizardEngine.getInstance().qisL2tpPassword);
        b9CustomEditText.setHint("");
        // The password variation masks typed characters, unlike the visible-password variation
        // used on the other fields.
        b9CustomEditText.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Enable DHCP
        TextView enableDHCPTitleTextView = (TextView) blockEnableDHCP.findViewById(R.id.textView1);
        final Switch enableDHCPSwitch = (Switch) blockEnableDHCP.findViewById(R.id.switch1);
        enableDHCPTitleTextView.setText(getString(R.string.aiwizard_qis_l2tp_settings_enable_dhcp));
        // The engine keeps the flag as an int, and only exactly 1 counts as on; 0 or any other
        // value leaves the switch off.
        boolean enableDHCP = AiWizardEngine.getInstance().qisL2tpEnableDHCP == 1 ? true : false;
        enableDHCPSwitch.setChecked(enableDHCP);
        // The initial visibility has to be set by hand because the listener is attached only after
        // setChecked, so setChecked cannot trigger it.
        if ( enableDHCP ) {
            // GONE takes the IP, mask and gateway rows out of the layout; the Next handler also
            // skips their checks while DHCP is on.
            block3.setVisibility(View.GONE);
            block4.setVisibility(View.GONE);
            block5.setVisibility(View.GONE);
        } else {
            block3.setVisibility(View.VISIBLE);
            block4.setVisibility(View.VISIBLE);
            block5.setVisibility(View.VISIBLE);
        }
        enableDHCPSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    block3.setVisibility(View.GONE);
                    block4.setVisibility(View.GONE);
                    block5.setVisibility(View.GONE);
                } else {
                    block3.setVisibility(View.VISIBLE);
                    block4.setVisibility(View.VISIBLE);
                    block5.setVisibility(View.VISIBLE);
                }
            }
        });
        // Enable DNS
        TextView enableDNSTitleTextView = (TextView) blockEnableDNS.findViewById(R.id.textView1);
        final Switch enableDNSSwitch = (Switch) blockEnableDNS.findViewById(R.id.switch1);
        enableDNSTitleTextView.setText(getString(R.string.aiwizard_qis_l2tp_settings_enable_dns));
        boolean enableDNS = AiWizardEngine.getInstance().qisL2tpEnableDNS == 1 ? true : false;
        enableDNSSwitch.setChecked(enableDNS);
        if (enableDNS) {
            // INVISIBLE, unlike the GONE used for the DHCP rows, keeps the two DNS rows' space, so
            // the rows below do not move when the switch changes.
            block6.setVisibility(View.INVISIBLE);
            block7.setVisibility(View.INVISIBLE);
        } else {
            block6.setVisibility(View.VISIBLE);
            block7.setVisibility(View.VISIBLE);
        }
        enableDNSSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Must stay in step with the initial branch above, or toggling twice would
                    // leave the rows in a different state than a fresh load.
                    block6.setVisibility(View.INVISIBLE);
                    block7.setVisibility(View.INVISIBLE);
                } else {
                    block6.setVisibility(View.VISIBLE);
                    block7.setVisibility(View.VISIBLE);
                }
            }
        });
        // buttons
        final Button nextButton = (Button) rootView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("AiWizard", "nextButton onClick");
                // Press feedback: the button jumps to 120% and animates back to normal size over
                // 100 ms.
                v.setScaleX(1.2f);
                v.setScaleY(1.2f);
                v.animate()
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setDuration(100)
                        .start();
                final AiWizardEngine dataEngine = AiWizardEngine.getInstance();
                // save data
                dataEngine.qisL2tpVpnServer = b2CustomEditText.getText();
                dataEngine.qisL2tpIpAddress = b3CustomEditText.getText();
                dataEngine.qisL2tpSubnetMask = b4CustomEditText.getText();
                dataEngine.qisL2tpGateway = b5CustomEditText.getText();
                dataEngine.qisL2tpDNS1 = b6CustomEditText.getText();
                dataEngine.qisL2tpDNS2 = b7CustomEditText.getText();
                dataEngine.qisL2tpAccount = b8CustomEditText.getText();
                dataEngine.qisL2tpPassword = b9CustomEditText.getText();
                // Saved as 1 or 0, which matches the == 1 test used when the switches are loaded.
                dataEngine.qisL2tpEnableDHCP = enableDHCPSwitch.isChecked() ? 1 : 0;
                dataEngine.qisL2tpEnableDNS = enableDNSSwitch.isChecked() ? 1 : 0;
                Log.i("AiWizard", "qisL2tpVpnServer = " + dataEngine.qisL2tpVpnServer);
                Log.i("AiWizard", "qisL2tpIpAddress = " + dataEngine.qisL2tpIpAddress);
                Log.i("AiWizard", "qisL2tpSubnetMask = " + dataEngine.qisL2tpSubnetMask);
                // Check input
                if ( dataEngine.qisL2tpVpnServer.length() == 0 ) {
                    Toast.makeText(getActivity(), getString(R.string.aiwizard_qis_l2tp_settings_vpn_server_is_required), Toast.LENGTH_SHORT).show();
                } else if ( dataEngine.qisL2tpEnableDHCP == 0 && !dataEngine.stringIsValidIpAddress(dataEngine.qisL2tpIpAddress) ) {
                    Toast.makeText(getActivity(), getString(R.string.aiwizard_qis_l2tp_settings_ip_address_is_required), Toast.LENGTH_SHORT).show();
                } else if ( dataEngine.qisL2tpEnableDHCP == 0 && !dataEngine.stringIsValidIpAddress(dataEngine.qisL2tpSubnetMask) ) {
                    Toast.makeText(getActivity(), getString(R.string.aiwizard_qis_l2tp_settings_subnet_mask_is_required), Toast.LENGTH_SHORT).show();
                } else if ( dataEngine.qisL2tpEnableDHCP == 0 && !dataEngine.stringIsValidIpAddress(dataEngine.qisL2tpGateway) ) {
                    Toast.makeText(getActivity(), getString(R.string.aiwizard_qis_l2tp_settings_default_gateway_is_required), Toast.LENGTH_SHORT).show();
                } else if ( dataEngine.qisL2tpEnableDNS == 0 && !dataEngine.stringIsValidIpAddress(dataEngine.qisL2tpDNS1) ) {
                    Toast.makeText(getActivity(), getString(R.string.aiwizard_qis_l2tp_settings_primary_dns_server_is_required), Toast.LENGTH_SHORT).show();
                } else if ( dataEngine.qisL2tpEnableDNS == 0 && !dataEngine.stringIsValidIpAddress(dataEngine.qisL2tpDNS2) ) {
                    Toast.makeText(getActivity(), getString(R.string.aiwizard_qis_l2tp_settings_alternate_dns_server_is_required), Toast.LENGTH_SHORT).show();
                } else if ( dataEngine.qisL2tpAccount.length() == 0 ) {
                    Toast.makeText(getActivity(), getString(R.string.aiwizard_qis_l2tp_settings_username_is_required), Toast.LENGTH_SHORT).show();
                } else if ( dataEngine.qisL2tpPassword.length() == 0 ) {
                    Toast.makeText(getActivity(), getString(R.string.aiwizard_qis_l2tp_settings_password_is_required), Toast.LENGTH_SHORT).show();
                }
                // input is ok
                else {
                    ((AiWizardMainActivity) getActivity()).clickNextButton(null);
                }
            }
        });
        // requestFocus runs before the focus listener is attached, so this first request does not
        // hide the keyboard; only later focus gains do.
        rootView.requestFocus();
        rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The window token of the focused root view identifies which window's keyboard
                    // to close; flag 0 requests no special hiding behaviour.
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        // hide nextButton when Keyboard is opened
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            // Runs after every layout pass, so the button follows the keyboard opening and closing
            // without any keyboard-specific callback.
            public void onGlobalLayout(){
                // Skips passes before both views are measured, when a zero height would make the
                // ratio Infinity or NaN.
                if ( rootView.getHeight() != 0 && rootView.getRootView().getHeight() != 0  ) {
                    // Compares the fragment's height with the whole window's height. For example,
                    // 1200 / 1920 gives 0.625, below 0.7, so the button is hidden; 1600 / 1920
                    // gives about 0.83, so it is shown.
                    float ratio = (float)rootView.getHeight() / (float)rootView.getRootView().getHeight();
                    if ( ratio < 0.7f ) {
                        nextButton.setVisibility(View.GONE);
                    } else {
                        nextButton.setVisibility(View.VISIBLE);
                    }
                }
            }});
        // All listeners above are bound to this view instance; a new view from a later call gets
        // its own fresh set.
        return rootView;
    }

    /**
     * This and the other lifecycle overrides down to onDetach only call the superclass and add no
     * behaviour.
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

    /**
     * Reached because of setHasOptionsMenu(true), but it adds no items of its own.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles no items itself, so the result is whatever the superclass returns.
        return super.onOptionsItemSelected(item);
    }
}
