/*
 * Bottom sheet that grants reward time to one member group of the engine's current device, picked
 * by the "member_index" argument. The preset options submit 10, 30 or 60 minutes at once. The
 * "other" option reveals a time picker whose value the confirm button submits; while the picker is
 * hidden, confirm asks in an alert and submits zero seconds. submitReward maps every client uuid
 * in the group to the seconds, shows a blocking progress dialog and keeps the returned commit. The
 * engine callback, registered only between onResume and onPause, watches that commit and completes
 * the flow.
 */
package com.teltario.aihome.family;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.ThemeUtils;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.teltario.aihome.util.AccessibilityUtil;
import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASClientGroup;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.json.JSONObject;

public class RewardDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Notified once the submitted commit reaches state 2; without a callback set, the progress
     * dialog stays up and nothing is popped.
     */
    public interface Callback {
        void onDone();
    }
    private String logTag = "RewardDialogFragment";
    private View rootView;
    private AppCompatButton confirmButton;
    private ProgressDialog progressDialog;

    private ASDevice device;
    private int memberIndex;
    @Nullable private Callback callback;
    /**
     * Set by submitReward from device.setRewardTime and null until the first submission; a new
     * submission replaces it, so only the latest commit is watched.
     */
    @Nullable private ASCommit commit;

    /**
     * Runs on every engine update while resumed. Moving state 2 to 3 makes the completion steps
     * happen once per commit, and it always returns true.
     */
    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long tag) {
            if (commit != null && commit.state == 2) {
                commit.state = 3;
                if(callback != null) {
                    dismissProgressDialog();
                    callback.onDone();
                    popBackStack();
                }
            }
            return true;
        }
    };

    /**
     * Pops the host activity's support back stack rather than dismissing this dialog, and does
     * nothing once the fragment is detached.
     */
    private void popBackStack() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            fragmentManager.popBackStack();
        }
    }

    /**
     * Needs rootView, device and memberIndex already set, which onCreateView does before calling
     * this. The picker starts at 3:00 in 24-hour form, and its visibility comes from the layout
     * until "other" is tapped.
     */
    private void initViews() {
        TimePicker timePicker = rootView.findViewById(R.id.time_picker);
        timePicker.setIs24HourView(Boolean.TRUE);
        timePicker.setCurrentHour(3);
        timePicker.setCurrentMinute(0);

        confirmButton = rootView.findViewById(R.id.confirm_button);

        View time10Option = rootView.findViewById(R.id.time_option_10);
        AccessibilityUtil.setButtonClassName(time10Option);
        ((TextView) time10Option.findViewById(R.id.time)).setText("10");

        View time30Option = rootView.findViewById(R.id.time_option_30);
        AccessibilityUtil.setButtonClassName(time30Option);
        ((TextView) time30Option.findViewById(R.id.time)).setText("30");

        View time60Option = rootView.findViewById(R.id.time_option_60);
        AccessibilityUtil.setButtonClassName(time60Option);
        ((TextView) time60Option.findViewById(R.id.time)).setText("60");

        View timeOtherOption = rootView.findViewById(R.id.time_option_other);
        AccessibilityUtil.setButtonClassName(timeOtherOption);
        ((TextView) timeOtherOption.findViewById(R.id.time)).setText(R.string.other);
        ((TextView) timeOtherOption.findViewById(R.id.time)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.time_option_other_text_size));

        time10Option.setOnClickListener(this);
        time30Option.setOnClickListener(this);
        time60Option.setOnClickListener(this);
        timeOtherOption.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        rootView.findViewById(R.id.back_btn).setOnClickListener(this);

        // Runs after the listeners are set, so the confirm label reflects the group's state from
        // the start.
        updateConfirmButton();
    }

    public static RewardDialogFragment newInstance() {
        return new RewardDialogFragment();
    }

    private void onConfirmTime() {
        // A visible picker means "other" was tapped, so confirm submits its value: 1:30 gives
        // 1*3600 + 30*60 = 5400 seconds. A hidden picker means the pause-now button, which asks
        // before submitting 0.
        if(rootView.findViewById(R.id.time_picker).getVisibility() == View.VISIBLE) {
            TimePicker timePicker = rootView.findViewById(R.id.time_picker);
            int seconds = timePicker.getCurrentHour().intValue() * 3600 + timePicker.getCurrentMinute().intValue() * 60;
            submitReward(seconds);
        }else{
            showConfirmDialog();
        }
    }

    private void submitReward(int seconds) {
        // An out-of-range index submits nothing and shows no progress dialog.
        if(memberIndex <0 || memberIndex >= device.clientGroups.size()){
            return;
        }
        JSONObject jsonObject = new JSONObject();
        ASClientGroup asClientGroup = device.clientGroups.get(memberIndex);
        try {
            // Every client gets the same seconds as a decimal string keyed by its uuid. A put
            // failure is only logged, and the request still goes out with the entries already
            // added.
            for (ASClient asClient : asClientGroup.items) {
                jsonObject.put(asClient.uuid, String.valueOf(seconds));
            }
        } catch (Exception e) {
            Log.d(logTag, e.toString());
        }
        // Shown before the request so the non-cancelable dialog blocks further taps until
        // engineCallback dismisses it.
        showProgressDialog();
        commit = device.setRewardTime(jsonObject);
    }

    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.rule_reward_unpause);
        builder.setMessage(R.string.rule_reward_unpause_desc);
        builder.setPositiveButton(R.string.reward_unpause, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Unpausing is sent as a reward of zero seconds.
                submitReward(0);
            }
        });
        builder.setNegativeButton(R.string.reward_close, null);
        builder.show();
    }

    private void updateConfirmButton() {
        if(memberIndex <0 || memberIndex >= device.clientGroups.size()){
            return;
        }
        ASClientGroup asClientGroup = device.clientGroups.get(memberIndex);
        // Only a synced group gets the confirm button shown, labelled pause-now; otherwise its
        // visibility stays as inflated.
        if(asClientGroup.isSynced){
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText(R.string.rule_reward_pause_now);
        }
    }

    /**
     * Only a showing dialog is dismissed and cleared; one that is created but not showing keeps
     * its reference.
     */
    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    public void setCallback(@Nullable Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Presets submit immediately with no confirmation: 10 minutes is 600 seconds, 30 is
            // 1800 and 60 is 3600.
            case R.id.time_option_10:
                submitReward(600);
                break;

            case R.id.time_option_30:
                submitReward(1800);
                break;

            case R.id.time_option_60:
                submitReward(3600);
                break;

            case R.id.time_option_other:
                ((ImageView) v.findViewById(R.id.check_box)).setColorFilter(ThemeUtils.getThemeAttrColor(getContext(), R.attr.colorPrimary));
                ((TextView) v.findViewById(R.id.time)).setTextColor(ThemeUtils.getThemeAttrColor(getContext(), R.attr.camera_reward_time_text_pressed_color));
                // Revealing the picker makes the next confirm tap read the picker instead of
                // asking to unpause. The button is relabelled, and the picker is reset to 3:00 on
                // every tap.
                rootView.findViewById(R.id.time_picker).setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setText(R.string.rule_minus);
                TimePicker timePicker = rootView.findViewById(R.id.time_picker);
                timePicker.setCurrentHour(3);
                timePicker.setCurrentMinute(0);
                break;

            case R.id.confirm_button:
                onConfirmTime();
                break;

            case R.id.back_btn:
                popBackStack();
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // On show, the sheet is moved to the expanded state instead of its peek height, and system
        // bar insets are applied.
        dialog.setOnShowListener(dialogListener -> {
            BottomSheetDialog d = (BottomSheetDialog) dialogListener;
            FrameLayout bottomSheet = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            SystemBarsUtils.setupBottomSheetInsets(d);
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rewarddialog, container, false);
        device = AiHomeEngine.getInstance().currentDevice;
        // Arguments must be set, or getArguments() returns null and this throws; a missing
        // "member_index" key yields index 0.
        memberIndex = getArguments().getInt("member_index");
        initViews();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here stops a paused fragment from touching its dialogs or back stack when
        // commits change.
        AiHomeEngine.getInstance().removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(engineCallback);
    }

    protected void showProgressDialog() {
        // Any dialog still showing is replaced, so at most one progress dialog is tracked. An
        // attached activity is needed for its context.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.progress_dialog_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
