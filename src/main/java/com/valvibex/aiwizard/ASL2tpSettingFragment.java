/*
 * Builds the L2TP settings page of a setup wizard: it fills a list of labelled text rows and two
 * switches from fields of the AiWizardEngine singleton, and writes them back there when Next is
 * tapped. The first switch (l2tpConnectionMode) removes rows 3 to 5 from the layout, and the
 * second (l2tpEncryption) blanks rows 6 and 7 while keeping their space. Validation skips exactly
 * the rows a switch hides and shows a toast for the first failure. Only when every check passes
 * does it call AiWizardMainActivity.clickNextButton. Keyboard handling hides the soft keyboard
 * when the root view gets focus, and hides Next while the layout is squeezed.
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

/**
 * A single page of the wizard; the settings it edits live in AiWizardEngine, not in the fragment,
 * so the lifecycle overrides below hold no state of their own.
 */
public class ASL2tpSettingFragment extends Fragment {

    /**
     * Argument key under which newInstance stores the section number.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Puts the section number in the arguments Bundle rather than a field, because the framework
     * keeps a fragment's arguments when it recreates the fragment.
     */
    public static ASL2tpSettingFragment newInstance(int sectionNumber) {
        ASL2tpSettingFragment fragment = new ASL2tpSettingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Called when the Fragment's parent Activity has created its own view
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for the framework to call onCreateOptionsMenu and onOptionsItemSelected on this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.wizard_setting_table, container, false);
        // Every row reuses the same child ids (internetType, internetStatus, internetEdit,
        // enableSwitch), so each lookup below must be made on its row ViewGroup, not on rootView.
        // Rows 2 to 7 are final because the listeners below capture them.
        ViewGroup initialListItem = (ViewGroup) rootView.findViewById(R.id.initial_list_item);
        final ViewGroup l2tpListItem2 = (ViewGroup) rootView.findViewById(R.id.l2tp_list_item_2);
        final ViewGroup l2tpListItem3 = (ViewGroup) rootView.findViewById(R.id.l2tp_list_item_3);
        final ViewGroup l2tpListItem4 = (ViewGroup) rootView.findViewById(R.id.l2tp_list_item_4);
        final ViewGroup l2tpListItem5 = (ViewGroup) rootView.findViewById(R.id.l2tp_list_item_5);
        final ViewGroup l2tpListItem6 = (ViewGroup) rootView.findViewById(R.id.l2tp_list_item_6);
        final ViewGroup l2tpListItem7 = (ViewGroup) rootView.findViewById(R.id.l2tp_list_item_7);
        ViewGroup l2tpListItem8 = (ViewGroup) rootView.findViewById(R.id.l2tp_list_item_8);
        ViewGroup l2tpListItem9 = (ViewGroup) rootView.findViewById(R.id.l2tp_list_item_9);

        // initial list
        TextView internetType = (TextView) initialListItem.findViewById(R.id.internetType);
        TextView internetStatus = (TextView) initialListItem.findViewById(R.id.internetStatus);
        internetType.setText(getString(R.string.setInternetType));
        internetStatus.setText(getString(R.string.AiWizardL2TP));

        // l2tp list 2
        TextView setServerTitle = (TextView) l2tpListItem2.findViewById(R.id.internetType);
        TextView setServerSummary = (TextView) l2tpListItem2.findViewById(R.id.internetStatus);
        // CustomEditText is a wrapper; its inner editText field is the view that receives the
        // input type.
        final CustomEditText editServer = (CustomEditText) l2tpListItem2.findViewById(R.id.internetEdit);
        setServerTitle.setText(getString(R.string.setServer));
        setServerSummary.setText("");
        editServer.setText(AiWizardEngine.getInstance().l2tpServer);
        editServer.setHint("");
        // The visible-password variation shows the characters as typed instead of masking them;
        // rows 2 to 8 all use the same setting.
        editServer.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        // l2tp list 3
        TextView setUserTitle = (TextView) l2tpListItem3.findViewById(R.id.internetType);
        TextView setUserSummary = (TextView) l2tpListItem3.findViewById(R.id.internetStatus);
        final CustomEditText editUser = (CustomEditText) l2tpListItem3.findViewById(R.id.internetEdit);
        setUserTitle.setText(getString(R.string.setUser));
        setUserSummary.setText("");
        editUser.setText(AiWizardEngine.getInstance().l2tpUser);
        editUser.setHint("");
        editUser.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        // l2tp list 4
        TextView setPasswordTitle = (TextView) l2tpListItem4.findViewById(R.id.internetType);
        TextView setPasswordSummary = (TextView) l2tpListItem4.findViewById(R.id.internetStatus);
        final CustomEditText editPassword = (CustomEditText) l2tpListItem4.findViewById(R.id.internetEdit);
        setPasswordTitle.setText(getString(R.string.setPassword));
        setPasswordSummary.setText("");
        editPassword.setText(AiWizardEngine.getInstance().l2tpPassword);
        editPassword.setHint("");
        editPassword.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        // l2tp list 5
        TextView setHostOptionTitle = (TextView) l2tpListItem5.findViewById(R.id.internetType);
        TextView setHostOptionSummary = (TextView) l2tpListItem5.findViewById(R.id.internetStatus);
        final CustomEditText editHostOption = (CustomEditText) l2tpListItem5.findViewById(R.id.internetEdit);
        setHostOptionTitle.setText(getString(R.string.setHostOption));
        setHostOptionSummary.setText("");
        editHostOption.setText(AiWizardEngine.getInstance().l2tpHostOption);
        editHostOption.setHint("");
        editHostOption.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        // l2tp list 6
        TextView setOptionATitle = (TextView) l2tpListItem6.findViewById(R.id.internetType);
        TextView setOptionASummary = (TextView) l2tpListItem6.findViewById(R.id.internetStatus);
        final CustomEditText editOptionA = (CustomEditText) l2tpListItem6.findViewById(R.id.internetEdit);
        setOptionATitle.setText(getString(R.string.setOptionA));
        setOptionASummary.setText("");
        editOptionA.setText(AiWizardEngine.getInstance().l2tpOptionA);
        editOptionA.setHint("");
        editOptionA.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        // l2tp list 7
        TextView setOptionBTitle = (TextView) l2tpListItem7.findViewById(R.id.internetType);
        TextView setOptionBSummary = (TextView) l2tpListItem7.findViewById(R.id.internetStatus);
        final CustomEditText editOptionB = (CustomEditText) l2tpListItem7.findViewById(R.id.internetEdit);
        setOptionBTitle.setText(getString(R.string.setOptionB));
        setOptionBSummary.setText("");
        editOptionB.setText(AiWizardEngine.getInstance().l2tpOptionB);
        editOptionB.setHint("");
        editOptionB.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        // l2tp list 8
        TextView setExtraATitle = (TextView) l2tpListItem8.findViewById(R.id.internetType);
        TextView setExtraASummary = (TextView) l2tpListItem8.findViewById(R.id.internetStatus);
        final CustomEditText editExtraA = (CustomEditText) l2tpListItem8.findViewById(R.id.internetEdit);
        // Uses the resource-id overload of setText, which resolves the string itself, so it shows
        // the same text a getString call would.
        setExtraATitle.setText(R.string.setExtraA);
        setExtraASummary.setText("");
        editExtraA.setText(AiWizardEngine.getInstance().l2tpExtraA);
        editExtraA.setHint("");
        editExtraA.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        // l2tp list 9
        TextView setExtraBTitle = (TextView) l2tpListItem9.findViewById(R.id.internetType);
        TextView setExtraBSummary = (TextView) l2tpListItem9.findViewById(R.id.internetStatus);
        final CustomEditText editExtraB = (CustomEditText) l2tpListItem9.findViewById(R.id.internetEdit);
        setExtraBTitle.setText(getString(R.string.setExtraB));
        setExtraBSummary.setText("");
        // Row 9 alone turns on the CustomEditText password mode and gets no setInputType call, so
        // its input handling is whatever setPasswordEnabled sets up.
        editExtraB.setPasswordEnabled(true);
        editExtraB.setText(AiWizardEngine.getInstance().l2tpExtraB);
        editExtraB.setHint("");

        ViewGroup setEnableDHCPListItem10 = (ViewGroup) rootView.findViewById(R.id.set_enable_dhcp_list_item_10);
        TextView setEnableDHCPTitle = (TextView) setEnableDHCPListItem10.findViewById(R.id.internetType);
        Switch setEnableDHCPSwitch = (Switch) setEnableDHCPListItem10.findViewById(R.id.enableSwitch);
        setEnableDHCPTitle.setText(getString(R.string.setEnableDHCP));
        // Only the value 1 checks the switch; 0 or any other stored value leaves it unchecked, and
        // saving later writes back only 0 or 1.
        if (AiWizardEngine.getInstance().l2tpConnectionMode == 1) {
            setEnableDHCPSwitch.setChecked(true);
        } else {
            setEnableDHCPSwitch.setChecked(false);
        }
        // The initial visibility has to be applied here by hand because the listener is attached
        // afterwards and setChecked above therefore did not trigger it.
        if (setEnableDHCPSwitch.isChecked()) {
            // GONE removes rows 3 to 5 from the layout entirely, so the rows below move up.
            l2tpListItem3.setVisibility(View.GONE);
            l2tpListItem4.setVisibility(View.GONE);
            l2tpListItem5.setVisibility(View.GONE);
        } else {
            l2tpListItem3.setVisibility(View.VISIBLE);
            l2tpListItem4.setVisibility(View.VISIBLE);
            l2tpListItem5.setVisibility(View.VISIBLE);
        }
        // Runtime toggles use the same mapping as the initial state. They change only visibility:
        // text in hidden rows stays in the fields and is still saved on Next.
        setEnableDHCPSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    l2tpListItem3.setVisibility(View.GONE);
                    l2tpListItem4.setVisibility(View.GONE);
                    l2tpListItem5.setVisibility(View.GONE);
                } else {
                    l2tpListItem3.setVisibility(View.VISIBLE);
                    l2tpListItem4.setVisibility(View.VISIBLE);
                    l2tpListItem5.setVisibility(View.VISIBLE);
                }
            }
        });

        ViewGroup setEnableDNSListItem11 = (ViewGroup) rootView.findViewById(R.id.set_enable_dns_list_item_11);
        TextView setEnableDNSTitle = (TextView) setEnableDNSListItem11.findViewById(R.id.internetType);
        Switch setEnableDNSSwitch = (Switch) setEnableDNSListItem11.findViewById(R.id.enableSwitch);
        setEnableDNSTitle.setText(getString(R.string.setEnableDNS));
        // Same mapping as the first switch: only 1 checks it.
        if (AiWizardEngine.getInstance().l2tpEncryption == 1) {
            setEnableDNSSwitch.setChecked(true);
        } else {
            setEnableDNSSwitch.setChecked(false);
        }
        if (setEnableDNSSwitch.isChecked()) {
            // INVISIBLE, unlike the GONE used for rows 3 to 5, keeps the space of rows 6 and 7, so
            // the rows below do not shift when this switch is toggled.
            l2tpListItem6.setVisibility(View.INVISIBLE);
            l2tpListItem7.setVisibility(View.INVISIBLE);
        } else {
            l2tpListItem6.setVisibility(View.VISIBLE);
            l2tpListItem7.setVisibility(View.VISIBLE);
        }
        setEnableDNSSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    l2tpListItem6.setVisibility(View.INVISIBLE);
                    l2tpListItem7.setVisibility(View.INVISIBLE);
                } else {
                    l2tpListItem6.setVisibility(View.VISIBLE);
                    l2tpListItem7.setVisibility(View.VISIBLE);
                }
            }
        });

        // button
        final Button nextButton = rootView.findViewById(R.id.button_next);
        // Each tap saves first and validates second, so the page may stay on screen with rejected
        // values already stored in the engine.
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AiWizardLog.debug("AiWizard", "nextButton onClick");
                // Tap feedback: the button jumps to 120% size and animates back to 100% over 100
                // ms.
                v.setScaleX((float) 1.2);
                v.setScaleY((float) 1.2);
                v.animate().scaleX(1).scaleY(1).setDuration(100).start();

                // save setting
                AiWizardEngine.getInstance().l2tpServer = editServer.getText();
                AiWizardEngine.getInstance().l2tpUser = editUser.getText();
                AiWizardEngine.getInstance().l2tpPassword = editPassword.getText();
                AiWizardEngine.getInstance().l2tpHostOption = editHostOption.getText();
                AiWizardEngine.getInstance().l2tpOptionA = editOptionA.getText();
                AiWizardEngine.getInstance().l2tpOptionB = editOptionB.getText();
                AiWizardEngine.getInstance().l2tpExtraA = editExtraA.getText();
                AiWizardEngine.getInstance().l2tpExtraB = editExtraB.getText();
                // The switch states are stored as 1 for checked and 0 for unchecked, the values
                // the validation below tests.
                if(setEnableDHCPSwitch.isChecked()) {
                    AiWizardEngine.getInstance().l2tpConnectionMode = 1;
                } else {
                    AiWizardEngine.getInstance().l2tpConnectionMode = 0;
                }
                if(setEnableDNSSwitch.isChecked()) {
                    AiWizardEngine.getInstance().l2tpEncryption = 1;
                } else {
                    AiWizardEngine.getInstance().l2tpEncryption = 0;
                }
                AiWizardLog.debug("AiWizard", "qisL2tpVpnServer = " + AiWizardEngine.getInstance().l2tpServer);
                AiWizardLog.debug("AiWizard", "qisL2tpIpAddress = " + AiWizardEngine.getInstance().l2tpUser);
                AiWizardLog.debug("AiWizard", "qisL2tpSubnetMask = " + AiWizardEngine.getInstance().l2tpPassword);

                // validation
                if(AiWizardEngine.getInstance().l2tpServer.length() == 0) {
                    Toast.makeText(getActivity(), getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                } else if(AiWizardEngine.getInstance().l2tpConnectionMode == 0 && !ASStringTool.isIpAddress(AiWizardEngine.getInstance().l2tpUser)) {
                    Toast.makeText(getActivity(), getString(R.string.err_ip), Toast.LENGTH_SHORT).show();
                } else if (AiWizardEngine.getInstance().l2tpConnectionMode == 0 && !ASStringTool.isIpAddress(AiWizardEngine.getInstance().l2tpPassword)) {
                    Toast.makeText(getActivity(), getString(R.string.err_subnet), Toast.LENGTH_SHORT).show();
                } else if (AiWizardEngine.getInstance().l2tpConnectionMode == 0 && !ASStringTool.isIpAddress(AiWizardEngine.getInstance().l2tpHostOption)) {
                Toast.makeText(getActivity(), getString(R.string.err_gateway), Toast.LENGTH_SHORT).show();
                } else if (AiWizardEngine.getInstance().l2tpEncryption == 0 && !ASStringTool.isIpAddress(AiWizardEngine.getInstance().l2tpOptionA)) {
                    Toast.makeText(getActivity(), getString(R.string.err_dns1), Toast.LENGTH_SHORT).show();
                } else if (AiWizardEngine.getInstance().l2tpEncryption == 0 && !ASStringTool.isIpAddress(AiWizardEngine.getInstance().l2tpOptionB)) {
                    Toast.makeText(getActivity(), getString(R.string.err_dns2), Toast.LENGTH_SHORT).show();
                } else if(AiWizardEngine.getInstance().l2tpExtraA.length() == 0) {
                    Toast.makeText(getActivity(), getString(R.string.err_user), Toast.LENGTH_SHORT).show();
                } else if(AiWizardEngine.getInstance().l2tpExtraB.length() == 0) {
                    Toast.makeText(getActivity(), getString(R.string.err_password), Toast.LENGTH_SHORT).show();
                } else {
                    ((AiWizardMainActivity)getActivity()).clickNextButton(null);
                }
            }
        });

        // hide the soft keyboard when the root view takes the focus
        rootView.requestFocus();

        // The requestFocus call just above gives the root view focus when the page is built; this
        // listener then hides the soft keyboard whenever the root regains focus. It relies on
        // getActivity() being non-null while the fragment is attached.
        rootView.setOnFocusChangeListener(new View.OnFocusChangeListener()  {

            public void onFocusChange(View v, boolean hasFocus)  {
                if (hasFocus)  {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        // hide the next button while the soft keyboard shrinks the layout
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // Before the first measure pass either height can be 0; returning early avoids
                // dividing by a zero height and leaves the button as it is.
                if(rootView.getHeight() == 0 || rootView.getRootView().getHeight() == 0) {
                    return;
                }

                // Compares the fragment's height with the whole window's root view. Example: a
                // 2000 px window with the fragment at 1200 px gives 0.6, below 0.7, so Next is
                // hidden, typically while the keyboard takes space; at 1600 px the ratio is 0.8
                // and Next is shown.
                float screenRatio = (float) rootView.getHeight() / (float) rootView.getRootView().getHeight();
                if(screenRatio < 0.7F) {
                    // GONE rather than INVISIBLE, so the hidden button also gives up its space to
                    // the rows.
                    nextButton.setVisibility(View.GONE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                }
            }
        });

        return rootView;
    }

    /**
     * This and the lifecycle overrides below only call the Fragment implementation; nothing is
     * saved or released here because the values already live in AiWizardEngine.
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

    /**
     * Returns the superclass result, so no menu item is handled by this fragment.
     */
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
