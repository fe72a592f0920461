/*
 * Shows a bottom sheet that explains one of two cases, chosen by a section number passed through
 * the fragment arguments. The number is read in onCreate. When the dialog is shown, the sheet is
 * expanded and given system bar insets. onViewCreated then fills in a description and an image for
 * the chosen case and wires the OK button to dismiss.
 */
package com.teltario.aihome.dialogBottomSheet;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.teltario.aihome.util.SystemBarsUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class LocalInfoDialog extends BottomSheetDialogFragment {

    // Argument keys.
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Read from the arguments in onCreate; 1 selects the first text and image, and any other value
     * selects the second.
     */
    private int sectionNumber;

    /**
     * Instantiate new instance.
     *
     * @param sectionNumber section number.
     * @return new instance.
     */
    public static LocalInfoDialog newInstance(int sectionNumber) {
        LocalInfoDialog fragment = new LocalInfoDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is null unless the fragment was built through newInstance or given
        // arguments, and then this line throws NullPointerException; a missing key reads as 0.
        sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog bottomDialog = (BottomSheetDialog) dialogInterface;
            FrameLayout bottomSheet = bottomDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            SystemBarsUtils.setupBottomSheetInsets(bottomDialog);
        });

        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(2131558636, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView description = view.findViewById(2131363593);
        // Every literal "%@" in the template is replaced by the case name. For example,
        // sectionNumber 1 inserts the first name, while 2 or 0 inserts the second.
        String tips = getString(2132018790).replace("%@",
                sectionNumber == 1 ? getString(2132019212) : getString(2132020267));
        description.setText(tips);

        ImageView imgView = view.findViewById(2131363591);
        imgView.setImageResource(sectionNumber == 1 ? 2131232870 : 2131232871);

        Button okBtn = view.findViewById(2131362795);
        // dismiss() closes the sheet without going through the cancel path.
        okBtn.setOnClickListener(view1 -> dismiss());
    }
}
