package com.teltario.aihome.dialogBottomSheet;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.DialogFragmentSlideToResetBinding;
import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.aihome.viewmodel.EnergySavingViewModel;
import com.teltario.aihome.viewmodel.FactoryResetViewModel;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet that asks the user to slide to confirm a factory reset. systemReset chooses between
 * the mesh-wide message and the single-device message.
 */
public class SlideToResetDialog extends BottomSheetDialogFragment {
    private FactoryResetViewModel factoryResetViewModel;
    private DialogFragmentSlideToResetBinding binding;
    private boolean systemReset;

    /**
     * systemReset starts false. onCreate overwrites it from the arguments when they are present.
     */
    public SlideToResetDialog() {
        systemReset = false;
    }

    private void setupSlideToAct() {
        String slideText = "→  " + getString(R.string.system_reset_unlock_text);
        binding.footerText.setText(slideText);
        // Reaching the end of the slider is the only way this dialog starts a reset.
        binding.slideToResetView.setOnSlideCompleteListener(this::onSlideComplete);
    }

    private void onSlideComplete() {
        Log.i("AiHome", "SlideToResetDialog slideToActView setOnSlideCompleteListener");
        performUnlockAction();
    }

    /**
     * The flag travels in the arguments Bundle, not a constructor, so it survives recreation: the
     * framework rebuilds fragments with the no-arg constructor and restores their arguments.
     */
    public static SlideToResetDialog newInstance(boolean systemReset) {
        SlideToResetDialog dialog = new SlideToResetDialog();
        Bundle args = new Bundle();
        args.putBoolean("system_reset", systemReset);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The slider is disabled before the reset starts so a second slide cannot start another one.
     * The resetting observer applies the same state again from the shared view model.
     */
    private void performUnlockAction() {
        Log.i("AiHome", "SlideToResetDialog performUnlockAction");
        binding.footerText.setText(R.string.system_reset_unlocking);
        binding.footerText.setAlpha(1f);
        binding.slideToResetView.setEnabled(false);
        // This is the activity-scoped instance, so the cleared flag is seen by other screens of
        // the same activity.
        new ViewModelProvider(requireActivity()).get(EnergySavingViewModel.class)
                .clearAnimationShown(AiHomeEngine.getInstance().currentDevice.deviceId);
        factoryResetViewModel.factoryReset();
    }

    /**
     * With systemReset, this builds a list of nodes that will not be reset. If the main router
     * supports system reset, that is nodes lacking support or offline; otherwise it is every mesh
     * node. Entries are "name(label)" joined by ", ", e.g. nodes A/L1 and B/L2 give "A(L1),
     * B(L2)".
     */
    private void initMainMsg() {
        if (this.systemReset) {
            final ASDevice mainRouter = AiHomeEngine.getInstance().currentDevice;
            final boolean supportReset = mainRouter.supportsRemoteReset;
            final StringBuilder offlineDevices = new StringBuilder();
            if(supportReset) {
                for (ASDevice node : mainRouter.meshNodes) {
                    // A node without support is listed even when online. Offline is only checked
                    // for supporting nodes, so no node is listed twice.
                    if (!node.supportsRemoteReset) {
                        if (offlineDevices.length() != 0) {
                            offlineDevices.append(", ");
                        }
                        offlineDevices.append(node.deviceName)
                                .append("(")
                                .append(node.location)
                                .append(")");
                        Log.i("AiHome", "SlideToResetDialog : This device " + node.deviceName + "does not support system reset default!");
                    } else if (!node.online){
                        if (offlineDevices.length() != 0) {
                            offlineDevices.append(", ");
                        }
                        offlineDevices.append(node.deviceName)
                                .append("(")
                                .append(node.location)
                                .append(")");
                        Log.i("AiHome", "SlideToResetDialog : This device " + node.deviceName + " is offline, cannot reset default!");
                    }
                }
            } else {
                // Without main-router support, every node is listed, whatever its own flag or
                // online state.
                for (ASDevice node : mainRouter.meshNodes) {
                    if (offlineDevices.length() != 0) {
                        offlineDevices.append(", ");
                    }
                    offlineDevices.append(node.deviceName)
                            .append("(")
                            .append(node.location)
                            .append(")");
                }
            }
            String offlineNodeList = offlineDevices.toString();
            SpannableStringBuilder spannable = new SpannableStringBuilder();
                if (supportReset) {
                    // An empty list gets the full-reset wording with no "* " line, so normally
                    // nothing turns red.
                    if (offlineNodeList.isEmpty())
                    {
                        spannable.append(getString(R.string.system_reset_main_msg_1_full));
                        spannable.append(getString(R.string.UserIconFeatureView)).append("\n");
                        spannable.append(getString(R.string.system_reset_main_msg_2));
                    }
                    else
                    {
                        spannable.append(getString(R.string.system_reset_main_msg_1_partial));
                        spannable.append(getString(R.string.system_reset_main_msg_2)).append("\n\n");
                        spannable.append("* ").append(getString(R.string.system_reset_main_msg_remind)).append(" ");
                        spannable.append(getString(R.string.system_reset_main_msg_3));
                    }
                } else {
                    spannable.append(getString(R.string.system_reset_main_msg_1_partial));
                    spannable.append(getString(R.string.system_reset_main_msg_2)).append("\n\n");
                    spannable.append("* ").append(getString(R.string.system_reset_main_msg_3));
                }
            // Only the first "%@" is replaced, with "3"; any later occurrence stays literal.
            int placeholderIndex = spannable.toString().indexOf("%@");
            if (placeholderIndex != -1) {
                spannable.replace(placeholderIndex, placeholderIndex + 2, String.valueOf(3));
            }

            // The node list is appended after the substitution, so a "%@" inside a device name is
            // never replaced. Appending an empty list changes nothing.
            spannable.append(offlineNodeList);

            // Everything from the first "*" to the end is shown in red
            int boldStart = spannable.toString().indexOf("*");
            int boldEnd = 0;
            // With no "*" nothing is coloured. Any "*" inside an earlier resource string would
            // start the red span sooner than the "* " added here.
            if (boldStart != -1) {
                boldEnd = spannable.length();
                spannable.setSpan(
                        new ForegroundColorSpan(Color.RED),
                        boldStart,
                        boldEnd,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
            binding.textPrimary.setText(spannable);
        } else {
            // Unlike the branch above, String.replace substitutes every "%@" in the format string.
            String msg1 = getString(R.string.reset_device_msg_format).replace("%@", String.valueOf(3));
            String msg2 = getString(R.string.system_reset_main_msg_2);
            String msg = msg1 + "\n" + msg2;
            binding.textPrimary.setText(msg);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.systemReset = getArguments().getBoolean("system_reset", false);
        }
        // Scoped to the activity, so the host and this dialog share the reset state. The device is
        // captured once, when the dialog is created.
        factoryResetViewModel = new ViewModelProvider(requireActivity()).get(FactoryResetViewModel.class);
        factoryResetViewModel.referenceASDevice(AiHomeEngine.getInstance().currentDevice);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog bottomSheetDialog = super.onCreateDialog(savedInstanceState);
        BottomSheetDialog dialog = (BottomSheetDialog) bottomSheetDialog;
        // The sheet view exists only once the dialog is shown, so it is looked up here. It is
        // forced fully expanded so the slider is not hidden below the collapsed height.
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
        binding = DialogFragmentSlideToResetBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Back press and outside taps do nothing. Tapping the title or a successful reset are the
        // only ways to close.
        setCancelable(false);
        initMainMsg();
        setupSlideToAct();
        binding.titleView.setOnClickListener(v -> dismiss());

        // Bound to the view lifecycle, so observers go away with the view while the view model
        // keeps the state.
        factoryResetViewModel.getResetting().observe(getViewLifecycleOwner(), isResetting -> {
            if (isResetting != null && isResetting) {
                binding.progressBar.setVisibility(View.VISIBLE);
                binding.slideToResetView.setEnabled(false);
                binding.footerText.setText(R.string.system_reset_unlocking);
                binding.footerText.setAlpha(1f);
            }
        });

        factoryResetViewModel.getResetSuccess().observe(getViewLifecycleOwner(), success -> {
            // Null means no result yet. Failure restores the slider text, hides progress and
            // re-enables sliding so the user can retry.
            if (success != null) {
                if (success) {
                    dismiss();
                } else {
                    binding.progressBar.setVisibility(View.INVISIBLE);
                    String slideText = "→  " + getString(R.string.system_reset_unlock_text);
                    binding.footerText.setText(slideText);
                    binding.slideToResetView.setEnabled(true);
                    Toast.makeText(requireActivity(), R.string.please_try_again, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
