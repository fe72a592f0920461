/*
 * Shows a fixed bottom sheet about a PPPoE authentication error; it expands and applies system-bar
 * insets when shown, and closes when its positive button is tapped.
 */
package com.teltario.aihome.dialogBottomSheet;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.teltario.aihome.R;
import com.teltario.aihome.util.SystemBarsUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class GuidePPPoEAuthErrorDialog extends BottomSheetDialogFragment {

    /**
     * Stores the section number in the fragment's arguments, which Android keeps when it recreates
     * the fragment.
     */
    public static GuidePPPoEAuthErrorDialog newInstance(int sectionNumber)
    {
        GuidePPPoEAuthErrorDialog fragment = new GuidePPPoEAuthErrorDialog();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState)
    {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Runs once the dialog is shown, when the material bottom-sheet container exists;
        // expanding skips the collapsed peek state.
        dialog.setOnShowListener(di -> {
            BottomSheetDialog d = (BottomSheetDialog) di;
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(
                    (FrameLayout) d.findViewById(com.google.android.material.R.id.design_bottom_sheet)
            );
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            // Insets are handled after the sheet is expanded, using the shared helper that the
            // other guide sheets also use.
            SystemBarsUtils.setupBottomSheetInsets(d);
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.pppoe_auth_error_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        Button positiveButton = view.findViewById(R.id.btnPositive);
        // dismiss() closes the sheet and removes this fragment; the button does nothing else.
        positiveButton.setOnClickListener(v -> dismiss());
    }
}
