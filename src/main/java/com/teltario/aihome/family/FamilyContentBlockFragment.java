/*
 * Shows a family group's content-block categories as a toggle list and sends the chosen rules to
 * the current device. onCreateView picks the group and category from the arguments and the static
 * state held in FamilyUtil, and fills checkInfos, which the adapter, its row clicks and both save
 * paths all share. The header opens a category dialog that replaces that list with defaults for
 * the new type. The toolbar's Done item either builds and saves a new group or rewrites rules for
 * an existing one. An engine callback, registered only while resumed, watches the returned commits
 * to close the progress dialog and finish.
 */
package com.teltario.aihome.family;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.ToolbarFragment;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASClientGroup;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

import java.util.List;

import org.json.JSONObject;

/**
 * Mode decides the flow: ROLE_1 edits an existing group chosen by "member_index", while
 * selectedIndex builds a group from values cached in FamilyUtil.
 */
public class FamilyContentBlockFragment extends ToolbarFragment {
    private View rootView;
    /**
     * Type code that drives the header and the ContentBlock defaults; set in onCreateView and
     * replaced when a category is picked in the dialog.
     */
    private int category;
    /**
     * Raw list of ContentBlock.ContentBlockCheckInfo; rows toggle its entries in place, and
     * nothing reaches the device until Done is pressed.
     */
    private List checkInfos;
    private int mode;
    private ASDevice device;
    private ASClientGroup clientGroup;
    /**
     * Commit handles polled by engineCallback; a state of 2 is handled once and then moved to 3.
     */
    private ASCommit applyCommit;
    private ASCommit saveCommit;
    private RecyclerView.Adapter adapter;

    public static FamilyContentBlockFragment newInstance() {
        return new FamilyContentBlockFragment();
    }

    /**
     * Needs rootView and device, so onCreateView calls it after inflating and after bindHeader.
     */
    private void initViews() {
        RecyclerView blockRules = rootView.findViewById(R.id.block_rule_list);
        adapter = new ContentBlockListAdapter();
        blockRules.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        blockRules.setLayoutManager(layoutManager);

        View headerView = rootView.findViewById(R.id.header);
        ImageView valueIcon = headerView.findViewById(R.id.value_icon);
        // On a supported device the header icon is hidden and the category cannot be changed from
        // here.
        if (FamilyUtil.isSupportedDevice(device)) {
            valueIcon.setVisibility(View.GONE);
        } else {
            valueIcon.setContentDescription(getString(R.string.description_category));
            valueIcon.setOnClickListener(view -> onHeaderClick(view));
        }
    }

    private void onHeaderClick(View view) {
        showCategoryDialog();
    }

    public class ContentBlockListAdapter extends RecyclerView.Adapter<ContentBlockListAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView titleView;
            public ImageView iconView;

            public ViewHolder(View itemView) {
                super(itemView);

                titleView = itemView.findViewById(R.id.title);
                iconView = itemView.findViewById(2131362467);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // The adapter position indexes checkInfos directly, so the list order must match
                // the rows shown.
                ContentBlock.ContentBlockCheckInfo checkInfo = ((ContentBlock.ContentBlockCheckInfo) checkInfos.get(getAdapterPosition()));
                checkInfo.enabled = !checkInfo.enabled;

                // Rebinding the row redraws the icon tint, alpha and description for the new
                // state.
                notifyItemChanged(getAdapterPosition());
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.list_content_block, parent, false);
            FamilyContentBlockFragment.ContentBlockListAdapter.ViewHolder viewHolder = new FamilyContentBlockFragment.ContentBlockListAdapter.ViewHolder(view);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ContentBlock.ContentBlockCheckInfo checkInfo = null;
            // Positions outside the list leave the holder as it was.
            if (position >= 0 && position <= checkInfos.size() - 1) {
                checkInfo = (ContentBlock.ContentBlockCheckInfo) checkInfos.get(position);
            }

            if (checkInfo != null) {
                holder.titleView.setText(checkInfo.label);

                // Enabled rows get the highlight color at full opacity; disabled rows get the
                // light text color at half opacity, with a matching content description.
                if (checkInfo.enabled) {
                    holder.iconView.setColorFilter(ContextCompat.getColor(getContext(), R.color.icon_highlight_color));
                    holder.iconView.setAlpha(1.0f);
                    holder.iconView.setContentDescription(getString(R.string.description_enabled));
                } else {
                    holder.iconView.setColorFilter(ContextCompat.getColor(getContext(), R.color.text_light_color));
                    holder.iconView.setAlpha(0.5f);
                    holder.iconView.setContentDescription(getString(R.string.description_disabled));
                }
            }
        }

        @Override
        public int getItemCount() {
            // After checkInfos is replaced by the category dialog, notifyDataSetChanged makes this
            // count reread.
            return checkInfos.size();
        }
    }

    /**
     * Returns from the first enabled entry, so the checks run at most once: for [off, on, on] the
     * loop stops at index 1. With nothing enabled it returns true without any check.
     */
    private boolean canSave() {
        // Rules are only checked when at least one content block is enabled
        for (Object o : checkInfos) {
            ContentBlock.ContentBlockCheckInfo checkInfo = (ContentBlock.ContentBlockCheckInfo) o;
            if (checkInfo.enabled) {
                FamilyRuleChecker ruleChecker = new FamilyRuleChecker(getContext());

                // The DNS rule check runs only when the current mode's type is a valid family
                // mode; the client check on FamilyUtil.dnsClients then decides the result.
                if (FamilyUtil.isFamilyModeValid(FamilyUtil.getModeForType(FamilyUtil.currentMode))) {
                    if (!ruleChecker.checkArkRules(FamilyUtil.buildDnsRuleJson())) {
                        return false;
                    }
                }

                return ruleChecker.checkWrsRuleClients(FamilyUtil.dnsClients);
            }
        }

        return true;
    }

    /**
     * Edits an existing group; if the client check on the group's items fails it returns before
     * any progress dialog or device change.
     */
    private void saveClientRules() {
        FamilyRuleChecker ruleChecker = new FamilyRuleChecker(getContext());
        if (!ruleChecker.checkWrsRuleClients(clientGroup.items)) {
            return;
        }

        showProgressDialog();

        try {
            JSONObject rulesObject = new JSONObject();
            JSONObject groupIdObject = new JSONObject();
            // Each client gets a rule keyed by its uuid, e.g. with keys a and b enabled:
            // {"enable":"1","options":{"a":"1","b":"1"}}.
            for (Object item : clientGroup.items) {
                ASClient client = (ASClient) item;

                // All checked content block
                JSONObject optionsJson = new JSONObject();
                for (Object checkInfo : checkInfos) {
                    ContentBlock.ContentBlockCheckInfo info = (ContentBlock.ContentBlockCheckInfo) checkInfo;
                    if (info.enabled) {
                        optionsJson.put(info.key, "1");
                    }
                }

                JSONObject ruleJson = new JSONObject();
                if (optionsJson.length() != 0) {
                    ruleJson.put("enable", "1");
                    ruleJson.put("options", optionsJson);
                } else {
                    client.appCategory = "";
                    ruleJson.put("command", "delete");
                }

                rulesObject.put(client.uuid, ruleJson);

                JSONObject groupIdJson = new JSONObject();
                groupIdJson.put("group", clientGroup.groupName);
                // Uses the fragment's category, so a type picked in the dialog is sent as the
                // group's age code.
                groupIdJson.put("age", FamilyUtil.codeFromType(category));
                groupIdObject.put(client.uuid, groupIdJson);
            }

            // Rules and group mapping are set first, then committed and applied; the later commit
            // is kept as applyCommit, which engineCallback waits on to close the screen.
            device.setWrsRules(rulesObject);
            device.setClientGroups(groupIdObject);
            device.commitSettings(null);
            device.applySettings();

            applyCommit = device.commitSettings(null);
        } catch (Exception ignored) {
            dismissProgressDialog();
        }
    }

    /**
     * Gated by canSave; in new-group mode the group is built from FamilyUtil's cached name, the
     * current mode's code and dnsClients, and appended to device.clientGroups before any rules are
     * sent.
     */
    private void saveNewGroup() {
        if (!canSave()) {
            return;
        }

        showProgressDialog();

        if (mode == FamilyUtil.selectedIndex) {
            clientGroup = new ASClientGroup();
            clientGroup.groupName = FamilyUtil.cachedName;
            clientGroup.groupId = FamilyUtil.codeFromType(FamilyUtil.currentMode);
            for (ASClient cachedClient : (List<ASClient>) FamilyUtil.dnsClients) {
                clientGroup.items.add(cachedClient);
            }

            device.clientGroups.add(clientGroup);
        }

        // Decided once, before the loop, from the same mode check canSave uses.
        boolean useDns = FamilyUtil.isFamilyModeValid(FamilyUtil.getModeForType(FamilyUtil.currentMode));

        try {
            JSONObject rulesObject = new JSONObject();
            JSONObject groupIdObject = new JSONObject();
            JSONObject scheduleObject = new JSONObject();

            String groupName = clientGroup.groupName;
            for (Object item : clientGroup.items) {
                ASClient client = (ASClient) item;

                JSONObject groupIdJson = new JSONObject();
                groupIdJson.put("group", groupName);
                groupIdJson.put("age", clientGroup.groupId);
                groupIdObject.put(client.uuid, groupIdJson);

                // Every content block, checked or not
                JSONObject optionsJson = new JSONObject();
                // Unlike the edit path, every key is written, "0" when disabled, so the rule is
                // always enabled with a full option map.
                for (Object checkInfo : checkInfos) {
                    ContentBlock.ContentBlockCheckInfo info = (ContentBlock.ContentBlockCheckInfo) checkInfo;
                    if (info.enabled) {
                        optionsJson.put(info.key, "1");
                    } else {
                        optionsJson.put(info.key, "0");
                    }
                }

                JSONObject ruleJson = new JSONObject();
                ruleJson.put("enable", "1");
                ruleJson.put("options", optionsJson);
                rulesObject.put(client.uuid, ruleJson);

                // Schedule
                if (!FamilyUtil.cachedSchedule.isEmpty()) {
                    JSONObject schedule = new JSONObject();
                    schedule.put("enable", "1");
                    schedule.put("name", client.mac);
                    schedule.put("daytime", FamilyUtil.cachedSchedule);
                    scheduleObject.put(client.uuid, schedule);
                }
            }

            if (useDns) {
                device.setDnsRules(FamilyUtil.buildDnsRuleJson());
            }

            device.setWrsRules(rulesObject);
            // With no cached schedule, a delete command is sent for each cached client that
            // already has a rule, and the call is skipped when none do.
            if (FamilyUtil.cachedSchedule.length() != 0) {
                device.setClientSchedules(scheduleObject);
            } else {
                // Clear timer, if it exists
                JSONObject deleteJson = new JSONObject();
                for (ASClient client : (List<ASClient>) FamilyUtil.dnsClients) {
                    if (FamilyUtil.hasAnyRule(client)) {
                        JSONObject schedule = new JSONObject();
                        schedule.put("command", "delete");
                        deleteJson.put(client.uuid, schedule);
                    }
                }
                if (deleteJson.length() != 0) {
                    device.setClientSchedules(deleteJson);
                }
            }
            device.setClientGroups(groupIdObject);

            // Two commits are taken: engineCallback handles saveCommit's result and ping time, and
            // applyCommit's icon storage.
            applyCommit = device.commitSettings(null);
            saveCommit = device.commitSettings(null);
        } catch (Exception ignored) {
            dismissProgressDialog();
        }
    }

    /**
     * Removes any dialog already shown under the same tag before showing a new one, and adds the
     * transaction to the back stack.
     */
    private void showCategoryDialog() {
        FragmentActivity activity = getActivity();

        FragmentTransaction ft = (activity.getSupportFragmentManager()).beginTransaction();
        Fragment prev = (activity.getSupportFragmentManager()).findFragmentByTag("CategoryOptionDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        CategoryOptionDialog dialog = CategoryOptionDialog.newInstance();
        dialog.setCallback(new CategoryOptionDialog.Callback() {
            @Override
            public void onCategorySelected(int type) {
                // When editing, only the local category changes; for a new group
                // FamilyUtil.currentMode is updated too, so canSave and saveNewGroup see the new
                // type.
                if (mode == FamilyUtil.ROLE_1) {
                    category = type;
                } else if (mode == FamilyUtil.selectedIndex) {
                    FamilyUtil.currentMode = type;
                    category = type;
                }

                // Picking a type resets the list to that type's defaults, discarding any toggles
                // made so far.
                ContentBlock contentBlock = new ContentBlock(getContext(), type);
                checkInfos = contentBlock.getCheckInfos();
                adapter.notifyDataSetChanged();

                bindHeader();
            }
        });
        dialog.show(ft, "CategoryOptionDialog");
    }

    /**
     * Fills icon, name and label from category; an empty label hides the description view.
     */
    private void bindHeader() {
        View headerView = rootView.findViewById(R.id.header);

        ((ImageView) headerView.findViewById(R.id.icon)).setImageResource(FamilyUtil.getTypeIconRes(category));

        ((TextView) headerView.findViewById(R.id.value)).setText(FamilyUtil.getTypeName(getContext(), category));
        TextView valueDesc = headerView.findViewById(R.id.value_desc);
        String typeLabel = FamilyUtil.getTypeLabel(getContext(), category);
        if (typeLabel.length() > 0) {
            valueDesc.setText(typeLabel);

        } else {
            valueDesc.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The device is taken from the engine singleton, and mode is read from the arguments.
        rootView = inflater.inflate(R.layout.fragment_block_rule, container, false);

        AiHomeEngine engine = AiHomeEngine.getInstance();
        device = engine.currentDevice;

        clientGroup = null;
        if (getArguments() != null) {
            mode = getArguments().getInt(FamilyUtil.familyModeKey);
            if (mode == FamilyUtil.ROLE_1) {
                int groupIndex = getArguments().getInt("member_index");
                // member_index must be a valid index into the device's clientGroups; the category
                // comes from the group's stored code.
                clientGroup = (ASClientGroup) device.clientGroups.get(groupIndex);

                category = FamilyUtil.typeFromCode(clientGroup.groupId);

                // A disabled group takes its toggles from its first client's settings, so the
                // group must have at least one item; an enabled group starts from the defaults.
                if (!clientGroup.isEnabled) {
                    ASClient client = (ASClient) clientGroup.items.get(0);
                    checkInfos = (new ContentBlock(getContext(), category)).applyClient(client);
                } else {
                    checkInfos = (new ContentBlock(getContext(), category)).getCheckInfos();
                }
            }
            else if (mode == FamilyUtil.selectedIndex) {
                category = FamilyUtil.currentMode;
                ContentBlock contentBlock = new ContentBlock(getContext(), category);
                checkInfos = contentBlock.getCheckInfos();
            }
            else {
                // Any other mode returns the bare layout without binding the header or list.
                return rootView;
            }
        }

        bindHeader();
        initViews();

        return rootView;
    }

    /**
     * Invoked by the engine on updates; moving each commit from state 2 to 3 keeps repeated calls
     * from handling the same result again.
     */
    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long flag) {

            // save commit
            if (saveCommit != null) {
                if (saveCommit.state == 2) {
                    saveCommit.state = 3;

                    dismissProgressDialog();

                    // A result other than 1 shows a toast, and the ping time is updated in either
                    // case.
                    if (saveCommit.result != 1) {
                        Toast.makeText(getActivity(), R.string.asus_mesh_networkneedsupgrade, Toast.LENGTH_SHORT).show();
                    }

                    FamilyUtil.updateAiManagerPingTime(requireActivity());
                }
            }

            // apply commit
            if (applyCommit != null) {
                // Status 2 is handled once, like the save commit's.
                if (applyCommit.state == 2) {
                    applyCommit.state = 3;
                    // When editing, the group's hidden and enabled flags are recomputed from its
                    // schedules, then the screen is popped.
                    if (mode == FamilyUtil.ROLE_1) {
                        dismissProgressDialog();
                        clientGroup.isHidden = FamilyUtil.hasScheduleDifference(clientGroup, getContext());
                        clientGroup.isEnabled = FamilyUtil.hasMixedSchedules(clientGroup, getContext());
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                    else if (mode == FamilyUtil.selectedIndex){
                        // For a new group with an icon, the path is set on the group found by the
                        // cached name, and the URI string is stored in "FamilyMembers" preferences
                        // under "<device MAC>_<group name>_photo".
                        if (FamilyUtil.cachedIconUri != null) {
                            ASClientGroup newGroup = device.findClientGroup(FamilyUtil.cachedName);
                            newGroup.setIconPath(FamilyUtil.cachedIconUri.getPath().toString());

                            String groupId = device.macAddress + "_" + newGroup.groupName + "_photo";
                            SharedPreferences prefs = getContext().getSharedPreferences("FamilyMembers", Context.MODE_PRIVATE);
                            SharedPreferences.Editor prefsEdit = prefs.edit();
                            prefsEdit.putString(groupId, FamilyUtil.cachedIconUri.toString());
                            prefsEdit.commit();
                        }
                    }
                }
            }
            // Always reports true to the engine.
            return true;
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        // Commit states stay at 2 while paused, so results that arrive meanwhile are handled once
        // onResume registers the callback again.
        AiHomeEngine.getInstance().removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();

        AiHomeEngine.getInstance().addCallback(engineCallback);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The toolbar comes from ToolbarFragment; the done menu supplies item_done.
        toolbar.setTitle(getString(R.string.content_block));
        toolbar.inflateMenu(R.menu.done);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // A new group goes through saveNewGroup and an edited one through saveClientRules;
                // the listener returns false either way.
                if (item.getItemId() == R.id.item_done) {
                    if (mode == FamilyUtil.selectedIndex) {
                        saveNewGroup();
                    } else {
                        saveClientRules();
                    }
                }
                return false;
            }
        });
    }
}
