package com.teltario.aihome.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.databinding.FragmentOperationModeBinding;
import com.teltario.aihome.databinding.ViewgroupOperationModeItemBinding;
import com.teltario.aihome.databinding.ViewgroupWispSsidItemBinding;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.sdn.SdnView;
import com.teltario.aihome.util.DialogManager;
import com.teltario.aihome.viewmodel.OperationModeViewModel;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.SDNUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Lists the operation modes the current device allows and applies the chosen one. items holds
 * OperationMode rows and, while WISP is selected, the String IMAGE_TITLE_KEY as a marker for the
 * SSID row placed right after the repeater row. selectedItems maps adapter positions to their
 * selection state.
 */
public class OperationModeFragment extends ToolbarFragment {
    private static final int ITEM_TYPE_OPERATION_MODE = 0;
    private static final int ITEM_TYPE_WISP_SSID = 1;
    private static final String FRAGMENT_TAG_AP_SCAN_LIST = "APScanListFragment";
    /**
     * The marker is found with String.equals. It never equals an OperationMode, because
     * OperationMode.equals checks the class first.
     */
    private static final String IMAGE_TITLE_KEY = "WISP_SSID";

    private FragmentOperationModeBinding binding;
    private OperationModeViewModel viewModel;
    private ItemListAdapter adapter;
    private List items;
    private SparseBooleanArray selectedItems;
    private int currentMode;
    /**
     * Empty means no repeater SSID is known, and the SSID row then shows the not configured text.
     */
    private String wispSsid = "";
    /**
     * Holds the last non-empty outdoor status. While it is empty, the apply dialog leaves out the
     * outdoor notice.
     */
    private String outdoorStatus = "";
    private CommonProgressDialog2 progressDialog20;

    // ===== MVVM =====
    public static OperationModeFragment newInstance() {
        return new OperationModeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(OperationModeViewModel.class);
        selectedItems = new SparseBooleanArray();
        items = new ArrayList();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentOperationModeBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Order matters here. syncSelection needs currentMode and may add or remove the SSID row,
        // so the full refresh has to come after it. updateMenuState then reads the selection
        // syncSelection rebuilt. The adapter already exists, because onViewCreated runs before
        // onResume.
        loadCurrentMode();
        adapter.syncSelection();
        adapter.notifyDataSetChanged();
        updateMenuState();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setTitle(getString(R.string.sysdef_operation_mode));
        toolbar.inflateMenu(R.menu.mesh_node_detail_menu);
        toolbar.getMenu().findItem(R.id.apply).setEnabled(false);
        toolbar.setOnMenuItemClickListener(item -> onMenuItemClick(item));

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        refreshItems();
        // The adapter gets this same list instance, so adapter positions and the index lookups in
        // the menu handlers point at the same rows. refreshItems clears and refills the list in
        // place, which keeps this reference valid.
        adapter = new ItemListAdapter(items);
        binding.recyclerView.setAdapter(adapter);

        viewModel.referenceASDevice(AiHomeEngine.getInstance().currentDevice);
        viewModel.loadDefaultMloState();
        viewModel.getMloStateResult().observe(getViewLifecycleOwner(), result -> {
            // Null or empty results are ignored, so the earlier status is kept.
            if (result != null && !result.isEmpty()) {
                this.outdoorStatus = result;
            }
        });
        viewModel.getOperationModeResult().observe(getViewLifecycleOwner(), result -> {
            // Null means no pending result. The value is reset to null after handling, so each
            // outcome dismisses the dialog and navigates or shows the toast only once.
            if (result == null) return;

            // The field is cleared so that a later result does not dismiss the same dialog again.
            if (progressDialog20 != null) {
                progressDialog20.dismiss();
                progressDialog20 = null;
            }
            if (result) {
                requireActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                if (requireActivity() instanceof MainActivity) {
                    ((MainActivity) requireActivity()).showDefaultHomePage();
                }
            } else {
                Toast.makeText(requireActivity(), R.string.err_connecting_to_nw, Toast.LENGTH_SHORT).show();
            }

            viewModel.resetOperationModeResult();
        });
    }

    // ===== RecyclerView Adapter =====

    private class WISPSSIDViewHolder extends RecyclerView.ViewHolder {
        private final ViewgroupWispSsidItemBinding binding;
        public WISPSSIDViewHolder(ViewgroupWispSsidItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    private class OPModeViewHolder extends RecyclerView.ViewHolder {
        private final ViewgroupOperationModeItemBinding binding;
        public OPModeViewHolder(ViewgroupOperationModeItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Shares the fragment's list. selectedPosition tracks the single selected mode row, so a new
     * click can clear the old one.
     */
    public class ItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List items;
        private int selectedPosition = RecyclerView.NO_POSITION;

        public ItemListAdapter(List items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            Object item = items.get(position);
            if (item instanceof OperationMode) {
                return ITEM_TYPE_OPERATION_MODE;
            } else {
                return ITEM_TYPE_WISP_SSID;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            if (viewType == ITEM_TYPE_OPERATION_MODE) {
                ViewgroupOperationModeItemBinding binding = ViewgroupOperationModeItemBinding.inflate(layoutInflater, parent, false);
                return new OPModeViewHolder(binding);
            } else {
                ViewgroupWispSsidItemBinding binding = ViewgroupWispSsidItemBinding.inflate(layoutInflater, parent, false);
                return new WISPSSIDViewHolder(binding);
            }
        }

        /**
         * Rebuilds the selection from currentMode by marking the row whose value equals it. In
         * WISP mode it adds the SSID row under the repeater row, and in any other mode it removes
         * that row. It sends no notification, so the caller must refresh the whole list afterward.
         */
        public void syncSelection() {
            selectedItems.clear();
            for (int i = 0; i < items.size(); i++) {
                Object item = items.get(i);
                if (item instanceof OperationMode) {
                    OperationMode operationMode = (OperationMode) item;
                    if (operationMode.value == currentMode) {
                        selectedPosition = i;
                        selectedItems.put(i, true);
                    }
                }
            }
            if (currentMode == OperationMode.MODE_WISP) {
                int index = items.indexOf(IMAGE_TITLE_KEY);
                if (index == -1) {
                    // A fresh instance finds the row because OperationMode.equals compares only
                    // value, not label.
                    int wispIndex = items.indexOf(new OperationMode(OperationMode.MODE_WISP, getString(R.string.sysdef_repeater)));
                    Log.d("k99", "WISP mode index : " + wispIndex);
                    if (wispIndex != -1) {
                        // buildOperationModes adds WISP last, so the SSID row after it shifts no
                        // mode row and the position keys in selectedItems stay valid.
                        items.add(wispIndex + 1, IMAGE_TITLE_KEY);
                    }
                }
            } else {
                items.remove(IMAGE_TITLE_KEY);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Object item = this.items.get(position);
            if (holder instanceof OPModeViewHolder) {
                OperationMode operationMode = (OperationMode) item;
                OPModeViewHolder iHolder = (OPModeViewHolder) holder;
                iHolder.binding.titleText.setText(operationMode.label);
                // Selection is keyed by adapter position, not by mode value.
                boolean isSelected = selectedItems.get(position, false);
                iHolder.binding.iconImage.setVisibility(selectedItems.get(position, false) ? View.VISIBLE : View.INVISIBLE);
                String talkBackString = operationMode.label + (isSelected ? ", " + getString(R.string.str_selected) : "");
                iHolder.binding.getRoot().setContentDescription(talkBackString);
                // Position is captured at bind time. This relies on mode rows keeping their
                // positions while the SSID row comes and goes after them.
                holder.itemView.setOnClickListener(v -> onItemClick(position, operationMode, v));
            } else {
                WISPSSIDViewHolder iHolder = (WISPSSIDViewHolder) holder;
                if (wispSsid.isEmpty()) {
                    iHolder.binding.ssidText.setText(R.string.str_not_configured);
                } else {
                    iHolder.binding.ssidText.setText(wispSsid);
                }
                holder.itemView.setOnClickListener(v -> onWispItemClick(v));
            }
        }

        /**
         * Moves the single selection to the clicked row, then shows or removes the SSID row.
         * Clicking the row that is already selected only rechecks the SSID row.
         */
        private void onItemClick(int position, OperationMode operationMode, View v) {
            // update selection
            if (!selectedItems.get(position, false)) {
                if (selectedPosition != RecyclerView.NO_POSITION) {
                    selectedItems.put(selectedPosition, false);
                    notifyItemChanged(selectedPosition);
                }
                selectedPosition = position;
                selectedItems.put(position, true);
                notifyItemChanged(selectedPosition);
            }

            if (operationMode.value == OperationMode.MODE_WISP) {
                if (items.contains(IMAGE_TITLE_KEY)) {
                    // Do nothing
                } else {
                    int wispIndex = items.indexOf(new OperationMode(OperationMode.MODE_WISP, getString(R.string.sysdef_repeater)));
                    Log.d("k99", "WISP mode index : " + wispIndex);
                    if (wispIndex != -1) {
                        items.add(wispIndex + 1, IMAGE_TITLE_KEY);
                        // The clicked row is the repeater row here, so position + 1 is where the
                        // SSID row was inserted.
                        notifyItemInserted(position + 1); // update UI
                    }
                }
            } else {
                int index = items.indexOf(IMAGE_TITLE_KEY);
                if (index != -1) {
                    items.remove(index);
                    notifyItemRemoved(index);
                }
            }
            // Apply stays disabled for WISP and for the mode already in use.
            updateMenuState();
        }

        private void onWispItemClick(View v) {
            showWispDialog(activity);
        }

    }

    // ===== private methods =====
    private void onApplyConfirmed(DialogInterface dialog, int which) {
        applySelectedMode();
    }

    /**
     * Clears first, because buildOperationModes only appends.
     */
    private void refreshItems() {
        items.clear();
        buildOperationModes(getContext(), AiHomeEngine.getInstance().currentDevice, items);
    }

    private boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.apply) {
            AlertDialog.Builder Builder = new AlertDialog.Builder(requireActivity());
            Builder.setTitle(getString(R.string.title_warning));
            StringBuilder messageBuilder = new StringBuilder();

            // The SDN warning appears only with VPN support and more than one SDN entry. Its %1$@
            // and %2$@ placeholders are filled by plain replace, not String.format.
            if (SdnView.isVpnSupported(AiHomeEngine.getInstance().currentDevice) && SDNUtils.getSDNCount(AiHomeEngine.getInstance().currentDevice.sdnList) > 1) {
                String message = getString(R.string.some_settings_remove_sdn_pf).replace("%1$@", getString(SdnView.getTitleResId(AiHomeEngine.getInstance().currentDevice)));
                // Assumes a selected row exists, as syncSelection sets up when a row matches
                // currentMode.
                int selectedIndex = selectedItems.indexOfValue(true);
                int itemIndex = selectedItems.keyAt(selectedIndex);
                Object selected = this.items.get(itemIndex);
                String operationModeStr = (selected instanceof OperationMode) ? ((OperationMode) selected).label : "";
                message = message.replace("%2$@", operationModeStr);
                messageBuilder.append(message + "\n\n");
            }

            if (AiHomeEngine.getInstance().currentDevice.outdoorModeVersion > 0 && !this.outdoorStatus.isEmpty()) {
                String notice = "";
                // "1" is the active state, as in OutdoorModeFragment. A notice appears only when
                // the current state differs from the device default: active with a default of off
                // asks to turn it off, and inactive with a default of on asks to turn it on.
                if ("1".equals(this.outdoorStatus) && !AiHomeEngine.getInstance().currentDevice.outdoorModeDefault) {
                    notice = getString(R.string.some_settings_turn_off_outdoor_mode);
                } else if ("0".equals(this.outdoorStatus) && (AiHomeEngine.getInstance().currentDevice.outdoorModeDefault)) {
                    notice = getString(R.string.some_settings_turn_on_outdoor_mode);
                }
                if (!notice.isEmpty()) {
                    messageBuilder.append(notice + "\n\n");
                }
            }
            messageBuilder.append(getString(R.string.operation_mode_dialog_message).replace("%@", String.valueOf(3)));
            Builder.setMessage(messageBuilder.toString());
            Builder.setPositiveButton(R.string.str_btn_yes, this::onApplyConfirmed);
            Builder.setNegativeButton(R.string.str_btn_no, null);
            Builder.show();
        }
        return false;
    }

    /**
     * The progress dialog is kept in progressDialog20 so the result handler in onViewCreated can
     * dismiss it. If the selected row is not a mode, no request is sent.
     */
    private void applySelectedMode() {
        int selectedIndex = selectedItems.indexOfValue(true);
        int itemIndex = selectedItems.keyAt(selectedIndex);
        Object item  = this.items.get(itemIndex);
        if (item instanceof OperationMode) {
            OperationMode selectOperationMode = (OperationMode) item;
            progressDialog20 = DialogManager.showProgressDialog(requireActivity(), getString(R.string.progress_apply_operation_mode));
            Log.d("AiHome", "OperationModeFragment - onApply - selectMode : " + selectOperationMode.label);
            viewModel.setOperationMode(selectOperationMode.value);
        } else {
            Log.d("AiHome", "OperationModeFragment - onApply - item class cast exception.");
        }
    }

    /**
     * Apply is disabled for WISP, which goes through the SSID row and showWispDialog instead. It
     * is also disabled when the selection equals currentMode. If the menu has no apply item,
     * nothing changes.
     */
    private void updateMenuState(){
        MenuItem applyItem = toolbar.getMenu().findItem(R.id.apply);
        if (applyItem != null) {
            int selectedIndex = selectedItems.indexOfValue(true);
            int itemIndex = selectedItems.keyAt(selectedIndex);
            Object item  = this.items.get(itemIndex);
            if (item instanceof OperationMode) {
                OperationMode selectOperationMode = (OperationMode) item;
                Log.d("k99", "Target index : " + itemIndex);
                Log.d("k99", "selectMode : " + selectOperationMode.label);
                if (selectOperationMode.value == OperationMode.MODE_WISP) {
                    applyItem.setEnabled(false);
                } else {
                    applyItem.setEnabled(selectOperationMode.value != currentMode);
                }
            }
        }
    }

    /**
     * Static, so it needs only an activity; every device detail comes from AiHomeEngine's current
     * device. Yes opens APScanListFragment.newInstance(1) in contentFrame.
     */
    public static void showWispDialog(FragmentActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.title_warning);
        String repeaterBssid = activity.getString(R.string.some_settings_reboot_repeater).replace("%@", AiHomeEngine.getInstance().currentDevice.deviceName);
        StringBuilder messageBuilder = new StringBuilder(repeaterBssid);
        // The universal repeater note appears only when the device supports it and has a non-empty
        // config.
        if (AiHomeEngine.getInstance().currentDevice.universalRepeaterSupport && !AiHomeEngine.getInstance().currentDevice.universalRepeaterConfig.isEmpty()) {
            String message = activity.getString(R.string.alert_repeater_universal_repeater_mode);
            messageBuilder.append("\n\n").append(message);
        }
        // Unlike the apply dialog, this notice depends only on the device default, not on the
        // current outdoor status.
        if (AiHomeEngine.getInstance().currentDevice.outdoorModeVersion > 0 && AiHomeEngine.getInstance().currentDevice.outdoorModeDefault) {
            String notice = activity.getString(R.string.some_settings_turn_on_outdoor_mode);
            messageBuilder.append("\n\n").append(notice);

        }
        String message = activity.getString(R.string.operation_mode_dialog_message).replace("%@", String.valueOf(3));
        messageBuilder.append("\n\n").append(message);
        builder.setMessage(messageBuilder.toString());
        builder.setPositiveButton(R.string.str_btn_yes, (dialog, which) ->
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.contentFrame, APScanListFragment.newInstance(1))
                        .addToBackStack(FRAGMENT_TAG_AP_SCAN_LIST)
                        .commit()
        );
        builder.setNegativeButton(R.string.str_btn_no, null);
        builder.show();
    }

    /**
     * A device in router mode with WISP enabled counts as WISP, and only then is wispSsid read.
     * Otherwise wispSsid is reset to empty, so an SSID from an earlier load does not linger.
     */
    private void loadCurrentMode() {
        this.currentMode = AiHomeEngine.getInstance().currentDevice.operationMode;
        this.wispSsid = "";
        if (currentMode == OperationMode.MODE_ROUTER && AiHomeEngine.getInstance().currentDevice.wispEnabled) {
            currentMode = OperationMode.MODE_WISP;
            this.wispSsid = AiHomeEngine.getInstance().currentDevice.wispSsid;
        }
    }


    // ===== OperationMode data class =====
    public static class OperationMode {
        /**
         * These values are compared directly with device.operationMode, so they must use the
         * device's own numbering.
         */
        public static final int MODE_AP = 2;
        public static final int MODE_ROUTER = 0;
        public static final int MODE_WISP = 6;

        public int value;
        public String label;

        public OperationMode(int value, String label) {
            this.value = value;
            this.label = label;
        }

        /**
         * Equality uses value only and ignores label, so a lookup with any label matches. hashCode
         * hashes the same field to stay consistent.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            OperationMode that = (OperationMode) obj;
            return Integer.valueOf(value).equals(that.value);
        }

        @Override
        public int hashCode() {
            return Objects.hash(value);
        }
    }

    /**
     * Appends to list without clearing it. Returns false and adds nothing if any argument is null;
     * otherwise returns true, even when nothing was added.
     */
    public static boolean buildOperationModes(Context context, ASDevice device, List list) {
        if (context == null || device == null || list == null) {
            return false;
        }

        // Without default SDN support, only the device's current mode is listed, and only when it
        // is router or AP. WISP is never offered on this path.
        if (!SdnView.isDefaultSupported(device)) {
            int operationMode = device.operationMode;
            switch (operationMode) {
                case OperationMode.MODE_ROUTER:
                    list.add(new OperationMode(OperationMode.MODE_ROUTER, context.getString(R.string.sysdef_router)));
                    break;
                case OperationMode.MODE_AP:
                    list.add(new OperationMode(OperationMode.MODE_AP, context.getString(R.string.sysdef_ap)));
                    break;
            }
            return true;
        }

        // A disable flag of 0 allows the mode. The order router, AP, WISP keeps WISP last, which
        // the SSID row placement relies on.
        if (device.disableRouterMode == 0) {
            list.add(new OperationMode(OperationMode.MODE_ROUTER, context.getString(R.string.sysdef_router)));
        }

        if (device.disableApMode == 0) {
            list.add(new OperationMode(OperationMode.MODE_AP, context.getString(R.string.sysdef_ap)));
        }

        if (device.wispSupport > 0) {
            list.add(new OperationMode(OperationMode.MODE_WISP, context.getString(R.string.sysdef_repeater)));
        }
        return true;
    }
}
