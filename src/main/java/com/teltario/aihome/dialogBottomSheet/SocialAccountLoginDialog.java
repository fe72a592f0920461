/*
 * Shows a bottom sheet built from a generated view-binding class, and its only wired behaviour is
 * that tapping the login button closes the sheet.
 */
package com.teltario.aihome.dialogBottomSheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.aihome.databinding.DialogFragmentSocialAccountLoginBinding;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class SocialAccountLoginDialog extends BottomSheetDialogFragment {

    private DialogFragmentSocialAccountLoginBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container so the fragment framework can
        // attach the returned root itself; the binding is kept so onViewCreated can reach the
        // button.
        binding = DialogFragmentSocialAccountLoginBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.loginButton.setOnClickListener(v -> {
            dismiss();
        });
    }
}
