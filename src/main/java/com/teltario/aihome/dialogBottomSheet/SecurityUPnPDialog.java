/*
 * Shows a bottom sheet with a single switch that turns UPnP on or off on the engine's current
 * device. A click on the switch builds a settings object, hands it to the device and starts a
 * commit. The switch stays disabled and a spinner shows until the commit finishes. Completion is
 * detected by an engine callback that is registered only while the fragment is resumed and that
 * polls the commit's state. When the sheet is cancelled or swiped hidden, the caller's callback is
 * told, but only if the switch was clicked at least once.
 */
package com.teltario.aihome.dialogBottomSheet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.aihome.R;
import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.JSONUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityUPnPDialog extends BottomSheetDialogFragment {
    private Switch upnpSwitch;
    /**
     * Set on the first switch click and never reset; it gates the onDone notification on cancel or
     * hide, so an untouched sheet reports nothing.
     */
    private boolean changed = false;
    private ProgressBar progressBar;  // for upnp
    /**
     * Commit started by the last click, or null when none is pending; the click listener sets it
     * and engineCallback clears it once it reports finished.
     */
    private ASCommit commit;
    private BottomSheetDialogHelper.ActionCallback callback;

    private View.OnClickListener switchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof Switch) {
                changed = true;
                boolean ischecked = ((Switch) v).isChecked();
                AiHomeEngine engine = AiHomeEngine.getInstance();
                ASDevice device = engine.currentDevice;
                String rc = device.upnpStatusJson;
                try {
                    // The switch is disabled and the spinner shown before the request is built, so
                    // no second click can start another commit while one runs; engineCallback
                    // undoes both.
                    upnpSwitch.setEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);
                    JSONObject model = JSONUtils.parseJson(rc);
                    JSONObject action = new JSONObject();
                    // Each WAN key gets the same value, "1" when checked and "0" when unchecked,
                    // e.g. unchecking sends wan0_upnp_enable=0.
                    action.put("wan0_upnp_enable", ischecked ? "1" : "0");
                    // The second WAN key is sent only when the device's status JSON already has it
                    // and the device reports more than one WAN; a single-WAN device gets only the
                    // wan0 key.
                    if (model.has("wan1_upnp_enable")) {
                        if (device.wanCount > 1)
                            action.put("wan1_upnp_enable", ischecked ? "1" : "0");
                    }
                    device.setUpnpSettings(action);
                    // The commit starts only after the settings are staged on the device; its
                    // progress is then followed through the commit field.
                    commit = AiHomeEngine.getInstance().currentDevice.startCommit(null);
                    device.setRestartFlag(false);
                } catch (JSONException ex) {
                    Log.d("AiHome", "SecurityUPnPDialog setFtpService exception.", ex);
                }
            }
        }
    };

    public static SecurityUPnPDialog newInstance(int sectionNumber) {
        SecurityUPnPDialog fragment = new SecurityUPnPDialog();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(@Nullable BottomSheetDialogHelper.ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel reports to the caller only when a change was made; the swipe-to-hide path in
        // onCreateDialog applies the same check.
        if (callback != null && changed) {
            callback.onDone();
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

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog dialog = (BottomSheetDialog) dialogInterface;
                FrameLayout layout = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(layout);

                // The sheet opens fully expanded rather than at its peek height.
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                SystemBarsUtils.setupBottomSheetInsets(dialog);

                behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

                    @Override
                    public void onSlide(View bottomSheet, float slideOffset) {
                    }

                    @Override
                    public void onStateChanged(View bottomSheet, int newState) {
                        // Hiding by swipe notifies the caller under the same rule as onCancel,
                        // then dismisses the fragment.
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            if (callback != null && changed) {
                                callback.onDone();
                            }
                            dismiss();

                        }
                    }
                });
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_bottom_sheet_security_upnp, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching here and attaching in onResume limits engine updates to the resumed period,
        // after onViewCreated has bound the views they touch.
        AiHomeEngine.getInstance().removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(engineCallback);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AiHomeEngine engine = AiHomeEngine.getInstance();
        ASDevice device = engine.currentDevice;
        progressBar = view.findViewById(R.id.progress_loader);
        upnpSwitch = view.findViewById(R.id.switch_upnp);
        // The starting position comes from the device's cached upnpEnabled flag, not from
        // upnpStatusJson.
        upnpSwitch.setChecked(device.upnpEnabled);
        upnpSwitch.setOnClickListener(switchClickListener);
    }

    /**
     * Polled by the engine through updateUI. When the pending commit reaches state 2, it is set to
     * 3 and dropped, so it is handled once. The switch and spinner are restored whatever the
     * result, and a result other than 1 is only logged. It returns true in every case.
     */
    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long time) {
            if (commit != null && commit.state == 2) {
                commit.state = 3;
                upnpSwitch.setEnabled(true);
                progressBar.setVisibility(View.INVISIBLE);
                if (commit.result != 1)
                    Log.d("AiHome", "SecurityUPnPDialog restart service failed");
                commit = null;
            }
            return true;
        }
    };

}
