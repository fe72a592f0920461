/*
 * Shows a non-cancelable, expanded bottom sheet that asks the user to bind an account for remote
 * connection. Creating its view marks on the current device that the prompt has been shown. The
 * main button closes the sheet and opens the account binding page. The secondary text may first
 * open EnableRemoteConnectionDialog and then closes the sheet. Every close that goes through
 * dismiss() first notifies the optional Callback.
 */
package com.teltario.aihome.dialogBottomSheet;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.DialogRemoteConnByAccountBinding;
import com.teltario.aihome.dialog.EnableRemoteConnectionDialog;
import com.teltario.aihome.settings.AccountBindingUtil;
import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class EnableRemoteConnByAccountBindingDialog extends BottomSheetDialogFragment {
    private DialogRemoteConnByAccountBinding binding;
    private ASDevice device;
    /**
     * Stays null unless setCallback is called; with null, dismissal notifies no one.
     */
    private EnableRemoteConnByAccountBindingDialog.Callback callback = null;

    /**
     * Any fragment already holding the tag is removed in the same transaction, so at most one such
     * dialog exists under that tag. Showing with the transaction commits it and adds it to the
     * back stack.
     */
    private void showRemoteConnectionDialog() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("enable_remote_connection_fragment_tag");

        if (fragment != null)
            ft.remove(fragment);
        ft.addToBackStack(null);

        EnableRemoteConnectionDialog dialog = EnableRemoteConnectionDialog.newInstance(1);
        dialog.show(ft, "enable_remote_connection_fragment_tag");
    }

    public static EnableRemoteConnByAccountBindingDialog newInstance() {
        EnableRemoteConnByAccountBindingDialog fragment = new EnableRemoteConnByAccountBindingDialog();
        return fragment;
    }

    public void setCallback(EnableRemoteConnByAccountBindingDialog.Callback callback) {
        this.callback = callback;
    }

    /**
     * The callback runs before the fragment is actually dismissed. Only explicit dismiss() calls
     * reach it, since setCancelable(false) blocks back-press and outside-touch closing.
     */
    @Override
    public void dismiss() {
        if (callback != null) {
            callback.onDismissed();
        }

        super.dismiss();
    }

    /**
     * The sheet is forced fully expanded when shown, and system bar insets are applied through
     * SystemBarsUtils.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog dialog1 = (BottomSheetDialog) dialogInterface;
            FrameLayout bottomSheet = dialog1.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            SystemBarsUtils.setupBottomSheetInsets(dialog1);
        });
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Changes the shared current-device state: the pending-show flag is cleared and the shown
        // flag set as soon as the view is created. The device is also kept for the click handlers.
        device = AiHomeEngine.getInstance().currentDevice;
        device.showRemoteConnDialog = false;
        device.remoteConnDialogShown = true;

        // The sheet can then only be closed through its two controls, which both call dismiss().
        setCancelable(false);

        binding = DialogRemoteConnByAccountBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The sheet closes first, then the binding page opens from the host activity.
        binding.button.setOnClickListener(view1 -> {
            dismiss();
            AccountBindingUtil.openAccountBindingPage(AiHomeEngine.getInstance(), getActivity());
        });
        binding.secondTextView.setOnClickListener(view1 -> {
            // The follow-up dialog opens only when remoteConnState equals 1; the sheet closes in
            // every case.
            if (device.remoteConnState == 1) {
                showRemoteConnectionDialog();
            }
            dismiss();
        });
    }

    public interface Callback {
        void onDismissed();
    }
}
