/*
 * Collects a login name, a new password and its confirmation, writes them to the shared
 * AiWizardEngine singleton, and moves the wizard on only when every check passes. onCreateView
 * fills four blocks and prefills each field from the engine, so the page shows earlier input when
 * the user returns to it. The on-screen Next button and the action_next menu item both reset
 * userPasswordWeakConfirmed and call clickNextButton. clickNextButton runs its checks in a fixed
 * order and stops at the first failure with a toast. A weak password opens a dialog whose OK sets
 * the flag and runs clickNextButton again, which skips the weak check on that second pass.
 */
package com.valvibex.aiwizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.teltario.aihome.R;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiWizardEngine;
import com.teltario.engine.AiWizardLog;

public class ASLightSecuritySettingFragment extends Fragment {
    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static ASLightSecuritySettingFragment newInstance(int sectionNumber) {
        ASLightSecuritySettingFragment fragment = new ASLightSecuritySettingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public ASLightSecuritySettingFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // The item is shown only if the host activity's menu defines action_next; findItem returns
        // null otherwise, and the guard keeps that case harmless.
        MenuItem item = menu.findItem(R.id.action_next);
        if ( item != null)
            item.setVisible(true);
    }

    /**
     * Kept as fields so clickNextButton can read the inputs after onCreateView; they are null
     * until the view has been created.
     */
    CustomLightEditText editTextUsername = null;
    CustomLightEditText editTextPassword = null;
    CustomLightEditText editTextConfirmPassword = null;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.aiwizard_fragment_securitysetting_light, container, false);

        ViewGroup viewGroup1 = (ViewGroup) rootView.findViewById(R.id.block1);
        ViewGroup viewGroup2 = (ViewGroup) rootView.findViewById(R.id.block2);
        ViewGroup viewGroup3 = (ViewGroup) rootView.findViewById(R.id.block3);
        ViewGroup viewGroup4 = (ViewGroup) rootView.findViewById(R.id.block4);

        TextView textView1_1 = (TextView) viewGroup1.findViewById(R.id.textView1);
        TextView textView1_2 = (TextView) viewGroup1.findViewById(R.id.textView2);
        textView1_1.setText(getString(R.string.aiwizard_qis_login_settings));
        // The replace is an exact, case-sensitive match, so a translation that lacks the phrase
        // "wireless router" is shown unchanged.
        textView1_2.setText(getString(R.string.aiwizard_qis_login_settings_message).replace("wireless router", "range extender"));

        TextView textView2_1 = (TextView) viewGroup2.findViewById(R.id.textView1);
        TextView textView2_2 = (TextView) viewGroup2.findViewById(R.id.textView2);
        CustomLightEditText editText2 = (CustomLightEditText) viewGroup2.findViewById(R.id.customEditText);
        textView2_1.setText(getString(R.string.aiwizard_qis_login_settings_login_name));
        textView2_2.setText("");
        editText2.setText(AiWizardEngine.getInstance().username);
        editText2.setHint("Enter login name");
        // The visible-password input variation keeps the login name readable as the user types.
        editText2.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        editTextUsername = editText2;

        TextView textView3_1 = (TextView) viewGroup3.findViewById(R.id.textView1);
        TextView textView3_2 = (TextView) viewGroup3.findViewById(R.id.textView2);
        CustomLightEditText editText3 = (CustomLightEditText) viewGroup3.findViewById(R.id.customEditText);
        textView3_1.setText(getString(R.string.aiwizard_qis_login_settings_new_password));
        textView3_2.setText("");
        editText3.setPasswordEnabled(true);
        editText3.setText(AiWizardEngine.getInstance().password);
        editText3.setHint("Enter new password");

        editTextPassword = editText3;

        TextView textView4_1 = (TextView) viewGroup4.findViewById(R.id.textView1);
        TextView textView4_2 = (TextView) viewGroup4.findViewById(R.id.textView2);
        CustomLightEditText editText4 = (CustomLightEditText) viewGroup4.findViewById(R.id.customEditText);
        textView4_1.setText(getString(R.string.aiwizard_qis_login_settings_confirm_new_password));
        textView4_2.setText("");
        editText4.setPasswordEnabled(true);
        editText4.setText(AiWizardEngine.getInstance().confirmPassword);
        editText4.setHint("Enter new password again");

        editTextConfirmPassword = editText4;

        final Button nextButton = (Button)rootView.findViewById(R.id.nextButton);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AiWizardLog.log("AiWizard", "nextButton onClick");

                // The button briefly grows to 1.2 times its size and shrinks back over 100 ms as
                // click feedback.
                nextButton.setScaleX(1.2F);
                nextButton.setScaleY(1.2F);
                nextButton.animate().scaleX(1F).scaleY(1F).setDuration(100).start();

                // Resetting the flag makes each new press ask about a weak password again, even if
                // an earlier press confirmed it.
                userPasswordWeakConfirmed = false;
                clickNextButton();
            }
        });

        // Focus moves to the root view so the fields do not grab it on entry; the listener below
        // then hides the keyboard whenever the root regains focus.
        rootView.requestFocus();

        // Hide the soft keyboard when the root view takes focus
        rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if ( hasFocus )
                {
                    // hideSoftInputFromWindow needs the window token of a view that is attached,
                    // which v is at this point.
                    InputMethodManager methodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    methodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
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

        int id = item.getItemId();

        if (id == R.id.action_next) {

            // The menu path resets the flag just as the on-screen button does, so both routes run
            // the same checks.
            userPasswordWeakConfirmed = false;
            clickNextButton();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Set only by the weak-password dialog's OK, and cleared by every fresh press of Next, so a
     * confirmation lasts for one pass.
     */
    private boolean userPasswordWeakConfirmed = false;

    public void clickNextButton()
    {
        AiWizardLog.log( "AiWizard", "nextButton onClick");

        AiWizardEngine aiwizard = AiWizardEngine.getInstance();
        // Values are trimmed and written to the engine before any check runs, so they stay stored
        // even when a check fails. The login name must be 2 to 20 characters after trimming: "a"
        // is too short and a 21-character name is too long.
        aiwizard.username = editTextUsername.getText().trim();

        aiwizard.password = editTextPassword.getText().trim();
        aiwizard.confirmPassword = editTextConfirmPassword.getText().trim();

        /* check username length */

        if (aiwizard.username.length() < 2) {

            Toast.makeText(getActivity(), getString(R.string.qis_setup_admin_name_short), Toast.LENGTH_LONG).show();
            return ;
        }

        if (aiwizard.username.length() > 20) {

            Toast.makeText(getActivity(), getString(R.string.qis_setup_admin_name_long), Toast.LENGTH_LONG).show();
            return ;
        }

        if (!ASStringTool.isValidUsername(aiwizard.username))
        {
            Toast.makeText(getActivity(), getString(R.string.aiwizard_qis_login_settings_login_name_is_required), Toast.LENGTH_LONG).show();
            return ;
        }

        // The password rule depends on the engine's country code. Any code containing "KR" gets
        // its own message, and every other code gets the general one.
        if ( !ASStringTool.isPasswordValid(aiwizard.password,  aiwizard.countryCode) )
        {
            if(aiwizard.countryCode.contains("KR")) {
                String verifyPW = getString(R.string.aiwizard_qis_login_settings_new_password_is_required_for_kr);
                Toast.makeText(getActivity(), verifyPW, Toast.LENGTH_LONG).show();
            }
            else
                Toast.makeText(getActivity(), getString(R.string.aiwizard_qis_login_settings_new_password_is_required), Toast.LENGTH_LONG).show();
            return ;
        }

        // The match is exact and case-sensitive, so "Admin" passes this check.
        if ( aiwizard.password.equals("admin") )
        {
            Toast.makeText(getActivity(), getString(R.string.aiwizard_qis_login_settings_cannot_be_admin), Toast.LENGTH_SHORT).show();
            return ;
        }

        // Both passwords were trimmed above, so a confirmation that differs only by leading or
        // trailing spaces still matches.
        if ( !aiwizard.password.equals(aiwizard.confirmPassword) )
        {
            Toast.makeText(getActivity(), getString(R.string.aiwizard_qis_login_settings_the_passwords_do_not_match), Toast.LENGTH_SHORT).show();
            return ;
        }

        // Weak passwords are not rejected; they need one explicit confirmation. On the rerun from
        // the dialog the flag is true, so this check is skipped.
        if ( ASStringTool.isWeakPassword(aiwizard.password) && userPasswordWeakConfirmed == false)
        {
            showUserPasswordWeakConfirmDialog();
            return ;
        }

        // Reached only after every check passes; the host must be an AiWizardLightMainActivity for
        // this cast to work.
        AiWizardLightMainActivity mainActivity = (AiWizardLightMainActivity) getActivity();
        mainActivity.clickNextButton(null);
    }

    /**
     * OK dismisses the dialog, sets the flag and reruns clickNextButton, which reads the fields
     * again, so any edits made meanwhile are checked again as well. Cancel leaves the flag false.
     */
    private void showUserPasswordWeakConfirmDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Your password is weak.").setMessage("We suggest you to try a mix of letters, numbers, and symbols. Do you want to continue?");

        builder.setPositiveButton(R.string.aiwizard_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                userPasswordWeakConfirmed = true;
                clickNextButton();
            }
        });
        builder.setNegativeButton(R.string.aiwizard_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        builder.show();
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
