package com.teltario.aihome.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.teltario.aihome.R;
import com.teltario.aihome.util.SystemBarsUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet with one or two pickers for a single DST field. pickerType picks the columns, and
 * firstValue and secondValue hold the current selection. Both are reported to callback when the
 * title is tapped.
 */
public class TimeZoneBottomDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    private int pickerType;
    private int firstValue;
    private int secondValue;
    private Callback callback;

    /**
     * Labels for hours 0 to 23, padded to two digits: 0 gives "00:00", 9 gives "09:00", 13 gives
     * "13:00".
     */
    private String[] getHourNames() {
        String[] results = new String[24];
        for(int i = 0; i < 24; i++) {
            if (i < 10) {
                results[i] = "0" + i + ":00";
            } else {
                results[i] = i + ":00";
            }
        }
        return results;
    }

    private String[] getMonthNames() {
        return getResources().getStringArray(R.array.timezone_months);
    }

    /**
     * Five ordinal labels, made by putting 1 to 5 in place of "%@" in timeZone_ordinal_day.
     */
    private String[] getOrdinalNames() {
        String[] results = new String[5];
        for(int i = 0; i < 5; i++) {
            String raw = getString(R.string.timeZone_ordinal_day);
            results[i] = raw.replace("%@", Integer.toString(i + 1));
        }
        return results;
    }

    private String[] getWeekNames() {
        return getResources().getStringArray(R.array.timezone_weekdays);
    }

    /**
     * The picker spans names.length values starting at the type's lowest value, so value v shows
     * names[v - lowest]. Five ordinals at type 1 span 1 to 5, and 24 hours at type 32 span 0 to
     * 23.
     */
    private void setupPicker(NumberPicker picker, String[] names, int type) {
        picker.setMinValue(getDefaultPickerValue(type));
        picker.setMaxValue(names.length - 1 + getDefaultPickerValue(type));
        picker.setDisplayedValues(names);
        // the weekday columns (2 and 8) hold the second value
        if (type == 2 || type == 8) {
            picker.setValue(secondValue);
        } else {
            picker.setValue(firstValue);
        }

        picker.setWrapSelectorWheel(false);
        // Keeps the picker's text field from taking focus, so values change by scrolling only.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Types 1 and 4 are first columns and 2 and 8 are second columns. The combined
                // sheet types 3 and 12 are their sums.
                if (type == 1) {
                    firstValue = newVal;
                } else if (type == 2) {
                    secondValue = newVal;
                } else if (type == 32) {
                    firstValue = newVal;
                } else if (type == 16) {
                    firstValue = newVal;
                } else if (type == 4) {
                    firstValue = newVal;
                } else if (type == 8) {
                    secondValue = newVal;
                } else if (type == 128) {
                    firstValue = newVal;
                }
            }
        });
    }

    // lowest picker value: 1 for months and ordinals, 0 for weekdays and hours
    private int getDefaultPickerValue(int type) {
        if (type == 1
            || type == 16
            || type == 4
            || type == 64) {
            return 1;
        } else if (type == 2
            || type == 8
            || type == 32
            || type == 128) {
            return 0;
        } else {
            // Any other type, including the combined 3 and 12, starts at 1.
            return 1;
        }
    }

    private void setupPickers(View view) {
        ((TextView)view.findViewById(R.id.title)).setOnClickListener(this);
        String[] ordinals = null;
        String[] weeks = null;
        String[] months = null;
        String[] hours = null;

        NumberPicker firstPicker = view.findViewById(R.id.firstPicker);
        NumberPicker secondPicker = view.findViewById(R.id.secondPicker);

        // 16/64: start/end month, 3/12: start/end week and day, 32/128: start/end hour
        switch (pickerType) {
            case 16:
                months = getMonthNames();
                setupPicker(firstPicker, months, pickerType);
                break;
            case 64:
                months = getMonthNames();
                setupPicker(firstPicker, months, pickerType);
                break;
            // Week and day share one sheet: ordinals use column type 1 and weekdays type 2, so 1 +
            // 2 = 3. The end pair below uses 4 + 8 = 12.
            case 3:
                ordinals = getOrdinalNames();
                weeks = getWeekNames();

                setupPicker(firstPicker, ordinals, 1);
                setupPicker(secondPicker, weeks, 2);
                break;
            case 32:
                hours = getHourNames();
                setupPicker(firstPicker, hours, pickerType);
                break;
            case 12:
                ordinals = getOrdinalNames();
                weeks = getWeekNames();

                setupPicker(firstPicker, ordinals, 4);
                setupPicker(secondPicker, weeks, 8);
                break;
            case 128:
                hours = getHourNames();
                setupPicker(firstPicker, hours, pickerType);
                break;
        }

        // Only the week types load weekday names, so the second column shows for 3 and 12 and is
        // hidden for every other type.
        secondPicker.setVisibility(weeks != null ? View.VISIBLE : View.GONE);
    }

    public static TimeZoneBottomDialog newInstance() {
        TimeZoneBottomDialog instance = new TimeZoneBottomDialog();
        return instance;
    }

    public void setCallback(Callback cb) {
        callback = cb;
    }

    /**
     * The title doubles as the confirm control. Tapping it reports the current values to the
     * callback, if one is set.
     */
    @Override
    public void onClick(View v) {
        if (callback != null) {
            callback.onValueSelected(pickerType, firstValue, secondValue);
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Runs once the dialog is shown, when the sheet's container view design_bottom_sheet
        // exists and can be looked up.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                SystemBarsUtils.setupBottomSheetInsets(bottomSheetDialog);
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_timezone_bottom, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments must be set before the dialog is shown. Without the picker type key nothing is
        // set up and both pickers stay empty.
        if (!getArguments().containsKey(TimeZoneDstFragment.pickerTypeKey)) {
            return;
        }

        pickerType = getArguments().getInt(TimeZoneDstFragment.pickerTypeKey);

        // A missing key leaves the value at 0. Unparsable or null text falls back to the lowest
        // value for pickerType, so "x" with type 16 gives 1.
        if (getArguments().containsKey("var1")) {
            String firstText = getArguments().getString("var1");
            try {
                firstValue = Integer.parseInt(firstText);
            } catch (Exception e) {
                firstValue = getDefaultPickerValue(pickerType);
            }
        }

        if (getArguments().containsKey("var2")) {
            String secondText = getArguments().getString("var2");
            try {
                secondValue = Integer.parseInt(secondText);
            } catch (Exception e) {
                secondValue = getDefaultPickerValue(pickerType);
            }
        }

        setupPickers(view);
    }

    public interface Callback {
        void onValueSelected(int pickerType, int firstValue, int secondValue);
    }
}
