/*
 * Collects a static WAN address setup: an IP address, a subnet mask, a gateway and two DNS
 * servers, each pre-filled from fields on the shared AiWizardEngine singleton. When Next is
 * tapped, all five values are first written back to the engine. They are then checked in screen
 * order with ASStringTool.isIpAddress. The first field that fails gets a toast, and the wizard
 * advances through the hosting AiWizardMainActivity only when every field passes. Two view
 * listeners also manage the soft keyboard: one dismisses it when the root view regains focus, and
 * the other hides Next while the keyboard squeezes the layout.
 */
package com.valvibex.aiwizard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiWizardEngine;
import com.teltario.engine.AiWizardLog;

public class ASStaticIPSettingFragment  extends Fragment {
    /**
     * Bundle key under which newInstance stores the section number.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    public ASStaticIPSettingFragment() {
    }

    /**
     * The section number goes into the arguments bundle rather than a field, so Fragment keeps it
     * when the system recreates this fragment.
     */
    public static ASStaticIPSettingFragment newInstance(int sectionNumber) {
        ASStaticIPSettingFragment fragment = new ASStaticIPSettingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Makes the framework route menu callbacks here, but both onCreateOptionsMenu and
        // onOptionsItemSelected only defer to Fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.as_fragment_staticip_setting, container, false);

        // All six rows reuse one row layout with the ids as_title, as_subtitle and as_edit, so
        // each later lookup is scoped to its own row; row_1 carries only the heading and
        // description.
        ViewGroup rowTitle = rootView.findViewById(R.id.row_1);
        ViewGroup rowIpAddress = rootView.findViewById(R.id.row_2);
        ViewGroup rowSubnetMask = rootView.findViewById(R.id.row_3);
        ViewGroup rowGateway = rootView.findViewById(R.id.row_4);
        ViewGroup rowDns1 = rootView.findViewById(R.id.row_5);
        ViewGroup rowDns2 = rootView.findViewById(R.id.row_6);

        TextView titleForTitle = rowTitle.findViewById(R.id.as_title);
        TextView subtitleForTitle = rowTitle.findViewById(R.id.as_subtitle);
        titleForTitle.setText(getString(R.string.c261_title_static_ip_settings));
        subtitleForTitle.setText(getString(R.string.c261_title_static_setting_desc));

        TextView titleForIp = rowIpAddress.findViewById(R.id.as_title);
        TextView subtitleForIp = rowIpAddress.findViewById(R.id.as_subtitle);
        final CustomEditText editTextForIp = rowIpAddress.findViewById(R.id.as_edit);
        titleForIp.setText(getString(R.string.c261_title_ip_address));
        subtitleForIp.setText("");
        // Pre-filling from the engine makes earlier entries reappear whenever this view is
        // rebuilt, for example after going back and returning.
        editTextForIp.setText(AiWizardEngine.getInstance().staticIp);
        editTextForIp.setHint("");
        // The input type is set on the inner editText of CustomEditText; the same type is applied
        // to all five address rows.
        editTextForIp.editText.setInputType(
                InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        TextView titleForSubnet = rowSubnetMask.findViewById(R.id.as_title);
        TextView subtitleForSubnet = rowSubnetMask.findViewById(R.id.as_subtitle);
        final CustomEditText editTextForSubnet = rowSubnetMask.findViewById(R.id.as_edit);
        titleForSubnet.setText(getString(R.string.c261_title_subnet_mask));
        subtitleForSubnet.setText("");
        editTextForSubnet.setText(AiWizardEngine.getInstance().staticNetmask);
        editTextForSubnet.setHint("");
        editTextForSubnet.editText.setInputType(
                InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        TextView titleForGateway = rowGateway.findViewById(R.id.as_title);
        TextView subtitleForGateway = rowGateway.findViewById(R.id.as_subtitle);
        final CustomEditText editTextForGateway = rowGateway.findViewById(R.id.as_edit);
        titleForGateway.setText(getString(R.string.c261_title_router_ip));
        subtitleForGateway.setText("");
        editTextForGateway.setText(AiWizardEngine.getInstance().staticGateway);
        editTextForGateway.setHint("");
        editTextForGateway.editText.setInputType(
                InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        TextView titleForDns1 = rowDns1.findViewById(R.id.as_title);
        TextView subtitleForDns1 = rowDns1.findViewById(R.id.as_subtitle);
        final CustomEditText editTextForDns1 = rowDns1.findViewById(R.id.as_edit);
        titleForDns1.setText(getString(R.string.c261_title_dns1_ip));
        subtitleForDns1.setText("");
        editTextForDns1.setText(AiWizardEngine.getInstance().staticDns1);
        editTextForDns1.setHint("");
        editTextForDns1.editText.setInputType(
                InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        TextView titleForDns2 = rowDns2.findViewById(R.id.as_title);
        TextView subtitleForDns2 = rowDns2.findViewById(R.id.as_subtitle);
        final CustomEditText editTextForDns2 = rowDns2.findViewById(R.id.as_edit);
        titleForDns2.setText(getString(R.string.c261_title_dns2_ip));
        subtitleForDns2.setText("");
        editTextForDns2.setText(AiWizardEngine.getInstance().staticDns2);
        editTextForDns2.setHint("");
        editTextForDns2.editText.setInputType(
                InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        // Next button
        final Button nextButton = rootView.findViewById(R.id.button_action1);
        // Runs on every tap: it animates, stores and validates in that order, so even a rejected
        // tap updates the engine.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AiWizardLog.debug("AiWizard", "nextButton onClick");

                // Scale Animation
                v.setScaleX(1.20f);
                v.setScaleY(1.20f);
                // A purely visual pop: the button jumps to 120% scale and shrinks back to 1 over
                // 100 ms.
                v.animate()
                        .scaleX(1)
                        .scaleY(1)
                        .setDuration(100)
                        .start();

                // The fields are copied before validation, so the engine keeps the typed text even
                // when a toast rejects one of the values.
                AiWizardEngine ane = AiWizardEngine.getInstance();
                ane.staticIp = editTextForIp.getText();
                ane.staticNetmask = editTextForSubnet.getText();
                ane.staticGateway = editTextForGateway.getText();
                ane.staticDns1 = editTextForDns1.getText();
                ane.staticDns2 = editTextForDns2.getText();

                AiWizardLog.debug("AiWizard", "qisStaticIpAddress = " + ane.staticIp);
                AiWizardLog.debug("AiWizard", "qisStaticSubnetMask = " + ane.staticNetmask);
                AiWizardLog.debug("AiWizard", "qisStaticGateway = " + ane.staticGateway);
                AiWizardLog.debug("AiWizard", "qisStaticDNS1 = " + ane.staticDns1);
                AiWizardLog.debug("AiWizard", "qisStaticDNS2 = " + ane.staticDns2);

                // Checks run in screen order and stop at the first failure. For example, with a
                // bad subnet mask and a bad gateway, only the subnet toast appears; both DNS
                // entries must pass too.
                if(!ASStringTool.isIpAddress(ane.staticIp)) {
                    Toast.makeText(getActivity(), getString(R.string.c272_is_invalid_ip), Toast.LENGTH_SHORT).show();
                } else if(!ASStringTool.isIpAddress(ane.staticNetmask)) {
                    Toast.makeText(getActivity(), getString(R.string.c273_is_invalid_submask), Toast.LENGTH_SHORT).show();
                } else if(!ASStringTool.isIpAddress(ane.staticGateway)) {
                    Toast.makeText(getActivity(), getString(R.string.c271_is_invalid_gateway), Toast.LENGTH_SHORT).show();
                } else if(!ASStringTool.isIpAddress(ane.staticDns1)) {
                    Toast.makeText(getActivity(), getString(R.string.c274_is_invalid_dns), Toast.LENGTH_SHORT).show();
                } else if(!ASStringTool.isIpAddress(ane.staticDns2)) {
                    Toast.makeText(getActivity(), getString(R.string.c275_is_invalid_dns), Toast.LENGTH_SHORT).show();
                } else {
                    // Casting assumes the host activity is AiWizardMainActivity; any other host
                    // throws ClassCastException here. The null argument means no view is passed
                    // along.
                    AiWizardMainActivity activity = (AiWizardMainActivity) getActivity();
                    activity.clickNextButton(null);
                }
            }
        });

        // Hide Keyboard when click background
        rootView.requestFocus();
        // Registered after requestFocus, so that initial focus request does not fire it. Later,
        // each time the root regains focus, the keyboard is closed using the root's window token.
        rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus){
                if (hasFocus){
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        // Hide nextButton while the soft keyboard shrinks the layout
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Called on every layout pass of the whole view tree, including the passes caused by
            // the keyboard opening and closing.
            public void onGlobalLayout() {
                // Before the first layout the heights are zero, and a ratio computed then would be
                // meaningless, so these passes are ignored.
                if (rootView.getHeight() == 0 || rootView.getRootView().getHeight() == 0) {
                    return;
                }

                // Compares the fragment's height with the window's root view. For example, 1200 /
                // 2000 = 0.6, which is below 0.70, so Next is hidden; 1600 / 2000 = 0.8, so it
                // shows. Anything drawn above the fragment also lowers this ratio.
                float ratio = (float)(rootView.getHeight()) / rootView.getRootView().getHeight();
                if (ratio < 0.70f) {
                    nextButton.setVisibility(View.GONE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                }
            }
        });

        return rootView;
    }

    /**
     * The remaining lifecycle overrides only call through to Fragment and add no behaviour.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
