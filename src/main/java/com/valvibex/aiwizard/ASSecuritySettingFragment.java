/*
 * Collects the admin user name, password and password confirmation, filled from AiWizardEngine,
 * and checks them before the wizard moves on. onCreateView binds the three inputs into fields, and
 * clickNextButton, run from the next button, trims the inputs into the engine and applies the
 * checks in a fixed order, stopping at the first failure with a toast. clickNextButton reads those
 * fields, so it can only run after onCreateView has assigned them; before that they are null. When
 * every check passes, the hosting AiWizardMainActivity is told to advance.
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

public class ASSecuritySettingFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Kept as fields rather than locals so that clickNextButton, which is public, can read the
     * inputs outside onCreateView.
     */
    CustomEditText editTextUsername = null;
    CustomEditText editTextPassword = null;
    CustomEditText editTextConfirmPassword = null;

    public static ASSecuritySettingFragment newInstance(int sectionNumber) {
        ASSecuritySettingFragment fragment = new ASSecuritySettingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inputs are trimmed before they are stored and compared, so a password typed as "secret "
     * matches a confirmation of "secret"; the engine keeps the trimmed values even when a check
     * fails.
     */
    public void clickNextButton(){
        AiWizardLog.log("AiWizard", "nextButton onClick");
        AiWizardEngine engine = AiWizardEngine.getInstance();
        engine.adminLoginName = editTextUsername.getText().trim();
        engine.adminLoginPassword = editTextPassword.getText().trim();
        engine.loginNewPassword = editTextConfirmPassword.getText().trim();

        //check the admin username, then the password
        if (engine.adminLoginName.length()< 2){
            Toast.makeText(getActivity(), getString(2132020217), Toast.LENGTH_LONG).show();
            return;
        }else if(engine.adminLoginName.length() > 20){
            Toast.makeText(getActivity(), getString(2132020216), Toast.LENGTH_LONG).show();
            return;
        }else if(!ASStringTool.isValidUsername(engine.adminLoginName)){
            Toast.makeText(getActivity(), getString(2132017685), Toast.LENGTH_LONG).show();
            return;
        }else if(!ASStringTool.isPasswordValid(engine.adminLoginPassword,engine.territoryCode)){
            if(engine.territoryCode.contains("KR"))
                Toast.makeText(getActivity(), getString(2132017689), Toast.LENGTH_LONG).show();
            else
                Toast.makeText(getActivity(), getString(2132017688), Toast.LENGTH_LONG).show();
            return;
        }else if(engine.adminLoginPassword.equals("admin")){
            Toast.makeText(getActivity(), getString(2132017682) , Toast.LENGTH_SHORT).show();
            return;
        }else if(!engine.adminLoginPassword.equals(engine.loginNewPassword)){
            Toast.makeText(getActivity(), getString(2132017692), Toast.LENGTH_SHORT).show();
            return;
        }else{
            ((AiWizardMainActivity)getActivity()).clickNextButton(null);
        }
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
        View rootView = inflater.inflate(2131558528, container, false);

        // Each row holds its title, hint and input under the same child IDs, so the three blocks
        // below repeat one pattern.
        ViewGroup viewNote = rootView.findViewById(2131362254);
        ViewGroup linearRowUsername = rootView.findViewById(2131362255);
        ViewGroup linearRowPassword = rootView.findViewById(2131362256);
        ViewGroup linearRowConfirmPassword = rootView.findViewById(2131362257);

        TextView textViewNoteTitle = viewNote.findViewById(2131364672);
        TextView textViewNoteText = viewNote.findViewById(2131364689);
        textViewNoteTitle.setText(getString(2132017681));
        textViewNoteText.setText(getString(2132017686));

        TextView textViewTitleUsername = linearRowUsername.findViewById(2131364672);
        TextView textViewHintUsername = linearRowUsername.findViewById(2131364689);
        editTextUsername = linearRowUsername.findViewById(2131362622);
        textViewTitleUsername.setText(getString(2132017684));
        textViewHintUsername.setText("");
        // Values come from the engine each time the view is built, so input saved by an earlier
        // tap on next reappears.
        editTextUsername.setText(AiWizardEngine.getInstance().adminLoginName);
        editTextUsername.setHint("");
        // Plain visible text with the password variation, which keyboards commonly take as a cue
        // to skip suggestions; the two password rows use setPasswordEnabled instead.
        editTextUsername.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);


        TextView textViewTitlePassword = linearRowPassword.findViewById(2131364672);
        TextView textViewHintPassword = linearRowPassword.findViewById(2131364689);
        editTextPassword = linearRowPassword.findViewById(2131362622);
        textViewTitlePassword.setText(getString(2132017687));
        textViewHintPassword.setText("");
        editTextPassword.setPasswordEnabled(true);
        editTextPassword.setText(AiWizardEngine.getInstance().adminLoginPassword);
        editTextPassword.setHint("");

        TextView textViewTitleConfirmPassword = linearRowConfirmPassword.findViewById(2131364672);
        TextView textViewHintConfirmPassword = linearRowConfirmPassword.findViewById(2131364689);
        editTextConfirmPassword = linearRowConfirmPassword.findViewById(2131362622);
        textViewTitleConfirmPassword.setText(getString(2132017683));
        textViewHintConfirmPassword.setText("");
        editTextConfirmPassword.setPasswordEnabled(true);
        // The confirmation row is filled from loginNewPassword, the same field clickNextButton
        // writes it to.
        editTextConfirmPassword.setText(AiWizardEngine.getInstance().loginNewPassword);
        editTextConfirmPassword.setHint("");

        final Button nextButton = rootView.findViewById(2131363789);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AiWizardLog.log("AiWizard", "nextButton onClick");
                v.setScaleX(1.2f);
                v.setScaleY(1.2f);
                v.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(100)
                        .start();

                // The listener adds only the tap animation; every check lives in clickNextButton.
                clickNextButton();
            }
        });

        // The focus listener is registered after this request, so only later focus gains of the
        // root view trigger it, each one hiding the soft keyboard.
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
                // Skips passes where either height is still zero. Example: a 1300 px fragment view
                // in a 2000 px window gives 0.65, below 0.7, so the button is hidden; at 1500 px
                // it gives 0.75 and the button shows.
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
