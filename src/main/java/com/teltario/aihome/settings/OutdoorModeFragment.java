package com.teltario.aihome.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.MainActivityBaseFragment;
import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentOutdoorModeBinding;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.aihome.viewmodel.OutdoorModeViewModel;
import com.teltario.engine.AiHomeEngine;

/**
 * Shows and toggles outdoor mode for the current device. The switch stays disabled until the first
 * non-empty status arrives, and again while a change is pending.
 */
public class OutdoorModeFragment extends MainActivityBaseFragment {
    private FragmentOutdoorModeBinding binding;
    private OutdoorModeViewModel viewModel;

    // ===== MVVM  =====
    public static OutdoorModeFragment newInstance() {
        return new OutdoorModeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(OutdoorModeViewModel.class);
        viewModel.referenceASDevice(AiHomeEngine.getInstance().currentDevice);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentOutdoorModeBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel.loadOutdoorModeStatus();
        setupTitle();
        setupSwitch();
        observeViewModel();
    }

    // ===== private methods =====
    private void observeViewModel() {
        viewModel.getOutdoorModeState().observe(getViewLifecycleOwner(), this::onStatusChanged);

        viewModel.getSetOutdoorModeResult().observe(getViewLifecycleOwner(), this::onApplyResult);
    }

    private void setupSwitch() {
        // onStatusChanged enables the switch once a status is known.
        binding.modeSwitch.setEnabled(false);
        binding.modeSwitch.setOnClickListener(this::onSwitchClick);
    }

    private void setupTitle() {
        if (toolbar != null) {
            TextView titleText = toolbar.findViewById(R.id.toolBarTitle);
            titleText.setText("Outdoor Mode");
        }
    }

    private void onSwitchClick(View v) {
        // The switch has already flipped when the click listener runs, so checked means the user
        // is turning the mode on. Each cancel handler restores the previous state.
        boolean checked = binding.modeSwitch.isChecked();
        if (checked) {
            new AlertDialog.Builder(requireActivity())
                    .setTitle(R.string.title_warning)
                    .setMessage(buildEnablingMessage())
                    .setPositiveButton(R.string.str_btn_yes, this::onEnableConfirmed)
                    .setNegativeButton(R.string.str_btn_no, this::onEnableCancelled)
                    .show();
        } else {
            new AlertDialog.Builder(requireActivity())
                    .setTitle(R.string.title_warning)
                    .setMessage(buildDisablingMessage())
                    .setPositiveButton(R.string.str_btn_yes, this::onDisableConfirmed)
                    .setNegativeButton(R.string.str_btn_no, this::onDisableCancelled)
                    .show();
        }
    }

    private void onStatusChanged(String status) {
        // Null or empty leaves the switch as it is, still disabled if no status has arrived yet.
        if (status == null || status.isEmpty()) return;
        binding.modeSwitch.setEnabled(true);
        // "1" means active. Any other non-empty value shows as inactive and hides the container.
        boolean enabled = "1".equals(status);
        binding.modeSwitch.setChecked(enabled);
        boolean isActive = "1".equals(status);
        String label2Title = isActive ? "Active" : "Inactive";
        int colorId = isActive
                ? ThemeUtil.getThemeAttributeValue(requireActivity(), R.attr.outdoor_mode_status_active)
                : ThemeUtil.getThemeAttributeValue(requireActivity(), R.attr.outdoor_mode_status_inactive);
        binding.label2.setText(label2Title);
        binding.label2.setTextColor(colorId);
        binding.container.setVisibility(isActive ? View.VISIBLE : View.GONE);
    }

    private void onApplyResult(Boolean result) {
        if (result == null) return;
        binding.progressBar.setVisibility(View.INVISIBLE);
        binding.modeSwitch.setEnabled(true);
        // On failure the switch flips back to its state before the confirmed change. On success it
        // keeps the new state.
        if (!result) {
            boolean enabled = binding.modeSwitch.isChecked();
            binding.modeSwitch.setChecked(!enabled);
            Toast.makeText(requireActivity(), R.string.err_connecting_to_nw, Toast.LENGTH_SHORT).show();
        }
    }

    private SpannableStringBuilder buildEnablingMessage() {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        String[] messages = new String[] {
                "By enabling Outdoor Mode, AiMesh will be limited and might cause mesh node disconnect.",
                "In compliance with local regulations, the system will scan channels for about 1 minute to avoid weather radar interference. " +
                "If radar signals are detected, it will switch to available channels, causing brief disconnection. " +
                "The affected channel will be blocked for 30 minutes.",
                "Outdoor mode only supports Router and AP modes.",
                "Available outdoor channels vary by country/region."
        };
        // Converts 16 dp to pixels, truncated; for example, density 2.75 gives 44 px.
        int indentPx = (int) (16 * getResources().getDisplayMetrics().density);

        for (int i = 0; i < messages.length; i++) {
            final int fixedIndex = i;
            String prefix = (fixedIndex + 1) + ".";
            String content = messages[fixedIndex];
            // The last item gets no newline, so the message has no trailing blank line.
            String newline = (fixedIndex == messages.length - 1) ? "" : "\n";
            int start = builder.length();
            builder.append(prefix).append("\t").append(content).append(newline);
            int end = builder.length();
            // The first line starts at the margin, and wrapped lines indent by indentPx so they
            // sit under the text.
            builder.setSpan(
                    new LeadingMarginSpan.Standard(0, indentPx),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            if(fixedIndex == 1) {
                // Offsets count from just after "2.", so the tab is 0 and content index 124 falls
                // at 125. The first sentence and its space take 124 chars, so red starts at "If
                // radar signals". The next sentence takes 98 and the last 52, which puts 275 at
                // the end of this item. Editing this message means recounting both numbers, and an
                // end past the text makes setSpan throw.
                int startIndex = start + prefix.length();
                builder.setSpan(
                        new ForegroundColorSpan(0xFFFF0000),
                        startIndex + 125,
                        startIndex + 275,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }

            if(fixedIndex == 3) {
                // Colors the whole fourth item, its number included.
                int endIndex = start + prefix.length() + "\t".length() + content.length();
                builder.setSpan(
                        new ForegroundColorSpan(0xFFFF0000),
                        start,
                        endIndex,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
        }
        return builder;
    }

    /**
     * Same numbered layout as the enabling message, without highlights.
     */
    private SpannableStringBuilder buildDisablingMessage() {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        String[] messages = new String[] {
                "Disabling this mode will briefly restart the wireless and disconnect all devices.",
                "The system will switch to settings compliant with indoor regulations."
        };
        int indentPx = (int) (16 * getResources().getDisplayMetrics().density);

        for (int i = 0; i < messages.length; i++) {
            String prefix = (i + 1) + ".";
            String content = messages[i];
            String newline = (i == messages.length - 1) ? "" : "\n";
            int start = builder.length();
            builder.append(prefix).append("\t").append(content).append(newline);
            int end = builder.length();
            builder.setSpan(
                    new LeadingMarginSpan.Standard(0, indentPx),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }
        return builder;
    }

    private void onEnableCancelled(DialogInterface dialog, int which) {
        binding.modeSwitch.setChecked(false);
    }

    private void onEnableConfirmed(DialogInterface dialog, int which) {
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.modeSwitch.setEnabled(false);
        // The switch stays disabled and the progress bar visible until onApplyResult handles a
        // non-null result.
        viewModel.setOutdoorMode(true);
    }

    private void onDisableCancelled(DialogInterface dialog, int which) {
        binding.modeSwitch.setChecked(true);
    }

    private void onDisableConfirmed(DialogInterface dialog, int which) {
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.modeSwitch.setEnabled(false);
        viewModel.setOutdoorMode(false);
    }
}
