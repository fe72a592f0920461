/*
 * Builds the static-IP step of the setup wizard: five fields (address, subnet mask, gateway and
 * two DNS servers) are prefilled from the shared AiWizardEngine singleton. Tapping Next copies all
 * five back into the engine, logs them, and runs the same address check on each in field order;
 * the first failure shows a toast and ends the click, and only when all pass does the hosting
 * AiWizardMainActivity advance. As on the other input steps, a focus listener hides the soft
 * keyboard and a layout listener hides the Next button while the keyboard takes up the screen.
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
import android.widget.TextView;
import android.widget.Toast;

public class ASStaticIPSettingFragment extends Fragment {

    /**
     * Bundle key written by newInstance; this class never reads the value back.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * The section number travels in the arguments Bundle so it survives the framework recreating
     * the fragment through the no-argument constructor.
     */
    public static ASStaticIPSettingFragment newInstance(int sectionNumber) {
        ASStaticIPSettingFragment fragment = new ASStaticIPSettingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on the menu callbacks; the two menu overrides below add nothing beyond the
        // superclass.
        setHasOptionsMenu(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container; true would make the inflater attach it as well.
        final View rootView = inflater.inflate(R.layout.aiwizard_fragment_staticipsetting, container, false);

        // The six blocks repeat one sub-layout, so child ids are resolved inside each block;
        // resolving them on rootView would return block1's views every time.
        final ViewGroup b1 = rootView.findViewById(R.id.block1);
        final ViewGroup b2 = rootView.findViewById(R.id.block2);
        final ViewGroup b3 = rootView.findViewById(R.id.block3);
        final ViewGroup b4 = rootView.findViewById(R.id.block4);
        final ViewGroup b5 = rootView.findViewById(R.id.block5);
        final ViewGroup b6 = rootView.findViewById(R.id.block6);

        TextView b1TextView1;
        TextView b1TextView2;
        TextView b2TextView1;
        TextView b2TextView2;
        TextView b3TextView1;
        TextView b3TextView2;
        TextView b4TextView1;
        TextView b4TextView2;
        TextView b5TextView1;
        TextView b5TextView2;
        TextView b6TextView1;
        TextView b6TextView2;
        
        final CustomEditText b2CustomEditText;
        final CustomEditText b3CustomEditText;
        final CustomEditText b4CustomEditText;
        final CustomEditText b5CustomEditText;
        final CustomEditText b6CustomEditText;
        
        b1TextView1 = b1.findViewById(R.id.textView1);
        b1TextView2 = b1.findViewById(R.id.textView2);
        b1TextView1.setText(getString(R.string.aiwizard_qis_static_ip_settings));
        b1TextView2.setText(getString(R.string.aiwizard_qis_static_ip_settings_message));

        b2TextView1 = b2.findViewById(R.id.textView1);
        b2TextView2 = b2.findViewById(R.id.textView2);
        b2CustomEditText = b2.findViewById(R.id.customEditText);
        b2TextView1.setText(getString(R.string.aiwizard_qis_static_ip_settings_ip_address));
        b2TextView2.setText("");
        // Prefill from the engine so addresses entered before reappear when the step is shown
        // again.
        b2CustomEditText.setText(AiWizardEngine.getInstance().qisStaticIpAddress);
        b2CustomEditText.setHint("");
        // The inner editText is configured directly: the visible-password variation keeps the
        // typed address readable while the keyboard treats it as password-style input, which
        // usually means no word suggestions.
        b2CustomEditText.editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        b3TextView1 = b3.findViewById(R.id.textView1);
        b3TextView2 = b3.findViewById(R.id.textView2);
        b3CustomEditText = b3.findViewById(R.id.customEditText);
        b3TextView1.setText(getString(R.string.aiwizard_qis_static_ip_settings_subnet_mask));
        b3TextView2.setText("");
        b3CustomEditText.setText(AiWizardEngine.getInstance().qisStaticSubnetMask);
        b3CustomEditText.setHint("");
        b3CustomEditText.editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        
        b4TextView1 = b4.findViewById(R.id.textView1);
        b4TextView2 = b4.findViewById(R.id.textView2);
        b4CustomEditText = b4.findViewById(R.id.customEditText);
        b4TextView1.setText(getString(R.string.aiwizard_qis_static_ip_settings_default_gateway));
        b4TextView2.setText("");
        b4CustomEditText.setText(AiWizardEngine.getInstance().qisStaticGateway);
        b4CustomEditText.setHint("");
        b4CustomEditText.editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        b5TextView1 = b5.findViewById(R.id.textView1);
        b5TextView2 = b5.findViewById(R.id.textView2);
        b5CustomEditText = b5.findViewById(R.id.customEditText);
        b5TextView1.setText(getString(R.string.aiwizard_qis_static_ip_settings_primary_dns_server));
        b5TextView2.setText("");
        b5CustomEditText.setText(AiWizardEngine.getInstance().qisStaticDNS1);
        b5CustomEditText.setHint("");
        b5CustomEditText.editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        b6TextView1 = b6.findViewById(R.id.textView1);
        b6TextView2 = b6.findViewById(R.id.textView2);
        b6CustomEditText = b6.findViewById(R.id.customEditText);
        b6TextView1.setText(getString(R.string.aiwizard_qis_static_ip_settings_alternate_dns_server));
        b6TextView2.setText("");
        b6CustomEditText.setText(AiWizardEngine.getInstance().qisStaticDNS2);
        b6CustomEditText.setHint("");
        // All five fields receive the same input type, so the alternate DNS field accepts input
        // exactly like the others.
        b6CustomEditText.editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        final Button nextButton = rootView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("AiWizard", "nextButton onClick");

                // Brief tap feedback, scaling to 120% and back over 100 ms; validation does not
                // wait for the animation.
                v.setScaleX(1.2f);
                v.setScaleY(1.2f);
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();

                AiWizardEngine dataEngine = AiWizardEngine.getInstance();
                // Values are stored before validation, so invalid entries are still kept and
                // prefilled the next time the view is built.
                dataEngine.qisStaticIpAddress = b2CustomEditText.getText();
                dataEngine.qisStaticSubnetMask = b3CustomEditText.getText();
                dataEngine.qisStaticGateway = b4CustomEditText.getText();
                dataEngine.qisStaticDNS1 = b5CustomEditText.getText();
                dataEngine.qisStaticDNS2 = b6CustomEditText.getText();
                // Each stored value is written to the log under the "AiWizard" tag before it is
                // checked.
                Log.i("AiWizard", "qisStaticIpAddress = "+dataEngine.qisStaticIpAddress);
                Log.i("AiWizard", "qisStaticSubnetMask = "+dataEngine.qisStaticSubnetMask);
                Log.i("AiWizard", "qisStaticGateway = "+dataEngine.qisStaticGateway);
                Log.i("AiWizard", "qisStaticDNS1 = "+dataEngine.qisStaticDNS1);
                Log.i("AiWizard", "qisStaticDNS2 = "+dataEngine.qisStaticDNS2);

                // The same stringIsValidIpAddress check is used for all five fields, so the subnet
                // mask is tested only for address form, and the alternate DNS server must pass as
                // well before the wizard can move on. The order decides which toast appears: with
                // both the gateway and DNS1 invalid, only the gateway message is shown.
                if(dataEngine.stringIsValidIpAddress(dataEngine.qisStaticIpAddress) == false) {
                    Toast.makeText(getActivity(), getString(R.string.aiwizard_qis_static_ip_settings_ip_address_is_required), Toast.LENGTH_SHORT).show();
                }
                else if(dataEngine.stringIsValidIpAddress(dataEngine.qisStaticSubnetMask) == false) {
                    Toast.makeText(getActivity(), getString(R.string.aiwizard_qis_static_ip_settings_subnet_mask_is_required), Toast.LENGTH_SHORT).show();
                }
                else if(dataEngine.stringIsValidIpAddress(dataEngine.qisStaticGateway) == false) {
                    Toast.makeText(getActivity(), getString(R.string.aiwizard_qis_static_ip_settings_default_gateway_is_required), Toast.LENGTH_SHORT).show();
                }
                else if(dataEngine.stringIsValidIpAddress(dataEngine.qisStaticDNS1) == false) {
                    Toast.makeText(getActivity(), getString(R.string.aiwizard_qis_static_ip_settings_primary_dns_server_is_required), Toast.LENGTH_SHORT).show();
                }
                else if(dataEngine.stringIsValidIpAddress(dataEngine.qisStaticDNS2) == false) {
                    Toast.makeText(getActivity(), getString(R.string.aiwizard_qis_static_ip_settings_alternate_dns_server_is_required), Toast.LENGTH_SHORT).show();
                }
                else {
                    // Requires the host to be AiWizardMainActivity, otherwise the cast throws
                    // ClassCastException; null is passed in place of the clicked view.
                    AiWizardMainActivity activity = (AiWizardMainActivity) getActivity();
                    activity.clickNextButton(null);
                }
            }
        });


        // The focus listener is attached after this request, so a focus change caused by this call
        // is not seen by it.
        rootView.requestFocus();

        rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    // Flags 0 hides the keyboard for this window whenever the root view regains
                    // focus, for example when focus leaves an edit field for the root view.
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        // detect keyboard show or hide
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Skips layout passes where either height is still zero, since a zero root height
                // would make the ratio meaningless.
                if(rootView.getHeight() != 0 && rootView.getRootView().getHeight() != 0) {
                    // Example: the view at 900 px of a 1920 px root gives about 0.47, below 0.7,
                    // so Next is removed while the keyboard is up; back at 1800 px the ratio is
                    // about 0.94 and Next is shown again.
                    float ratio = ((float)rootView.getHeight() / rootView.getRootView().getHeight());
                    if(ratio < 0.7f) {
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
     * The remaining lifecycle and menu overrides only call the superclass.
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
