/*
 * Help sheet explaining WAN types, shown by WanManualSetupFragment under FRAGMENT_TAG, which it
 * also uses to find and remove an earlier instance. It opens fully expanded and closes from its
 * next button.
 */
package com.valvibex.aiwizard.wifirouter;

import com.valvibex.aiwizard.R;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.aihome.databinding.DialogFragmentWanTypeGuidelineBinding;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class WanTypeGuidelineDialog extends BottomSheetDialogFragment {

    public static final String FRAGMENT_TAG = "wan_type_guideline_fragment_tag";

    /**
     * Takes no arguments, so there is no state to restore.
     */
    public static WanTypeGuidelineDialog newInstance() {
        WanTypeGuidelineDialog fragment = new WanTypeGuidelineDialog();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // The bottom sheet view exists only once the dialog is shown, so the state is set in the
        // show listener; it forces STATE_EXPANDED so the whole guide is visible instead of the
        // collapsed height.
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
            FrameLayout bottomSheet = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            int state;
            state = BottomSheetBehavior.STATE_EXPANDED;
            behavior.setState(state);

        });

        return dialog;
    }

    private DialogFragmentWanTypeGuidelineBinding mViewBinding;

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        mViewBinding = DialogFragmentWanTypeGuidelineBinding.inflate(inflater, container, false);
        return mViewBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The next button only dismisses the sheet; nothing is returned to the caller.
        mViewBinding.nextButton.setOnClickListener((v) -> dismiss());
    }
}
