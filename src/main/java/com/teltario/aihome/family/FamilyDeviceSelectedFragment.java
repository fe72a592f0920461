package com.teltario.aihome.family;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.commonui.SelectedItemCheckBox;
import com.teltario.aihome.scheduleTime.TimeInterval;
import com.teltario.aihome.util.ClientUtil;
import com.teltario.aihome.util.ImageUtils;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASClientGroup;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamilyDeviceSelectedFragment extends ToolbarFragment {

    /**
     * Shows one list of ClientCheckInfo rows. The fragment uses one instance for connected clients
     * and one for offline clients.
     */
    public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {
        List items;

        public DeviceListAdapter(List items) {
            this.items = items;
        }

        @NonNull
        @Override
        public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            int layoutID = R.layout.device_card_select_view;
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(layoutID, viewGroup, false);
            return (new DeviceViewHolder(v));
        }

        private String getScheduleTime(ASClient client) {
            StringBuilder time_str = new StringBuilder();
            // No schedule text is shown when familyScheduleVersion is 0. This reads the fragment's
            // device field, not the client.
            if (device.familyTimeVersion == 0) {
                return "";
            }
            if (client.serviceType.length() == 0)
                return "";

            // Each "<"-separated segment carries an on/off flag as its second character. Segments
            // shorter than 2 characters, such as the empty first piece when the string starts with
            // "<", are skipped.
            String[] block_time = client.serviceType.split("<");

            for (int i = 0; i < block_time.length; i++) {
                if (block_time[i] != null && block_time[i].length() >= 2) {
                    try {
                        boolean isEnable = (Integer.parseInt(((String) block_time[i]).substring(1, 2)) == 1);
                        String tmp = (new TimeInterval(0, 0, isEnable, block_time[i])).getDayName(getContext());
                        time_str.append("\n");
                        if (isEnable)
                            time_str.append(getString(R.string.AiHome_Time_FamilyModeON));
                        else
                            time_str.append(getString(R.string.AiHome_Time_FamilyModeOFF));
                        time_str.append(": ");
                        time_str.append(tmp);
                    } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                        Log.i("AiHome", "NvramIssue: Family - getScheduleTime, blockTime:" + block_time[i] + ", Exception:" + e);
                    }

                }
            }

            return time_str.toString();
        }

        public class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            RelativeLayout container;
            ImageView statusIcon;
            ImageView deviceIcon;
            TextView nameText;
            TextView macText;
            TextView infoText;
            SelectedItemCheckBox checkBox;

            public DeviceViewHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.device_card);
                statusIcon = itemView.findViewById(R.id.device_status);
                deviceIcon = itemView.findViewById(R.id.icon);
                nameText = itemView.findViewById(R.id.device_title);
                macText = itemView.findViewById(R.id.device_mac);
                infoText = itemView.findViewById(R.id.info);
                checkBox = itemView.findViewById(R.id.select);
                // ROLE_2 is view-only: rows get no click listener, and the checkbox is hidden in
                // onBindViewHolder.
                if (selectionMode != FamilyUtil.ROLE_2) {
                    itemView.setOnClickListener(this);
                }
            }

            /**
             * Only this adapter's list is scanned. The connected and offline lists each enable the
             * menu item from their own checks.
             */
            private void updateMenuState() {
                if (items != null) {
                    boolean someOneSelected = false;
                    for (Object item : items) {
                        ClientCheckInfo item1 = (ClientCheckInfo) item;
                        if (item1.checked) {
                            someOneSelected = true;
                            break;
                        }
                    }

                    if (selectionMode == FamilyUtil.selectedIndex) {
                        MenuItem doneItem = toolbar.getMenu().findItem(R.id.family_menu_next);
                        if (doneItem != null) {

                            doneItem.setEnabled(someOneSelected);
                        }
                    } else if (selectionMode == FamilyUtil.ROLE_1) {
                        MenuItem doneItem = toolbar.getMenu().findItem(R.id.family_menu_done);
                        if (doneItem != null) {

                            doneItem.setEnabled(someOneSelected);
                        }
                    }
                }
            }

            @Override
            public void onClick(View view) {
                ClientCheckInfo tmp = (ClientCheckInfo) items.get(getAdapterPosition());
                tmp.checked = !tmp.checked;
                notifyItemChanged(getAdapterPosition());
                updateMenuState();
            }
        }

        @Override
        public void onBindViewHolder(@NonNull DeviceViewHolder viewHolder, int position) {
            ClientCheckInfo tmp = null;
            if (position >= 0 && position <= items.size() - 1)
                tmp = (ClientCheckInfo) items.get(position);
            if (tmp == null)
                return;

            ASClient client = tmp.client;
            if (client == null)
                return;
            if (!client.online) {
                // The status icon is tinted only for clients that are not paused. The tint is
                // yellow while pendingCount is 3 and blue otherwise.
                if (AiHomeEngine.getInstance().pendingCount == 3)
                    viewHolder.statusIcon.setColorFilter(getContext().getResources().getColor(R.color.yellow));
                else
                    viewHolder.statusIcon.setColorFilter(getContext().getResources().getColor(R.color.blue));
            }

            viewHolder.nameText.setText(ClientUtil.getClientDisplayName(getContext(), client));
            ImageUtils.setClientIcon(getContext(), viewHolder.deviceIcon, client);
            viewHolder.macText.setText(client.uuid);

            StringBuilder info = new StringBuilder(getString(R.string.AiHome_Family_Access));
            info.append(": ");
            if (client.priority) {
                info.append(getString(R.string.AiHome_Family_AccessPriority));
            } else if (client.serviceName.equals("1")) { //on
                info.append(getString(R.string.AiHome_Family_AccessLimited));
                info.append(getScheduleTime(client));
            } else if (client.serviceName.equals("0")) { // off
                info.append(getString(R.string.AiHome_Family_AccessNoLimited));
            } else
                viewHolder.infoText.setVisibility(View.GONE);

            viewHolder.infoText.setText(info.toString());
            if (selectionMode == FamilyUtil.ROLE_2) {
                viewHolder.checkBox.setVisibility(View.GONE);
            } else
                viewHolder.checkBox.setCheck(tmp.checked);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Pairs a client with its checkbox state for the selection lists.
     */
    class ClientCheckInfo {
        ASClient client;
        boolean checked;

        public ClientCheckInfo(ASClient client, boolean checked) {
            this.client = client;
            this.checked = checked;
        }
    }

    private View rootView;
    private int groupId;
    private int selectionMode;
    private List connectedItems;
    private List offlineItems;
    private ASCommit pendingCommit;
    private ASClientGroup clientGroup;
    private List originalClients;
    private ASDevice device;

    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long updateFlag) {
            // updateUI can fire many times. Moving the commit to state 3 first makes the refresh
            // and navigation below run once per commit.
            if (pendingCommit != null &&
                pendingCommit.state == 2)
            {
                pendingCommit.state = 3;
                dismissProgressDialog();

                device.requestClientGroups();
                if (FamilyUtil.isContentArkSupported(device)) {
                    ContentArkRawDataManager contentArkRawDataManager = new ContentArkRawDataManager();
                    contentArkRawDataManager.updateClientArkContent(device.arkContentJson);
                }
                // After the refresh, the isEnabled and isLocked flags are recomputed for every
                // group, not only the one edited here.
                for (Object item : device.clientGroups) {
                    ASClientGroup tmp = (ASClientGroup) item;
                    tmp.isEnabled = FamilyUtil.hasMixedSchedules(tmp, getContext());
                    tmp.isLocked = FamilyUtil.hasConflictingClients(tmp.items);
                }

                getActivity().getSupportFragmentManager().popBackStack("family_member", 1);
            }
            return true;
        }
    };

    private void populateLists() {

        if (selectionMode == FamilyUtil.selectedIndex) {
            List< ASClient > clients = AiHomeEngine.getInstance().currentDevice.clientList;
            for (ASClient c : clients
            ) {
                // In selectedIndex mode only clients with an empty deviceClass are offered.
                if (!c.deviceClass.equals(""))
                    continue;
                // Paused clients go to the connected list and all others go to the offline list,
                // in every mode.
                if (c.online) {
                    connectedItems.add(new ClientCheckInfo(c, false));
                } else {
                    offlineItems.add(new ClientCheckInfo(c, false));
                }
            }

        } else if (selectionMode == FamilyUtil.ROLE_2) {
            for (ASClient c : (List<ASClient>) clientGroup.items
            ) {
                boolean isChecked = false;

                // ROLE_2 lists only this group's members that have a non-empty deviceClass, all
                // unchecked.
                if (c.deviceClass.equals(""))
                    continue;

                if (c.online) {
                    connectedItems.add(new ClientCheckInfo(c, isChecked));
                } else {
                    offlineItems.add(new ClientCheckInfo(c, isChecked));
                }
            }

        }
        else if (selectionMode == FamilyUtil.ROLE_1) {
            List< ASClient > clients = AiHomeEngine.getInstance().currentDevice.clientList;
            for (ASClient c : clients
            ) {
                boolean isChecked = false;
                // ROLE_1 offers this group's members pre-checked, together with clients that have
                // no deviceClass. Clients of other groups are skipped.
                if (c.deviceClass.equals(clientGroup.groupName)) {
                    isChecked = true;
                } else if (!c.deviceClass.equals(""))
                    continue;
                if (c.online) {
                    connectedItems.add(new ClientCheckInfo(c, isChecked));
                } else {
                    offlineItems.add(new ClientCheckInfo(c, isChecked));
                }
            }
        }
    }

    private void onDone() {
        List selectedItems = new ArrayList();
        if (this.connectedItems != null) {
            for (Object item : connectedItems
            ) {
                ClientCheckInfo tmp = (ClientCheckInfo) item;
                if (tmp.checked) {
                    selectedItems.add(tmp.client);
                }
            }
        }
        if (this.offlineItems != null) {
            for (Object item : offlineItems
            ) {
                ClientCheckInfo tmp = (ClientCheckInfo) item;
                if (tmp.checked) {
                    selectedItems.add(tmp.client);
                }
            }
        }

        if (!validateSelection(selectedItems))
            return;

        applyClientChanges(selectedItems);
    }

    /**
     * Builds the full DNS rule set. Selected clients get the group's description as their mode,
     * and original members that are no longer selected get mode "0". Any JSON error returns null.
     */
    private JSONObject buildDnsRuleJson(List dnsClients) {
        JSONObject dns_rule_json = new JSONObject();
        JSONArray dns_rule_array = new JSONArray();
        // originalClients is copied so the removals below leave it untouched. It is set only when
        // member_index was valid.
        List tmp_client = new ArrayList(originalClients);


        try {

            for( Object device_obj : dnsClients) {
                ASClient device = (ASClient)device_obj;
                for (Object item : tmp_client
                ) {
                    ASClient tmp = (ASClient) item;
                    if (tmp.uuid.equals(device.uuid)) {
                        // The break right after remove() keeps the for-each from continuing over a
                        // list it has just modified.
                        tmp_client.remove(tmp);
                        break;
                    }

                }

                JSONObject device_json = new JSONObject();
                device_json.put("mac", device.uuid);
                device_json.put("mode", clientGroup.description);
                dns_rule_array.put(device_json);
            }

            for( Object item : tmp_client) {
                ASClient client = (ASClient)item;
                JSONObject deviceClient = new JSONObject();
                deviceClient.put("mac", client.uuid);
                deviceClient.put("mode", "0");

                dns_rule_array.put(deviceClient);
            }

            dns_rule_json.put("dns_rule", dns_rule_array);

        } catch (Exception e){
            e.printStackTrace();
            return null;
        }

        return dns_rule_json;
    }

    private boolean hasBlockTimeRule() {
        ContentBlock mContentBlock = new ContentBlock(getContext(), groupId);
        mContentBlock.clearAllChecks();
        mContentBlock.getCheckInfos();

        for (int i = 0; i < FamilyUtil.dnsClients.size(); i++) {
            ASClient client = (ASClient) FamilyUtil.dnsClients.get(i);
            // Only a client with appName "1" and a non-empty appCategory counts as having a
            // block-time rule.
            if (client.appName.equals("1") && client.appCategory.length() != 0) {
                return true;
            }
        }

        return false;
    }

    private boolean hasAccessRules() {
        for (int i = 0; i < FamilyUtil.dnsClients.size(); i++) {
            ASClient client = (ASClient) FamilyUtil.dnsClients.get(i);
            // A client counts as having access rules unless its only setting is serviceName "1"
            // with no schedule and no priority. Example: serviceName "0" counts, while "1" with an
            // empty serviceType does not.
            if (client.serviceName.length() != 0 || client.serviceType.length() != 0 || client.priority) {
                if (!client.serviceName.equals("1")) {
                    return true;
                }
                if (!client.serviceType.equals("")) {
                    return true;
                }
                if (client.priority) {
                    return true;
                }
            }
        }
        return false;
    }

    private void openTimeFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt(FamilyUtil.familyModeKey, selectionMode);
        FragmentManager fm = getActivity().getSupportFragmentManager();

        // A familyScheduleVersion of 1 or higher uses the V3 time screen, and 0 uses the older
        // one. Both receive the current selection mode.
        if (device.familyTimeVersion >= 1) {
            FamilyTimeV3Fragment mFamilyTimeV3Fragment = FamilyTimeV3Fragment.newInstance();
            mFamilyTimeV3Fragment.setArguments(bundle);
            fm.beginTransaction()
                    .replace(R.id.container, mFamilyTimeV3Fragment, "FamilyTimeV3Fragment")
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } else {
            FamilyTimeFragment mFamilyTimeFragment = FamilyTimeFragment.newInstance();
            mFamilyTimeFragment.setArguments(bundle);
            fm.beginTransaction()
                    .replace(R.id.container, mFamilyTimeFragment, "FamilyTimeFragment")
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    public static FamilyDeviceSelectedFragment newInstance() {
        return new FamilyDeviceSelectedFragment();
    }

    private void openDeviceSelection() {
        Fragment mFragment = newInstance();
        Bundle bundle = getArguments();
        // getArguments() returns this fragment's own Bundle, so the new fragment shares it, group
        // type and member_index included. This fragment's mode key is also changed to ROLE_1.
        bundle.putInt(FamilyUtil.familyModeKey, FamilyUtil.ROLE_1);
        mFragment.setArguments(bundle);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.beginTransaction()
                .replace(R.id.container, mFragment, "FamilyDeviceSelectedFragment")
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    private void confirmSelection() {
        // dnsClients is shared through FamilyUtil. It is refilled on every confirm and stays
        // filled even when validation fails.
        if (FamilyUtil.dnsClients == null) {
            FamilyUtil.dnsClients = new ArrayList();
        } else {
            FamilyUtil.dnsClients.clear();
        }
        if (this.connectedItems != null) {
            for (Object item : connectedItems
            ) {
                ClientCheckInfo tmp = (ClientCheckInfo) item;
                if (tmp.checked) {
                    FamilyUtil.dnsClients.add(tmp.client);
                }
            }
        }
        if (this.offlineItems != null) {
            for (Object item : offlineItems
                 ) {
                ClientCheckInfo tmp = (ClientCheckInfo) item;
                if (tmp.checked) {
                    FamilyUtil.dnsClients.add(tmp.client);
                }
            }
        }

        if (!validateSelection(FamilyUtil.dnsClients))
            return;

        boolean hasAccessRules = hasAccessRules();
        boolean hasBlockTimeRules = hasBlockTimeRule();

        // With no existing access or block-time rules the flow goes straight to the time screen.
        // Otherwise the dialog lists which existing rules are affected, and OK then opens the same
        // screen.
        if (hasAccessRules == false && hasBlockTimeRules == false) {
            openTimeFragment();
            return;
        }

        showConfirmDialog(hasAccessRules, hasBlockTimeRules, false, null);
    }

    /**
     * Shows an error and returns false on an empty selection. After that, only selectedIndex and
     * ROLE_1 apply limit checks; any other mode passes.
     */
    private boolean validateSelection(List dnsClients) {
        if (dnsClients.size() == 0) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            alertDialog.setTitle(R.string.AiHome_Error_Word);
            alertDialog.setMessage(R.string.AiHome_AProtection_Family_ContentBlock_Hint3);
            alertDialog.setPositiveButton(R.string.ok, null);
            alertDialog.show();
            return false;
        }

        FamilyRuleChecker checker = new FamilyRuleChecker(getContext());

        if (selectionMode == FamilyUtil.selectedIndex) {
            if (!checker.checkMultiFilterMacLimit(dnsClients.size()))
                return false;
        } else if (selectionMode == FamilyUtil.ROLE_1) {
            int overlappingCount = 0;
            int newDevices = 0;
            int usedTimeSlots = 0;
            for (Object obj : dnsClients) {
                ASClient dnsClient = (ASClient) obj;
                // A selected client counts as new only when the scan reaches the last group member
                // without a uuid match. With an empty group the inner loop never runs, so nothing
                // is counted as new or overlapping.
                for (int j = 0; j < clientGroup.items.size(); j++) {
                    ASClient groupItem = (ASClient) clientGroup.items.get(j);
                    if (dnsClient.uuid.equals(groupItem.uuid)) {
                        overlappingCount++;
                        break;
                    } else if (j == clientGroup.items.size() - 1) {
                        newDevices++;
                        usedTimeSlots += checker.countTimeIntervals(dnsClient.serviceType);
                    }
                }
            }
            // Example: group {A, B}, selection {B, C} gives overlapping 1, new 1, removed 1, so
            // netNewEntries is 0. The value can be negative when more members are dropped than
            // added.
            int removedDevices = clientGroup.items.size() - overlappingCount;
            int netNewEntries = newDevices - removedDevices;

            if (!checker.checkMultiFilterMacLimit(netNewEntries))
                return false;

            // The template rules come from the first group member. get(0) is reached only when the
            // group is not partially enabled, so the group must have at least one member here.
            if (FamilyUtil.isGroupPartiallyEnabled(clientGroup) || !FamilyUtil.hasAnyRule((ASClient) clientGroup.items.get(0))) {
                //pass
            } else if (device.familyTimeVersion >= 1) {
                int intervalsPerDevice = checker.countTimeIntervals(((ASClient) clientGroup.items.get(0)).serviceType);
                // Worked example: 2 new devices, 3 intervals per device, 1 slot already used by
                // the new devices, 1 removed device gives 2*3 - 1 - 1*3 = 2 intervals to check
                // against the daytime limit.
                int totalIntervals = newDevices * intervalsPerDevice - usedTimeSlots - removedDevices * intervalsPerDevice;
                boolean withinLimit = checker.checkMacFilterDaytimeLimit(totalIntervals);
                // The limit check has already run above, but a total of zero or less returns true
                // at once, so the WRS and Ark checks below are skipped in that case.
                if (!(totalIntervals > 0))
                    return true;
                if (!withinLimit)
                    return false;
            } else {
                if (!checker.checkNewDeviceLimit(netNewEntries))
                    return false;
            }

            // When this branch fails, the method returns the WRS check result directly and the Ark
            // DNS check below does not run.
            if (clientGroup.isEnabled || FamilyUtil.isContentArkSupported(device) || !FamilyUtil.isTimeLimited((ASClient) clientGroup.items.get(0))) {
                //pass
            } else
                return checker.checkWrsRuleLimit(netNewEntries);

            // The Ark check runs only when the family feature is enabled and the group has no
            // mixed DNS rules. The same condition decides whether DNS rules are sent in
            // applyClientChanges.
            if (FamilyUtil.isFamilyFeatureEnabled() && !FamilyUtil.hasMixedDeviceNotes(clientGroup)) {
                JSONObject dnsRuleJson = buildDnsRuleJson(dnsClients);
                if (!checker.checkArkRules(dnsRuleJson))
                    return false;
            }
        }

        return true;
    }

    /**
     * Rewrites the group membership, builds per-client family, block-time, access and DNS rule
     * sets from the first member's settings, and commits them. Nothing is done without a
     * clientGroup.
     */
    private void applyClientChanges(List dnsClients) {
        if (clientGroup == null)
            return;

        boolean isPriority;
        String serviceName,serviceType;
        String appName;
        String appCategory;
        String firmwareVersion;
        String modelName;
        // The first member's settings are captured before items.clear() below, because after the
        // clear get(0) is a newly selected client.
        if (clientGroup.items.size() > 0) {
            isPriority = ((ASClient) clientGroup.items.get(0)).priority;
            serviceName = ((ASClient) clientGroup.items.get(0)).serviceName;
            serviceType = ((ASClient) clientGroup.items.get(0)).serviceType;
            appName = ((ASClient) clientGroup.items.get(0)).appName;
            appCategory = ((ASClient) clientGroup.items.get(0)).appCategory;
            firmwareVersion = ((ASClient) clientGroup.items.get(0)).firmwareVersion;
            modelName = ((ASClient) clientGroup.items.get(0)).modelName;
        }
        else {
            serviceName = "";
            serviceType = "";
            appName = "";
            appCategory = "";
            modelName = "";
            firmwareVersion = "";
            isPriority = false;
        }

        // Both flags are computed before the membership is rebuilt, so they describe the group as
        // it was when the screen opened.
        boolean isPartiallyEnabled = FamilyUtil.isGroupPartiallyEnabled(clientGroup);
        boolean isDnsEnabled = FamilyUtil.isFamilyFeatureEnabled() && !FamilyUtil.hasMixedDeviceNotes(clientGroup);
        // This copy starts as every original member. Members still selected are removed from it in
        // the loop below, so what remains is the set of clients dropped from the group.
        List dnsClientsTmp = new ArrayList(originalClients);
        // The group is rebuilt from the engine's own client objects, matched by uuid. A selected
        // client that is not in device.clientList is left out.
        clientGroup.items.clear();
        for (int i = 0; i < dnsClients.size(); i++) {
            List< ASClient > clients = device.clientList;
            for (ASClient client : clients ) {
                if (client.uuid.equals(((ASClient)dnsClients.get(i)).uuid)) {
                    clientGroup.items.add(client);
                    break;
                }
            }
        }

        try {
            JSONObject familyJson = new JSONObject();
            JSONObject blockTimeJson = new JSONObject();
            JSONObject dnsJson = new JSONObject();
            List requests = new ArrayList();
            List vpnRequests = new ArrayList();

            String group = clientGroup.groupName;
            final String age = clientGroup.groupId;
            for (ASClient client : (List<ASClient>) clientGroup.items) {
                for (Object dnsClientObj : dnsClientsTmp) {
                    ASClient dnsClient = (ASClient)dnsClientObj;
                    if (dnsClient.uuid.equals(client.uuid)) {
                        // The break right after remove() ends the iteration before the modified
                        // list is traversed again.
                        dnsClientsTmp.remove(dnsClient);
                        break;
                    }
                }

                JSONObject infoJson = new JSONObject();
                infoJson.put("group", group);
                infoJson.put("age", age);
                familyJson.put(client.uuid, infoJson);

                // Per-client block-time or Ark rules are copied only when the group is not
                // enabled.
                if (!clientGroup.isEnabled) {
                    if (FamilyUtil.isContentArkSupported(device)) {
                        // An empty template value skips that request instead of sending an empty
                        // rule.
                        if (!firmwareVersion.isEmpty())
                            requests.add(new ContentArkRawDataManager.Request(client.uuid, firmwareVersion, ContentArkRawDataManager.STATE_ON, false));
                        if (!modelName.isEmpty())
                            vpnRequests.add(new ContentArkRawDataManager.Request(client.uuid, modelName, ContentArkRawDataManager.STATE_PARTIAL, false));
                    } else if (FamilyUtil.isTimeLimited((ASClient) clientGroup.items.get(0))) {
                        // appCategory must hold JSON object text. Any other value, including an
                        // empty string, throws, and the catch at the end drops the whole change
                        // set.
                        JSONObject rule = new JSONObject(appCategory);
                        JSONObject ruleJson = new JSONObject();
                        ruleJson.put("enable", appName);
                        ruleJson.put("options", rule);
                        blockTimeJson.put(client.uuid, ruleJson);
                    } else if (FamilyUtil.isTimeLimited(client)) {
                        JSONObject ruleJson = new JSONObject();
                        ruleJson.put("command", "delete");
                        blockTimeJson.put(client.uuid, ruleJson);
                    }
                }
                // When the group is not partially enabled, every member gets the template access
                // rule. If the template has none, any rule a member already had is deleted.
                if (!isPartiallyEnabled) {
                    if (FamilyUtil.hasAnyRule((ASClient) clientGroup.items.get(0))) {
                        JSONObject ruleJson = new JSONObject();
                        if (isPriority){
                            // At featureLevel 17 and above a priority client sends enable "2" with
                            // the group schedule. Below that it sends enable "1" with the bare "<"
                            // daytime.
                            if(AiHomeEngine.getInstance().currentDevice.apiLevel >= 17) {
                                ruleJson.put("enable", "2");
                                ruleJson.put("daytime", serviceType);
                            } else {
                                ruleJson.put("enable", "1");
                                ruleJson.put("daytime", "<");
                            }
                            ruleJson.put("name", client.mac);
                        }
                        else {
                            ruleJson.put("enable", serviceName);
                            ruleJson.put("name", client.mac);
                            ruleJson.put("daytime", serviceType);
                        }

                        dnsJson.put(client.uuid, ruleJson);
                    } else if (FamilyUtil.hasAnyRule(client)) {
                        JSONObject ruleJson = new JSONObject();
                        ruleJson.put("command", "delete");
                        dnsJson.put(client.uuid, ruleJson);
                    }
                }
            }

            // Clients removed from the group lose their family settings
            for (Object dnsClientObj : dnsClientsTmp) {
                ASClient dnsClient = (ASClient)dnsClientObj;
                // Removed clients are reset in memory, and delete commands are queued for their
                // group, access and block-time or Ark entries.
                dnsClient.deviceClass = "";
                dnsClient.groupName = "";
                dnsClient.serviceName = "0";
                dnsClient.serviceType = "";
                dnsClient.appName = "0";
                dnsClient.appCategory = "";
                dnsClient.priority = false;

                JSONObject groupInfo = new JSONObject();
                groupInfo.put("command", "delete");
                groupInfo.put("group", "");
                groupInfo.put("age", "");
                familyJson.put(dnsClient.uuid, groupInfo);

                if (FamilyUtil.isContentArkSupported(device)) {
                    requests.add(new ContentArkRawDataManager.Request(dnsClient.uuid, "", ContentArkRawDataManager.STATE_ON, true));
                    vpnRequests.add(new ContentArkRawDataManager.Request(dnsClient.uuid, "", ContentArkRawDataManager.STATE_PARTIAL, true));
                } else {
                    JSONObject deleteCommand = new JSONObject();
                    deleteCommand.put("command", "delete");
                    blockTimeJson.put(dnsClient.uuid, deleteCommand);
                }

                JSONObject deleteCommand = new JSONObject();
                deleteCommand.put("command", "delete");
                dnsJson.put(dnsClient.uuid, deleteCommand);
            }

            // This local shadows the device field. Rules are written to the engine's current
            // device, while the flag check below reads this.device.
            ASDevice device = AiHomeEngine.getInstance().currentDevice;
            showProgressDialog();

            if (!clientGroup.isEnabled) {
                if (FamilyUtil.isContentArkSupported(this.device)) {
                    ContentArkRawDataManager ark = new ContentArkRawDataManager();
                    List result = ark.buildCategoryEntries(requests);
                    List vpn_result = ark.buildAppListEntries(vpnRequests);
                    FamilyRuleChecker checker = new FamilyRuleChecker(getContext());
                    // Returning here commits nothing. By this point clientGroup.items and the
                    // fields of removed clients have already been changed in memory.
                    if (!checker.checkArkRules(new JSONObject(ark.packSettingsJson(result, vpn_result)))) {
                        dismissProgressDialog();
                        return;
                    }
                    device.setContentArkRawData(ark.packSettingsJson(result, vpn_result));
                } else if (blockTimeJson.length() != 0 && FamilyUtil.isDeviceRestricted(device))
                    device.setClientSchedules(blockTimeJson);
            }
            if (dnsJson.length() != 0)
                device.setDnsRules(dnsJson);
            if (isDnsEnabled) {
                JSONObject dnsRuleJson = buildDnsRuleJson(dnsClients);
                device.setDnsRules(dnsRuleJson);
            }
            device.setClientGroups(familyJson);

            device.applySettings();
            // engineCallback watches this commit and finishes the flow once its state becomes 2.
            pendingCommit = device.commitSettings(null);
        } catch (Exception e) {
            dismissProgressDialog();
        }
    }

    /**
     * The first two flags choose which warning lines appear. save chooses between applying the
     * changes and opening the time screen.
     */
    private void showConfirmDialog(boolean isDnsEnabled, boolean isAppEnabled, final boolean save, final List selectedClients) {
        String message = getString(R.string.AiHome_Family_TimeHint_B);
        if (isDnsEnabled)
            message = message + "\n* " + getString(R.string.AiHome_Family_Access);
        if (isAppEnabled)
            message = message + "\n* " + getString(R.string.AiHome_Family_ContentFilter_Hint);
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(getContext());
        alertDialog.setTitle(R.string.AiHome_System_Hint);
        alertDialog.setMessage(message);
        alertDialog.setNegativeButton(R.string.cancel, null);
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (save) {
                    applyClientChanges(selectedClients);
                } else
                    openTimeFragment();
            }
        });
        alertDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must exist. Without a valid member_index, clientGroup and originalClients
        // stay null, and the ROLE_1 and ROLE_2 paths require them.
        groupId = getArguments().getInt(FamilyAddFragment.groupTypeKey);
        selectionMode = getArguments().getInt(FamilyUtil.familyModeKey);
        device = AiHomeEngine.getInstance().currentDevice;

        int selectedClientIndex = getArguments().getInt("member_index", -1);
        if (selectedClientIndex != -1 && device.clientGroups.size() > selectedClientIndex) {
            clientGroup = (ASClientGroup) device.clientGroups.get(selectedClientIndex);
            originalClients = new ArrayList(clientGroup.items);
        }
        connectedItems = new ArrayList();
        offlineItems = new ArrayList();

        rootView = inflater.inflate(R.layout.family_device_selected_fragment, container, false);

        RecyclerView connectedList = rootView.findViewById(R.id.rl_connected);
        RecyclerView offlineList = rootView.findViewById(R.id.rl_offline);

        populateLists();

        DeviceListAdapter connectedAdapter = new DeviceListAdapter(connectedItems);
        DeviceListAdapter offlineAdapter = new DeviceListAdapter(offlineItems);
        connectedList.setAdapter(connectedAdapter);
        offlineList.setAdapter(offlineAdapter);

        LinearLayoutManager c_manager = new LinearLayoutManager(getActivity());
        LinearLayoutManager o_manager = new LinearLayoutManager(getActivity());
        connectedList.setLayoutManager(c_manager);
        offlineList.setLayoutManager(o_manager);

        // Section titles are hidden when their list is empty.
        if (connectedItems.size() == 0) {
            rootView.findViewById(R.id.connected_title).setVisibility(View.GONE);
        }
        if (offlineItems.size() == 0) {
            rootView.findViewById(R.id.offline_title).setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The callback is registered only while resumed, so a commit finishing while paused is not
        // handled here.
        AiHomeEngine.getInstance().removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(engineCallback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setTitle(getString(R.string.AiHome_Family_Add));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_device));
        // Next starts disabled and is enabled once a client is checked.
        if (selectionMode == FamilyUtil.selectedIndex) {
            toolbar.inflateMenu(R.menu.family_selected_next_menu);

            MenuItem familyNextItem = toolbar.getMenu().findItem(R.id.family_menu_next);
            familyNextItem.setEnabled(false);
        } else if (selectionMode == FamilyUtil.ROLE_2) {
            toolbar.inflateMenu(R.menu.family_feature_menu);
        } else
            toolbar.inflateMenu(R.menu.family_done_menu);


        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener(){
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.family_menu_done:
                        onDone();
                        break;
                    case R.id.family_menu_add:
                        openDeviceSelection();
                        break;
                    case R.id.family_menu_next:
                        confirmSelection();
                }
                return false;
            }
        });
    }
}
