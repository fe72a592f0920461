package com.teltario.aihome.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.family.FamilyUtil;
import com.teltario.aihome.util.DeviceIconUtils;
import com.teltario.aihome.util.ImageUtils;
import com.teltario.aihome.util.ListItemHelper;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASClientGroup;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Dialog for choosing which clients belong to the group named by groupName. Save rebuilds the
 * group's member list, sends client, Wi-Fi and time rules for added and removed clients, then
 * applies the settings. The result arrives through the engine callback.
 */
public class FamilyMembersDeviceEditDialog extends ThemeBaseDialog implements View.OnClickListener {

    public interface ButtonEventListener {
        void onEditSuccess(DialogFragment dialog);
        void onCancel(DialogFragment dialog);
    }

    private String groupName = "";
    private boolean ageRestricted = false;

    private Context context;
    private AiHomeEngine engine = AiHomeEngine.getInstance();
    private int iconSize;
    private RecyclerView.Adapter adapter = null;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView = null;
    private ASCommit timeRulesCommit = null;
    private ASCommit wifiRulesCommit = null;
    private ASCommit clientsCommit = null;
    private ASCommit groupCommit = null;
    private ArrayList<ASClient> selectedClients = null;
    private ButtonEventListener listener;
    ArrayList deviceItems = new ArrayList();
    private ProgressBar progressBar;
    private Button saveButton;
    private Button cancelButton;
    private ASCommit pendingCommit = null;
    private int maxDevices = 16;

    private void showProgress(boolean isInProgress) {
        saveButton.setVisibility(isInProgress ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(isInProgress ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(saveButton)) {
            DeviceListAdapter adapter = (DeviceListAdapter)this.adapter;
            ArrayList items = adapter.getItems();
            int selectedDeviceSizeCount = 0;
            int itemSize = items.size();
            boolean groupExists = false;
            boolean priority = false;
            String serviceName = "";
            String serviceType = "";
            String appName = "";
            String appCategory = "";
            ArrayList<ClientCheckInfo> selectedDevices = new ArrayList<>();
            for (int i = 0; i < itemSize; ++i) {
                ClientCheckInfo clientCheckInfo = (ClientCheckInfo)items.get(i);
                if (clientCheckInfo.checked) {
                    ++selectedDeviceSizeCount;
                    selectedDevices.add((ClientCheckInfo)items.get(i));
                }
            }
            // The selection must hold between 1 and maxDevices clients, inclusive. Outside that
            // range an alert is shown and nothing is changed.
            if (selectedDeviceSizeCount <= 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Error");
                builder.setMessage("Please select one device");
                builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                return;
            } else if (selectedDeviceSizeCount > maxDevices) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Error");
                builder.setMessage("Can not exceed " + maxDevices + " devices!");
                builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                return;
            }
            // If no group with this name exists, a new one is created, with isDefault taken from
            // ageRestricted. For an existing group, the shared settings are read from its first
            // member only. An empty group keeps the defaults: not priority, and empty strings.
            ASClientGroup clientGroup = engine.currentDevice.findClientGroup(groupName);
            if (clientGroup != null) {
                groupExists = true;
            }
            if (clientGroup == null) {
                clientGroup = new ASClientGroup();
                clientGroup.groupName = groupName;
                clientGroup.isDefault = ageRestricted;
            }
            else if (clientGroup.items.size() > 0) {
                priority = ((ASClient) clientGroup.items.get(0)).priority;
                serviceName = ((ASClient) clientGroup.items.get(0)).serviceName;
                serviceType = ((ASClient) clientGroup.items.get(0)).serviceType;
                appName = ((ASClient) clientGroup.items.get(0)).appName;
                appCategory = ((ASClient) clientGroup.items.get(0)).appCategory;
            }

            boolean timeRuleEnable = false;

            // Time rules are needed when the group has priority or serviceName is "1". Only
            // selected clients not yet in timeRuleClients add to the limit of 16. Example:
            // timeRuleCount 14 with 3 selected, one already listed, gives 14 + 2 = 16 and passes.
            // With 3 new clients it gives 17 and is rejected.
            if (priority || serviceName.equals("1")) {
                // Count selected devices that do not have a time rule yet
                int totalCount = 0;
                for (ClientCheckInfo clientCheckInfo : selectedDevices) {
                    if (!engine.currentDevice.timeRuleClients.contains(clientCheckInfo.client.uuid)) {
                        ++totalCount;
                    }
                }

                if (engine.currentDevice.timeRuleCount + totalCount > 16) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    String alertTitle = String.format(getString(R.string.alert_max_devices), getString(R.string.Priority_time_limit_s));
                    builder.setMessage(alertTitle);
                    builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    return;
                }

                timeRuleEnable = true;
            }

            // Progress is shown before the model is changed. Only the catch below hides it again
            // on this path.
            showProgress(true);
            // Snapshot of the previous members, taken before clearing. After the JSON loop it
            // holds only the clients that were dropped from the group.
            selectedClients = new ArrayList(clientGroup.items);
            clientGroup.items.clear();
            ASDevice currentDevice = engine.currentDevice;
            
            // Members are rebuilt from currentDevice.clients by uuid. The copy carries only mac,
            // linkRate, uuid and note. A checked row whose uuid is not in currentDevice.clients is
            // left out.
            for (int i = 0; i < itemSize; ++i) {
                if (((ClientCheckInfo) items.get(i)).checked) {
                    ArrayList allClients = currentDevice.clientList;
                    int clientCount = allClients.size();
                    for (int j = 0; j < clientCount; ++j) {
                        ASClient cli = (ASClient) allClients.get(j);
                        if (cli.uuid.equals(((ClientCheckInfo) items.get(i)).client.uuid)) {
                            ASClient cliClone = new ASClient();
                            cliClone.mac = cli.mac;
                            cliClone.linkRate = cli.linkRate;
                            cliClone.uuid = cli.uuid;
                            cliClone.ip = cli.ip;
                            clientGroup.items.add(cliClone);
                            break;
                        }
                    }
                }
            }
            // Only a newly created group is appended, so an existing group is never listed twice.
            if (!groupExists) engine.currentDevice.clientGroups.add(clientGroup);
            try {
                JSONObject clientRules = new JSONObject();
                JSONObject wifiRules = new JSONObject();
                JSONObject timeRules = new JSONObject();
                String group = clientGroup.groupName;
                // Age "2" marks an isDefault group, and "1" marks any other group.
                String age = (clientGroup.isDefault) ? "2" : "1";
                Iterator<ASClient> it = clientGroup.items.iterator();
                while (it.hasNext()) {
                    ASClient groupClient = it.next();
                    ArrayList selected = selectedClients;
                    int selectedCount = selected.size();
                    ASClient oldClient;
                    // The loop length was read before removal, so it must break right after
                    // removing. Going on would index past the shrunken list.
                    for (int i = 0; i < selectedCount; ++i) {
                        oldClient = (ASClient)selected.get(i);
                        if (oldClient.uuid.equals(groupClient.uuid)) {
                            selectedClients.remove(oldClient);
                            break;
                        }
                    }
                    JSONObject jsonClientGroup = new JSONObject();
                    jsonClientGroup.put("group", group);
                    jsonClientGroup.put("age", age);
                    clientRules.put(groupClient.uuid, jsonClientGroup);

                    // When appName is "1", appCategory must hold a JSON object string to use as
                    // the options. A parse failure throws into the catch below. With no category,
                    // an age "2" group gets the fixed three-category block instead. Otherwise the
                    // client gets no Wi-Fi rule.
                    if (appName.equals("1") && !appCategory.equals("")) {
                        JSONObject jsonClientServiceOptions = new JSONObject(appCategory);
                        JSONObject jsonClientService = new JSONObject();
                        jsonClientService.put("enable", appName);
                        jsonClientService.put("options", jsonClientServiceOptions);
                        wifiRules.put(groupClient.uuid, jsonClientService);
                    }
                    else if (appCategory.equals("") && age.equals("2")) {
                        JSONObject jsonServiceOptions = new JSONObject();
                        jsonServiceOptions.put("PORNOGRAPHY", "1");
                        jsonServiceOptions.put("ILLEGAL_AND_VIOLENCE", "1");
                        jsonServiceOptions.put("GAMBLING", "1");
                        JSONObject jsonService = new JSONObject();
                        jsonService.put("enable", "1");
                        jsonService.put("options", jsonServiceOptions);
                        wifiRules.put(groupClient.uuid, jsonService);
                    }

                    // Every current member gets the group's time rule. serviceName is sent as the
                    // enable flag and serviceType as daytime.
                    if (timeRuleEnable) {
                        JSONObject jsonDeviceGroup = new JSONObject();
                        jsonDeviceGroup.put("enable", serviceName);
                        jsonDeviceGroup.put("name", "T");
                        jsonDeviceGroup.put("daytime", serviceType);
                        timeRules.put(groupClient.uuid, jsonDeviceGroup);
                    }
                }

                // Each dropped client is reset locally and gets a "delete" entry in all three rule
                // maps. Their uuids are not current members, so these entries never overwrite a
                // member's entry.
                for (ASClient oldClient: selectedClients) {
                    oldClient.deviceClass = "";
                    oldClient.groupName = "";
                    oldClient.serviceName = "0";
                    oldClient.serviceType = "";
                    oldClient.appName = "0";
                    oldClient.appCategory = "";
                    oldClient.priority = false;
                    JSONObject oldClientGroup = new JSONObject();
                    oldClientGroup.put("command", "delete");
                    oldClientGroup.put("group", "");
                    oldClientGroup.put("age", "");
                    clientRules.put(oldClient.uuid, oldClientGroup);

                    JSONObject oldClientService = new JSONObject();
                    oldClientService.put("command", "delete");
                    wifiRules.put(oldClient.uuid, oldClientService);

                    JSONObject oldDeviceGroup = new JSONObject();
                    oldDeviceGroup.put("command", "delete");
                    timeRules.put(oldClient.uuid, oldDeviceGroup);
                }

                // Wi-Fi rules are sent only for a restricted device. Time, client and group
                // updates are always sent. applySettings comes last, and only its commit is
                // tracked.
                ASDevice selectedDevice = AiHomeEngine.getInstance().currentDevice;
                if (FamilyUtil.isDeviceRestricted(selectedDevice)) {
                    wifiRulesCommit = selectedDevice.setWrsRules(wifiRules);
                }
                
                timeRulesCommit = selectedDevice.setClientSchedules(timeRules);
                clientsCommit = selectedDevice.setClientGroups(clientRules);
                groupCommit = selectedDevice.requestClientGroups();
                pendingCommit = selectedDevice.applySettings((JSONObject) null);
            } catch (Exception e) {
                showProgress(false);
            }
        } else if (v.equals(cancelButton)) {
            // The dialog is dismissed before the listener is told, so the listener sees it already
            // closed.
            dismiss();
            if (listener != null) {
                listener.onCancel((DialogFragment)this);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.family_members_device_edit_dialog, container);

        getDialog().setTitle(R.string.family_members_assign_devices);
        // Not cancelable, so the dialog closes only through Cancel or a successful save.
        getDialog().setCancelable(false);

        context = getActivity();
        Resources resources = getResources();
        iconSize = resources.getDimensionPixelSize(R.dimen.asus_aihomeApp_deviceIcon_size_main);
        progressBar = v.findViewById(R.id.progressBar);
        saveButton = v.findViewById(R.id.save);
        saveButton.setOnClickListener(this);
        cancelButton = v.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(getActivity());
        // The adapter keeps a reference to deviceItems, not a copy. Rows and their checked flags
        // live in that list, which Save reads.
        adapter = new DeviceListAdapter(deviceItems);
        recyclerView = v.findViewById(R.id.list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        return v;
    }

    public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder> {

        private ArrayList items;

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView icon;
            public TextView nameView;
            public TextView detailView;
            public CheckBox checkBox;
            public RelativeLayout container;
            public ListItemHelper.OnClickListener itemClickListener;

            public ViewHolder(View v, ListItemHelper.OnClickListener listener) {
                super(v);
                container = v.findViewById(R.id.container);
                icon = v.findViewById(R.id.icon);
                nameView = v.findViewById(R.id.name);
                detailView = v.findViewById(R.id.detail);
                checkBox = v.findViewById(R.id.checkbox);
                // The checkbox writes straight into the ClientCheckInfo held in its tag. Save
                // therefore reads the selection from the items, not from the views. The tag is
                // reset on every bind, so a recycled view updates its current row.
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v;
                        Object row = cb.getTag();
                        ((ClientCheckInfo)row).checked = cb.isChecked();
                    }
                });
                itemClickListener = listener;
                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                itemClickListener.onClick(v, getLayoutPosition());
            }
        }

        public DeviceListAdapter(ArrayList items) {
            this.items = items;
        }

        @Override
        public DeviceListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_row_client, parent, false);
            // Tapping the row itself has no effect. Only the checkbox changes the selection.
            ViewHolder vh = new ViewHolder(v, new ListItemHelper.OnClickListener() { // does nothing
                @Override
                public void onClick(View view, int position) {
                    return;
                }
            });
            return vh;
        }

        @Override
        public void onBindViewHolder(DeviceListAdapter.ViewHolder holder, int position) {
            ClientCheckInfo clientCheckInfo;
            // A position outside the list leaves the holder as it was.
            if (position >= 0 && position <= items.size() - 1) {
                clientCheckInfo = (ClientCheckInfo)items.get(position);
            }
            else {
                clientCheckInfo = null;
            }

            if (clientCheckInfo == null) {
                return;
            }

            ASClient row = clientCheckInfo.client;
            if (row != null) {
                if (row.isManaged) {
                    Uri imagePath = Uri.parse(row.userIcon);
                    Bitmap icon = ImageUtils.loadBitmap(context, imagePath, iconSize);
                    if (icon != null) {
                        holder.icon.setImageBitmap(icon);
                    }
                } else {
                    Drawable icon = DeviceIconUtils.getDeviceIcon(context, row, true);
                    holder.icon.setImageDrawable(icon);
                }

                holder.nameView.setText(row.mac);
                holder.nameView.setTextColor(Color.parseColor("#FFFFFF"));

                // A client already in a group shows that group's name. An unassigned client shows
                // its uuid.
                if (!row.deviceClass.equals("")) {
                    holder.detailView.setText("Belong to " + row.deviceClass);
                }
                else {
                    holder.detailView.setText(row.uuid);
                }

                holder.detailView.setTextColor(Color.parseColor("#C3C3C3"));

                holder.checkBox.setChecked(clientCheckInfo.checked);
                holder.checkBox.setTag(clientCheckInfo);

                // Only unassigned clients or members of this group can be toggled. Among those,
                // paused clients are drawn at full opacity and others at 0.2. Clients in another
                // group are disabled and drawn at 0.2.
                if (row.deviceClass.equals("") ||
                    row.deviceClass.equals(groupName)) {
                    holder.checkBox.setEnabled(true);
                    if (!row.online) {
                        holder.container.setAlpha((float)0.2);
                    }
                    else {
                        holder.container.setAlpha(1);
                    }
                } else {
                    holder.checkBox.setEnabled(false);
                    holder.container.setAlpha((float)0.2);
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public ArrayList getItems() { return items;}
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // The callback is registered only while resumed. A commit that ends while paused stays in
        // state 2 and is handled on the first update after resume.
        super.onPause();
        engine.removeCallback(callback);
    }

    @Override
    public void onResume() {
        super.onResume();
        engine.addCallback(callback);
    }

    AiHomeEngine.Callback callback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long flags) {
            // State 2 means finished. Setting it to 3 makes sure the outcome is handled once. A
            // result of 1 closes the dialog and reports success. Any other result shows a toast
            // and leaves the dialog open.
            if (pendingCommit != null && pendingCommit.state == 2) {
                pendingCommit.state = 3;
                if (pendingCommit.result == 1) {
                    dismiss();
                    if (listener != null) listener.onEditSuccess((DialogFragment)FamilyMembersDeviceEditDialog.this);
                }
                else {
                    Toast.makeText(getActivity(), "Fail to edit member!", Toast.LENGTH_SHORT).show();
                }
            }
            return true;
        }
    };

    /**
     * One list row: the client, and whether it is selected for this group.
     */
    class ClientCheckInfo {
        boolean checked;
        ASClient client;
    }
}
