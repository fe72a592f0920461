/*
 * Bottom sheet hosting the AI protection feature view, opened fully expanded. An
 * AiProtectionFeature is built from the attached activity when the view is created and is given
 * the progress bar. It listens to engine callbacks only while the fragment is resumed and is
 * released with the view. When the sheet is cancelled or dragged hidden, ActionCallback.onDone
 * fires only if the feature reports it was applied.
 */
package com.teltario.aihome.dialogBottomSheet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.teltario.aihome.wizard.AiProtectionFeature;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class SecurityAiProtectionDialog extends BottomSheetDialogFragment {
    /**
     * Held from onAttach to onDetach; onViewCreated passes it to the feature, and the fragment
     * lifecycle attaches before it creates the view.
     */
    private FragmentActivity activity;
    private AiProtectionFeature feature;
    private BottomSheetDialogHelper.ActionCallback actionCallback;

    public SecurityAiProtectionDialog() {
    }

    public static SecurityAiProtectionDialog newInstance(int val) {
        SecurityAiProtectionDialog fragment = new SecurityAiProtectionDialog();
        Bundle args = new Bundle();
        args.putInt("section_number", val);
        fragment.setArguments(args);
        return fragment;
    }

    public void setActionCallback(BottomSheetDialogHelper.ActionCallback callback) {
        actionCallback = callback;
    }

    protected void onAttachToContext(Context context) {
        // The cast requires the host to be a FragmentActivity; any other context throws
        // ClassCastException.
        this.activity = (FragmentActivity)context;
    }

    // Called when a fragment is first attached to its context
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    // be called when the framework is removing a fragment.
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState) {
        Dialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog dialogBottomSheet = (BottomSheetDialog) dialogInterface;
                FrameLayout dialogBottomSheetInternal = dialogBottomSheet.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(dialogBottomSheetInternal);

                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                // When the sheet is dragged to hidden, onDone is reported if the feature was
                // applied, then the fragment is dismissed.
                behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(View bottomSheet, int newState) {
                        if(newState == BottomSheetBehavior.STATE_HIDDEN) {
                            if(actionCallback != null && feature.isApplied()) {
                                actionCallback.onDone();
                            }
                            dismiss();
                        }
                    }

                    @Override
                    public void onSlide(View bottomSheet, float slideOffset) {

                    }
                });

            }
        });
        return dialog;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.dialog_bottom_drawer_setting_change_aiprotection, container, false);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Cancelling by Back or an outside tap reports onDone only when the feature says its
        // change was applied.
        if(actionCallback != null && feature.isApplied()) {
            actionCallback.onDone();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The feature needs both the activity and this inflated view before onResume registers its
        // engine callback.
        feature = new AiProtectionFeature(activity);
        feature.bindView(view, false);

        ProgressBar progressBar = view.findViewById(R.id.progress_bar_circle);
        feature.setProgressBar(progressBar);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with removal in onPause, so the feature sees engine updates only while the sheet
        // is in the foreground.
        AiHomeEngine.getInstance().addCallback(feature.getEngineCallback());
    }

    @Override
    public void onPause() {
        super.onPause();
        AiHomeEngine.getInstance().removeCallback(feature.getEngineCallback());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Released after onPause has already removed its engine callback, so the feature does not
        // outlive its view.
        feature.release();
        feature = null;
    }
}
