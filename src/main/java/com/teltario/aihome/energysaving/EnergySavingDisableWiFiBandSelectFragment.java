/*
 * Shows a multi-select list of the device's Wi-Fi bands so a rule can either follow automatic mode
 * or name the bands to switch off. The fragment reads its starting mode, band mask and selection
 * mode from its arguments and ticks the matching rows. Choosing a band leaves auto mode, and
 * choosing auto mode clears the list. When the device supports MLO and has it enabled, the MLO
 * target index from the shared view model marks one row with a warning or a reason. Apply turns
 * the chosen bands into a bit mask, hands it to the view model and leaves the screen.
 */
package com.teltario.aihome.energysaving;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.MainActivityBaseFragment;
import com.teltario.aihome.R;
import com.teltario.aihome.settings.adapter.WiFiBandMultiSelectAdapter;
import com.teltario.aihome.viewmodel.EnergySavingViewModel;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class EnergySavingDisableWiFiBandSelectFragment extends MainActivityBaseFragment {
    /**
     * Scoped to the activity, so the band config set on apply is seen by other fragments that use
     * the same view model.
     */
    private EnergySavingViewModel viewModel;
    private WiFiBandMultiSelectAdapter bandAdapter;

    private RecyclerView bandList;
    private RadioButton autoModeRadio;
    private View autoModeOption;

    // params from fragment arguments
    private boolean autoMode = true;
    /**
     * Decimal text of the stored band mask; it is parsed only when the fragment starts in manual
     * mode.
     */
    private String initialWlBand = "";
    /**
     * 0 is adding a new rule and 1 is editing an existing one; any other value skips the MLO
     * handling.
     */
    private int selectionMode = 0;
    /**
     * Index into the device band list of the MLO target; -1 until the view model reports a
     * non-negative value.
     */
    private int targetIndex = -1;
    private String mloTargetBand = "";


    /* ================= Fragment Lifecycle ================= */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(EnergySavingViewModel.class);
        if (getArguments() != null) {
            autoMode = getArguments().getBoolean("isAutoMode", true);
            initialWlBand = getArguments().getString("wlBand", "");
            selectionMode = getArguments().getInt("selectionMode", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_energy_saving_band_multi_select, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be bound before the toggle, and the adapter created before options load, so
        // this order is required.
        initToolbar(view);
        bindViews(view);
        bindAutoModeToggle();
        setupBandList();
        loadBandOptions();
        prepareOptionsMenu();
        // The MLO map is requested only when the device supports MLO and has it enabled.
        if (isMloCapable()) {
            viewModel.loadMloMapUnit();
        }
        // Observed last, so any value the view model already holds is applied to rows that already
        // exist.
        observeViewModel();

    }

    @Override
    public void onStart() {
        super.onStart();
        // The engine flag is true while the fragment is started and set back to false in onStop.
        AiHomeEngine.getInstance().isCancelled = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        AiHomeEngine.getInstance().isCancelled = false;
    }


    /* ================= UI Initialization ================= */
    private void initToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title))
                .setText(R.string.energy_saving_band_select_main_title);

        toolbar.inflateMenu(R.menu.menu_energy_saving_band_multi_select);

        toolbar.setOnMenuItemClickListener(this::onApplyClicked);
    }

    private void bindViews(View view) {
        autoModeOption = view.findViewById(R.id.auto_mode_option);
        autoModeRadio = view.findViewById(R.id.auto_mode_radio);
        bandList = view.findViewById(R.id.band_list);
    }


    /* ================= Setup ================= */
    private void bindAutoModeToggle() {
        autoModeRadio.setChecked(autoMode);
        // Tapping the whole option row, not just the radio, triggers the switch back to auto mode.
        autoModeOption.setOnClickListener(this::onAutoModeClicked);
    }

    private void setupBandList() {
        bandList.setLayoutManager(new LinearLayoutManager(getContext()));
        bandAdapter = new WiFiBandMultiSelectAdapter(this::onSelectionChanged);
        bandList.setAdapter(bandAdapter);
        bandList.addItemDecoration(
                new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL)
        );
    }

    private boolean isMloCapable() {
         return  AiHomeEngine.getInstance().currentDevice.mloSupport >= 1 && AiHomeEngine.getInstance().currentDevice.mloEnabled;
    }

    /* ================= Data Load ================= */
    private void loadBandOptions() {
        List<String> availableBandList = AiHomeEngine.getInstance().currentDevice.wlBandList;
        List<WiFiBandMultiSelectAdapter.BandOption> options =
                buildBandOptions(availableBandList, initialWlBand);

        bandAdapter.setOptions(options);
        updateListAlpha();
    }

    private void observeViewModel() {
        viewModel.getMloMapUnit().observe(getViewLifecycleOwner(),
                this::onTargetIndexChanged);
    }


    /* ================= UI State Handling ================= */
    private void onAutoModeClicked(View v) {
        // Already in auto mode the tap does nothing, so an existing selection is never cleared
        // twice.
        if (!autoMode) resetToAutoMode();
    }

    private void onSelectionChanged(Set<String> selectedData) {
        // Any non-empty selection made while in auto mode moves the screen to manual mode before
        // the menu is refreshed.
        if (!selectedData.isEmpty() && autoMode)
            switchToManualMode();

        updateSelectionState(selectedData);
        prepareOptionsMenu();
    }

    private void resetToAutoMode() {
        autoMode = true;
        autoModeRadio.setChecked(true);
        // Clearing the selection drops every checked band, so apply in auto mode builds a mask
        // with no bands set.
        bandAdapter.clearSelection();

        // Reapply MLO conflict
        if (targetIndex != -1) {
            // Uses the add-new handling whatever the selection mode, so the target row gets the
            // plain MLO reason again.
            handleAddNewRuleMode();
        }

        updateListAlpha();
        prepareOptionsMenu();
    }

    private void switchToManualMode() {
        autoMode = false;
        autoModeRadio.setChecked(false);
        updateListAlpha();
        prepareOptionsMenu();
    }

    private void updateListAlpha() {
        // The list is drawn at half opacity in auto mode as a hint that picks are not in effect
        // until a band is chosen.
        float alpha = autoMode ? 0.5f : 1.0f;
        bandList.setAlpha(alpha);
    }

    private void updateSelectionState(Set<String> selectedOptions) {
        if (!selectedOptions.isEmpty()) {
            if (selectedOptions.size() == 1) {
                String selectedOption = selectedOptions.iterator().next();
            }
        }
    }


    /* ================= Options Menu ================= */
    private void prepareOptionsMenu() {
        MenuItem applyMenuItem = toolbar.getMenu().findItem(R.id.apply_band_select);
        if (applyMenuItem == null) return;

        // Apply is allowed in auto mode, or in manual mode once at least one band is selected.
        boolean enabled = autoModeRadio.isChecked() || !bandAdapter.getSelectedIds().isEmpty();
        applyMenuItem.setEnabled(enabled);
    }

    /* ================= MLO Conflict ================= */
    private void handleEditMode() {
        // When the rule being edited already turns off the MLO target band, the row gets a red
        // warning and its deselection is watched.
        if (bandAdapter.getSelectedIds().contains(mloTargetBand)) {
            Log.i("AiHome", "EnergySavingDisableWiFiBandSelectFragment: Edit mode: MLO target band is selected, showing warning");

            CharSequence warningText = buildWarningText(
                    getString(R.string.snackbar_mlo_disable),
                    getString(R.string.warning_mlo)
            );
            // Same row update as the else branch, but with true as the second argument and styled
            // warning text instead of the plain reason.
            bandAdapter.updateOptionState(targetIndex, true, true, warningText);
            registerDeselectListener();

        } else {
            Log.i("AiHome", "EnergySavingDisableWiFiBandSelectFragment: Edit mode: MLO target band not selected, disabling option");
            String reason = getString(R.string.warning_mlo);
            // Target band not in the rule: the row gets false as the second argument and the plain
            // MLO reason.
            bandAdapter.updateOptionState(targetIndex, false, true, reason);
        }
    }

    private void handleAddNewRuleMode() {
        Log.i("AiHome", "EnergySavingDisableWiFiBandSelectFragment: Handle MLO conflict for ADD_NEW_RULE mode, disabling band at index: " + targetIndex);

        // Always disable in ADD_NEW
        String reason = getString(R.string.warning_mlo);
        bandAdapter.updateOptionState(targetIndex, false, true, reason);
    }

    private void onTargetIndexChanged(Integer value) {
        // Null or negative values mean no known target, so the current state stays as it is.
        if (value == null || value < 0) return;

        targetIndex = value;
        applySelectionMode();
    }

    private void applySelectionMode() {
        List<String> availableBandList = AiHomeEngine.getInstance().currentDevice.wlBandList;
        // Guards against an index the current band list cannot hold, for example 3 when only three
        // bands exist.
        if (targetIndex < 0 || targetIndex >= availableBandList.size()) return;

        mloTargetBand = availableBandList.get(targetIndex);

        // Cases other than 0 and 1 match neither branch and leave every row untouched.
        switch (selectionMode) {
            case 0: // add new rule
                handleAddNewRuleMode();
                break;
            case 1: // edit existing rule
                handleEditMode();
                break;
        }
    }


    private void registerDeselectListener() {
        bandAdapter.setBandToggleListener(this::onBandDeselected);
    }

    private void onBandDeselected(String deselectedBand) {
        // Runs on every toggle once registered; only a deselection of the MLO target band changes
        // its row.
        if (mloTargetBand != null && mloTargetBand.equals(deselectedBand)) {

            Log.i("AiHome", "EnergySavingDisableWiFiBandSelectFragment: MLO target band deselected, disabling option permanently");

            // Disable this option permanently
            String reason = getString(R.string.warning_mlo);
            // Passes false with the plain reason, the same state the non-selected edit case gets.
            bandAdapter.updateOptionState(targetIndex, false, true, reason);
        }
    }


    /* ================= Utilities ================= */
    private List<WiFiBandMultiSelectAdapter.BandOption>
    buildBandOptions(List<String> availableBandList, String wlBandString) {
        int wlBand = 0;

        // In auto mode the mask stays 0, so every row starts unchecked; a bad string in manual
        // mode is logged and also gives 0.
        if (!autoMode) {
            try {
                wlBand = Integer.parseInt(wlBandString);
            } catch (NumberFormatException e) {
                Log.e("AiHome", "Error parsing wlband to integer: ", e);
            }
        }

        List<WiFiBandMultiSelectAdapter.BandOption> s = new ArrayList<>();
        // The presence of a second 5 GHz or 6 GHz band decides whether the first one is titled as
        // band 1 or as the plain band.
        boolean tri = availableBandList.contains("5g2");
        boolean is6gSupported = availableBandList.contains("6g2");
        for (String band : availableBandList) {
            // Band ids outside the five known ones keep their raw id as the title and start
            // unchecked.
            String text = band;
            boolean checked = false;

            switch (band) {
                case "2g1":
                    text = getString(R.string.wl_2g1_title);
                    // Each band reads the same bits apply writes: 2g1 0x01, 5g1 0x02 or 0x04, 5g2
                    // 0x08, 6g1 0x10 or 0x20, 6g2 0x40; for example "49" (0x31) ticks 2g1 and 6g1.
                    checked = (wlBand & 0x01) != 0;
                    break;
                case "5g1":
                    text = getString(tri ? R.string.wl_5g1_title : R.string.wl_5g_title);
                    checked = ((wlBand & 0x02) != 0) || ((wlBand & 0x04) != 0);
                    break;
                case "5g2":
                    text = getString(R.string.wl_5g2_title);
                    checked = (wlBand & 0x08) != 0;
                    break;
                case "6g1":
                    text = getString(is6gSupported ? R.string.wl_6g1_title : R.string.wl_6g_title);
                    checked = ((wlBand & 0x20) != 0) || ((wlBand & 0x10) != 0);
                    break;
                case "6g2":
                    text = getString(R.string.wl_6g2_title);
                    checked = (wlBand & 0x40) != 0;
                    break;
            }

            // Every row is added with true as its last argument; the MLO handling may change the
            // target row later.
            s.add(new WiFiBandMultiSelectAdapter.BandOption(band, text, checked, true));
        }
        return s;
    }

    private CharSequence buildWarningText(String warningTitle, String warningReason) {
        SpannableStringBuilder spannable = new SpannableStringBuilder();

        // ⚠ icon
        int iconColor = ContextCompat.getColor(requireActivity(), R.color.color_red_warning);
        Drawable warningIcon = ContextCompat.getDrawable(requireActivity(), R.drawable.icon_warning);
        if (warningIcon != null) {
            // The icon size is 18 dp turned into pixels, for example 54 px at density 3.
            int size = (int) (18 * getResources().getDisplayMetrics().density);
            warningIcon.setBounds(0, 0, size, size);
            DrawableCompat.setTint(warningIcon, iconColor);

            // A single space holds the image span, since an ImageSpan must cover at least one
            // character.
            SpannableString iconSpan = new SpannableString(" ");
            ImageSpan imageSpan = new ImageSpan(warningIcon, ImageSpan.ALIGN_BOTTOM);
            iconSpan.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.append(iconSpan);
            spannable.append(" "); // spacing
        }

        // Warning text (red)
        SpannableString warningSpan = new SpannableString(warningTitle);
        // The title uses the same red as the icon tint; the reason after the newline keeps the
        // default text color.
        warningSpan.setSpan(new ForegroundColorSpan(iconColor), 0, warningSpan.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.append(warningSpan);

        // Newline + normal text
        if (warningReason != null && !warningReason.isEmpty()) {
            spannable.append("\n");
            spannable.append(warningReason);
        }

        return spannable;
    }

    private boolean onApplyClicked(MenuItem item) {
        if (item.getItemId() != R.id.apply_band_select) return false;

        Log.i("AiHome", "EnergySavingDisableWiFiBandSelectFragment : Click apply");

        // Choosing every band in manual mode would turn off all Wi-Fi, so a dialog is shown and
        // nothing is saved.
        if (!autoMode && bandAdapter.getSelectedIds().size() == bandAdapter.getItemCount()) {
            showConflictDialog();
            return false;
        }

        Log.i("AiHome", "isAutoMode: " + autoMode);
        Log.i("AiHome", "Selected bands: " + bandAdapter.getSelectedIds());

        int wlBand = 0;
        // 5g1 and 6g1 each set two bits, so reading the saved mask back ticks them if either bit
        // is present; for example 2g1 plus 5g1 gives 0x07, saved as "7".
        for (String selectedBand : bandAdapter.getSelectedIds()) {
            switch (selectedBand) {
                case "2g1":
                    wlBand |= 0x01;
                    break;
                case "5g1":
                    wlBand |= 0x02;
                    wlBand |= 0x04;
                    break;
                case "5g2":
                    wlBand |= 0x08;
                    break;
                case "6g1":
                    wlBand |= 0x10;
                    wlBand |= 0x20;
                    break;
                case "6g2":
                    wlBand |= 0x40;
                    break;
            }
        }

        Log.i("AiHome", "Calculated wlband bitwise: " + wlBand);

        // The mask is passed as decimal text, the same form this screen parses from its wlBand
        // argument.
        viewModel.setWiFiBandConfig(autoMode, String.valueOf(wlBand));
        popBackStack();
        // Returns false even after handling the click, both here and in the conflict path.
        return false;
    }

    private void showConflictDialog() {
        // No listener on the button: the dialog just closes and the current selection stays for
        // the user to change.
        new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.error_title_wrong_band)
                .setMessage(R.string.error_wrong_band)
                .setPositiveButton(R.string.alert_ok_button, null)
                .show();
    }
}
