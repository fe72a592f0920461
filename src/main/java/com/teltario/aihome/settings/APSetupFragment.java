/*
 * Collects a password for a chosen access point, hands it with that access point to the shared
 * view model, and reacts to the result the view model later publishes. The target access point and
 * section number travel in the fragment arguments built by newInstance. onCreate takes the router
 * from the engine, and onViewCreated gives it to the view model and starts observing the result
 * before any submit can happen. goToNextStage opens a progress dialog that the result observer
 * closes. On success the back stack is cleared and the home page is shown; on failure an alert
 * appears. onStart hides the host toolbar and onStop shows it again.
 */
package com.teltario.aihome.settings;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.commonui.APSetupBaseFragment;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.model.APModel;
import com.teltario.aihome.util.DialogManager;
import com.teltario.engine.AiHomeEngine;

public class APSetupFragment extends APSetupBaseFragment {
    private CommonProgressDialog2 progressDialog;

    /**
     * Packs the section number under "section_number" and the target access point under
     * "target_ap" into the fragment arguments.
     */
    public static APSetupFragment newInstance(int sectionNumber, APModel targetAp) {
        APSetupFragment fragment = new APSetupFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putParcelable("target_ap", targetAp);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void goToNextStage() {
        String password = this.mViewBinding.passwordInput.getText().toString();
        // Kept in a field so the result observer can close this dialog when the view model reports
        // back.
        this.progressDialog = DialogManager.showProgressDialog(this.requireActivity(), this.getString(R.string.radio_connect_to_ap));
        // The password is passed exactly as typed, so an empty field is sent as an empty string.
        this.mWISPModeViewModel.applyWispConfig(password, this.mTargetAPModel);
    }

    @Override
    public void handleException() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.requireContext());
        builder.setTitle(R.string.attention);
        builder.setMessage(R.string.prof_change_wifi_fail);
        builder.setPositiveButton(R.string.button_ok, null);
        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here so onViewCreated, which runs later in the lifecycle, can hand this router to
        // the view model.
        this.mRouter = AiHomeEngine.getInstance().currentDevice;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only a MainActivity host has its toolbar hidden, because this screen shows its own
        // toolbar; onStop restores it under the same check.
        if (this.requireActivity() instanceof MainActivity) {
            Toolbar toolbar = this.requireActivity().findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.requireActivity() instanceof MainActivity) {
            Toolbar toolbar = this.requireActivity().findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mViewBinding.toolbarLayout.title.setText(R.string.bandselector_wan);
        this.mViewBinding.toolbarLayout.getRoot().setVisibility(View.VISIBLE);
        this.mViewBinding.toolbarLayout.getRoot().setNavigationIcon(R.drawable.litem_11_backbutton);
        this.mViewBinding.toolbarLayout.getRoot().setNavigationContentDescription(R.string.button_back);
        this.mViewBinding.toolbarLayout.getRoot().setNavigationOnClickListener((navigationView) -> {
            this.requireActivity().onBackPressed();
        });
        // Prefill the stored password of the target AP, if any
        if (this.mTargetAPModel != null && this.mTargetAPModel.getWpaPsk() != null && !this.mTargetAPModel.getWpaPsk().isEmpty()) {
            this.mViewBinding.passwordInput.setText(this.mTargetAPModel.getWpaPsk());
        }

        // The router is handed over before the result is observed, so the view model knows which
        // device it is configuring.
        this.mWISPModeViewModel.referenceASDevice(this.mRouter);
        // Bound to the view lifecycle, so results are dropped once the view is destroyed; a null
        // value is ignored entirely.
        this.mWISPModeViewModel.getConfigResultLiveData().observe(this.getViewLifecycleOwner(), (connected) -> {
            if (connected != null) {
                // The field is cleared after dismissing so a later result does not dismiss the
                // same dialog twice.
                CommonProgressDialog2 dialog = this.progressDialog;
                if (dialog != null) {
                    dialog.dismiss();
                    this.progressDialog = null;
                }

                if (connected) {
                    // A null name with flag 1 (inclusive) pops every entry on the back stack,
                    // leaving the home page as the next screen.
                    this.requireActivity().getSupportFragmentManager().popBackStack((String)null, 1);
                    if (this.requireActivity() instanceof MainActivity) {
                        ((MainActivity)this.requireActivity()).showDefaultHomePage();
                    }
                } else {
                    // A false result only shows the failure alert; the password field keeps its
                    // text so the user can retry.
                    this.handleException();
                }
            }
        });
    }
}
