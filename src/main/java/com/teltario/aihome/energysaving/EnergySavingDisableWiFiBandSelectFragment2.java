/*
 * Lets the user choose which Wi-Fi bands an energy-saving rule turns off, or leave the choice to
 * auto mode, and hands the result to an Activity-scoped ViewModel as a decimal bitmask string.
 * onCreate reads the auto flag, the initial bitmask and the selection mode from the arguments.
 * onViewCreated decodes the bitmask into preselected adapter rows, then sets visibility and the
 * Apply item's enabled state. Clicks on the switches and adapter selection callbacks keep
 * autoMode, the auto switch and the selection in step, and each path ends in prepareOptionsMenu.
 * When the ViewModel publishes an index into the device band list, the row at that index is
 * disabled or given a warning according to the selection mode.
 */
package com.teltario.aihome.energysaving;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.MainActivityBaseFragment;
import com.teltario.aihome.R;
import com.teltario.aihome.settings.adapter.WiFiBandSwitchAdapter;
import com.teltario.aihome.util.SmartConnectUtils;
import com.teltario.aihome.viewmodel.EnergySavingViewModel;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The toolbar field used below is not declared here; it is inherited from MainActivityBaseFragment
 * and assigned in initToolbar.
 */
public class EnergySavingDisableWiFiBandSelectFragment2 extends MainActivityBaseFragment {

    private SwitchCompat enableSwitch;
    private View autoModeRow;
    private SwitchCompat autoModeSwitch;
    private View manualSelectionView;
    private RecyclerView bandRecyclerView;

    private WiFiBandSwitchAdapter bandAdapter;

    /**
     * Set from autoMode and initialWlBand in setupEnableSwitch, then kept equal to the enable
     * switch's checked state by onEnableSwitchClicked.
     */
    private boolean featureEnabled = false;
    /**
     * Stays false if there are no arguments, but becomes true if the arguments exist and lack the
     * isAutoMode key.
     */
    private boolean autoMode = false;
    private String initialWlBand = "";  // Initial bitwise value for preselection
    /**
     * 0 is handled as adding a rule, and 1 and 2 as editing one; any other value records the MLO
     * target band but changes no row.
     */
    private int selectionMode = 0;

    // MLO related fields
    private EnergySavingViewModel viewModel;
    /**
     * Holds -1 until the ViewModel publishes a non-negative index. It is used both as an adapter
     * position and as an index into the device's wlBandList.
     */
    private int selectedIndex = -1;
    private String mloTargetBand = ""; // Band id at selectedIndex in the device band list

    /**
     * The argument keys written here must match the ones read back in onCreate.
     */
    public static EnergySavingDisableWiFiBandSelectFragment2 newInstance(boolean isAutoMode, String initialWlBand, int selectionMode) {
        EnergySavingDisableWiFiBandSelectFragment2 fragment = new EnergySavingDisableWiFiBandSelectFragment2();
        Bundle args = new Bundle();
        args.putBoolean("isAutoMode", isAutoMode);
        args.putString("wlBand", initialWlBand);
        args.putInt("selectionMode", selectionMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtain Activity-scoped ViewModel
        viewModel = new ViewModelProvider(requireActivity()).get(EnergySavingViewModel.class);

        // Without arguments the fields keep their defaults: manual mode, an empty band string and
        // selection mode 0.
        if (getArguments() != null) {
            autoMode = getArguments().getBoolean("isAutoMode", true);
            initialWlBand = getArguments().getString("wlBand", "");
            selectionMode = getArguments().getInt("selectionMode", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_energy_saving_disable_wi_fi_band_select, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the engine's shared isCancelled flag while this fragment is started, and onStop
        // clears it again, so the two overrides must stay paired.
        AiHomeEngine.getInstance().isCancelled = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        AiHomeEngine.getInstance().isCancelled = false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Initialize toolbar
        initToolbar(view);
        // Initialize all views
        bindViews(view);
        // The order matters. setupEnableSwitch computes featureEnabled before setContentVisible
        // reads it, and setupRecyclerView creates the adapter that loadBandOptions fills.
        // prepareOptionsMenu needs both the inflated menu and the adapter.
        setupEnableSwitch();
        setupAutoModeSwitch();
        setupRecyclerView(); // Initialize RecyclerView
        loadBandOptions();
        setContentVisible(featureEnabled);
        prepareOptionsMenu();
        // MLO specific setup
        if (isMloSupported()) {
            // The load is requested only for MLO-capable devices, but the observer below is
            // registered in every case, so any index the ViewModel publishes is applied.
            loadMloData();
        }
        // Set up ViewModel observers
        observeViewModel();
    }

    private void initToolbar(@NonNull View rootView) {
        toolbar = rootView.findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_spinner_title);
        toolbarTitle.setText(R.string.energy_saving_disable_wifi_backhaul_dedicate_band_title);
        toolbar.inflateMenu(R.menu.menu_apply);
        toolbar.setOnMenuItemClickListener(this::onApplyMenuClicked);
    }

    private void bindViews(@NonNull View rootView) {
        autoModeRow = rootView.findViewById(R.id.auto_mode_row);
        autoModeSwitch = rootView.findViewById(R.id.auto_mode_switch);
        manualSelectionView = rootView.findViewById(R.id.most_suitable_band_desc);
        bandRecyclerView = rootView.findViewById(R.id.settings_list);
        enableSwitch = rootView.findViewById(R.id.enable_wifi_switch);
    }

    private void setupEnableSwitch() {
        // In manual mode only the exact string "0" counts as disabled. For example, "0" gives off,
        // "3" gives on, and an empty string also gives on.
        featureEnabled = autoMode || !"0".equals(initialWlBand);
        enableSwitch.setChecked(featureEnabled);
        enableSwitch.setOnClickListener(this::onEnableSwitchClicked);
    }

    private void setupAutoModeSwitch() {
        autoModeSwitch.setChecked(autoMode);
        View.OnClickListener listener = this::onAutoModeClicked;
        // The row and the switch share one listener. onAutoModeClicked decides from the autoMode
        // field rather than from the switch, then sets the switch explicitly, so a click on either
        // view toggles the same way.
        autoModeRow.setOnClickListener(listener);
        autoModeSwitch.setOnClickListener(listener);

        TextView descriptionTextView = autoModeRow.findViewById(R.id.auto_mode_desc);
        if (SmartConnectUtils.isSmartConnectSupported(AiHomeEngine.getInstance().currentDevice)) {
            descriptionTextView.setText(R.string.energy_saving_disable_wifi_backhaul_all_auto_sc_desc);
        } else {
            descriptionTextView.setText(R.string.energy_saving_disable_wifi_backhaul_all_auto_desc);
        }
    }

    private void setupRecyclerView() {
        bandRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter reports the full set of selected band ids after each change, and every
        // change flows through onManualSelectionChanged.
        bandAdapter = new WiFiBandSwitchAdapter(selectedIds -> {
            onManualSelectionChanged(selectedIds);
        });

        bandRecyclerView.setAdapter(bandAdapter);

        // Add dividers between items
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                requireActivity(), DividerItemDecoration.VERTICAL);
        bandRecyclerView.addItemDecoration(dividerItemDecoration);
    }

    private void loadBandOptions() {
        // The adapter's positions follow this list's order. applyInitialMode reads the same list
        // at selectedIndex, so the MLO row position and mloTargetBand stay aligned.
        List<String> supportedBands = AiHomeEngine.getInstance().currentDevice.wlBandList;

        List<WiFiBandSwitchAdapter.BandOption> options = buildBandOptions(supportedBands, initialWlBand);
        bandAdapter.setOptions(options);
    }

    private List<WiFiBandSwitchAdapter.BandOption> buildBandOptions(List<String> supportedBands, String initialWlBand) {
        // Remains 0 in auto mode, so no row starts selected.
        int wlBandValue = 0;
        // Determine which bands are selected based on wlband value
        if (!autoMode) {
            try {
                // A string that cannot be parsed, including the empty default, is logged and
                // leaves the value at 0, so nothing is preselected.
                wlBandValue = Integer.parseInt(initialWlBand);
            } catch (NumberFormatException e) {
                Log.e("AiHome", "Error parsing wlband to integer: ", e);
            }
        }

        List<WiFiBandSwitchAdapter.BandOption> options = new ArrayList<>();
        // Check if device has a second 5G / 6G band (affects band labels)
        boolean has5g2 = supportedBands.contains("5g2");
        boolean has6g2 = supportedBands.contains("6g2");

        for (String band : supportedBands) {
            String name;
            boolean isSelected = false;

            switch (band) {
                case "2g1":
                    name = getString(R.string.wifi_band_2g);
                    // Bit layout, decoded here and encoded in onApplyMenuClicked: 2g1 is 0x01, 5g1
                    // is 0x02 or 0x04, 5g2 is 0x08, 6g1 is 0x10 or 0x20, and 6g2 is 0x40. For
                    // example, "11" (0x01|0x02|0x08) preselects 2g1, 5g1 and 5g2.
                    isSelected = (wlBandValue & 0x01) != 0;
                    break;
                case "5g1":
                    name = getString(has5g2 ? R.string.wifi_band_5g_1 : R.string.wifi_band_5g);
                    // Either bit alone selects the row, but Apply writes both. An initial value of
                    // 4 therefore preselects 5g1 and saves back as 6.
                    isSelected = (wlBandValue & 0x02) != 0 || (wlBandValue & 0x04) != 0;
                    break;
                case "5g2":
                    name = getString(R.string.wifi_band_5g_2);
                    isSelected = (wlBandValue & 0x08) != 0;
                    break;
                case "6g1":
                    name = getString(has6g2 ? R.string.wifi_band_6g_1 : R.string.wifi_band_6g);
                    isSelected = (wlBandValue & 0x20) != 0 || (wlBandValue & 0x10) != 0;
                    break;
                case "6g2":
                    name = getString(R.string.wifi_band_6g_2);
                    isSelected = (wlBandValue & 0x40) != 0;
                    break;
                default:
                    // An unknown band id is shown by its raw id, is never preselected and adds no
                    // bit on Apply.
                    name = band; // Fallback to band ID
            }

            // The "%@" placeholder is replaced as literal text rather than through String.format.
            String description = getString(R.string.single_selection_desc).replace("%@", name);
            options.add(new WiFiBandSwitchAdapter.BandOption(band, description, isSelected, true));
        }
        return options;
    }

    private boolean onApplyMenuClicked(MenuItem item) {

        if (item.getItemId() == R.id.menu_apply) {
            // Built only from the adapter's selected ids, so bands the user did not select
            // contribute 0.
            int wlbandBitwise = 0;
            Log.i("AiHome", "EnergySavingDisableWiFiBandSelectFragment2 : Click apply");

            if (enableSwitch.isChecked()) {

                // If not auto mode and every band is selected, show warning
                if (!autoMode && bandAdapter.getSelectedIds().size() == bandAdapter.getItemCount()) {
                    showNoBandDialog();
                    return false;
                }

                Log.i("AiHome", "isAutoMode: " + autoMode);
                Log.i("AiHome", "Selected bands: " + bandAdapter.getSelectedIds());
                // Selecting any row leaves auto mode, and entering auto mode clears the selection,
                // so with auto on this loop adds nothing and "0" is sent along with the auto flag.
                for (String selectedBand : bandAdapter.getSelectedIds()) {
                    switch (selectedBand) {
                        case "2g1":
                            wlbandBitwise |= 0x01;
                            break;
                        case "5g1":
                            wlbandBitwise |= 0x02;
                            wlbandBitwise |= 0x04;
                            break;
                        case "5g2":
                            wlbandBitwise |= 0x08;
                            break;
                        case "6g1":
                            wlbandBitwise |= 0x10;
                            wlbandBitwise |= 0x20;
                            break;
                        case "6g2":
                            wlbandBitwise |= 0x40;
                            break;
                    }
                }

                Log.i("AiHome", "Calculated wlband bitwise: " + wlbandBitwise);

                // Example: with 2g1 and 6g1 selected, the value is 0x01|0x10|0x20 = 49, and the
                // string "49" is sent.
                viewModel.setWiFiBandConfig(autoMode, String.valueOf(wlbandBitwise));
            } else {
                // When the feature is switched off, the band selection is ignored. Manual mode
                // with "0" is stored, which setupEnableSwitch would read back as disabled.
                viewModel.setWiFiBandConfig(false, "0");
                popBackStack();
                return true;
            }

            // The enabled path also closes the screen, but it falls through and returns false,
            // unlike the disabled path, which returns true.
            popBackStack();
        }
        return false;
    }

    private void showNoBandDialog() {
        new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.no_band_selected_title)
                .setMessage(R.string.no_band_selected_msg)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    private void onAutoModeClicked(View v) {
        // Turning auto off only flips the flag. The selection is still empty, so Apply stays
        // disabled while the feature is on until a band is picked.
        if (autoMode) {
            autoMode = false;
            autoModeSwitch.setChecked(false);
            prepareOptionsMenu();
        } else {
            enableAutoMode();
        }
    }

    private void enableAutoMode() {
        autoMode = true;
        autoModeSwitch.setChecked(true);
        // After the selection is cleared, a known MLO row is disabled again using the add-rule
        // handling, whatever selectionMode is.
        bandAdapter.clearSelection();
        if (selectedIndex != -1) {
            handleAddModeConflict();
        }
        prepareOptionsMenu();
    }

    private void onEnableSwitchClicked(View v) {
        // On click the switch has already toggled itself, so its new checked state becomes the
        // feature state.
        featureEnabled = enableSwitch.isChecked();
        setContentVisible(featureEnabled);
        prepareOptionsMenu();
    }

    private void onManualSelectionChanged(Set<String> selectedIds) {
        Log.d("AiHome", "Manual selection changed: " + selectedIds + ", current mode: " + (autoMode ? "auto" : "manual"));

        // If manual selection is made and we're in auto mode, switch to manual mode
        if (!selectedIds.isEmpty() && autoMode) {
            Log.d("AiHome", "Switching from auto to manual mode due to manual selection");
            autoMode = false;
            autoModeSwitch.setChecked(false);
        }
        // If the selection is cleared while in manual mode, switch back to auto mode
        else if (selectedIds.isEmpty() && !autoMode) {
            Log.d("AiHome", "Switching from manual to auto mode due to no manual selection");
            autoMode = true;
            autoModeSwitch.setChecked(true);
        }

        logSelectionStatus(selectedIds);
        prepareOptionsMenu();
    }

    private void prepareOptionsMenu() {
        if (toolbar != null) {
            MenuItem applyItem = toolbar.getMenu().findItem(R.id.menu_apply);
            if (applyItem != null) {
                // Enable if: switch is OFF or (auto mode is ON) or (manual selection is not empty)
                boolean shouldEnable = !featureEnabled || autoMode ||
                        (bandAdapter != null && !bandAdapter.getSelectedIds().isEmpty());

                applyItem.setEnabled(shouldEnable);
            }
        }
    }

    private void logSelectionStatus(Set<String> selectedIds) {
        Log.d("AiHome", "Selection status updated: "
                + selectedIds.size() + " bands selected: " + selectedIds);
    }

    /**
     * The enable switch itself stays visible, so the user can always turn the content back on.
     */
    private void setContentVisible(boolean visible) {
        if (visible) {
            autoModeRow.setVisibility(View.VISIBLE);
            manualSelectionView.setVisibility(View.VISIBLE);
            bandRecyclerView.setVisibility(View.VISIBLE);
        } else {
            autoModeRow.setVisibility(View.GONE);
            manualSelectionView.setVisibility(View.GONE);
            bandRecyclerView.setVisibility(View.GONE);
        }
    }

    // MLO specific methods
    private boolean isMloSupported() {
        // Both conditions must hold: an mloSupport level of at least 1 and MLO currently enabled
        // on the device.
        return AiHomeEngine.getInstance().currentDevice.mloSupport >= 1
                && AiHomeEngine.getInstance().currentDevice.mloEnabled;
    }

    private void loadMloData() {
        viewModel.loadMloMapUnit();
    }

    private void observeViewModel() {
        viewModel.getMloMapUnit().observe(getViewLifecycleOwner(), this::onSelectedIndexChanged);
    }

    private void onSelectedIndexChanged(Integer newIndex) {
        // A null or negative value is ignored, and selectedIndex keeps whatever it held before.
        if (newIndex != null && newIndex >= 0) {
            selectedIndex = newIndex;
            // Update mode-dependent behavior once we have the index
            applyInitialMode();
        }
    }

    private void applyInitialMode() {
        List<String> mloAvailableNwList = AiHomeEngine.getInstance().currentDevice.wlBandList;

        // Guards against an index the device band list cannot serve, so neither mloTargetBand nor
        // the adapter is touched.
        if (selectedIndex < 0 || selectedIndex >= mloAvailableNwList.size()) {
            return;
        }

        mloTargetBand = mloAvailableNwList.get(selectedIndex);

        switch (selectionMode) {
            case 0: // add new rule
                handleAddModeConflict();
                break;
            case 1: // edit rule
            case 2: // edit default rule
                handleEditModeConflict();
                break;
        }
    }

    /**
     * Handle MLO band conflict for ADD_NEW_RULE mode
     * Disable MLO target band with permanent disable message
     */
    private void handleAddModeConflict() {
        Log.i("AiHome", "EnergySavingDisableWiFiBandSelectFragment2: Handle MLO conflict for ADD_NEW_RULE mode, disabling band at index: " + selectedIndex);

        String disabledMsg = getString(R.string.wifi_band_mlo_disabled);
        // Passes false as the first flag, where the selected edit-mode case passes true.
        bandAdapter.updateOptionState(selectedIndex, false, true, disabledMsg);
    }

    /**
     * Handle MLO band conflict for EDIT_RULE mode
     * 1. Not selected: disable band with permanent disable message
     * 2. Selected: enable band with warning message that deselection is allowed
     */
    private void handleEditModeConflict() {
        // Reads the selection at the moment the index arrives. By then buildBandOptions has
        // preselected rows from initialWlBand, and the user may have changed them since.
        boolean isSelected = bandAdapter.getSelectedIds().contains(mloTargetBand);

        if (isSelected) {
            Log.i("AiHome", "EnergySavingDisableWiFiBandSelectFragment2: Edit mode: MLO target band is selected, showing warning");

            // Band is selected in UI: show warning, enable band, allow deselection
            String warningMsg = getString(R.string.wifi_band_mlo_warning);
            // The permanent message is kept as a second line beneath the warning, so the row
            // already explains what happens once it is deselected.
            String permanentDisableMsg = getString(R.string.wifi_band_mlo_disabled);

            // Create spannable with warning icon and styling
            CharSequence disableReason = buildWarningText(warningMsg, permanentDisableMsg);

            // Update option state: clickable (true) + enabled (true) + disable reason
            bandAdapter.updateOptionState(selectedIndex, true, true, disableReason);

            // Register band deselect listener - only when warning is shown (band is selected)
            registerBandDeselectListener();
        } else {
            Log.i("AiHome", "EnergySavingDisableWiFiBandSelectFragment2: Edit mode: MLO target band not selected, disabling option");

            // Band is not selected in UI: disable band with permanent message
            String permanentDisableMsg = getString(R.string.wifi_band_mlo_disabled);
            bandAdapter.updateOptionState(selectedIndex, false, true, permanentDisableMsg);
        }
    }

    /**
     * Register listener to detect band deselection
     * If MLO target band is deselected, disable it permanently
     */
    private void registerBandDeselectListener() {
        // Replaces any earlier toggle listener on the adapter. It is set only on the selected edit
        // path.
        bandAdapter.setBandToggleListener(this::onBandDeselected);
    }

    private void onBandDeselected(String deselectedBand) {
        // Disable the MLO target band permanently once it is deselected
        if (mloTargetBand != null && mloTargetBand.equals(deselectedBand)) {
            Log.i("AiHome", "EnergySavingDisableWiFiBandSelectFragment2: MLO target band deselected, disabling option permanently");

            // Update UI: disable band with permanent message
            String permanentDisableMsg = getString(R.string.wifi_band_mlo_disabled);
            bandAdapter.updateOptionState(selectedIndex, false, true, permanentDisableMsg);
        }
    }

    /**
     * Build warning text with icon and color styling.
     */
    private CharSequence buildWarningText(String warningMsg, String disableReason) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // Add warning icon and text with color
        int color = ContextCompat.getColor(requireActivity(), R.color.warning_red);
        Drawable warningDrawable = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_warning_outline);

        if (warningDrawable != null) {
            // Scale the drawable to match text height
            int size = (int) (18 * getResources().getDisplayMetrics().density);
            warningDrawable.setBounds(0, 0, size, size);
            // Apply warning color to the drawable
            DrawableCompat.setTint(warningDrawable, color);

            // Use a space placeholder to hold the icon span
            SpannableString iconSpan = new SpannableString(" "); // Placeholder space
            // The alignment argument 0 is ImageSpan's ALIGN_BOTTOM, which sits the icon on the
            // line's bottom.
            iconSpan.setSpan(new ImageSpan(warningDrawable, 0), 0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.append(iconSpan); // Icon occupies the space
            builder.append(" "); // Add a space after the icon
        }

        // Add warning text with color
        SpannableString warningText = new SpannableString(warningMsg);
        // Only the warning line is colored; the reason appended after the line break keeps the
        // default text color.
        warningText.setSpan(new ForegroundColorSpan(color), 0, warningText.length(),
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(warningText);

        // Add disable reason if exists
        if (disableReason != null && !disableReason.isEmpty()) {
            builder.append("\n");
            builder.append(disableReason);
        }

        // The result reads as icon, space, red warning text, line break, then the plain reason.
        // The icon and space are left out if the drawable cannot be loaded.
        return builder;
    }
}
