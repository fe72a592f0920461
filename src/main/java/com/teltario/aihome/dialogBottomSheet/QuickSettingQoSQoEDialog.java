/*
 * Shows a bottom sheet with a switch for a boost setting and, depending on what the current device
 * supports, an embedded QoE list or QoS view. onCreate copies the engine's current device flags,
 * and onViewCreated builds the visible rows from them. onResume and onPause add and remove an
 * engine callback that polls the pending commits. After the user confirms, turning the switch
 * sends two commits to the device and shows a progress dialog kept in a map; the engine callback
 * closes that dialog and the sheet once the restart commit reports back. The host learns the sheet
 * is gone through Callback.onDone when its view is destroyed.
 */
package com.teltario.aihome.dialogBottomSheet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.homepage.QoERecyclerView;
import com.teltario.aihome.homepage.QoSView;
import com.teltario.aihome.util.AccessibilityUtil;
import com.teltario.aihome.util.DialogManager;
import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.LinkedHashMap;

public class QuickSettingQoSQoEDialog extends BottomSheetDialogFragment {

    /**
     * Notified from onDestroyView, so it fires whenever the sheet's view is torn down, not only
     * after a change was applied.
     */
    public interface Callback {
        void onDone();
    }
    private Callback callback;
    private FragmentActivity activity;
    private AiHomeEngine engine;
    private ASDevice device;
    private boolean useAltIcon;
    private QoSView qoSView;
    /**
     * Holds open progress dialogs by key; only "CN_BOOST" is used, written in the confirm handler
     * and removed by the engine callback.
     */
    private LinkedHashMap dialogMap;
    private ImageView toggleIcon;
    /**
     * Pending commits polled by engineCallback; each is set when the user confirms and set back to
     * null once its completion has been handled.
     */
    private ASCommit boostCommit;
    private ASCommit restartServiceCommit;
    private boolean cnBoostEnabled;
    /**
     * Copied from the device in onCreate; decides whether the boost row and the QoS settings layer
     * can be shown.
     */
    private boolean showQoSSection = false;

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    protected void onAttachToContext(Context context) {
        // The cast assumes the host is a FragmentActivity; any other Context throws
        // ClassCastException here. The stored activity builds the confirm and progress dialogs and
        // is cleared in onDetach.
        activity = (FragmentActivity) context;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = AiHomeEngine.getInstance();
        device = engine.currentDevice;
        // Device flags are read once here, so the sheet shows the device state at creation time;
        // only cnBoostState is written back later, by the toggle.
        showQoSSection = device.cnBoostSupported;
        cnBoostEnabled = (device.cnBoostState == 1);
        dialogMap = new LinkedHashMap();
        // Example: pendingCount 2 picks the on drawable and any other value picks the off
        // drawable; the toggle's checked look comes separately from setSelected.
        if (engine.pendingCount == 2) {
            useAltIcon = true;
        } else {
            useAltIcon = false;
        }
    }
    public static QuickSettingQoSQoEDialog newInstance(int sectionNumber) {
        QuickSettingQoSQoEDialog fragment = new QuickSettingQoSQoEDialog();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(di -> {
            BottomSheetDialog sheet = (BottomSheetDialog) di;
            FrameLayout bottomSheet = sheet.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            // State 3 is BottomSheetBehavior.STATE_EXPANDED, so the sheet opens fully rather than
            // at its peek height; system bar insets are then applied to the same sheet.
            behavior.setState(3);
            SystemBarsUtils.setupBottomSheetInsets(sheet);
        });
        return dialog;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout
        return inflater.inflate(R.layout.layout_bottom_sheet_qos_toolkit, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (callback != null) {
            callback.onDone();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes what onResume set and stops engine updates, so commits that finish while paused
        // are not processed until the sheet resumes.
        engine.isCancelled = false;
        engine.removeCallback(engineCallback);
        if (qoSView != null) {
            qoSView.unregisterCallback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; onViewCreated has already run by then, so qoSView exists here when
        // the QoS branch was taken and its callback is registered.
        engine.isCancelled = true;
        engine.addCallback(engineCallback);
        if (qoSView != null) {
            qoSView.registerCallback();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView closeButton = view.findViewById(R.id.btn_close);
        AccessibilityUtil.setButtonClassName(closeButton);
        closeButton.setOnClickListener(v -> {
            if (isAdded()) {
                dismiss();
            }
        });

        // QoS settings are shown when QoS or QoE is supported and the entity status is 0
        boolean isAppQoS = device.qosSupported | device.qoeSupported;
        // Example: qoeSupported true, qosSupported false and entityStatus 0 give isAppQoS true;
        // the same flags with entityStatus 1 give false, which hides the QoS title and settings
        // layer.
        boolean isEntityStatusGood = (device.entityStatus == 0);
        isAppQoS = isAppQoS & isEntityStatusGood;

        LinearLayout layerContainer = view.findViewById(R.id.ll_container_qos_settings);
        View l1QoSCNBoost = view.findViewById(R.id.layer_cn_boost);
        View l1QoSQoSSettings = view.findViewById(R.id.layer_qos_settings);
        if (showQoSSection) {
            TextView title = l1QoSCNBoost.findViewById(R.id.title);
            // When the territory code contains "CN" and the model name matches one value (ignoring
            // case), one substring of the tip text is replaced; every other device shows the tip
            // unchanged.
            if (AiHomeEngine.getInstance().currentDevice.territoryCode.contains("CN") && this.engine.currentDevice.modelName.equalsIgnoreCase("TUF-AX3000")) {
                title.setText(getString(R.string.AS_plc_cnboost_tip).replace("性能", "刺客"));
            } else {
                title.setText(R.string.AS_plc_cnboost_tip);
            }
            TextView description = l1QoSCNBoost.findViewById(R.id.description);
            description.setVisibility(View.GONE);
            toggleIcon = l1QoSCNBoost.findViewById(R.id.icon);
            toggleIcon.setImageResource(useAltIcon ? R.drawable.switch_on : R.drawable.switch_off);
            toggleIcon.setSelected(cnBoostEnabled);
            AccessibilityUtil.setDescriptionWithSuffix(l1QoSCNBoost, R.string.AS_plc_cnboost_tip, cnBoostEnabled);
            // The tag routes clicks inside toggleClickListener, where 6000 is the only value
            // handled.
            l1QoSCNBoost.setTag(6000);
            l1QoSCNBoost.setOnClickListener(toggleClickListener);
        } else {
            l1QoSCNBoost.setVisibility(View.GONE);
        }

        // Needs both the boost section and app QoS; with showQoSSection false this layer stays
        // hidden even when QoS is supported.
        l1QoSQoSSettings.setVisibility(showQoSSection & isAppQoS? View.VISIBLE : View.GONE);

        TextView l1QoSTitle = view.findViewById(R.id.qos_toolkit_title);
        l1QoSTitle.setVisibility(isAppQoS ? View.VISIBLE : View.GONE);

        ViewGroup.MarginLayoutParams qoSParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each embedded view gets these full-width params with a top margin taken from a dimension
        // resource.
        qoSParams.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.top_margin_for_no_dismiss_btn), 0, 0);

        // QoE takes priority when both are supported: only the QoE list is added, qoSView stays
        // null, and onResume and onPause then skip its register calls. Either embedded view closes
        // the sheet through its callback, which checks isAdded first so a detached fragment is not
        // dismissed.
        if (device.qoeSupported && (device.entityStatus == 0)) {
            QoERecyclerView qoeRecyclerView = new QoERecyclerView(requireContext());
            qoeRecyclerView.setCallback(() -> {
                dismissIfAdded();
            });
            layerContainer.addView(qoeRecyclerView, qoSParams);
        } else if (device.qosSupported && (device.entityStatus == 0)) {
            qoSView = new QoSView(requireContext());
            layerContainer.addView(qoSView, qoSParams);
            qoSView.setCallback(() -> {
                if (isAdded()) dismiss();
            });
        }
    }

    private void dismissIfAdded() {
        if (isAdded()) {
            dismiss();
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private View.OnClickListener toggleClickListener = v -> {
        final int idx = (int) v.getTag();
        switch (idx) {
            case 6000 : {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
                alertBuilder.setMessage(R.string.AS_plc_disable_cnboost_warning);
                alertBuilder.setPositiveButton(R.string.AS_plc_ok, (dialog, whichButton) -> {
                    // The switch, the device's cnBoostState (1 on, 0 off) and both commits change
                    // before the device answers; a failed commit is only logged in engineCallback.
                    cnBoostEnabled = !cnBoostEnabled;
                    toggleIcon.setSelected(cnBoostEnabled);
                    device.cnBoostState = cnBoostEnabled ? 1 : 0;
                    boostCommit = device.setCnBoost(cnBoostEnabled);
                    restartServiceCommit = device.restartQosService(null);
                    dialog.dismiss();

                    String progressMsg = getString(R.string.AS_plc_please_wait);

                    CommonProgressDialog2 progressDialog = DialogManager.showProgressDialog(activity, progressMsg);
                    // Stored under "CN_BOOST" so engineCallback can find and close this dialog
                    // when the restart commit completes; a second confirm before then replaces the
                    // earlier entry.
                    dialogMap.put("CN_BOOST", progressDialog);
                });
                alertBuilder.setNegativeButton(R.string.AS_plc_local_cancel, (dialog, whichButton) -> {
                    dialog.dismiss();
                });
                alertBuilder.show();
            }
            break;

        }
    };

    /**
     * Called by the engine while registered; each call checks both commits and always returns
     * true.
     */
    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long count) {
            // A commit in state 2 is handled once: it is moved to state 3 and the field is set to
            // null, so later calls skip it. A result other than 1 is only logged, and the boost
            // commit never touches the dialogs.
            if (boostCommit != null && boostCommit.state == 2) {
                boostCommit.state = 3;
                if (boostCommit.result != 1) {
                    Log.d("AiHome", "Quick setting adaptive QoS mSetCNBoostCommit failed");
                }
                boostCommit = null;
            }
            if (restartServiceCommit != null && restartServiceCommit.state == 2) {
                restartServiceCommit.state = 3;
                if (restartServiceCommit.result != 1) {
                    Log.d("AiHome", "Quick setting adaptive QoS mRestartServiceForCNBoostCommit failed");
                }
                // Only the restart commit's completion closes the progress dialog and the sheet
                // itself, whether or not the boost commit has finished.
                CommonProgressDialog2 progressDialog = (CommonProgressDialog2) dialogMap.get("CN_BOOST");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    dialogMap.remove("CN_BOOST");
                }
                QuickSettingQoSQoEDialog.this.dismiss();
                restartServiceCommit = null;
            }

            return true;
        }
    };
}
