/*
 * Builds the login-settings step of the setup wizard: three input fields are prefilled from the
 * shared AiWizardEngine singleton, and tapping Next copies their contents back into that
 * singleton, checks them in a fixed order and asks the hosting AiWizardMainActivity to advance
 * only when every check passes. The first failed check shows a toast and ends the click, so the
 * user sees one problem at a time. Two view listeners manage the soft keyboard: one hides it
 * whenever the root view gains focus, the other hides the Next button while the keyboard squeezes
 * the layout.
 */
package com.valvibex.aiwizardlibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

public class ASSecuritySettingFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the section number; nothing in this class reads it
     * back.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Passes the section number through the arguments Bundle rather than a constructor, because
     * the framework keeps arguments when it recreates the fragment but calls only the no-argument
     * constructor.
     */
    public static ASSecuritySettingFragment newInstance(int sectionNumber) {
        ASSecuritySettingFragment fragment = new ASSecuritySettingFragment();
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
        // Enables the options-menu callbacks, although both menu overrides below only defer to the
        // superclass and add no items.
        setHasOptionsMenu(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; true would make the inflater attach it as well.
        final View rootView = inflater.inflate(R.layout.aiwizard_fragment_securitysetting, container, false);

        // Every block is an instance of the same sub-layout, so the ids textView1, textView2 and
        // customEditText are looked up inside each block; looking them up on rootView would always
        // find the first block's views.
        final ViewGroup b1 = rootView.findViewById(R.id.block1);
        final ViewGroup b2 = rootView.findViewById(R.id.block2);
        final ViewGroup b3 = rootView.findViewById(R.id.block3);
        final ViewGroup b4 = rootView.findViewById(R.id.block4);
       
        TextView b1TextView1;
        TextView b1TextView2;
        TextView b2TextView1;
        TextView b2TextView2;
        TextView b3TextView1;
        TextView b3TextView2;
        TextView b4TextView1;
        TextView b4TextView2;
        
        final CustomEditText b2CustomEditText;
        final CustomEditText b3CustomEditText;
        final CustomEditText b4CustomEditText;
        
        b1TextView1 = b1.findViewById(R.id.textView1);
        b1TextView2 = b1.findViewById(R.id.textView2);
        b1TextView1.setText(getString(R.string.aiwizard_qis_login_settings));
        b1TextView2.setText(getString(R.string.aiwizard_qis_login_settings_message));

        b2TextView1 = b2.findViewById(R.id.textView1);
        b2TextView2 = b2.findViewById(R.id.textView2);
        b2CustomEditText = b2.findViewById(R.id.customEditText);
        b2TextView1.setText(getString(R.string.aiwizard_qis_login_settings_login_name));
        b2TextView2.setText("");
        // Prefilling from the engine makes values typed earlier reappear whenever this view is
        // rebuilt, for example after navigating back to this step.
        b2CustomEditText.setText(AiWizardEngine.getInstance().qisSecurityUsername);
        b2CustomEditText.setHint("");

        b3TextView1 = b3.findViewById(R.id.textView1);
        b3TextView2 = b3.findViewById(R.id.textView2);
        b3CustomEditText = b3.findViewById(R.id.customEditText);
        b3TextView1.setText(getString(R.string.aiwizard_qis_login_settings_new_password));
        b3TextView2.setText("");
        // Both password fields are switched to password mode before their saved text is set.
        b3CustomEditText.setPasswordEnabled(true);
        b3CustomEditText.setText(AiWizardEngine.getInstance().qisSecurityPassword);
        b3CustomEditText.setHint("");

        b4TextView1 = b4.findViewById(R.id.textView1);
        b4TextView2 = b4.findViewById(R.id.textView2);
        b4CustomEditText = b4.findViewById(R.id.customEditText);
        b4TextView1.setText(getString(R.string.aiwizard_qis_login_settings_confirm_new_password));
        b4TextView2.setText("");
        b4CustomEditText.setPasswordEnabled(true);
        b4CustomEditText.setText(AiWizardEngine.getInstance().qisSecurityConfirmPassword);
        b4CustomEditText.setHint("");
        
        final Button nextButton = rootView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("AiWizard", "nextButton onClick");

                // Tap feedback: the button jumps to 120% size and animates back to 100% over 100
                // ms; the checks below run immediately and do not wait for it.
                v.setScaleX(1.2f);
                v.setScaleY(1.2f);
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();

                AiWizardEngine dataEngine = AiWizardEngine.getInstance();
                // The fields are stored before any check, so even rejected input stays in the
                // engine and is prefilled the next time this view is built.
                dataEngine.qisSecurityUsername = b2CustomEditText.getText();
                dataEngine.qisSecurityPassword = b3CustomEditText.getText();
                dataEngine.qisSecurityConfirmPassword = b4CustomEditText.getText();

                if(dataEngine.stringIsValidAsusRouterUsername(dataEngine.qisSecurityUsername) == false) {
                    Toast.makeText(getActivity(), getString(R.string.aiwizard_qis_login_settings_login_name_is_required), Toast.LENGTH_LONG).show();
                }
                else if(dataEngine.stringIsValidAsusRouterPassword(dataEngine.qisSecurityPassword) == false) {
                    Toast.makeText(getActivity(), getString(R.string.aiwizard_qis_login_settings_new_password_is_required), Toast.LENGTH_LONG).show();
                }
                else if(dataEngine.qisSecurityUsername.equals("admin") && dataEngine.qisSecurityPassword.equals("admin")) {
                    Toast.makeText(getActivity(), getString(R.string.aiwizard_qis_login_settings_cannot_be_admin), Toast.LENGTH_SHORT).show();
                }
                else if(dataEngine.qisSecurityPassword.equals(dataEngine.qisSecurityConfirmPassword) == false) {
                    Toast.makeText(getActivity(), getString(R.string.aiwizard_qis_login_settings_the_passwords_do_not_match), Toast.LENGTH_SHORT).show();
                }
                else {

                    // The cast requires the host to be AiWizardMainActivity; any other host throws
                    // ClassCastException here. null is passed as the clicked view.
                    AiWizardMainActivity activity = (AiWizardMainActivity) getActivity();
                    activity.clickNextButton(null);
                }
            }
        });


        // Focus is requested before the listener below is attached, so a focus change caused by
        // this call does not reach that listener.
        rootView.requestFocus();

        rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    // Flags 0 hides the keyboard unconditionally for this view's window.
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        // detect keyboard show or hide
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Both heights are zero before the first layout pass, and a zero root height would
                // make the ratio below meaningless, so those passes are skipped.
                if(rootView.getHeight() != 0 && rootView.getRootView().getHeight() != 0) {
                    // Example: a 1000 px view in a 1920 px root gives about 0.52, below 0.7, so
                    // the button is removed while the keyboard is open; at 1700 px the ratio is
                    // about 0.89 and the button shows again.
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
