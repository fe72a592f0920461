/*
 * Shows a form for PPTP connection settings, filled from the shared AiWizardEngine singleton, and
 * writes the edited values back when the next button is tapped. onCreateView does all the work: it
 * binds each labeled row, wires two switches that hide or show groups of rows, and installs the
 * focus, click and layout listeners. The next-button handler copies every field into the engine
 * first, then runs its checks in order, stopping at the first failure with a toast, or asks the
 * hosting AiWizardMainActivity to advance. The engine field names, not the row variable names,
 * decide where each value goes: the IP address row maps to pptpOptionB, and the subnet mask and
 * gateway rows map to pptpExtraA and pptpExtraB.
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
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiWizardEngine;
import com.teltario.engine.AiWizardLog;

public class ASPptpSettingFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Builds the fragment with its section number in the argument bundle rather than in a
     * constructor parameter, since the framework keeps fragment arguments when it recreates the
     * fragment.
     */
    public static ASPptpSettingFragment newInstance(int sectionNumber) {
        ASPptpSettingFragment fragment = new ASPptpSettingFragment();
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
        // Declares that this fragment takes part in the options menu, so the menu callbacks below
        // are invoked; both of them only defer to the base class.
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
        View rootView = inflater.inflate(2131558525, container, false);

        // Every row keeps its title, hint and input under the same child IDs, so each block below
        // repeats one pattern: set the title, clear the hint, load the engine value, clear the
        // input hint.
        ViewGroup viewNote = rootView.findViewById(2131362254);
        // Rows are declared final because the anonymous switch listeners below capture them.
        final ViewGroup linearRowVpnServer = rootView.findViewById(2131362255);
        final ViewGroup linearRowIpAddress = rootView.findViewById(2131362256);
        final ViewGroup linearRowSubnetMask = rootView.findViewById(2131362257);
        final ViewGroup linearRowGateway = rootView.findViewById(2131362258);
        final ViewGroup linearRowOptionA = rootView.findViewById(2131362259);
        final ViewGroup linearRowOptionB = rootView.findViewById(2131362260);
        final ViewGroup linearRowUsername = rootView.findViewById(2131362261);
        final ViewGroup linearRowPassword = rootView.findViewById(2131362262);
        ViewGroup linearRowDHCPEnable = rootView.findViewById(2131362264);
        ViewGroup linearRowDNSEnable = rootView.findViewById(2131362265);

        TextView textViewNoteTitle = viewNote.findViewById(2131364672);
        TextView textViewNoteText = viewNote.findViewById(2131364689);
        textViewNoteTitle.setText(getString(2132017706));
        textViewNoteText.setText(getString(2132017715));

        TextView textViewTitleVpnServer = linearRowVpnServer.findViewById(2131364672);
        TextView textViewHintVpnServer = linearRowVpnServer.findViewById(2131364689);
        final CustomEditText editTextVpnServer = linearRowVpnServer.findViewById(2131362622);
        textViewTitleVpnServer.setText(getString(2132017725));
        textViewHintVpnServer.setText("");
        // Values are read from the engine each time the view is built, so anything saved by an
        // earlier tap on next reappears when the user comes back to this step.
        editTextVpnServer.setText(AiWizardEngine.getInstance().pptpServer);
        editTextVpnServer.setHint("");
        // Plain visible text with the password variation, which keyboards commonly treat as a cue
        // to skip suggestions; the same setting is repeated for every text row except the
        // password.
        editTextVpnServer.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);


        TextView textViewTitleIpAddress = linearRowIpAddress.findViewById(2131364672);
        TextView textViewHintIpAddress = linearRowIpAddress.findViewById(2131364689);
        final CustomEditText editTextIpAddress = linearRowIpAddress.findViewById(2131362622);
        textViewTitleIpAddress.setText(getString(2132017713));
        textViewHintIpAddress.setText("");
        // This row reads pptpOptionB, and the click handler writes it back to the same field; if
        // the two pairings ever differ, values move between fields on the next visit.
        editTextIpAddress.setText(AiWizardEngine.getInstance().pptpOptionB);
        editTextIpAddress.setHint("");
        editTextIpAddress.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        TextView textViewTitleSubnetMask = linearRowSubnetMask.findViewById(2131364672);
        TextView textViewHintSubnetMask = linearRowSubnetMask.findViewById(2131364689);
        final CustomEditText editTextSubnetMask = linearRowSubnetMask.findViewById(2131362622);
        textViewTitleSubnetMask.setText(getString(2132017721));
        textViewHintSubnetMask.setText("");
        // The subnet mask row is paired with pptpExtraA, and the gateway row below with
        // pptpExtraB.
        editTextSubnetMask.setText(AiWizardEngine.getInstance().pptpExtraA);
        editTextSubnetMask.setHint("");
        editTextSubnetMask.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);


        TextView textViewTitleGateway = linearRowGateway.findViewById(2131364672);
        TextView textViewHintGateway = linearRowGateway.findViewById(2131364689);
        final CustomEditText editTextGateway = linearRowGateway.findViewById(2131362622);
        textViewTitleGateway.setText(getString(2132017709));
        textViewHintGateway.setText("");
        editTextGateway.setText(AiWizardEngine.getInstance().pptpExtraB);
        editTextGateway.setHint("");
        editTextGateway.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);


        TextView textViewTitleOptionA = linearRowOptionA.findViewById(2131364672);
        TextView textViewHintOptionA = linearRowOptionA.findViewById(2131364689);
        final CustomEditText editTextOptionA = linearRowOptionA.findViewById(2131362622);
        textViewTitleOptionA.setText(getString(2132017719));
        textViewHintOptionA.setText("");
        // The two option rows carry qisPptpPrimaryDns and qisPptpSecondaryDns.
        editTextOptionA.setText(AiWizardEngine.getInstance().qisPptpPrimaryDns);
        editTextOptionA.setHint("");
        editTextOptionA.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        TextView textViewTitleOptionB = linearRowOptionB.findViewById(2131364672);
        TextView textViewHintOptionB = linearRowOptionB.findViewById(2131364689);
        final CustomEditText editTextOptionB = linearRowOptionB.findViewById(2131362622);
        textViewTitleOptionB.setText(getString(2132017707));
        textViewHintOptionB.setText("");
        editTextOptionB.setText(AiWizardEngine.getInstance().qisPptpSecondaryDns);
        editTextOptionB.setHint("");
        editTextOptionB.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);


        TextView textViewTitleUsername = linearRowUsername.findViewById(2131364672);
        TextView textViewHintUsername = linearRowUsername.findViewById(2131364689);
        final CustomEditText editTextUsername = linearRowUsername.findViewById(2131362622);
        // setText with a resource ID resolves the string itself, the same result as the getString
        // calls used for the other titles.
        textViewTitleUsername.setText(2132017723);
        textViewHintUsername.setText("");
        editTextUsername.setText(AiWizardEngine.getInstance().pptpUser);
        editTextUsername.setHint("");
        editTextUsername.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);


        TextView textViewTitlePassword = linearRowPassword.findViewById(2131364672);
        TextView textViewHintPassword = linearRowPassword.findViewById(2131364689);
        final CustomEditText editTextPassword = linearRowPassword.findViewById(2131362622);
        textViewTitlePassword.setText(getString(2132017717));
        textViewHintPassword.setText("");
        // Unlike the other inputs, this row gets no input type call; setPasswordEnabled is its
        // only input setting, applied before the stored password is filled in.
        editTextPassword.setPasswordEnabled(true);
        editTextPassword.setText(AiWizardEngine.getInstance().pptpPassword);
        editTextPassword.setHint("");


        TextView textViewTitleDHCPEnable = linearRowDHCPEnable.findViewById(2131364672);
        final Switch switchDHCPEnable = linearRowDHCPEnable.findViewById(2131364616);
        textViewTitleDHCPEnable.setText(getString(2132017711));

        // pptpConnectionMode 1 turns the switch on and hides the three address rows; any other
        // value, 0 included, shows them. The click handler only ever writes 1 or 0 back.
        boolean isSwitch;
        if(AiWizardEngine.getInstance().pptpConnectionMode == 1)
            isSwitch = true;
        else
            isSwitch = false;

        // setChecked runs before the listener is attached, so the starting visibility comes from
        // the explicit branch below and not from the listener.
        switchDHCPEnable.setChecked(isSwitch);
        if(isSwitch){
            linearRowIpAddress.setVisibility(View.GONE);
            linearRowSubnetMask.setVisibility(View.GONE);
            linearRowGateway.setVisibility(View.GONE);
        }
        else{
            linearRowIpAddress.setVisibility(View.VISIBLE);
            linearRowSubnetMask.setVisibility(View.VISIBLE);
            linearRowGateway.setVisibility(View.VISIBLE);
        }
        // Keeps the three address rows in step with the switch; the same switch state later
        // decides whether those rows are validated, so a hidden row is never checked.
        switchDHCPEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked){
                    linearRowIpAddress.setVisibility(View.GONE);
                    linearRowSubnetMask.setVisibility(View.GONE);
                    linearRowGateway.setVisibility(View.GONE);
                }
                else{
                    linearRowIpAddress.setVisibility(View.VISIBLE);
                    linearRowSubnetMask.setVisibility(View.VISIBLE);
                    linearRowGateway.setVisibility(View.VISIBLE);
                }
            }
        });

        TextView textViewTitleDNSEnable = linearRowDNSEnable.findViewById(2131364672);
        final Switch switchDNSEnable = linearRowDNSEnable.findViewById(2131364616);
        textViewTitleDNSEnable.setText(getString(2132017712));

        // isSwitch is reused for pptpEncryption, with the same rule that only 1 means on.
        if(AiWizardEngine.getInstance().pptpEncryption == 1)
            isSwitch = true;
        else
            isSwitch = false;

        switchDNSEnable.setChecked(isSwitch);
        // These rows become INVISIBLE rather than GONE, so their space stays in the layout and the
        // rows below do not move.
        if(isSwitch){
            linearRowOptionA.setVisibility(View.INVISIBLE);
            linearRowOptionB.setVisibility(View.INVISIBLE);
        }
        else{
            linearRowOptionA.setVisibility(View.VISIBLE);
            linearRowOptionB.setVisibility(View.VISIBLE);
        }
        switchDNSEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked){
                    linearRowOptionA.setVisibility(View.INVISIBLE);
                    linearRowOptionB.setVisibility(View.INVISIBLE);
                }
                else{
                    linearRowOptionA.setVisibility(View.VISIBLE);
                    linearRowOptionB.setVisibility(View.VISIBLE);
                }
            }
        });

        final Button nextButton = rootView.findViewById(2131363789);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AiWizardLog.log("AiWizard", "nextButton onClick");
                // Pops the button to 120% and animates it back to normal size over 100 ms as tap
                // feedback; the animation does not delay the work that follows.
                v.setScaleX(1.2f);
                v.setScaleY(1.2f);
                v.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(100)
                        .start();

                // Every field is stored before any check, so when a check fails and the wizard
                // stays on this step, the engine already holds the edited, unchecked values.
                AiWizardEngine engine = AiWizardEngine.getInstance();
                engine.pptpServer = editTextVpnServer.getText();
                engine.pptpOptionB = editTextIpAddress.getText();
                engine.pptpExtraA = editTextSubnetMask.getText();
                engine.pptpExtraB = editTextGateway.getText();
                engine.qisPptpPrimaryDns = editTextOptionA.getText();
                engine.qisPptpSecondaryDns = editTextOptionB.getText();
                engine.pptpUser = editTextUsername.getText();
                engine.pptpPassword = editTextPassword.getText();
                // Switch states are saved as 1 or 0, the encoding onCreateView reads back.
                engine.pptpConnectionMode = (switchDHCPEnable.isChecked() == true)? 1 : 0;
                engine.pptpEncryption = (switchDNSEnable.isChecked() == true)? 1 : 0;

                // These values are logged before validation, so they may still be empty or
                // malformed.
                AiWizardLog.log("AiWizard", "qisPptpVpnServer = "+engine.pptpServer);
                AiWizardLog.log("AiWizard", "qisPptpIpAddress = "+engine.pptpOptionB);
                AiWizardLog.log("AiWizard", "qisPptpSubnetMask = "+engine.pptpExtraA);

                // The first failing check shows its toast and returns. Example: with the first
                // switch on (mode 1) and a server filled in, the three address checks are skipped,
                // and an empty DNS field is the next thing that can stop the wizard unless the
                // second switch is on too.
                if(engine.pptpServer.length() == 0){
                    Toast.makeText(getActivity(), getString(2132017726), Toast.LENGTH_SHORT).show();
                    return;
                }
                // With the first switch off (mode 0), the address, mask and gateway fields must
                // each pass ASStringTool.isIpAddress, in that order.
                if(engine.pptpConnectionMode == 0 && !ASStringTool.isIpAddress(engine.pptpOptionB)){
                    Toast.makeText(getActivity(), getString(2132017714), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(engine.pptpConnectionMode == 0 && !ASStringTool.isIpAddress(engine.pptpExtraA)){
                    Toast.makeText(getActivity(), getString(2132017722), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(engine.pptpConnectionMode == 0 && !ASStringTool.isIpAddress(engine.pptpExtraB)){
                    Toast.makeText(getActivity(), getString(2132017710), Toast.LENGTH_SHORT).show();
                    return;
                }
                // With the second switch off (pptpEncryption 0), both DNS fields must pass
                // isIpAddress; when it is on they are hidden and skipped.
                if(engine.pptpEncryption == 0 && !ASStringTool.isIpAddress(engine.qisPptpPrimaryDns)){
                    Toast.makeText(getActivity(), getString(2132017720), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(engine.pptpEncryption == 0 && !ASStringTool.isIpAddress(engine.qisPptpSecondaryDns)){
                    Toast.makeText(getActivity(), getString(2132017708), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only emptiness is tested for user name and password, and these values are not
                // trimmed, so a lone space passes.
                if(engine.pptpUser.length() == 0){
                    Toast.makeText(getActivity(), getString(2132017724), Toast.LENGTH_SHORT).show();
                    return;
                }
                // When every check passes, the host activity is cast to AiWizardMainActivity to
                // move the wizard on; any other host type makes the cast throw.
                if(engine.pptpPassword.length() == 0){
                    Toast.makeText(getActivity(), getString(2132017718), Toast.LENGTH_SHORT).show();
                    return;
                }
                ((AiWizardMainActivity)getActivity()).clickNextButton(null);
            }
        });

        // The focus listener is registered after this request, so only later focus gains of the
        // root view trigger it, each one hiding the soft keyboard from this window.
        rootView.requestFocus();
        rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        // hide the next button while the soft keyboard takes up the screen
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // Skips passes where either height is still zero. Example: a 1200 px fragment view
                // in a 2000 px window gives 0.6, below 0.7, so the button is hidden; at 1600 px it
                // gives 0.8 and the button shows again.
                if (rootView.getHeight() != 0  && rootView.getRootView().getHeight() != 0) {
                    float percent = (float)rootView.getHeight() / rootView.getRootView().getHeight();
                    if(percent < 0.7f){
                        nextButton.setVisibility(View.GONE);
                    }else{
                        nextButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        return rootView;
    }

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
