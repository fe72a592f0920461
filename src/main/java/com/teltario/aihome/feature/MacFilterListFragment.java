package com.teltario.aihome.feature;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.commonui.SelectedItemCheckBox;
import com.teltario.aihome.wizard.ACLFeature;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lists the MAC addresses held in the device's MAC filter groups. In delete mode (mode 1) the user
 * checks rows and saves the unchecked rest back as the deny list. The save is a chain of commits
 * polled in engineCallback: deny, then refresh, then service restart, then Wi-Fi reconnect.
 */
public class MacFilterListFragment
extends ToolbarFragment
implements MacFilterEditFragment.Callback, Toolbar.OnMenuItemClickListener
{
    private int mode = 0; // 0: default mode, 1: delete mode.
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;
    private LinkedList macList;
    private LinkedList denyList;
    private View rootView;
    private View emptyView;

    // User interface state.
    private SwipeRefreshLayout swipeRefresh;

    private AiHomeEngine engine = null;
    private ASDevice device = null;
    private String wifiSsid = "";
    private int wifiNetworkId = -1;
    private int highlightColor;
    private int transparentColor;
    private boolean hasPendingChange = false;
    private ASCommit denyCommit = null;
    private ASCommit restartCommit = null;
    private ASCommit refreshCommit = null;

    private String macAddress = "";

    private boolean done;

    // Engine
    private AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        // Polled by the engine while the fragment is resumed. A commit in state 2 is finished but
        // not yet handled; setting it to 3 or nulling the field stops the same result being
        // handled again on the next tick. Results that arrive while paused keep state 2 and are
        // handled after onResume.
        @Override
        public boolean updateUI(long nowMilli) {

            if (refreshCommit != null && refreshCommit.state == 2) {
                refreshCommit.state = 3; // Mark is done.

                // ASCommit for refresh MAC filter.
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }

                if (refreshCommit.result == 1) {

                    // Re-load MAC list.
                    loadMacList();
                    // Hide delete mode toolbar icon when list is empty
                    updateMenu(mode);

                    if (macList != null) {
                        emptyView.setVisibility(macList.size() == 0 ? View.VISIBLE : View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }

                dismissProgressDialog();
                refreshCommit = null;

                // Once onDone has run, done stays true for the life of this instance, so every
                // later completed refresh also issues a restart.
                if (done) {
                    restartCommit = device.restartService((JSONObject) null);
                }
            }

            if (restartCommit != null && restartCommit.state == 2) {
                restartCommit.state = 3;

                dismissProgressDialog();

                if (restartCommit.result != 1) {
                    Log.d("ASDevice", "MAC filter restart service failed");
                } else {
                    if (!device.isRemote) {
                        try {
                            ASLog.info("AiHome", "wifiConnect " + wifiSsid + " " + wifiNetworkId);

                            JSONObject wifiConfig = new JSONObject();
                            wifiConfig.put("wifiSSID", wifiSsid);
                            wifiConfig.put("wifiConnectTimeout", "180");
                            wifiConfig.put("wifiNetworkId", String.valueOf(wifiNetworkId));

                            // Waits 10000 ms before reconnecting; the reconnect itself is given
                            // "180" as its timeout value.
                            engine.sleepWorker(10000L);

                            engine.connectWifi(wifiConfig);
                        } catch (Exception e) {e.printStackTrace();
                            Log.d("ASDevice", "MAC filter re-connect wifi exception");
                        }
                    }
                }

                restartCommit = null; // It's done.
            }

            // Mode reset and reload happen even when the deny failed, so the list always shows the
            // device's state after the attempt.
            if (denyCommit != null && denyCommit.state == 2) {
                if (denyCommit.result != 1) {
                    Toast.makeText(getContext(), R.string.settings_devices_mac_filter_cant_deny_toast, Toast.LENGTH_SHORT).show();
                }
                denyCommit = null; // It's done.
                mode = 0; // Reset mode to 0.
                onDone(); // Refresh list.
            }

            return true; // Keep update UI.
        }
    };

    /**
     * Called from onCreate with the MAC passed via newInstanceWithMac. If the MAC is already
     * listed, a dialog explains this and its handlers clear the MAC. Otherwise the edit screen
     * opens with the MAC prefilled.
     */
    private void checkPresetMac() {
        if (macAddress.length() <= 0) return;

        // Check if the macAddress is already exist in list.
        for (Object o: macList) {
            MacFilterListFragment.ListItem item = (MacFilterListFragment.ListItem)o;
            if (item.macAddress.equals(this.macAddress)) {
                showRemoveConfirmDialog();
                return;
            }
        }

        openEditFragment();
        // Cleared only after openEditFragment, which reads macAddress to fill its arguments. It is
        // cleared even when the node limit check stops the edit screen from opening.
        macAddress = "";
    }

    /**
     * Rebuilds macList from device.macFilterGroups and resets every selection. A MAC found in
     * several groups gives one row with the group names joined by spaces. For example, the same
     * MAC in groups "A" and "B" yields groupName "A B". Row order follows the map's iteration
     * order.
     */
    private void loadMacList() {
        macList.clear();

        // Get all MAC addresses in deny groups.
        Map<String, List<String>> denyGroups = device.macFilterGroups;

        for (Map.Entry<String, List<String>> group: denyGroups.entrySet()) {
            List<String> macTable = group.getValue();
            String groupId = group.getKey();
            String groupName = device.getMacFilterGroupName(groupId);

            // Add MAC addresses into table
            for (String mac: macTable) {
                // Check if the key exist in the table.
                boolean existed = false;
                for (Object o: macList) {
                    MacFilterListFragment.ListItem item = (MacFilterListFragment.ListItem)o;
                    if (item.macAddress.equals(mac)) {
                        item.groupName += " " + groupName;
                        existed = true;
                        break;
                    }
                }
                // If the key exist, don't replace the value and continue to the next loop.
                if (existed) continue;

                String deviceName = "";
                for (Object o: device.clientList) {
                    ASClient client = (ASClient) o;
                    if (client.uuid.equals(mac)) {
                        deviceName = client.deviceName;
                        break;
                    }
                }

                MacFilterListFragment.ListItem item = new MacFilterListFragment.ListItem();
                item.macAddress = mac;
                // Falls back to the no-device string when no client matches or the match has an
                // empty name.
                item.deviceName = deviceName.equals("") ? getString(R.string.finish_no_device) : deviceName;
                item.groupName = groupName;
                item.selected = false;
                macList.offer(item);
            }
        }
    }

    public static MacFilterListFragment newInstanceWithSection(int number) {
        MacFilterListFragment f = new MacFilterListFragment();

        Bundle args = new Bundle();
        args.putInt("section_number", number);
        f.setArguments(args);

        return f;
    }

    public static MacFilterListFragment newInstanceWithMac(String macAddress) {
        MacFilterListFragment f = new MacFilterListFragment();

        Bundle args = new Bundle();
        args.putString("mac_address", macAddress);
        f.setArguments(args);

        return f;
    }

    private void confirmDenyAll() {
        showDenyConfirmDialog();
    }

    private void openEditFragment() {
        // A positive result from the node limit check aborts before any fragment transaction
        // starts.
        if(ACLFeature.checkAddedNodeLimit(activity, device,1) > 0){
            return;
        }

        // Start MacFilterEditFragment.
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        MacFilterEditFragment fragment = MacFilterEditFragment.newInstance();
        fragment.setCallback(this);

        Bundle arg = new Bundle();
        // macList itself goes into the bundle; ListItem implements Serializable so this is
        // allowed.
        arg.putSerializable("black_mac_list", macList);

        if (macAddress.length() > 0) {
            arg.putString("mac_address", macAddress);
        }

        fragment.setArguments(arg);

        transaction.replace(R.id.fragment_container_layout, fragment,"MacFilterEditFragment");

        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    private void enterDeleteMode() {
        mode = 1; // Switch to delete mode.
        adapter.notifyDataSetChanged(); // Update display mode.
        updateMenu(mode);
    }

    private void showDenyConfirmDialog() {
        SpannableStringBuilder tmpStr = new SpannableStringBuilder();

        // The coloured warning line is added only when the device sets macFilterWarning.
        if (device.macFilterWarning) {
            SpannableString str = new SpannableString(getString(R.string.settings_devices_mac_filter_deny_popup_hint_forbid) + "\n");
            str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.popUp_warning)), 0, str.length(), 0);
            tmpStr.append(str);
        }
        tmpStr.append(getString(R.string.settings_devices_mac_filter_deny_popup_hint) + "\n" + getString(R.string.settings_devices_mac_filter_deny_popup_hint_confirm));

        // Show confirm dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(getString(R.string.wireless_acsetting_popup_warning));
        dialog.setMessage(tmpStr);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Checked rows are the ones being removed, so only unchecked MACs are sent. For
                // example, with rows A, B and C and B checked, the deny list sent is [A, C]. With
                // every row checked, an empty deny list is sent.
                denyList.clear();
                // Push the MAC address to deny list.
                for (Object o: macList) {
                    MacFilterListFragment.ListItem item = (MacFilterListFragment.ListItem)o;
                    if (!item.selected) {
                        denyList.offer(item.macAddress);
                    }
                }

                // Deny black list.
                denyCommit = device.setMacFilter("deny", denyList, ASDevice.MAC_FILTER_TARGET);

                showProgressDialog(); // Set UI in progress.
            }
        });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    private void showRemoveConfirmDialog() {
        // Show confirm dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(getString(R.string.wireless_acsetting_popup_warning));
        dialog.setMessage(getString(R.string.settings_devices_mac_already_add));
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                macAddress = ""; // Clear preset mac address.
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                macAddress = ""; // Clear preset mac address.
            }
        });
        dialog.show();
    }

    /**
     * The menu is cleared first so repeated calls do not stack inflated items. The click listener
     * is re-attached each time. In mode 0 the delete icon is hidden while the list is empty. In
     * mode 1 the deny icon starts disabled until a row is checked.
     */
    private void updateMenu(int mode) {
        // Update menu items.
        toolbar.getMenu().clear();
        toolbar.setOnMenuItemClickListener(this);

        if (mode == 0) {
            // Inflate menu into toolbar.
            toolbar.inflateMenu(R.menu.menu_main);
            MenuItem deleteItem = toolbar.getMenu().findItem(R.id.action_delete);

            // If there is no item currently, disable delete mode icon.
            if (macList != null && macList.size() == 0) {
                deleteItem.setEnabled(false);
                deleteItem.setVisible(false);
            }
            else {
                deleteItem.setEnabled(true);
                deleteItem.setVisible(true);
            }
        } else if (mode == 1) {
            // Inflate menu into toolbar.
            toolbar.inflateMenu(R.menu.menu_mac_filter_delete);
            // Set deny icon.
            MenuItem denyItem = toolbar.getMenu().findItem(R.id.action_deny);
            denyItem.setEnabled(false);
        }
    }

    class MacFilterAdapter
    extends RecyclerView.Adapter<MacFilterAdapter.ViewHolder>
    {
        private LinkedList items;

        public MacFilterAdapter(LinkedList item) {
            this.items = item;
        }

        /**
         * The view type is the current mode. Changing mode and calling notifyDataSetChanged
         * therefore replaces plain holders with RemoveViewHolder instances and back. Both types
         * inflate the same layout.
         */
        @Override
        public int getItemViewType(int position) {
            return mode;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private TextView infoView;
            private TextView descView;
            private TextView statusView;
            private Group groupView;

            public ViewHolder(View view) {
                super(view);

                nameView = view.findViewById(R.id.name);
                infoView = view.findViewById(R.id.info);
                descView = view.findViewById(R.id.desc);
                statusView = view.findViewById(R.id.status);
                groupView = view.findViewById(R.id.group);
            }
        }

        public class RemoveViewHolder
        extends MacFilterAdapter.ViewHolder
        implements View.OnClickListener
        {
            private SelectedItemCheckBox checkBox;

            public RemoveViewHolder(View view) {
                super(view);

                checkBox = view.findViewById(R.id.icon);
                view.setOnClickListener(this);
            }

            /**
             * Toggles the row. The deny icon is enabled only while at least one row is checked.
             */
            @Override
            public void onClick(View v) {
                MacFilterListFragment.ListItem item = (MacFilterListFragment.ListItem)items.get(this.getLayoutPosition());

                // Check status.
                item.selected = !item.selected;
                notifyItemChanged(this.getLayoutPosition());

                // Check if any items are checked.
                boolean disabled = true;
                for (Object o: items) {
                    MacFilterListFragment.ListItem listItem = (MacFilterListFragment.ListItem) o;
                    if (listItem.selected == true) {
                        disabled = false;
                        break;
                    }
                }

                // If there are not any checked items, disable deny icon. Otherwise, enable it.
                MenuItem denyItem = toolbar.getMenu().findItem(R.id.action_deny);
                // findItem returns null unless the delete-mode menu is inflated.
                if (denyItem != null) {
                    denyItem.setEnabled(!disabled);
                }
            }
        }

        @Override
        public MacFilterAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mac_filter, parent, false);

            if (viewType == 0) {
                return new MacFilterAdapter.ViewHolder(view);
            } else {
                return new MacFilterAdapter.RemoveViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(MacFilterAdapter.ViewHolder holder, int position) {
            MacFilterListFragment.ListItem item = (MacFilterListFragment.ListItem)this.items.get(position);

            holder.groupView.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);

            String deviceName = item.deviceName;
            holder.nameView.setText(deviceName);

            holder.infoView.setText(item.macAddress);
            holder.descView.setText(item.groupName);

            holder.statusView.setVisibility(View.VISIBLE);

            if (holder instanceof RemoveViewHolder) {
                RemoveViewHolder removeHolder = (RemoveViewHolder)holder;
                removeHolder.checkBox.setCheck(item.selected);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * In delete mode, back returns to the normal list instead of leaving the fragment. Row
     * selections are kept until the next reload.
     */
    @Override
    public boolean navigateBack() {
        if (mode == 1) {
            mode = 0;
            updateMenu(mode);
            this.adapter.notifyDataSetChanged();
            return true;
        } else {
            return super.navigateBack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.engine = AiHomeEngine.getInstance();
        this.device = engine.currentDevice;

        // Parsing arguments.
        if (getArguments() != null) {
            macAddress = getArguments().getString("mac_address", "");
        }

        this.wifiSsid = engine.wifiSsid;
        this.wifiNetworkId = engine.networkId;

        macList = new LinkedList();
        denyList = new LinkedList();
        loadMacList();
        checkPresetMac();

        transparentColor = getResources().getColor(android.R.color.transparent);
        highlightColor = getResources().getColor(R.color.cell_bg_deleted);

        done = false;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        rootView = inflater.inflate(R.layout.fragment_mac_white_list, container, false);

        // Init empty view.
        emptyView = rootView.findViewById(R.id.list_empty);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MacFilterAdapter(macList);
        recyclerView.setAdapter(adapter);

        // Shows the placeholder when the list loaded in onCreate is empty.
        emptyView.setVisibility(macList.size() != 0 ? View.GONE : View.VISIBLE);

        swipeRefresh = rootView.findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Get latest MAC list.
                refreshCommit = device.getMacFilter();

                // Invoke all commit.
                device.commitAll();
            }
        });

        swipeRefresh.setColorSchemeResources(R.color.emui_color_accent);

        // Reuses a GetMacFilter commit already pending on the device rather than starting a second
        // one. A progress dialog is shown only when a new commit is created here.
        refreshCommit = (ASCommit) device.commitMap.get(ASDevice.Action.GetMacFilter);

        if (refreshCommit == null) {
            refreshCommit = device.getMacFilter();
            showCancelableProgressDialog(true);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissProgressDialog();;
    }

    /**
     * Called by the edit fragment and after a deny. Setting done makes the refresh's completion
     * start the restart step.
     */
    @Override
    public void onDone() {
        // Show progress dialog while commit is not yet complete.
        showProgressDialog();

        // Refresh page.
        done = true; // For MacFilterListFragment.
        refreshCommit = device.getMacFilter();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_add) {
            openEditFragment();
        } else if (itemId == R.id.action_delete) {
            enterDeleteMode();
        } else if (itemId == R.id.action_deny) {
            confirmDenyAll();
        }
        // Returning false lets other handlers also see the click.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume; commits are only handled while the fragment is resumed.
        this.engine.removeCallback(engineCallback); // Stop receiving engine updates.
    }

    @Override
    public void onResume() {
        super.onResume();
        this.engine.addCallback(this.engineCallback); // Receive engine updates.
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set title.
        toolbar.setTitle(getString(R.string.menu_item_mac_filter));

        // Inflate menu into toolbar.
        toolbar.inflateMenu(R.menu.menu_main);

        updateMenu(this.mode);
    }

    // Class object.
    static class ListItem
    implements Serializable
    {
        String macAddress;
        String deviceName;
        String groupName;
        boolean selected;
    }
}
