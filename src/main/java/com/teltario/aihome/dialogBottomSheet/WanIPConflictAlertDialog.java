package com.teltario.aihome.dialogBottomSheet;

import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.aihome.R;
import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.engine.ASCommit;
import com.teltario.engine.AiHomeEngine;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java9.util.concurrent.CompletableFuture;

/**
 * Bottom sheet offering to resolve a WAN IP conflict on the current router. On success the
 * callback, if set, runs and the sheet closes.
 */
public class WanIPConflictAlertDialog extends BottomSheetDialogFragment {

    private BottomSheetDialogHelper.ActionCallback callback;
    private ProgressBar progressBar;

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog bottomSheetDialog = super.onCreateDialog(savedInstanceState);
        BottomSheetDialog dialog = (BottomSheetDialog) bottomSheetDialog;
        dialog.setOnShowListener(dialogInterface -> {
            FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            SystemBarsUtils.setupBottomSheetInsets(dialog);
        });
        return bottomSheetDialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_fragment_wan_ip_conflict, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tv_msg = view.findViewById(R.id.tv_msg);
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append(getString(R.string.quicksetup_wantowan_msg1));
        spannable.append("\n");
        String warn_explanation_str = "* " + getString(R.string.QISwantowanconn_Widescan_Warn_desc2);
        final SpannableString warn_explanation = new SpannableString(warn_explanation_str);
        warn_explanation.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.asusWarningColor)), 0, warn_explanation.length(), 0);
        spannable.append(warn_explanation);
        tv_msg.setText(spannable);

        Button btn_change = view.findViewById(R.id.btn_recommend);
        btn_change.setOnClickListener(btnView -> {
            // The button stays disabled while the request runs and is re-enabled only on failure.
            btnView.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            // cancelled stays true for the duration of the request; applyResult sets it back to
            // false on either outcome.
            AiHomeEngine.getInstance().isFixingIPConflict = true;
            // supplyAsync runs the commit off the main thread. whenComplete runs on a worker
            // thread, so the result is posted back to the UI thread.
            CompletableFuture.supplyAsync(() -> AiHomeEngine.getInstance().currentDevice
                    .fixLanIPConflict(new ASCommit()))
                    .whenComplete((result, error) -> onCommitFinished(btnView, result, error));
        });

        // Assigned after the listener is set, but still before any click can run it.
        progressBar = view.findViewById(R.id.progress_bar);
    }

    private void onCommitFinished(View btnView, Boolean isSuccess, Throwable error) {
        // requireActivity throws IllegalStateException if the dialog is no longer attached when
        // the commit finishes.
        requireActivity().runOnUiThread(() -> applyResult(isSuccess, btnView));
    }

    private void applyResult(Boolean isSuccess, View btnView) {
        progressBar.setVisibility(View.INVISIBLE);
        if (isSuccess) {
            if (callback != null) {
                callback.onDone();
            }
            dismiss();
        } else {
            btnView.setEnabled(true);
            Toast.makeText(requireActivity(), R.string.please_try_again, Toast.LENGTH_SHORT).show();
        }
        AiHomeEngine.getInstance().isFixingIPConflict = false;
    }
}
