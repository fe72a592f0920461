package com.teltario.aihome.device;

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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.MainActivityBaseFragment;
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
import com.valvibex.aiwizardlibrary.R;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets a mesh node pick which access point it prefers as its uplink. The choices are automatic,
 * the main router, or another available node. The choice is saved through an engine commit.
 */
public class RouterBackhaulPreferableAPFragment extends MainActivityBaseFragment {
    public class ItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * List position of the single checked row, or -1 when nothing is checked.
         */
        private int selectedPosition = -1;
        private class RouterViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {
            private TextView nameText;
            private TextView subtitleText;
            private TextView statusText;
            private ViewGroup container;
            private SelectedItemCheckBox checkBox;
            private ListItemHelper.OnClickListener clickListener;

            private RouterViewHolder(View itemView, ListItemHelper.OnClickListener listener) {
                super(itemView);
                container = itemView.findViewById(R.id.container);
                nameText = itemView.findViewById(R.id.name);
                subtitleText = itemView.findViewById(R.id.subtitle);
                statusText = itemView.findViewById(R.id.status);
                checkBox = itemView.findViewById(R.id.icon);
                clickListener = listener;

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                clickListener.onClick(v, getLayoutPosition());
            }
        }

        private List items;
        public ItemListAdapter(List list) {
            items = list;
        }


        /**
         * Must run after loadDeviceList, because it indexes into the freshly built list. An empty
         * target means automatic, which is always row 0. The search starts at 1 because row 0
         * holds the "AUTO" string, not a device. If no device matches, nothing is checked.
         */
        public void selectCurrentTarget(){
            if(targetMac.isEmpty()){
                selectedPosition = 0;
                selectedItems.put(0, true);
            }
            else{
                for(int i = 1; i < items.size();i++){
                    if(items.get(i) instanceof ASDevice){
                        if(((ASDevice)items.get(i)).macAddress.equals(targetMac)){
                            selectedPosition = i;
                            selectedItems.put(i, true);
                            break;
                        }
                    }
                }

            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Devices are type 2 and the automatic row is type 1. Both use the same row layout.
            if (items.get(position) instanceof ASDevice) return 2;
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RouterViewHolder vh = (RouterViewHolder)holder;

            Object o = items.get(position);

            if (o instanceof ASDevice) {
                ASDevice device = (ASDevice)o;
                String name = ASProductDatabase.getDisplayName(device.modelName, device.deviceName);

                vh.nameText.setText(name);
                vh.subtitleText.setVisibility(View.VISIBLE);
                vh.subtitleText.setText(LocationUtils.getRoomDisplayName(activity, device.location));
                // Offline nodes stay selectable but are dimmed to 30% opacity. Every branch resets
                // alpha and visibility because rows are recycled.
                if(!device.isOnline){
                    vh.statusText.setVisibility(View.VISIBLE);
                    vh.container.setAlpha(0.3f);
                }
                else{
                    vh.statusText.setVisibility(View.GONE);
                    vh.container.setAlpha(1.0f);
                }
            } else {
                vh.container.setAlpha(1.0f);
                vh.nameText.setText(R.string.setting_bottom_sheet_disconnect_this_device_policy_auto);
                vh.subtitleText.setVisibility(View.GONE);
                vh.statusText.setVisibility(View.GONE);
            }

            // A position that is missing from selectedItems counts as unchecked.
            vh.checkBox.setCheck(selectedItems.get(position, false));

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.node_recyclerview_row_2, parent, false);

            return new RouterViewHolder(itemView, new ListItemHelper.OnClickListener() {
                @Override
                public void onClick(View view, int position) {
                    // Tapping the checked row unchecks it, leaving nothing checked and Save
                    // disabled. Otherwise the previous row is set to false before the new one is
                    // set. At most one entry is ever true, but false entries stay as keys, so
                    // callers must search for a true value rather than rely on size.
                    if(selectedItems.get(position, false)){
                        selectedPosition = -1;
                        selectedItems.delete(position);
                        notifyItemChanged(position);}
                    else{
                        if(selectedPosition != -1){
                            selectedItems.put(selectedPosition, false);
                            notifyItemChanged(selectedPosition);
                        }
                        selectedPosition = position;
                        selectedItems.put(position, true);
                        notifyItemChanged(selectedPosition);

                    }
                    prepareOptionsMenu();
                }
            });

        }
    }


    private LinkedList items;
    private ItemListAdapter adapter;

    private String mac;
    private String targetMac;
    private ASDevice device;
    private SparseBooleanArray selectedItems;

    private boolean wgEnabled;

    private CommonProgressDialog2 progressDialog;
    private ASCommit commit;

    private AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long millis) {
            // State 2 marks a finished commit. Moving it to 3 ensures the dialog is dismissed and
            // any error is shown only once, even though updateUI is called repeatedly.
            if (commit != null && commit.state == 2) {
                commit.state = 3;

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // Any result other than 1 is reported as a failure.
                if (commit.result != 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.error);
                    builder.setMessage(getString(R.string.apply_failed)
                            + " " + getString(R.string.REV_OCP_failed));
                    builder.setPositiveButton(R.string.okay, null);
                    builder.show();
                }

                commit = null;
            }

            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mac = getArguments().getString("device_mac_address", "");
        // If the address is not among the current router's mesh nodes, the lookup falls back to
        // the engine's full device list.
        device = AiHomeEngine.getInstance().currentDevice.findNodeByMac(mac);
        if (device == null) {
            ASLog.debug("AiHome", "RouterBackhaulPriorityFragment onCreate - Device null!");
            device = AiHomeEngine.getInstance().currentDevice.findNodeByMac(mac);
        }
        selectedItems = new SparseBooleanArray();

        items = new LinkedList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.icon_text_list_fragment, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();

        AiHomeEngine.getInstance().removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();

        wgEnabled = AiHomeEngine.getInstance().currentDevice.wgEnabled;
        // The stored preference is read again on every resume. Then the list is rebuilt and the
        // matching row is checked, in that order. The callback is registered last and removed in
        // onPause.
        targetMac = device.preferredApMac;

        loadDeviceList();
        adapter.selectCurrentTarget();

        adapter.notifyDataSetChanged();
        prepareOptionsMenu();

        AiHomeEngine.getInstance().addCallback(engineCallback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View headerView = view.findViewById(R.id.header);
        ((TextView)headerView.findViewById(R.id.title)).setText(
                getString(R.string.router_backhal_band_selection_header_msg_prefered)
                    .replace("%1$@", ASProductDatabase.getDisplayName(device.modelName, device.deviceName))
                    .replace("%2$@", LocationUtils.getRoomDisplayName(activity, device.location)));

        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // With no animator, notifyItemChanged redraws a row in place without a change animation.
        recyclerView.setItemAnimator(null);

        // The adapter must exist before onResume, which calls selectCurrentTarget on it.
        adapter = new ItemListAdapter(items);
        recyclerView.setAdapter(adapter);

        if(toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.back_material);
            toolbar.inflateMenu(R.menu.menu_save_selection_help);
            toolbar.setOnMenuItemClickListener((MenuItem item) -> RouterBackhaulPreferableAPFragment.this.onMenuItemSelected(item));

            TextView titleTextView = view.findViewById(R.id.toolbar_title);
            if (titleTextView !=null) {
                titleTextView.setText(R.string.router_band_settings_backhaulap_title);
            }
            else {
                toolbar.setTitle(R.string.router_band_settings_backhaulap_title);
            }
        }
    }

    private boolean onMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            setPreferredApInThread();
        }
        else if (item.getItemId() == R.id.menu_help) {
            Fragment fragment = null;
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            // Any guide dialog already shown under this tag is removed first, so only one copy is
            // ever open.
            fragment = activity.getSupportFragmentManager().findFragmentByTag("guide_preferred_uplink_ap_fragment_tag");
            if(fragment != null)
                ft.remove(fragment);
            ft.addToBackStack(null);
            GuidePreferredUplinkAPDialog.newInstance(1).show(ft, "guide_preferred_uplink_ap_fragment_tag");
        }
        return false;
    }

    private void prepareOptionsMenu(){
        //Save option
        MenuItem saveItem = toolbar.getMenu().findItem(R.id.menu_save);
        if (saveItem != null) {
            if (saveItem.getIcon() != null) {
                // The icon is mutated so that changing its alpha does not alter other users of the
                // same drawable. It is dimmed to 130 of 255 while nothing is checked.
                Drawable icon = saveItem.getIcon().mutate();
                int index = selectedItems.indexOfValue(true);
                icon.setAlpha(index < 0 ? 130 : 255);
            }

            saveItem.setEnabled(selectedItems.indexOfValue(true) >= 0);
        }
    }

    private void setPreferredApInThread() {
        // Only reachable through Save, which is enabled only when some entry is true. keyAt then
        // turns that entry into a list position.
        int index = selectedItems.indexOfValue(true);
        int targetIndex = selectedItems.keyAt(index);
        String newTargetBSSID;
        String msg = "";

        Log.d("k99", "Target index : "+targetIndex);
        Object o = items.get(targetIndex);
        if (o instanceof ASDevice) {
            ASDevice parent = (ASDevice) o;
            newTargetBSSID = parent.macAddress;

            msg = getString(R.string.setting_wifi_linksys_tips_message_3)
                    .replace("%1$@", ASProductDatabase.getDisplayName(device.modelName, device.deviceName))
                    .replace("%2$@", LocationUtils.getRoomDisplayName(activity, device.location))
                    .replace("%3$@", ASProductDatabase.getDisplayName(parent.modelName, parent.deviceName))
                    .replace("%4$@", LocationUtils.getRoomDisplayName(activity, parent.location));
        }
        else {
            // An empty target BSSID asks the node to choose its uplink automatically.
            newTargetBSSID = "";
            msg = getString(R.string.setting_bottom_sheet_b2_message);
        }

        Log.d("k99", "Set targetMac : " + newTargetBSSID);


        JSONObject rootJsonObj = new JSONObject();
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("target_bssid", newTargetBSSID);
            rootJsonObj.put("re_mac", mac);
            // The inner object is sent as a JSON string under "input", not as a nested object.
            rootJsonObj.put("input", jsonObj.toString());

            progressDialog = DialogManager.showProgressDialog(activity, msg);

            // The wait time is set before the commit is created.
            AiHomeEngine.getInstance().currentDevice.setCommitDelay(3000L);
            commit = AiHomeEngine.getInstance().currentDevice.setPreferableAp(rootJsonObj);
            // The local preference is updated as soon as the request is sent. It is not reverted
            // if the commit later reports failure.
            device.preferredApMac = newTargetBSSID;
        } catch (JSONException e) {
            Log.d("AiHome", "Fragment - setREPreferableAPInThread exception.");
            e.printStackTrace();
        }
    }


    private void loadDeviceList() {
        items.clear();

        // first entry lets the node choose its uplink automatically
        items.add("AUTO");
        ASDevice root = AiHomeEngine.getInstance().currentDevice;
        // The main router always sits at index 1, right after the automatic row.
        items.add(root);

        for (Object o : root.nodeList) {
            ASDevice device = (ASDevice) o;

            // The node being configured cannot be its own uplink, so it is skipped (the MAC
            // comparison ignores case). Unavailable nodes are also left out.
            if (device.macAddress.equalsIgnoreCase(mac) || !device.isOnline) continue;

            items.add(device);
        }
    }
}
