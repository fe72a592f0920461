/*
 * Bottom-sheet dialog that edits the model server's IP address, the model name and the API mode.
 * onCreateView inflates the binding and fills the IP field from the current value. The confirm
 * button runs saveSettings, which writes the accepted inputs into static fields and then pops the
 * activity's back stack. Because the fields are static, the values outlive each dialog instance
 * for the life of the process.
 */
package com.teltario.aihome.aiadvisor.ollama;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.DialogOllamaBinding;
import com.teltario.engine.ASStringTool;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class OllamaSettingDialog extends BottomSheetDialogFragment {

    /**
     * Default server IP, replaced only by input that passes the IP check in saveSettings.
     */
    protected static String serverIp = "192.168.50.112";
    protected static String modelName = "deepseek-r1:1.5b";
    /**
     * This class only ever assigns 1 or 2, chosen by the radio buttons.
     */
    protected static int apiMode = 1; // 1: chat, 2: generate

    /**
     * Set in onCreateView; setupViews and saveSettings both rely on it being non-null.
     */
    private DialogOllamaBinding binding;

    private void setupViews() {
        // Only the IP field is pre-filled. The model field starts empty, and leaving it empty
        // keeps the current modelName.
        binding.editText.setText(serverIp);
        binding.confirmButton.setOnClickListener(this::saveSettings);
    }

    private void saveSettings(View v) {
        String inputEditText = binding.editText.getText().toString();
        // Empty text is rejected before the IP format check runs.
        boolean isValidIp = !inputEditText.isEmpty() && ASStringTool.isIpAddress(inputEditText);

        if (isValidIp) {
            serverIp = inputEditText;
        } else {
            // The error is shown on the field and serverIp keeps its previous value.
            binding.editText.setError("Wrong IP format");
        }

        String inputEditText2 = binding.secondEditText.getText().toString();
        if (!inputEditText2.isEmpty()) {
            modelName = inputEditText2;
        }

        // If no radio button is checked, the id matches neither case and apiMode stays unchanged.
        switch (binding.radioGroup.getCheckedRadioButtonId()) {
            case R.id.radioButtonChat:
                apiMode = 1;
                break;
            case R.id.radioButtonGenerate:
                apiMode = 2;
                break;
        }

        // Pops the activity's top back-stack entry, which dismisses this sheet when it was shown
        // as that entry.
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    public static OllamaSettingDialog newInstance() {
        return new OllamaSettingDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Waits for the show event because the sheet's container view exists only then, and forces
        // it fully expanded instead of the default peek height.
        dialog.setOnShowListener(d -> {
            FrameLayout bottomSheet = ((BottomSheetDialog) d).findViewById(com.google.android.material.R.id.design_bottom_sheet);
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        });
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding must exist before setupViews reads its views.
        binding = DialogOllamaBinding.inflate(getLayoutInflater());
        setupViews();
        return binding.getRoot();
    }
}
