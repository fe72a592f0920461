package com.teltario.aihome;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.commonui.SelectedItemCheckBox;
import com.teltario.aihome.dialogBottomSheet.GuideBackhaulPriorityDialog;
import com.teltario.aihome.util.ListItemHelper;
import com.teltario.aihome.wizard.AiMeshFeature;
import com.teltario.engine.ASBackhaulPortItem;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user pick the Ethernet backhaul port of a mesh node.
 */
public class RouterBackhaulPriorityFragment extends MainActivityBaseFragment {
    /**
     * Same list instance the adapter holds, so it is refilled in place and never reassigned.
     */
    private LinkedList backhaulPorts;
    private AiHomeEngine engine;
    private ASDevice mainRouter;
    private ASDevice device;
    private ItemListAdapter adapter;
    private boolean filterByType;
    /**
     * Replaced by the device's own backhaul port in onResume before it is read.
     */
    private String currentPort = "3";
    private SparseBooleanArray checkedPorts;

    public static RouterBackhaulPriorityFragment newInstance(int sectionNumber, String deviceMacAddress) {
        RouterBackhaulPriorityFragment fragment = new RouterBackhaulPriorityFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putString("device_mac_address", deviceMacAddress);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sends the selected backhaul port to the node through the main router and leaves the screen.
     */
    private void sendPortConfig() {
        // The save item is enabled only while one row is checked, so a true entry exists here. The
        // key of that entry is the row position, which indexes backhaulPorts.
        int targetId = checkedPorts.indexOfValue(true);
        targetId = checkedPorts.keyAt(targetId);
        Log.d("k99", "Target index : " + targetId);
        ASBackhaulPortItem target = (ASBackhaulPortItem)backhaulPorts.get(targetId);
        Log.d("k99", "Target : " + target.getName());
        Log.d("k99", "Target : " + AiMeshFeature.getPortDescription(activity, filterByType, target, device.backhaulPorts));

        // The local device copy takes the new port right away, so a return to this screen shows it
        // as current.
        device.backhaulConfigKey = target.getName();
        JSONObject config = new JSONObject();
        try {
            config.put("re_mac", device.macAddress);
            config.put("cmd", "amas_ethernet");
            config.put("input", target.getName());
            // The node is reached through the main router, addressed by the node's MAC in re_mac.
            mainRouter.setReConfig(config);
        } catch (JSONException e) {
            Log.d("AiHome", "Fragment - Set RE config exception.");
            e.printStackTrace();
        }

        goBack();
    }

    private void loadBackhaulPorts() {
        // Emptied in place because the adapter reads this same list.
        backhaulPorts.clear();

        if (filterByType) {
            // With filterByType set, only ports meeting the model rule or with status 1 are
            // listed. Otherwise every port is listed.
            for (Map.Entry portEntry : device.backhaulPortItems.entrySet()) {
                ASBackhaulPortItem item = (ASBackhaulPortItem) portEntry.getValue();
                if(device.modelName.contains("XP4")) // XP4 lists only the first port with status 3
                {
                    if(item.getStatus() == 3) {
                        backhaulPorts.offer(item);
                        return;
                    }
                }
                else if(device.backhaulPortItems.size() > 1 && item.getName().equals("3")) // port "3" is always listed when there is more than one port
                {
                    backhaulPorts.offer(item);
                }
                else if (item.getStatus() == 1)
                {
                    backhaulPorts.offer(item);
                }
            }
        }
        else {
            for (Map.Entry portEntry : device.backhaulPortItems.entrySet()) {
                ASBackhaulPortItem item = (ASBackhaulPortItem) portEntry.getValue();
                backhaulPorts.offer(item);
            }
        }
    }

    /**
     * Dims the save icon and disables the item unless a row is checked. For example, alpha 255
     * with a selection and 130 without.
     */
    private void prepareOptionsMenu() {
        final MenuItem item = toolbar.getMenu().findItem(R.id.save);
        if (item != null) {
            int selectedPosition = checkedPorts.indexOfValue(true);
            Drawable icon = item.getIcon();
            if (icon != null) {
                // Mutating first keeps the alpha change from reaching other users of the same
                // drawable state.
                icon.mutate();
                icon.setAlpha(selectedPosition >= 0 ? 255 : 130);
            }
            item.setEnabled(selectedPosition >= 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String macAddress = getArguments().getString("device_mac_address", "");
        engine = AiHomeEngine.getInstance();
        mainRouter = engine.currentDevice;
        // The screen may target the main router itself or one of its nodes, matched by MAC.
        if (macAddress.equals(mainRouter.macAddress)) {
            device = mainRouter;
        } else {
            device = mainRouter.findNodeByMac(macAddress);
        }

        // Falls back to the engine lookup by MAC when neither the main router nor its node list
        // has this address.
        if (device == null) {
            ASLog.d("AiHome", "RouterBackhaulPriorityFragment onCreate - Device null!");
            device = engine.getOrCreateDevice(macAddress);
        }

        checkedPorts = new SparseBooleanArray();
        backhaulPorts = new LinkedList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.router_lan_backhaul_list_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so the filter and current port follow the latest device state.
        filterByType = mainRouter.ethernetBackhaulEnabled;
        currentPort = device.backhaulConfigKey;
        loadBackhaulPorts();

        // The adapter already exists here because onViewCreated runs before onResume.
        adapter.selectCurrentPort();
        adapter.notifyDataSetChanged();

        // Syncs the save item with the selection restored from the current port.
        prepareOptionsMenu();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        adapter = new ItemListAdapter(backhaulPorts);
        recyclerView.setAdapter(adapter);

        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.aimesh_ic_clear_30);
            toolbar.inflateMenu(R.menu.settings_bar_menu);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.save:
                            sendPortConfig();
                            break;
                        case R.id.help:
                            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                            // The tag used for this lookup must match the tag passed to show
                            // below.
                            Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("guide_backhaul_priority_fragment_tag");
                            if (prev != null) {
                                ft.remove(prev);
                            }
                            ft.addToBackStack(null);
                            GuideBackhaulPriorityDialog newFragment = GuideBackhaulPriorityDialog.newInstance(1, device.macAddress);
                            newFragment.show(ft, "guide_backhaul_priority_fragment_tag");
                            break;
                    }

                    // Both items fall through to false.
                    return false;
                }
            });

            TextView customTitle = view.findViewById(R.id.custom_title);
            if (customTitle != null) {
                customTitle.setText(R.string.BackhaulPriority);
            } else {
                toolbar.setTitle(R.string.BackhaulPriority);
            }
        }
    }

    public class ItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List items;
        private int selectedPosition;

        public ItemListAdapter(List items) {
            // -1 means no row is selected.
            selectedPosition = -1;
            this.items = items;
        }

        public void selectCurrentPort() {
            // Marks the row whose name matches currentPort. If none matches, nothing is checked
            // and save stays disabled.
            for (int i = 0; i < items.size(); i++) {
                if (((ASBackhaulPortItem)items.get(i)).getName().equals(currentPort)) {
                    selectedPosition = i;
                    checkedPorts.put(i, true);
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ASBackhaulPortItem item = (ASBackhaulPortItem) items.get(position);
            RouterViewHolder routerViewHolder = (RouterViewHolder) holder;
            String portDescription = AiMeshFeature.getPortDescription(activity, filterByType, item, device.backhaulPorts);
            routerViewHolder.label.setText(portDescription);
            // Rows with no entry in checkedPorts show as unchecked.
            routerViewHolder.checkBox.setCheck(checkedPorts.get(position, false));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.router_backhaul_list_item, parent, false);
            RouterViewHolder holder = new RouterViewHolder(itemView, new ListItemHelper.OnClickListener() {
                @Override
                public void onClick(View v, int position) {
                    // Tapping the checked row clears it, leaving nothing selected.
                    if (checkedPorts.get(position, false)) {
                        selectedPosition = -1;
                        checkedPorts.delete(position);
                        notifyItemChanged(position);
                    } else {
                        // Unchecks the previous row so at most one entry is true, which
                        // indexOfValue(true) relies on.
                        if (selectedPosition != -1) {
                            checkedPorts.put(selectedPosition, false);
                            notifyItemChanged(selectedPosition);
                        }
                        selectedPosition = position;
                        checkedPorts.put(position, true);
                        notifyItemChanged(selectedPosition);
                    }

                    prepareOptionsMenu();
                }
            });

            return holder;
        }

        private class RouterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView label;
            private SelectedItemCheckBox checkBox;
            private ListItemHelper.OnClickListener clickListener;

            private RouterViewHolder(View itemView, ListItemHelper.OnClickListener clickListener) {
                super(itemView);
                label = itemView.findViewById(com.valvibex.aiwizardlibrary.R.id.title);
                checkBox = itemView.findViewById(com.valvibex.aiwizardlibrary.R.id.icon);

                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The position is read at click time because a holder is rebound to different
                // rows.
                clickListener.onClick(v, this.getLayoutPosition());
            }
        }
    }
}
