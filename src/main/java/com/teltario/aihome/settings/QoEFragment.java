package com.teltario.aihome.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.DualWanModeCheck;
import com.teltario.aihome.commonui.LoadingSwitchCompat;
import com.teltario.aihome.feature.FeatureBasedFragment;
import com.teltario.aihome.util.QoEUtil;
import com.teltario.aihome.util.QoSUtils;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.aihome.viewmodel.QoEViewModel;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adaptive QoS screen with an enable switch and a mode list. The toolbar report action applies the
 * chosen mode.
 */
public class QoEFragment extends FeatureBasedFragment {

    private LoadingSwitchCompat loadingSwitch;
    private RecyclerView recyclerView;
    private List<QoEItem> items = new ArrayList<>();
    private ASDevice device;
    private QoEViewModel viewModel;

    public static QoEFragment newInstance(){
        return new QoEFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Captured once. All later reads of qoeEnabled and qoeMode go through this reference.
        device = AiHomeEngine.getInstance().currentDevice;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        DualWanModeCheck wanModeCheck = new DualWanModeCheck();
        // Returning null skips onViewCreated, so no toolbar or progress dialog is set up for a
        // disallowed mode.
        if(!wanModeCheck.checkAllowed(activity, getString(R.string.adaptive_qos_title))){
            navigateBack();
            return null;
        }
        // The switch is added before the list so it sits above it. setupViewModel must come before
        // loadQoeStatus, because viewModel is null until then.
        addSwitchView();
        addRecyclerView();
        setupViewModel();
        viewModel.loadQoeStatus();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHeaderIcon(R.drawable.home_network_settings_traffic);
        setHeaderText(R.string.setting_item_qoe_name);
        setupToolbar();
        // Stays up until onFirstResult dismisses it.
        showProgressDialog();
    }

    private boolean onMenuItemClick(MenuItem item) {
        // A non-empty message means the user must confirm first. On Continue, onConfirmClicked
        // applies the setting.
        String err = QoSUtils.buildQosMessage(getContext(), device, false, 4, getString(R.string.adaptive_qos_title));
        if (!err.isEmpty()) {
            showErrorDialog(err);
        }
        else {
            showProgressDialog();
            viewModel.setQoeSetting(loadingSwitch.isChecked(), getSelectedMode());
        }
        return true;
    }

    private void addSwitchView(){
        LinearLayout body = rootView.findViewById(2131362583);
        View title = getLayoutInflater().inflate(R.layout.layout_title_switch, body, false);
        TextView titleText = title.findViewById(R.id.title);
        titleText.setText(R.string.st_title_enable_qos);
        loadingSwitch = title.findViewById(R.id.st_switch);
        body.addView(title);

        loadingSwitch.setChecked(device.qoeEnabled);
        loadingSwitch.setOnClickListener(this::onSwitchClicked);
    }

    private void addRecyclerView() {
        LinearLayout body = rootView.findViewById(2131362583);
        recyclerView = new RecyclerView(requireContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(layoutManager);
        QoEAdapter adapter = new QoEAdapter();
        recyclerView.setAdapter(adapter);
        body.addView(recyclerView);
    }

    private void setupViewModel() {
        viewModel = new ViewModelProvider(this).get(QoEViewModel.class);
        viewModel.referenceASDevice(device);
        viewModel.getQoeStatusResult().observe(getViewLifecycleOwner(), this::onFirstResult);
        viewModel.getQoeSetResult().observe(getViewLifecycleOwner(), this::onSecondResult);
    }

    private void onSwitchClicked(View view) {
        loadingSwitch.setLoading(true);
        int mode = device.qoePacketLimitDown;
        // Modes 0 and 1 are sent as 2 when toggling. 2 is also the fallback in getSelectedMode.
        if (mode == 0 || mode == 1) mode = 2;

        // Only enabling is checked first. Disabling is applied directly.
        if (loadingSwitch.isChecked()) {
            String err = QoSUtils.buildQosMessage(getContext(), device, false, 4, getString(R.string.adaptive_qos_title));
            if (!err.isEmpty()) {
                // If the user presses Continue, onConfirmClicked sends getSelectedMode(), not the
                // mode computed above.
                showErrorDialog(err);
                return;
            }
            else {
                showProgressDialog();
                viewModel.setQoeSetting(loadingSwitch.isChecked(), mode);
            }
        }
        else {
            showProgressDialog();
            viewModel.setQoeSetting(loadingSwitch.isChecked(), mode);
        }
    }

    private void showErrorDialog(String err) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(err);
        builder.setPositiveButton(
                R.string.usual_continue,
                (dialog, which) -> {
                    onConfirmClicked(dialog, which);
                }
        );
        // Cancel closes the dialog without sending any setting.
        builder.setNegativeButton(R.string.usual_cancel, null);
        builder.show();
    }

    /**
     * Handles the status load. A false result shows a toast, but the UI is still refreshed from
     * the device fields.
     */
    private void onFirstResult(Boolean result) {
        dismissProgressDialog();
        if (!result) {
            Toast.makeText(activity, R.string.s_reboot_fail, Toast.LENGTH_SHORT).show();
        }
        refreshUi();
    }

    /**
     * Handles the result of applying a setting. refreshUi dismisses the progress dialog.
     */
    private void onSecondResult(Boolean result) {
        if (!result) {
            Toast.makeText(activity, R.string.s_reboot_fail, Toast.LENGTH_SHORT).show();
        }
        refreshUi();
    }

    /**
     * Rebuilds the items from the device and hides the list while QoE is off. It also disables the
     * report action until the user taps a mode again.
     */
    private void refreshUi() {
        dismissProgressDialog();
        setMenuItemEnabled(false);
        loadItems();
        loadingSwitch.setChecked(device.qoeEnabled);
        recyclerView.setVisibility(device.qoeEnabled ? View.VISIBLE : View.GONE);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(2132017439);
        toolbar.inflateMenu(R.menu.menu_report);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClick);
        setMenuItemEnabled(false);
    }

    private void setMenuItemEnabled(boolean enable) {
        // toolbar is assigned in setupToolbar. Until then this call does nothing.
        if (toolbar != null) {
            toolbar.getMenu().findItem(R.id.action_report).setEnabled(enable);
        }
    }

    private void onConfirmClicked(DialogInterface dialog, int which) {
        showProgressDialog();
        viewModel.setQoeSetting(loadingSwitch.isChecked(), getSelectedMode());
        dialog.dismiss();
    }

    /**
     * Returns the mode of the first selected item, or 2 when none is selected.
     */
    private int getSelectedMode() {
        int mode = 2;
        for (QoEItem item : items) {
            if (item.isSelected()) {
                mode = item.getMode();
                break;
            }
        }
        return mode;
    }

    private void loadItems() {
        items = QoEUtil.buildQoEItems(requireContext(), device);
    }

    /**
     * Holds one list row. Only the selection flag changes after construction.
     */
    public static class QoEItem {
        private String name;
        private String description;
        private int icon;
        private int mode;
        private boolean selected;

        public QoEItem(String name, String description, int iconId, int mode, boolean selected) {
            this.name = name;
            this.description = description;
            this.icon = iconId;
            this.mode = mode;
            this.selected = selected;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public int getIcon() {
            return icon;
        }

        public int getMode() {
            return mode;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean val) {
            selected = val;
        }
    }

    /**
     * Reads the fragment's items field on every call, so the list that loadItems replaces is
     * picked up on the next notify.
     */
    public class QoEAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            private ImageView iconView;
            private ImageView checkView;
            public TextView titleView;

            public ItemViewHolder(View view) {
                super(view);
                titleView = view.findViewById(R.id.title);
                iconView = view.findViewById(R.id.left_icon);
                checkView = view.findViewById(R.id.right_icon);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            QoEItem item = items.get(position);
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            viewHolder.iconView.setImageResource(item.getIcon());
            viewHolder.titleView.setText(item.getName());
            viewHolder.checkView.setImageResource(R.drawable.ic_tick_new);
            viewHolder.checkView.setColorFilter(ThemeUtil.getThemeAttributeValue(getContext(), R.attr.refreshDataColor));
            viewHolder.checkView.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
            viewHolder.checkView.setContentDescription(item.isSelected() ? getString(R.string.accessibility_selected) : getString(R.string.accessibility_not_selected));

            // Clears every flag first, so the tapped item always ends up selected and exactly one
            // item is selected. Tapping the selected item leaves it selected.
            viewHolder.itemView.setOnClickListener(v -> {
                setMenuItemEnabled(true);
                for(QoEItem i : items){
                    i.setSelected(false);
                }
                items.get(position).setSelected(!items.get(position).isSelected());
                notifyDataSetChanged();
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_left_with_icon, parent, false);
            return new ItemViewHolder(view);
        }
    }
}
