/*
 * Bottom sheet offering a route to changing the router login account. It opens fully expanded with
 * system-bar insets applied, and its single button closes the sheet and swaps the main content for
 * RouterLoginConfigFragment.
 */
package com.teltario.aihome.dialogBottomSheet;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.teltario.aihome.settings.RouterLoginConfigFragment;
import com.teltario.aihome.util.SystemBarsUtils;
import com.valvibex.aiwizardlibrary.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class SecurityAccountDialog extends BottomSheetDialogFragment {

    public SecurityAccountDialog() {
    }

    /**
     * The value is stored under section_number in the fragment arguments, which Android restores
     * when it re-creates the fragment.
     */
    public static SecurityAccountDialog newInstance(int val) {
        SecurityAccountDialog fragment = new SecurityAccountDialog();
        Bundle args = new Bundle();
        args.putInt("section_number", val);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState) {
        // The show listener runs once the sheet view exists. At that point its internal
        // design_bottom_sheet container can be found and forced to the expanded state instead of
        // starting collapsed.
        Dialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(d -> {
            BottomSheetDialog dialogBottomSheet = (BottomSheetDialog) d;
            FrameLayout dialogBottomSheetInternal = dialogBottomSheet.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            BottomSheetBehavior.from(dialogBottomSheetInternal).setState(BottomSheetBehavior.STATE_EXPANDED);
            SystemBarsUtils.setupBottomSheetInsets(dialogBottomSheet);
        });
        return dialog;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.dialog_bottom_drawer_setting_change_login_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button dismiss_btn = view.findViewById(R.id.dismiss_another_button);
        dismiss_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet is dismissed first, then the replacement is added to the back stack so
                // Back restores the previous main_content.
                dismiss();
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.main_content, RouterLoginConfigFragment.newInstance(), "RouterLoginConfigFragment")
                        .addToBackStack(null)
                        .commit();
            }
        });
    }
}
