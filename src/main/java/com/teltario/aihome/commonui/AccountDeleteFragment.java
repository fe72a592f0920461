/*
 * Final delete step. Tapping the delete button shows a progress dialog and calls
 * AccountBindingFeature.deleteAccount with the application context and the engine singleton. The
 * completion is posted to the UI thread, which dismisses the dialog. It then either shows an error
 * toast or asks the parent AccountOptionBaseFragment to go back. Only the throwable decides the
 * outcome; the Boolean result is passed along but not consulted.
 */
package com.teltario.aihome.commonui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.teltario.aihome.R;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.util.DialogManager;
import com.teltario.aihome.wizard.AccountBindingFeature;
import com.teltario.engine.AiHomeEngine;

public class AccountDeleteFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Set when a delete starts and cleared after dismissal, so the null check in
     * handleDeleteResult skips it once it has been handled.
     */
    private CommonProgressDialog2 progressDialog = null;

    private void handleDeleteResult(Throwable throwable) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (throwable != null) {
            Toast.makeText(requireContext(), R.string.delete_account_error_msg, Toast.LENGTH_SHORT).show();
        } else {
            // requireParentFragment throws if there is no parent, and the cast fails unless the
            // parent is an AccountOptionBaseFragment.
            AccountOptionBaseFragment parentFragment = (AccountOptionBaseFragment) requireParentFragment();
            parentFragment.goBack();
        }
    }

    private void postDeleteResult(Boolean isOk, Throwable throwable) {
        // The future may complete off the main thread, so the UI work is moved onto it;
        // requireActivity throws if the fragment has been detached by then.
        requireActivity().runOnUiThread(() -> handleDeleteResult(throwable));
    }

    public AccountDeleteFragment() {
        // Required empty public constructor
    }

    public static AccountDeleteFragment newInstance(int sectionNumber) {
        AccountDeleteFragment fragment = new AccountDeleteFragment();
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
        View fragmentView = inflater.inflate(R.layout.fragment_account_delete_alert2, container, false);

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button deleteBtn = view.findViewById(R.id.delete_btn);
        deleteBtn.setOnClickListener(v -> {
            // Each tap assigns a new dialog to progressDialog; the delete button itself stays
            // enabled.
            progressDialog = DialogManager.showProgressDialog(requireActivity(), getString(R.string.in_progress));
            AccountBindingFeature.deleteAccount(requireContext().getApplicationContext(), AiHomeEngine.getInstance())
                    .whenComplete((isOk, throwable) -> {
                        postDeleteResult(isOk, throwable);
                    });
        });
    }
}
