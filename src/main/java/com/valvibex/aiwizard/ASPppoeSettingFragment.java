/*
 * Collects a PPPoE account name and password and writes them to the shared AiWizardEngine.
 * onCreateView fills two CustomEditText fields from the engine's pppoeUser and pppoePassword, so
 * returning to this step shows the earlier entries. The next button copies both fields back into
 * the engine before checking them, and moves the wizard on through the host AiWizardMainActivity
 * only when both are non-empty. Two view listeners hide the keyboard when the root view gains
 * focus, and hide the next button while the root view is short compared with the window.
 */
package com.valvibex.aiwizard;

import android.app.Activity;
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

import com.teltario.engine.AiWizardEngine;
import com.teltario.engine.AiWizardLog;

public class ASPppoeSettingFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Puts the section number in the arguments Bundle, where the framework keeps it if it
     * re-creates the fragment.
     */
    public static ASPppoeSettingFragment newInstance(int sectionNumber) {
        ASPppoeSettingFragment fragment = new ASPppoeSettingFragment();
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
        // Registers the fragment for options-menu callbacks; the menu overrides below only defer
        // to the superclass.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ai_content_as_pppoe_setting, container, false);

        ViewGroup layout_title = rootView.findViewById(R.id.layout_title);
        ViewGroup layout_account = rootView.findViewById(R.id.layout_account);
        ViewGroup layout_password = rootView.findViewById(R.id.layout_password);

        TextView title = layout_title.findViewById(R.id.title);
        TextView subtitle = layout_title.findViewById(R.id.subtitle);

        title.setText(getString(R.string.as_pppoe_setting_title));
        subtitle.setText(getString(R.string.as_pppoe_setting_subtitle));

        TextView input_title = layout_account.findViewById(R.id.title);
        TextView input_subtitle = layout_account.findViewById(R.id.subtitle);
        // Declared final so the click listener below can read the field's current text when the
        // button is tapped.
        final CustomEditText username = layout_account.findViewById(R.id.custom_edittext);

        input_title.setText(R.string.as_pppoe_setting_sub_title1);
        input_subtitle.setText("");

        username.setText(AiWizardEngine.getInstance().pppoeUser);
        username.setHint("");
        username.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        TextView input_title2 = layout_password.findViewById(R.id.title);
        TextView input_subtitle2 = layout_password.findViewById(R.id.subtitle);
        final CustomEditText password = layout_password.findViewById(R.id.custom_edittext);

        input_title2.setText(getString(R.string.as_pppoe_setting_sub_title2));
        input_subtitle2.setText("");

        // Password mode is turned on for the second field only; the account field keeps the
        // visible-password input type set above.
        password.setPasswordEnabled(true);
        password.setText(AiWizardEngine.getInstance().pppoePassword);
        password.setHint("");

        final Button nextButton = rootView.findViewById(R.id.next_button);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AiWizardLog.debug("AiWizard", "nextButton onClick");

                // Scales the button up to 120% and animates it back to 100% over 100 ms as tap
                // feedback.
                view.setScaleX(1.2f);
                view.setScaleY(1.2f);

                view.animate().scaleX(1).scaleY(1).setDuration(100).start();

                // Both values are saved to the engine before validation, so a rejected attempt
                // still keeps what was typed.
                AiWizardEngine.getInstance().pppoeUser = username.getText();
                AiWizardEngine.getInstance().pppoePassword = password.getText();
                AiWizardLog.debug("AiWizard", "qisPppoeAccount = " + AiWizardEngine.getInstance().pppoeUser);

                // The username is checked first, so when both fields are empty only the username
                // toast appears.
                if (AiWizardEngine.getInstance().pppoeUser.length() == 0){
                    Toast.makeText(getActivity(), getString(R.string.as_pppoe_setting_toast_username), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (AiWizardEngine.getInstance().pppoePassword.length() == 0){
                    Toast.makeText(getActivity(), getString(R.string.as_pppoe_setting_toast_password), Toast.LENGTH_SHORT).show();
                    return;
                }

                ((AiWizardMainActivity)getActivity()).clickNextButton(null);
            }
        });

        rootView.requestFocus();
        rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    // Hides the soft keyboard through the focused view's window token, each time
                    // the root view gains focus.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        // Hide the next button while the soft keyboard takes up much of the screen
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Skips layout passes where either height is still zero, which would make the
                // ratio below meaningless or divide by zero.
                if (rootView.getHeight() == 0 || rootView.getRootView().getHeight() == 0) return;
                // For example, in a 2000 px window a 1200 px root gives 0.6, below 0.7, so the
                // button is hidden; at 1600 px the ratio is 0.8 and it shows again.
                if ((float) rootView.getHeight() / rootView.getRootView().getHeight() < 0.7f)
                    nextButton.setVisibility(View.GONE);
                else
                    nextButton.setVisibility(View.VISIBLE);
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
