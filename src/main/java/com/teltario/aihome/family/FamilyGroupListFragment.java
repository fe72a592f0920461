package com.teltario.aihome.family;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASClientGroup;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that shows the family groups for one client, chosen by the "client_mac_address" argument.
 * From here the user can move the client into another group or delete its rules. Each change is
 * committed on the device, and the outcome is handled in the engine callback.
 */
public class FamilyGroupListFragment extends ToolbarFragment {
    private View rootView;
    private FamilyGroupListAdapter adapter;
    private ASClient client;
    private ASDevice device;
    private List groups;
    private boolean showingAllGroups = false;
    private String selectedGroupName = "";
    private ASCommit commit;
    private boolean deleting = false;
    private boolean editMode = false;

    public class FamilyGroupListAdapter extends RecyclerView.Adapter<FamilyGroupListAdapter.FamilyGroupViewHolder> {
        private int itemSpacing;

        public FamilyGroupListAdapter() {
            this.itemSpacing = FamilyGroupListFragment.this.getContext().getResources().getDimensionPixelSize(2131165474);
        }

        @Override
        public void onBindViewHolder(FamilyGroupViewHolder holder, final int i) {
            final ASClientGroup group = (ASClientGroup) FamilyGroupListFragment.this.groups.get(i);
            holder.titleText.setText(group.groupName);
            holder.countText.setText(Integer.toString(group.items.size()));
            // When all groups are shown, a tap asks whether to move the client into that group. In
            // single-group mode, a tap opens the member detail.
            holder.editIndicator.setVisibility(FamilyGroupListFragment.this.showingAllGroups ? View.VISIBLE : View.GONE);
            FamilyUtil.loadGroupImage(FamilyGroupListFragment.this.getContext(), group, holder.groupImage, itemSpacing);
            if (FamilyGroupListFragment.this.showingAllGroups) {
                holder.itemView.setOnClickListener(view -> FamilyGroupListFragment.this.showGroupDialog(i));
                holder.actionIcon.setImageResource(2131232926);
                return;
            }
            holder.actionIcon.setImageResource(2131232459);
            holder.itemView.setOnClickListener(view -> onGroupClick(group, view));
        }

        @Override
        public FamilyGroupListAdapter.FamilyGroupViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new FamilyGroupViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(2131559186, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            return FamilyGroupListFragment.this.groups == null ? 0 : FamilyGroupListFragment.this.groups.size();
        }

        private void onGroupClick(ASClientGroup group, View view) {
            FamilyGroupListFragment.this.selectedGroupName = group.groupName;
            FamilyGroupListFragment.this.openMemberDetail();
        }

        public class FamilyGroupViewHolder extends RecyclerView.ViewHolder {
            ImageView groupImage;
            ImageView actionIcon;
            TextView titleText;
            TextView countText;
            View editIndicator;

            public FamilyGroupViewHolder(View view) {
                super(view);
                titleText = view.findViewById(R.id.title);
                countText = view.findViewById(2131362741);
                groupImage = view.findViewById(2131364064);
                actionIcon = view.findViewById(2131362030);
                editIndicator = view.findViewById(2131362819);
            }
        }
    }

    private void enterEditMode() {
        this.editMode = true;
        loadGroups(true);
        this.adapter.notifyDataSetChanged();
        ((Button) this.rootView.findViewById(2131363704)).setVisibility(View.GONE);
    }

    AiHomeEngine.Callback callback = new AiHomeEngine.Callback() {
        private void onMemberDetailConfirmed(DialogInterface dialogInterface, int i) {
            FamilyGroupListFragment.this.openMemberDetail();
        }

        private void onBackConfirmed(DialogInterface dialogInterface, int i) {
            FamilyGroupListFragment.this.navigateBack();
        }

        @Override
        public boolean updateUI(long j) {
            // Setting the state from 2 to 3 makes this branch run once per commit. Later updateUI
            // calls then skip it. The state stays 2 until an updateUI call arrives while the
            // callback is registered.
            if (FamilyGroupListFragment.this.commit != null && FamilyGroupListFragment.this.commit.state == 2) {
                FamilyGroupListFragment.this.commit.state = 3;
                FamilyGroupListFragment.this.dismissProgressDialog();
                // After a delete, the screen just goes back. After a group change, the user picks
                // between member detail and going back.
                if (FamilyGroupListFragment.this.deleting) {
                    FamilyGroupListFragment.this.navigateBack();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FamilyGroupListFragment.this.getContext());
                    builder.setTitle(2132019653);

                    String message = FamilyUtil.isSupportedDevice(FamilyGroupListFragment.this.device) ?
                            FamilyGroupListFragment.this.getString(2132018385) :
                            FamilyGroupListFragment.this.getString(2132018606);
                    // String.replace swaps the literal "%1$@" and "%2$@" tokens for the client MAC
                    // and the chosen group name.
                    builder.setMessage(message.replace("%1$@", FamilyGroupListFragment.this.client.mac).replace("%2$@", FamilyGroupListFragment.this.selectedGroupName));

                    builder.setNegativeButton(FamilyUtil.isSupportedDevice(FamilyGroupListFragment.this.device) ? 2132018412 : 2132018680, (dialog, which) -> onMemberDetailConfirmed(dialog, which)
                    );

                    builder.setPositiveButton(2132017620, (dialog, which) -> onBackConfirmed(dialog, which)
                    );
                    builder.show();
                }
            }
            return true;
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // The callback is only registered between onResume and onPause. A commit that finishes
        // while paused is handled after the next resume.
        AiHomeEngine.getInstance().removeCallback(callback);
    }

    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(callback);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        if (FamilyUtil.isSupportedDevice(this.device)) {
            toolbar.setTitle(getString(2132018247));
        } else {
            toolbar.setTitle(getString(2132018248));
        }
        toolbar.inflateMenu(2131689490);
        toolbar.setOnMenuItemClickListener(item -> onMenuAddClicked(item));
        SystemBarsUtils.applyTopInsetsMargin(view.findViewById(2131362571));
    }

    public static FamilyGroupListFragment newInstance() {
        return new FamilyGroupListFragment();
    }

    private void openMemberDetail() {
        // If no group has that name, nothing opens.
        int memberIndex = FamilyUtil.indexOfGroup(this.selectedGroupName);
        if (memberIndex == -1) {
            return;
        }
        this.device.requestClientGroups();
        Fragment fragment = FamilyMemberFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("member_index", memberIndex);
        fragment.setArguments(bundle);
        getActivity().getSupportFragmentManager().beginTransaction().replace(2131362575, fragment, fragment.getClass().getName()).addToBackStack(fragment.getClass().getName()).commitAllowingStateLoss();
    }

    private void deleteClientRules() {
        this.deleting = true;
        showProgressDialog();

        JSONObject groupRules = new JSONObject();
        JSONObject wrsRules = new JSONObject();
        JSONObject macFilterRules = new JSONObject();
        JSONObject dnsRules = new JSONObject();
        JSONArray dnsRuleArray = new JSONArray();
        try {
            JSONObject groupRule = new JSONObject();
            groupRule.put("command", "delete");
            groupRule.put("group", "");
            groupRule.put("age", "");
            groupRules.put(this.client.uuid, groupRule);
            JSONObject wrsRule = new JSONObject();
            wrsRule.put("command", "delete");
            wrsRules.put(this.client.uuid, wrsRule);
            JSONObject macFilterRule = new JSONObject();
            macFilterRule.put("command", "delete");
            macFilterRules.put(this.client.uuid, macFilterRule);

            // The content-ark request path is used only when the device flag is set and the client
            // reports a firmware version or a model name. Otherwise the WRS delete is sent only to
            // restricted devices.
            if (FamilyUtil.isContentArkSupported(this.device) && !(this.client.firmwareVersion.isEmpty() && this.client.modelName.isEmpty())) {
                ArrayList onRequests = new ArrayList();
                ArrayList partialRequests = new ArrayList();
                onRequests.add(new ContentArkRawDataManager.Request(this.client.uuid, "", ContentArkRawDataManager.STATE_ON, true));
                partialRequests.add(new ContentArkRawDataManager.Request(this.client.uuid, "",  ContentArkRawDataManager.STATE_PARTIAL, true));
                this.device.setContentArkRawData(new ContentArkRawDataManager().buildSettingsJson(onRequests, partialRequests));
            } else if (wrsRules.length() != 0 && FamilyUtil.isDeviceRestricted(this.device)) {
                this.device.setWrsRules(wrsRules);
            }

            if (macFilterRules.length() != 0) {
                this.device.setClientSchedules(macFilterRules);
            }
            // The DNS rule is reset to mode "0" only when the client's device note is a valid
            // family mode.
            if (FamilyUtil.isFamilyModeValid(this.client.deviceNote)) {
                JSONObject dnsRule = new JSONObject();
                dnsRule.put("mac", this.client.uuid);
                dnsRule.put("mode", "0");
                dnsRuleArray.put(dnsRule);
                dnsRules.put("dns_rule", dnsRuleArray);
                this.device.setDnsRules(dnsRules);
            }
            // The rule setters come first, then applyPendingSettings, then commitSettings. The
            // returned commit is what updateUI watches.
            this.device.setClientGroups(groupRules);
            this.device.applySettings();
            this.commit = this.device.commitSettings(null);
        } catch (Exception e) {
        }
    }

    private void selectClient(String str) {
        for (int i = 0; i < this.device.clientList.size(); i++) {
            ASClient candidate = (ASClient) this.device.clientList.get(i);
            if (candidate.uuid.equalsIgnoreCase(str)) {
                this.client = candidate;
                return;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // A missing argument becomes "". If no client uuid matches, client stays null.
        String macAddress = getArguments().getString("client_mac_address", "");
        this.device = AiHomeEngine.getInstance().currentDevice;
        selectClient(macAddress);
        loadGroups(false);
        // A group counts as uniform when its members do not have mixed device notes. Only then
        // does its description take the first member's note, which relies on the group having at
        // least one item. applyGroupChanges later sends this description as the DNS mode.
        Iterator it = this.device.clientGroups.iterator();
        while (it.hasNext()) {
            ASClientGroup group = (ASClientGroup) it.next();
            group.isSelectedGroup = FamilyUtil.hasMixedDeviceNotes(group);
            if (!group.isSelectedGroup) {
                group.description = ((ASClient) group.items.get(0)).deviceNote;
            }
        }
        // Without a matching client, no view is created.
        if (this.client == null) {
            return null;
        }
        this.rootView = layoutInflater.inflate(2131558818, viewGroup, false);
        RecyclerView recyclerView = this.rootView.findViewById(2131364244);
        this.adapter = new FamilyGroupListAdapter();
        recyclerView.setAdapter(this.adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        Button button = this.rootView.findViewById(2131363704);
        // The edit button only appears in single-group mode, and only when there is more than one
        // group to move to.
        if (!this.showingAllGroups && this.device.clientGroups.size() > 1) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
        button.setOnClickListener(view -> enterEditMode());
        TextView hintText = rootView.findViewById(2131364203);
        hintText.setVisibility(showingAllGroups ? View.GONE : View.VISIBLE);
        hintText.setOnClickListener(view -> showDeleteDialog());

        return this.rootView;
    }

    /**
     * Refreshes each group's icon path from preferences, using the key
     * "<deviceId>_<groupName>_photo". A missing entry gives "". The method then picks which groups
     * the list shows. excludeCurrent lists every group except the client's current one. Otherwise
     * a client with no deviceClass sees all groups, and any other client sees only its own group.
     */
    private void loadGroups(boolean excludeCurrent) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("FamilyMembers", 0);
        Iterator it = this.device.clientGroups.iterator();
        while (it.hasNext()) {
            ASClientGroup group = (ASClientGroup) it.next();
            group.setIconPath(sharedPreferences.getString(this.device.macAddress + "_" + group.groupName + "_photo", ""));
        }
        if (excludeCurrent) {
            this.groups = new ArrayList();
            Iterator otherIterator = this.device.clientGroups.iterator();
            while (otherIterator.hasNext()) {
                ASClientGroup otherGroup = (ASClientGroup) otherIterator.next();
                if (!otherGroup.groupName.equals(this.client.deviceClass)) {
                    this.groups.add(otherGroup);
                }
            }
            this.showingAllGroups = true;
        } else if (this.client.deviceClass.isEmpty()) {
            // This is the device's own list, not a copy, so the adapter reflects changes made to
            // clientGroups.
            this.groups = this.device.clientGroups;
            this.showingAllGroups = true;
        } else {
            // If no group name matches deviceClass, groups and showingAllGroups keep their
            // previous values. On first load that leaves groups null, and the adapter shows zero
            // rows.
            Iterator currentIterator = this.device.clientGroups.iterator();
            while (true) {
                if (currentIterator.hasNext()) {
                    ASClientGroup currentGroup = (ASClientGroup) currentIterator.next();
                    if (currentGroup.groupName.equals(this.client.deviceClass)) {
                        this.groups = new ArrayList();
                        this.groups.add(currentGroup);
                        this.showingAllGroups = false;
                        return;
                    }
                } else {
                    return;
                }
            }
        }
    }

    private void showGroupDialog(final int i) {
        // The position was captured at bind time, so it is range-checked against the current list
        // before use.
        if (i >= 0 && i < this.groups.size()) {
            final ASClientGroup group = (ASClientGroup) this.groups.get(i);
            if (group != null) {
                this.selectedGroupName = group.groupName;

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(2132019653);
                String message;
                if (this.editMode) {
                    message = FamilyUtil.isSupportedDevice(this.device) ? getString(2132018390) : getString(2132018663);
                } else {
                    message = getString(FamilyUtil.isSupportedDevice(this.device) ? 2132018384 : 2132018605);
                }
                builder.setMessage(message.replace("%1$@", this.client.mac).replace("%2$@", this.selectedGroupName));
                builder.setPositiveButton(2132017402, (dialogInterface, which) -> onGroupApplyConfirmed(group, dialogInterface, which));
                builder.setNegativeButton(2132017613, null);
                builder.show();
            }
        }
    }

    private void showNextStepDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(2132019653);
        // This message has a single "%@" token, which is replaced with the client MAC.
        builder.setMessage((FamilyUtil.isSupportedDevice(this.device) ? getString(2132018386) : getString(2132018607)).replace("%@", this.client.mac));
        builder.setPositiveButton(2132017402, (dialogInterface, i) -> onNextStepConfirmed(dialogInterface, i));
        builder.setNegativeButton(2132017613, null);
        builder.show();
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(2132019653);
        builder.setMessage((FamilyUtil.isSupportedDevice(this.device) ? getString(2132018400) : getString(2132018666)).replace("%1$@", this.client.mac).replace("%2$@", this.client.deviceClass));
        builder.setPositiveButton(2132017402, (dialogInterface, i) -> onDeleteConfirmed(dialogInterface, i));
        builder.setNegativeButton(2132017613, null);
        builder.show();
    }

    private boolean onMenuAddClicked(MenuItem menuItem) {
        showNextStepDialog();
        return true;
    }

    private void openNextStep() {
        // Continues only if the checker allows one more MAC filter entry.
        if (new FamilyRuleChecker(getContext()).checkMultiFilterMacLimit(1)) {

            if (FamilyUtil.isSupportedDevice(this.device)) {
                Fragment fragment = ScenarioExplorerFragment.newInstance();
                getActivity().getSupportFragmentManager().beginTransaction().replace(2131362575, fragment, "ScenarioExplorerFragment").addToBackStack("ScenarioExplorerFragment").commit();
            } else {
                Fragment fragment = FamilyNameFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putInt(FamilyAddFragment.groupTypeKey, FamilyUtil.TYPE_4);
                bundle.putInt(FamilyUtil.familyModeKey, FamilyUtil.ROLE_4);
                fragment.setArguments(bundle);
                // Static FamilyUtil state is set to this mode and to a list holding only this
                // client before the name screen opens.
                FamilyUtil.currentMode = FamilyUtil.TYPE_4;
                FamilyUtil.dnsClients = new ArrayList();
                FamilyUtil.dnsClients.add(this.client);
                getActivity().getSupportFragmentManager().beginTransaction().replace(2131362575, fragment, fragment.getClass().getName()).addToBackStack(fragment.getClass().getName()).commitAllowingStateLoss();

            }
        }
    }

    /**
     * Moves the client into the given group and copies the settings of the group's first member.
     * All limit checks run before the progress dialog is shown, so a failed check returns without
     * showing it.
     */
    private void applyGroupChanges(ASClientGroup group) {
        FamilyRuleChecker checker = new FamilyRuleChecker(getContext());
        if (checker.checkMultiFilterMacLimit(1)) {
            ASClient firstClient = (ASClient) group.items.get(0);

            // Passes when the group is enabled, or the first member has no time limit, or one more
            // WRS rule still fits.
            boolean ret = firstClient != null && (group.isEnabled || !FamilyUtil.isTimeLimited(firstClient) || checker.checkWrsRuleLimit(1));
            if(!ret){
                return;
            }

            JSONObject dnsRules = new JSONObject();
            // A DNS rule is built only for groups with uniform device notes while the family
            // feature is enabled. Its mode is the group description.
            boolean check = !(group.isSelectedGroup || !FamilyUtil.isFamilyFeatureEnabled());
            if (check) {
                try {
                    JSONArray dnsRuleArray = new JSONArray();
                    JSONObject dnsRule = new JSONObject();
                    dnsRule.put("mac", this.client.uuid);
                    dnsRule.put("mode", group.description);
                    dnsRuleArray.put(dnsRule);
                    dnsRules.put("dns_rule", dnsRuleArray);
                } catch (Exception e) {
                }
                if (!checker.checkArkRules(dnsRules)) {
                    return;
                }
            }
            boolean isGroupPartiallyEnabled = FamilyUtil.isGroupPartiallyEnabled(group);
            int dayOfRulesDiff = 0;

            if (!isGroupPartiallyEnabled) {
                boolean usesTimeLimit = FamilyUtil.hasAnyRule(firstClient);
                if (usesTimeLimit) {
                    // Only the change in time-interval count is checked against the limit. For
                    // example, 3 intervals in the group minus 1 on this client gives a diff of 2.
                    // Moving to a group with fewer intervals gives a negative diff.
                    int origCount = checker.countTimeIntervals(client.serviceType);

                    dayOfRulesDiff = checker.countTimeIntervals(firstClient.serviceType) - origCount;

                    ret = checker.checkMacFilterDaytimeLimit(dayOfRulesDiff);
                    if (!ret) {
                        return;
                    }
                }
            }

            showProgressDialog();
            // The client inherits these values from the group's first member.
            boolean isChecked = firstClient.priority;
            String serviceName = firstClient.serviceName;
            String serviceType = firstClient.serviceType;
            String appName = firstClient.appName;
            String appCategory = firstClient.appCategory;

            try {
                JSONObject groupRules = new JSONObject();
                JSONObject wrsRules = new JSONObject();
                JSONObject macFilterRules = new JSONObject();
                JSONObject groupRule = new JSONObject();
                // The group rule is always sent. The WRS, MAC filter and DNS rules depend on the
                // group's state.
                groupRule.put("group", group.groupName);
                groupRule.put("age", group.groupId);
                groupRules.put(this.client.uuid, groupRule);
                this.device.setClientGroups(groupRules);

                // WRS rules are only touched when the group is not enabled. A time-limited first
                // member has its enable value and options copied. Otherwise an existing time limit
                // on this client is deleted.
                if (!group.isEnabled) {
                    if (FamilyUtil.isTimeLimited(firstClient)) {
                        // appCategory must parse as a JSON object. If it does not, the exception
                        // skips every later step, including the commit.
                        JSONObject options = new JSONObject(appCategory);
                        JSONObject wrsRule = new JSONObject();
                        wrsRule.put("enable", appName);
                        wrsRule.put("options", options);
                        wrsRules.put(this.client.uuid, wrsRule);
                        this.device.setWrsRules(wrsRules);
                    } else if (FamilyUtil.isTimeLimited(client)) {
                        new JSONObject(appCategory);
                        JSONObject deleteRule = new JSONObject();
                        deleteRule.put("command", "delete");
                        wrsRules.put(this.client.uuid, deleteRule);
                        this.device.setWrsRules(wrsRules);
                    }
                }
                // MAC filter rules are left alone for partially enabled groups. Otherwise the
                // first member's rule is copied, or this client's own rule is deleted when the
                // first member has none.
                if (!isGroupPartiallyEnabled) {
                    if (FamilyUtil.hasAnyRule(firstClient)) {
                        JSONObject macFilterRule = new JSONObject();
                        if (isChecked) {
                            // API level 17 and above sends enable "2" with the schedule. Older
                            // devices get enable "1" with a daytime of "<".
                            if (AiHomeEngine.getInstance().currentDevice.apiLevel >= 17) {
                                macFilterRule.put("enable", "2");
                                macFilterRule.put("daytime", serviceType);
                            } else {
                                macFilterRule.put("enable", "1");
                                macFilterRule.put("daytime", "<");
                            }
                            macFilterRule.put("name", firstClient.mac);
                        } else {
                            macFilterRule.put("enable", serviceName);
                            macFilterRule.put("name", firstClient.mac);
                            macFilterRule.put("daytime", serviceType);
                        }
                        macFilterRules.put(this.client.uuid, macFilterRule);
                        this.device.setClientSchedules(macFilterRules);
                    } else if (FamilyUtil.hasAnyRule(client)) {
                        JSONObject deleteRule = new JSONObject();
                        deleteRule.put("command", "delete");
                        macFilterRules.put(this.client.uuid, deleteRule);
                        this.device.setClientSchedules(macFilterRules);
                    }
                }
                if (check) {
                    this.device.setDnsRules(dnsRules);
                }
                this.device.applySettings();
                this.commit = this.device.commitSettings(null);
            } catch (Exception ae) {
            }
        }
    }

    private void onNextStepConfirmed(DialogInterface dialogInterface, int i) {
        openNextStep();
    }

    private void onDeleteConfirmed(DialogInterface dialogInterface, int i) {
        deleteClientRules();
    }

    private void onGroupApplyConfirmed(ASClientGroup group, DialogInterface dialogInterface, int i) {
        applyGroupChanges(group);
    }
}
