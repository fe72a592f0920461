/*
 * Confirmation step shown inside an AccountOptionBaseFragment. Its button follows the agreement
 * checkbox, and a tap asks the parent fragment to go to the final page. The third paragraph is
 * taken from its string resource, with each "%@" replaced by the app name.
 */
package com.teltario.aihome.commonui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentAccountDeleteAlert1Binding;

public class AccountDeleteConfirmFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    private FragmentAccountDeleteAlert1Binding binding;
    /**
     * Copies the checkbox state onto the button, so unticking the box disables the button again.
     */
    private void onAgreeCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        binding.button.setEnabled(isChecked);
    }


    public AccountDeleteConfirmFragment() {
        // Required empty public constructor
    }

    public static AccountDeleteConfirmFragment newInstance(int sectionNumber) {
        AccountDeleteConfirmFragment fragment = new AccountDeleteConfirmFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentAccountDeleteAlert1Binding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.button.setOnClickListener(v -> {
            // requireParentFragment throws if there is no parent, and the cast fails unless the
            // parent is an AccountOptionBaseFragment.
            AccountOptionBaseFragment parentFragment = (AccountOptionBaseFragment) requireParentFragment();

            parentFragment.goFinalPage();
        });

        binding.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onAgreeCheckedChanged(buttonView, isChecked);
        });

        String appName = getString(R.string.app_name);
        String thirdTextViewText = getString(R.string.delete_asus_account_alert_intro3);
        // String.replace swaps every occurrence, so "Use %@ with %@" becomes "Use <app name> with
        // <app name>".
        thirdTextViewText = thirdTextViewText.replace("%@", appName);
        binding.thirdTextView.setText(thirdTextViewText);

    }
}
