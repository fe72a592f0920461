/*
 * Shows a three-row bottom sheet menu for the notification center in one of two modes, chosen by a
 * section type from the arguments. Type 1 offers mark-all-read, delete-all and cancel through the
 * edit callback. Any other type offers delete, disable and cancel through the action callback, and
 * hides the disable row when the current device lacks support for the given event ID. Callers
 * create the fragment with newInstance and set the matching callback before showing it. onCreate
 * reads the arguments, and onViewCreated binds the row text and listeners.
 */
package com.teltario.aihome.dialogBottomSheet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.teltario.aihome.notification.NotificationCenterFragment;
import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.engine.AiHomeEngine;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class NotificationActionDialog extends BottomSheetDialogFragment {

    // Argument keys.
    private static final String ARG_SECTION_TYPE = "section_type";     // 1: edit menu, otherwise: notification action menu
    private static final String ARG_EVENT_ID = "event_id";

    private int sectionType;
    /**
     * Replaced in onCreate by the argument value, which is null if newInstance was given null.
     */
    private String eventId = "";

    /**
     * Callbacks are held in fields rather than arguments, so a recreated fragment has none until
     * the setters are called again. While a callback is null, its action rows neither call back
     * nor dismiss; only the cancel row still dismisses.
     */
    private NotificationCenterFragment.NotificationActionCallBack actionCallBack;
    private NotificationCenterFragment.NotificationEditCallBack editCallBack;

    /**
     * Instantiate new instance.
     *
     * @param sectionType section type.
     * @return new instance.
     */
    public static NotificationActionDialog newInstance(int sectionType, String eventId) {
        NotificationActionDialog fragment = new NotificationActionDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_TYPE, sectionType);
        args.putString(ARG_EVENT_ID, eventId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setActionCallBack(NotificationCenterFragment.NotificationActionCallBack actionCallBack) {
        this.actionCallBack = actionCallBack;
    }

    public void setEditCallBack(NotificationCenterFragment.NotificationEditCallBack editCallBack) {
        this.editCallBack = editCallBack;
    }

    /**
     * Maps event IDs to support flags on the engine's current device, and several IDs share one
     * flag; for example, 10010 and 10011 both use supportEvent10010. Unlisted IDs return false,
     * and a null ID makes the string switch throw NullPointerException.
     */
    private boolean isEventSupported(String eventId) {
        switch (eventId) {
            case "10010":
            case "10011":
                return AiHomeEngine.getInstance().currentDevice.supportEvent10010;

            case "1001F":
                return AiHomeEngine.getInstance().currentDevice.supportEvent1001F;

            case "10026":
            case "10027":
                return AiHomeEngine.getInstance().currentDevice.supportEvent10026;

            case "20008":
            case "20009":
            case "2000A":
                return AiHomeEngine.getInstance().currentDevice.supportEvent20008;

            case "30008":
                return AiHomeEngine.getInstance().currentDevice.supportEvent30008;

            case "30010":
                return AiHomeEngine.getInstance().currentDevice.supportEvent30010;

            case "60006":
                return AiHomeEngine.getInstance().currentDevice.supportEvent60006;

            case "80001":
                return AiHomeEngine.getInstance().currentDevice.supportEvent80001;

            default:
                return false;
        }
    }

    /**
     * Runs when the sheet is cancelled by the back button or a touch outside, not on dismiss().
     * Both callbacks are notified because either one may be set.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (actionCallBack != null) {
            actionCallBack.onCancel();
        }

        if (editCallBack != null) {
            editCallBack.onCancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null, so the fragment has to come from newInstance. A missing
        // type reads as 0, which selects the action menu.
        sectionType = getArguments().getInt(ARG_SECTION_TYPE);
        eventId = getArguments().getString(ARG_EVENT_ID);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Runs after the dialog is shown, when the sheet view exists: it expands the sheet fully
        // and applies the system bar insets.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog bottomDialog = (BottomSheetDialog) dialogInterface;
                FrameLayout bottomSheet = bottomDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                SystemBarsUtils.setupBottomSheetInsets(bottomDialog);
            }
        });

        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(2131558637, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The three row containers and their labels are paired by position; the third label keeps
        // the text set in the layout.
        LinearLayout layout1 = view.findViewById(2131363447);
        TextView item1 = view.findViewById(2131364786);

        LinearLayout layout2 = view.findViewById(2131363448);
        TextView item2 = view.findViewById(2131364787);

        LinearLayout layout3 = view.findViewById(2131363449);
        TextView item3 = view.findViewById(2131364788);

        View.OnClickListener listener1;
        View.OnClickListener listener2;
        View.OnClickListener listener3;

        if (sectionType == 1) {
            item1.setText(getString(2132019660));
            listener1 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is dismissed only when a callback exists, so with none set a tap
                    // leaves the sheet open.
                    if (editCallBack != null) {
                        editCallBack.onMarkAllRead();
                        dismiss();
                    }
                }
            };

            item2.setText(getString(2132019659));
            listener2 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editCallBack != null) {
                        editCallBack.onDeleteAll();
                        dismiss();
                    }
                }
            };

            listener3 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel row calls onCancel itself, because dismiss() does not route
                    // through onCancel; it then dismisses whether or not a callback is set.
                    if (editCallBack != null) {
                        editCallBack.onCancel();
                    }
                    dismiss();
                }
            };

        } else {
            item1.setText(getString(2132019661));
            listener1 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionCallBack != null) {
                        actionCallBack.onDelete();
                        dismiss();
                    }
                }
            };

            item2.setText(getString(2132019662));
            listener2 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionCallBack != null) {
                        actionCallBack.onDisable();
                        dismiss();
                    }
                }
            };

            // The disable row is shown only when the device supports the event. For example,
            // eventId "20009" shows it only if supportEvent20008 is true.
            layout2.setVisibility(isEventSupported(eventId) ? View.VISIBLE : View.GONE);

            listener3 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionCallBack != null) {
                        actionCallBack.onCancel();
                    }
                    dismiss();
                }
            };
        }

        // Each listener is set on both the label and its container, so a tap anywhere in the row
        // triggers the same action.
        item1.setOnClickListener(listener1);
        layout1.setOnClickListener(listener1);
        item2.setOnClickListener(listener2);
        layout2.setOnClickListener(listener2);
        item3.setOnClickListener(listener3);
        layout3.setOnClickListener(listener3);
    }
}
