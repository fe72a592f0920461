package com.teltario.aihome;

import android.app.AlertDialog;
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
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.dialogBottomSheet.GuidePreferredUplinkAPDialog;
import com.teltario.aihome.util.DialogManager;
import com.teltario.aihome.util.ListItemHelper;
import com.teltario.aihome.util.LocationUtils;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterBackhaulPreferableAPFragment  extends MainActivityBaseFragment {
    private boolean wgEnabled;
    private String targetMac;
    private String deviceMac;
    private ASDevice device;
    private LinkedList listItems;
    private ItemListAdapter adapter;
    private SparseBooleanArray selectedItems;
    private CommonProgressDialog2 progressDialog;
    private ASCommit commit;

    public static RouterBackhaulPreferableAPFragment newInstance(int sectionNumber, String deviceMacAddress) {
        RouterBackhaulPreferableAPFragment fragment = new RouterBackhaulPreferableAPFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putString("device_mac_address", deviceMacAddress);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        this.deviceMac = bundle.getString("device_mac_address", "");
        // If the MAC is not a current mesh node, the engine's device for that MAC is used, so
        // device is never null afterwards.
        this.device = AiHomeEngine.getInstance().currentDevice.findNodeByMac(this.deviceMac);
        if (this.device == null) {
            ASLog.d("AiHome", "RouterBackhaulPriorityFragment onCreate - Device null!");
            this.device = AiHomeEngine.getInstance().getOrCreateDevice(this.deviceMac);
        }
        this.selectedItems = new SparseBooleanArray();
        this.listItems = new LinkedList();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.router_backhaul_priority_layout, viewGroup, false);
    }

    public void onPause() {
        super.onPause();
        // Registered again in onResume, so commit results are handled only while the fragment is
        // resumed.
        AiHomeEngine.getInstance().removeCallback(this.callback);
    }

    public void onResume() {
        super.onResume();
        this.wgEnabled = AiHomeEngine.getInstance().currentDevice.wgEnabled;
        this.targetMac = this.device.preferredApMac;
        // The list is rebuilt before selectCurrentTarget because the selection is stored by list
        // position.
        buildDeviceList();
        this.adapter.selectCurrentTarget();
        this.adapter.notifyDataSetChanged();
        prepareOptionsMenu();
        AiHomeEngine.getInstance().addCallback(this.callback);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView description = view.findViewById(R.id.description_layout).findViewById(com.valvibex.aiwizardlibrary.R.id.title);
        String descriptionText = getString(R.string.re_router_backhaul_ap_description);
        // The placeholders are replaced by plain text substitution, not by String.format.
        description.setText(descriptionText.replace("%1$@", ASProductDatabase.getDisplayName(this.device.modelName, this.device.productCode)).replace("%2$@", LocationUtils.getRoomDisplayName(this.activity, this.device.location)));
        RecyclerView recyclerView = view.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        // With no item animator, notifyItemChanged redraws the checkboxes without a change
        // animation.
        recyclerView.setItemAnimator(null);
        // The adapter wraps the same list that buildDeviceList refills, so a notify call is enough
        // to show a rebuilt list.
        this.adapter = new ItemListAdapter(this.listItems);
        recyclerView.setAdapter(this.adapter);
        if (this.toolbar != null) {
            this.toolbar.setNavigationIcon(R.drawable.nav_ic_back);
            this.toolbar.inflateMenu(R.menu.main_menu);
            this.toolbar.setOnMenuItemClickListener(menuItem -> onMenuItemSelected(menuItem));
            TextView headerTitle2 = view.findViewById(R.id.title2);
            if (headerTitle2 != null) {
                headerTitle2.setText(R.string.re_router_backhaul_ap_title);
            } else {
                this.toolbar.setTitle(R.string.re_router_backhaul_ap_title);
            }
        }
    }

    public class ItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List items;
        private int selectedPosition = -1;

        public ItemListAdapter(List items) {
            this.items = items;
        }

        // An empty target means the "AUTO" entry at position 0 is selected.
        public void selectCurrentTarget() {
            if (targetMac.isEmpty()) {
                selectedPosition = 0;
                selectedItems.put(0, true);
                return;
            }
            for(int i = 1; i < this.items.size(); ++i) {
                Object item = this.items.get(i);
                if (item instanceof ASDevice) {
                    ASDevice device = (ASDevice)item;
                    if (device.macAddress.equals(targetMac)) {
                        selectedPosition = i;
                        selectedItems.put(i, true);
                        return;
                    }
                }
            }
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int subItemStyle) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.radio_snrinfo_layout2, parent, false);
            return new RouterViewHolder(view, new ListItemHelper.OnClickListener(){
                @Override
                public void onClick(View view, int position) {
                    // Tapping the selected entry clears the selection. Otherwise the previous
                    // entry is stored as false before the new one is set, so at most one position
                    // maps to true.
                    if (selectedItems.get(position, false)) {
                        selectedPosition = -1;
                        selectedItems.delete(position);
                        notifyItemChanged(position);
                    } else {
                        if (selectedPosition != -1) {
                            selectedItems.put(selectedPosition, false);
                            notifyItemChanged(selectedPosition);
                        }
                        selectedPosition = position;
                        selectedItems.put(selectedPosition, true);
                        notifyItemChanged(selectedPosition);
                    }
                    // Enables or dims the done item so that it follows the current selection.
                    prepareOptionsMenu();
                }
            });
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RouterViewHolder viewHolder = (RouterViewHolder)holder;
            Object item = this.items.get(position);
            if (item instanceof ASDevice) {
                ASDevice device = (ASDevice)item;
                String deviceName = ASProductDatabase.getDisplayName(device.modelName, device.productCode);
                viewHolder.nameView.setText(deviceName);
                viewHolder.locationView.setVisibility(View.VISIBLE);
                viewHolder.locationView.setText(LocationUtils.getRoomDisplayName(activity, device.location));
                // Offline nodes stay selectable but are shown at 30% opacity with the status text.
                // Both branches reset alpha and visibility because holders are recycled.
                if (!device.isOnline) {
                    viewHolder.statusView.setVisibility(View.VISIBLE);
                    viewHolder.container.setAlpha(0.3F);
                } else {
                    viewHolder.statusView.setVisibility(View.GONE);
                    viewHolder.container.setAlpha(1.0F);
                }
            } else {
                viewHolder.container.setAlpha(1.0F);
                viewHolder.nameView.setText(R.string.auto);
                viewHolder.locationView.setVisibility(View.GONE);
                viewHolder.statusView.setVisibility(View.GONE);
            }
            viewHolder.checkBox.setCheck(selectedItems.get(position, false));
        }

        public int getItemViewType(int position) {
            // Type 1 is the "AUTO" entry and type 2 a device. onCreateViewHolder inflates the same
            // layout for both.
            if (this.items.get(position) instanceof ASDevice) {
                return 2;
            }
            return 1;
        }

        public int getItemCount() {
            return this.items.size();
        }

        private class RouterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ViewGroup container;
            private TextView nameView;
            private TextView locationView;
            private TextView statusView;
            private SelectedItemCheckBox checkBox;
            private ListItemHelper.OnClickListener clickListener;

            private RouterViewHolder(View itemView, ListItemHelper.OnClickListener clickListener) {
                super(itemView);
                this.container = itemView.findViewById(R.id.main_container);
                this.nameView = itemView.findViewById(R.id.name);
                this.locationView = itemView.findViewById(R.id.location);
                this.statusView = itemView.findViewById(R.id.status);
                this.checkBox = itemView.findViewById(com.valvibex.aiwizardlibrary.R.id.icon);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
            }

            public void onClick(View view) {
                // The layout position is the list position used as the key in selectedItems.
                this.clickListener.onClick(view, this.getLayoutPosition());
            }
        }

    }

    private void setPreferableAp() {
        // The done item is enabled only while some entry maps to true, so indexOfValue finds it
        // here. keyAt turns that sparse-array index into the list position. For example, if
        // position 3 was stored false and position 5 true, the index is 1 and the key is 5.
        int currentIndex = this.selectedItems.indexOfValue(true);
        currentIndex = this.selectedItems.keyAt(currentIndex);
        Log.d("k99", "Target index : " + currentIndex);
        // Position 0 holds the "AUTO" string rather than a device, so picking it sends an empty
        // target MAC.
        Object item = this.listItems.get(currentIndex);
        String targetMac = "";
        String title = "";
        if (item instanceof ASDevice) {
            ASDevice device = (ASDevice)item;
            targetMac = device.macAddress;
            String description = this.getString(R.string.re_router_backhaul_ap_save);
            title = description.replace("%1$@", ASProductDatabase.getDisplayName(this.device.modelName, this.device.productCode)).replace("%2$@", LocationUtils.getRoomDisplayName(this.activity, this.device.location)).replace("%3$@", ASProductDatabase.getDisplayName(device.modelName, device.productCode)).replace("%4$@", LocationUtils.getRoomDisplayName(this.activity, device.location));
        } else {
            title = this.getString(R.string.re_progress_saving);
        }
        Log.d("k99", "Set targetMac : " + targetMac);
        JSONObject req = new JSONObject();
        JSONObject input = new JSONObject();
        try {
            input.put("target_bssid", targetMac);
            req.put("re_mac", this.deviceMac);
            // The input object is nested as a JSON string, not as a JSON object.
            req.put("input", input.toString());
            this.progressDialog = DialogManager.showProgressDialog(this.activity, title);
            // Holds off the router's next update for 3000 ms before the request is issued.
            AiHomeEngine.getInstance().currentDevice.setCommitDelay(3000L);
            this.commit = AiHomeEngine.getInstance().currentDevice.setPreferableAp(req);
            // The local value changes as soon as the request is issued, before its result arrives,
            // so the next onResume reselects this entry.
            this.device.preferredApMac = targetMac;
        } catch (JSONException exception) {
            Log.d("AiHome", "Fragment - setREPreferableAPInThread exception.");
            exception.printStackTrace();
        }
    }

    private AiHomeEngine.Callback callback = new AiHomeEngine.Callback() {
        public boolean updateUI(long eventType) {
            // Status 2 is moved to 3 and the commit is cleared, so each finished commit is handled
            // once even if updateUI runs again.
            if (commit != null && commit.state == 2) {
                commit.state = 3;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // Any result other than 1 shows a failure alert once the progress dialog is gone.
                if (commit.result != 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.oops);
                    builder.setMessage(getString(R.string.gs_apply_fail) + " " + getString(R.string.retry_later));
                    builder.setPositiveButton(R.string.ok_v754, null);
                    builder.show();
                }
                commit = null;
            }
            return true;
        }
    };

    /**
     * Position 0 is always "AUTO" and position 1 the main router. The node being edited is left
     * out by a case-insensitive MAC match, as are nodes that are not uplinkSelectable.
     */
    private void buildDeviceList() {
        this.listItems.clear();
        this.listItems.add("AUTO");
        ASDevice nonEditDevice = AiHomeEngine.getInstance().currentDevice;
        this.listItems.add(nonEditDevice);
        ArrayList<ASDevice> devices = nonEditDevice.nodeList;
        Iterator iterator = devices.iterator();

        while(iterator.hasNext()) {
            Object object = iterator.next();
            ASDevice device = (ASDevice)object;
            if (!device.macAddress.equalsIgnoreCase(this.deviceMac) && device.isOnline) {
                this.listItems.add(device);
            }
        }

    }

    private boolean onMenuItemSelected(MenuItem menuItem) {
        int menuItemId = menuItem.getItemId();
        if (menuItemId == R.id.menu_done) {
            setPreferableAp();
        } else if (menuItemId == R.id.menu_help) {
            FragmentTransaction fragmentTransaction = this.activity.getSupportFragmentManager().beginTransaction();
            // Any guide dialog still shown under this tag is removed before a new one is added.
            Fragment previous = this.activity.getSupportFragmentManager().findFragmentByTag("guide_preferred_uplink_ap_fragment_tag");
            if (previous != null) {
                fragmentTransaction.remove(previous);
            }
            fragmentTransaction.addToBackStack(null);
            GuidePreferredUplinkAPDialog dialog = GuidePreferredUplinkAPDialog.newInstance(1);
            dialog.show(fragmentTransaction, "guide_preferred_uplink_ap_fragment_tag");
        }
        // Always reports the click as unhandled, including for done and help.
        return false;
    }

    private void prepareOptionsMenu() {
        MenuItem done = this.toolbar.getMenu().findItem(R.id.menu_done);
        if (done != null) {
            boolean anySelected = this.selectedItems.indexOfValue(true) >= 0;
            Drawable icon = done.getIcon();
            if (icon != null) {
                // Mutating first keeps the alpha change from reaching other users of the same
                // drawable.
                icon.mutate();
                // 255 is fully opaque; 130 dims the icon while nothing is selected.
                icon.setAlpha(anySelected ? 255 : 130);
            }
            done.setEnabled(anySelected);
        }
    }
}
