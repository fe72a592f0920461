/*
 * Shows a 12-hour time picker seeded from the stored hour and minute; on confirmation it dismisses
 * itself and reports the chosen time to the optional listener, turning noon into 24.
 */
package com.teltario.aihome.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import com.teltario.engine.ASClientGroup;
import com.teltario.engine.AiHomeEngine;

import java.util.Calendar;

public class HiveTimePickerDialog extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        public interface ButtonEventListener {
            void onTimeChosen(DialogFragment dialogFragment, int hourOfDay, int minute);
    }

    private AiHomeEngine engine = AiHomeEngine.getInstance();
    private ASClientGroup group = null;
    private String title = "";
    private String description = "";
    private ButtonEventListener listener = null;

    private int hour = 0;
    private int minute = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The false argument selects 12-hour display; hour and minute start at 0, so the picker
        // opens at midnight.
        Dialog dialog = new TimePickerDialog(getActivity(), this, hour, minute, false);
        dialog.setTitle(title);

        return dialog;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The dialog is closed before the listener is called.
        dismiss();

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);

        // Example: choosing 12:30 PM gives hourOfDay 12 and AM_PM PM, so the listener receives 24
        // and 30; midnight arrives as 0 and stays 0.
        if (calendar.get(Calendar.AM_PM) == Calendar.PM && hourOfDay == 12) {
            hourOfDay = 24;
        }

        if (listener != null) {
            listener.onTimeChosen(this, hourOfDay, minute);
        }
    }
}
