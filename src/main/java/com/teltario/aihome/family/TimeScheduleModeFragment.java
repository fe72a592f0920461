/*
 * A bottom sheet that lets the user choose between a monthly ("M") and a weekly ("W") schedule
 * mode and hands the choice back through a Callback. onCreateView seeds the mode field from the
 * "schedule_mode" argument and ticks the matching checkbox. Taps on the two rows then overwrite
 * that field. Done forwards it to the callback and pops the host's back stack. The caller must
 * supply the argument and call setCallback before the user can press Done.
 */
package com.teltario.aihome.family;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.teltario.aihome.R;
import com.teltario.aihome.commonui.SelectedItemCheckBox;
import com.teltario.aihome.commonui.ThemeFillButton;
import com.teltario.aihome.util.SystemBarsUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class TimeScheduleModeFragment extends BottomSheetDialogFragment {
    /**
     * onDone receives the mode held when Done is pressed: "M" or "W" after a row tap, otherwise
     * the initial argument unchanged.
     */
    public interface Callback {
        void onDone(String mode);
    }
    private View rootView;
    /**
     * Shared by the row handlers and onDoneClicked, so the last tap before Done wins.
     */
    private String mode;
    private Callback callback;

    /**
     * Closes the sheet by popping the activity's fragment back stack; does nothing when the
     * fragment is no longer attached to an activity.
     */
    private void dismissSelf() {
        FragmentActivity activity = getActivity();
        if(activity != null) {
            activity.getSupportFragmentManager().popBackStack();
        }
    }
    /**
     * Sets the two boxes to opposite states so only one shows as checked, and records the matching
     * code.
     */
    private void onMonthSelected(SelectedItemCheckBox monthCheckBox, SelectedItemCheckBox weekCheckBox, View view) {
        monthCheckBox.setCheck(true);
        weekCheckBox.setCheck(false);
        mode = "M";
    }

    private void onWeekSelected(SelectedItemCheckBox monthCheckBox, SelectedItemCheckBox weekCheckBox, View view) {
        monthCheckBox.setCheck(false);
        weekCheckBox.setCheck(true);
        mode = "W";
    }

    /**
     * The callback is skipped only when mode is null, but the sheet is dismissed in every case;
     * callback must already be set.
     */
    private void onDoneClicked(View view) {
        if(mode != null) {
            callback.onDone(mode);
        }
        dismissSelf();
    }
    static public TimeScheduleModeFragment newInstance() {
        TimeScheduleModeFragment fragment = new TimeScheduleModeFragment();
        return fragment;
    }
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog =  (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Forces the sheet fully expanded once shown, so the whole picker is visible without
        // dragging, then applies system-bar insets.
        dialog.setOnShowListener(dialog_ ->{
            BottomSheetDialog temp = (BottomSheetDialog) dialog_;
            FrameLayout bottomSheet = temp.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            SystemBarsUtils.setupBottomSheetInsets(temp);
        });
        return dialog;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(2131558728, container, false);
        // If the argument is neither "W" nor "M", neither checkbox is changed from its layout
        // state, yet mode still takes that value and Done passes it on.
        final String inputType = getArguments().getString("schedule_mode");

        final View monthRow = rootView.findViewById(R.id.monthRow);
        final View weekRow = rootView.findViewById(R.id.weekRow);
        final SelectedItemCheckBox monthCheck = rootView.findViewById(R.id.monthCheck);
        final SelectedItemCheckBox weekCheck = rootView.findViewById(R.id.weekCheck);

        if(inputType.equals("W")) {
            monthCheck.setCheck(false);
            weekCheck.setCheck(true);
        }
        else if(inputType.equals("M")) {
            monthCheck.setCheck(true);
            weekCheck.setCheck(false);
        }
        mode = inputType;

        monthRow.setOnClickListener((View v) -> {
            onMonthSelected(monthCheck, weekCheck, v);
        });

        weekRow.setOnClickListener((View v) -> {
            onWeekSelected(monthCheck, weekCheck, v);
        });

        ThemeFillButton doneBtn = rootView.findViewById(R.id.done_btn);
        doneBtn.setOnClickListener((View v) -> {
            onDoneClicked(v);
        });
        return rootView;
    }
}
