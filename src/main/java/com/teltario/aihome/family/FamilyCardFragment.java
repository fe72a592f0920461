package com.teltario.aihome.family;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.BaseActivity;
import com.teltario.aihome.BlockInternetAccess;
import com.teltario.aihome.CustomBackPressed;
import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.TabHomeFragment;
import com.teltario.aihome.function.FuncBlockAllDevices;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASClientGroup;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;

import java.util.List;

import org.json.JSONObject;

/**
 * Lists one card per client group of the current device. Data is requested in onResume and drawn
 * when the client group commit completes in engineCallback; a device with no groups is sent to the
 * add screen instead.
 */
public class FamilyCardFragment extends TabHomeFragment
        implements View.OnClickListener,
                    CustomBackPressed.OnBackPressListener {
    private ASDevice device;

    private View rootView;
    private CardAdapter adapter;
    private ProgressDialog progressDialog;

    private FuncBlockAllDevices blockAllDevices;
    private BlockInternetAccess blockInternetAccess;
    private View blockAllView;
    private FuncRouterTime routerTime;
    private RewardData rewardData;

    private ASCommit commit, routerCommit;
    private boolean pendingRefresh = false;


    // Refreshes the router time and the reward countdowns once a second
    private Handler  timerHandler = new Handler() {
        // Each message schedules the next one 1000 ms later, so the loop runs until onPause
        // removes all messages. Every startTimer call starts one more such chain.
        public void handleMessage(Message msg) {
            updateRouterTimeView();
            updateGroupCountdowns();

            Message message = obtainMessage(1);
            sendMessageDelayed(message, 1000);
        }
    };

    /**
     * Engine callback: handles the uptime result and the client group result, each at most once
     * per request.
     */
    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long pendingCount) {
            ASCommit uptime = (ASCommit) device.commitMap.get(ASDevice.Action.GetUptime);
            // Setting the state to 3 makes later callbacks skip this commit, so the time row is
            // handled once per uptime result.
            if (uptime != null && uptime.state == 2) {
                uptime.state = 3;

                // Only result 1 updates the time row; other results leave it as it was.
                if (uptime.result == 1) {
                    try {
                        setActionVisible(routerTime.hasTimeDiff());
                        updateRouterTimeView();

                        // Remembered so that the timer starts once the groups arrive, even if no
                        // reward group is active.
                        pendingRefresh = true;
                    } catch (Exception e) {
                        rootView.findViewById(R.id.router_time_root).setVisibility(View.GONE);
                    }
                }
            }

            // This commit is read through a local copy and the field is cleared at the end, so the
            // groups are rendered once per requestClientGroups call.
            ASCommit commit = FamilyCardFragment.this.commit;
            if (commit != null && commit.state >= 2) {
                commit.state = 3;

                rewardData = new RewardData();
                for (Object item : device.clientGroups) {
                    ASClientGroup group = (ASClientGroup) item;
                    rewardData.fillGroupFromClients(group);
                }

                // The timer starts if the router time arrived or any group has an active reward;
                // otherwise the countdown is never driven.
                if (pendingRefresh || rewardData.hasActiveGroup()) {
                    startTimer();
                }

                if (FamilyUtil.isContentArkSupported(device)) {
                    ContentArkRawDataManager cd = new ContentArkRawDataManager();
                    cd.updateClientArkContent(device.arkContentJson);
                }

                // With no groups, the back stack is cleared and the add screen takes this
                // fragment's place.
                if (device.clientGroups.size() > 0) {
                    bindGroups();
                } else {
                    ((MainActivity)getActivity()).clearBackStack();
                    showAddFragment();
                }

                dismissProgressDialog();
                FamilyCardFragment.this.commit = null;
            }

            return true;
        }
    };


    private void startTimer() {
        timerHandler.sendMessage(timerHandler.obtainMessage(1));
    }

    /**
     * Requests everything the cards need. Each client list request is skipped when its action is
     * already in commitMap.
     */
    private void loadDeviceData() {
        if (device == null)
            return;

        // A cancelable dialog: cancelling it returns to the default home page.
        showLoading(true);
        if (device.commitMap.get(ASDevice.Action.GetClientListCustomData) == null)
            device.requestClientListCustomData();

        if (device.commitMap.get(ASDevice.Action.GetClientListScheduleBlockData) == null)
            device.doGetClientListScheduleBlockData();

        // The else branch also runs for a restricted device whose content block data is already
        // cached, so the flag check is reached in that case too.
        if (FamilyUtil.isDeviceRestricted(device)
                && device.commitMap.get(ASDevice.Action.GetClientListContentBlockData) == null)
            device.requestClientListContentBlockData();
        else if (FamilyUtil.isContentArkSupported(device))
            device.requestContentArkData();

        if (device.commitMap.get(ASDevice.Action.GetClientListNetworkMapData) == null)
            device.requestClientListNetworkMapData();

        if (isFeatureEnabled())
            routerCommit = device.requestClientGroups();

        if (FamilyUtil.isFamilyFeatureEnabled())
            device.requestClientGroups();

        // This is the only commit engineCallback waits on; when it completes, the cards are built
        // and the loading dialog is dismissed.
        commit = device.requestClientGroups();
    }

    private boolean isFeatureEnabled() {
        return device.rewardSupported;
    }

    /**
     * With the icon hidden, the time row's click listener is removed as well, so tapping it does
     * nothing.
     */
    private void setActionVisible(boolean visible) {
        ImageView icon = rootView.findViewById(R.id.action_icon);
        View view = rootView.findViewById(R.id.router_time_root);

        icon.setVisibility(visible ? View.VISIBLE : View.GONE);

        if (!visible) {
            view.setOnClickListener(null);
            return;
        }

        view.setOnClickListener(v -> onActionClick(v));
    }

    private void onActionClick(View v) {
        routerTime.showTimeDiffDialog();
    }

    /**
     * Supported devices get the scenario explorer; others get the add form. The tag is also passed
     * to addToBackStack().
     */
    private void showAddFragment() {
        TabHomeFragment fragment;
        String fragment_tag;
        if (FamilyUtil.isSupportedDevice(device)) {
            fragment = ScenarioExplorerFragment.newInstance();
            fragment_tag = "ScenarioExplorerFragment";
        } else {
            fragment = FamilyAddFragment.newInstance();
            fragment_tag = "FamilyAddFragment";
        }

        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, fragment_tag)
                .addToBackStack(fragment_tag)
                .commitAllowingStateLoss();
    }

    public static FamilyCardFragment newInstance() {
        return new FamilyCardFragment();
    }

    /**
     * Copies the derived flags into each group, refreshes its status, attaches its stored photo,
     * and hands the device's own list to the adapter.
     */
    private void bindGroups() {
        SharedPreferences preference = getActivity().getSharedPreferences("FamilyMembers", 0);

        // Each group must hold at least one client, because the first client stands in for the
        // whole group.
        for (Object item : device.clientGroups) {
            ASClientGroup group = (ASClientGroup) item;
            group.isEnabled = FamilyUtil.hasMixedSchedules(group, getContext());
            group.isHidden = FamilyUtil.hasScheduleDifference(group, getContext());
            group.isSelectedGroup = FamilyUtil.hasMixedDeviceNotes(group);
            group.isExpandedGroup = FamilyUtil.hasMixedConnectionModes(group);
            // Groups that mix connection modes get "W"; otherwise the first client's mode is used.
            group.connectionMode = group.isExpandedGroup ? "W" : ((ASClient) group.items.get(0)).connectionMode;
            refreshGroupStatus(group);

            // The photo key joins the device id and the group name, e.g. device "abc" and group
            // "Kids" give "abc_Kids_photo". A renamed group no longer finds its photo, and a
            // missing key gives an empty path.
            String path = preference.getString(device.macAddress + "_" + group.groupName + "_photo", "");
            group.setIconPath(path);
        }

        adapter.setItems(device.clientGroups);
        adapter.notifyDataSetChanged();
    }

    /**
     * Recomputes a group's schedule summary and internet status. Locked groups return early and
     * keep their previous icon and status. routerTime must already be set, which onResume does.
     */
    private void refreshGroupStatus(ASClientGroup group) {
        group.isLocked = FamilyUtil.hasConflictingClients(group.items);

        if (group.isLocked)
            return;

        // Schedule version 1 and above summarises by connection mode; older versions use the day
        // text and computeV3Status.
        if (device.familyTimeVersion >= 1) {
            group.groupIcon = FamilyUtil.getScheduleDaySummary((ASClient) group.items.get(0), getContext(), group.connectionMode);

            new InternetStatusCalculator(getContext()).computeStatus(group, routerTime.scheduleOffset, group.connectionMode);
        } else {
            group.groupIcon = FamilyUtil.getScheduleDaysText((ASClient) group.items.get(0), getContext());

            new InternetStatusCalculator(getContext()).computeV3Status(group, routerTime.scheduleOffset);
        }
    }

    /**
     * Any failure, for example router time not ready, hides the time row. Nothing in this class
     * shows it again.
     */
    private void updateRouterTimeView() {
        try {
            TextView timeView = (TextView) rootView
                    .findViewById(R.id.router_time_root)
                    .findViewById(R.id.router_time);

            timeView.setText(routerTime.getAdjustedTime());
        } catch (Exception e) {
            rootView.findViewById(R.id.router_time_root).setVisibility(View.GONE);
        }
    }

    /**
     * Runs every second. It only does work when rewards are supported and at least one group is
     * active.
     */
    private void updateGroupCountdowns() {
        if (!isFeatureEnabled() || rewardData == null || !rewardData.hasActiveGroup())
            return;

        for (int i = 0; i < device.clientGroups.size(); i++) {
            ASClientGroup group = (ASClientGroup) device.clientGroups.get(i);
            if (!group.isSynced)
                continue;

            // The value is the seconds left, not the seconds elapsed: updatedTime is in epoch
            // seconds and the clock is cut to seconds. For example, updatedTime 1,000,120 at
            // 1,000,000,000 ms leaves 120 s, which is stored in createdTime and shown on the card.
            long elapsed = group.updatedTime - System.currentTimeMillis() / 1000;
            // At zero or below, the group stops counting: isSynced goes false and createdTime goes
            // to 0, so later ticks skip it.
            if (elapsed <= 0) {
                group.isSynced = false;
                group.createdTime = 0;
            } else {
                group.isSynced = true;
                group.createdTime = elapsed;
            }

            // Before bindGroups the adapter holds no items, so this check keeps the redraw inside
            // the adapter's range.
            if (i >= 0 && i < adapter.getItemCount())
                adapter.notifyItemChanged(i);
        }
    }

    private void updateBlockAllDevicesView() {
        try {
            blockAllView.setVisibility(blockAllDevices.isWanAbnormal() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            ASLog.d("AiHome", "FamilyCardFragment updateBlockAllDevicesView UI exception = " + e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.block_all_devices_divider)
            blockAllDevices.showConfirmDialog();
    }

    /**
     * items is the same list object as device.clientGroups once bindGroups has run.
     */
    public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder> {
        List items;
        int itemSpacing;

        public CardAdapter() {
            itemSpacing = getContext().getResources().getDimensionPixelSize(R.dimen.device_lablel_round_corners);
        }

        /**
         * The layout depends on reward support; only the reward layout is expected to carry the
         * toggle views.
         */
        public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (isFeatureEnabled()) {
                view = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.family_card_reward, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.family_card, parent, false);
            }

            return new CardViewHolder(view);
        }

        /**
         * An out-of-range position leaves the holder untouched, so it keeps whatever it showed
         * before.
         */
        public void onBindViewHolder(CardViewHolder holder, final int position) {

            ASClientGroup group = null;
            if (position >= 0  && position <= items.size() - 1) {
                group = (ASClientGroup) items.get(position);
            }

            if (group == null)
                return;

            final int state = FamilyUtil.getGroupState(group);

            if (state == FamilyUtil.STATE_ALL) {
                if(AiHomeEngine.getInstance().pendingCount == 2){
                    holder.iconPrimary.setColorFilter(Color.rgb(143, 44, 0));
                }else if(AiHomeEngine.getInstance().pendingCount == 3){
                    holder.iconPrimary.setColorFilter(Color.rgb(143, 44, 0));
                }else{
                    holder.iconPrimary.setColorFilter(Color.rgb(143, 44, 0));
                }

                holder.labelView.setText(R.string.card_block_title);
                holder.actionButton.setContentDescription(getString(R.string.card_block_title));

                holder.badgeIcon.setVisibility(View.GONE);

                holder.actionButton.setImageResource(R.drawable.ic_lock_closed);
            } else {
                if (!group.isLocked && !group.isVisible && routerTime != null && routerTime.calculated) {
                    if(AiHomeEngine.getInstance().pendingCount == 2){
                        holder.iconPrimary.setColorFilter(Color.parseColor("#4DAF170B"));
                    }else if(AiHomeEngine.getInstance().pendingCount == 3){
                        holder.iconPrimary.setColorFilter(Color.parseColor("#FF8E8E"));
                    }else{
                        holder.iconPrimary.setColorFilter(Color.rgb(143, 44, 0));
                    }
                } else {
                    if(AiHomeEngine.getInstance().pendingCount == 2){
                        holder.iconPrimary.setColorFilter(Color.parseColor("#80578DFF"));
                    }else if(AiHomeEngine.getInstance().pendingCount == 3){
                        holder.iconPrimary.setColorFilter(Color.parseColor("#3E87E2"));
                    }else{
                        holder.iconPrimary.setColorFilter(ContextCompat.getColor(getContext(), R.color.asusBlueDark));
                    }
                }

                holder.labelView.setText(R.string.general_resume);
                holder.actionButton.setContentDescription(getString(R.string.general_resume));

                holder.actionButton.setImageResource(R.drawable.ic_pause);

                holder.badgeIcon.setVisibility(state == FamilyUtil.STATE_MIXED ? View.VISIBLE : View.GONE);
            }

            if (state == FamilyUtil.STATE_ALL) {
                holder.warningView.setVisibility(View.VISIBLE);
                holder.warningView.setText(R.string.card_block_status);
            } else if (!group.isLocked) {
                if (!group.isVisible) {
                    // group.colorHex fills the "%@" placeholder. When it is null, the generic
                    // guest network name is used.
                    String guestNetwork = group.colorHex != null ?
                            getString(R.string.client_status_guest_network).replace("%@", group.colorHex) :
                            getString(R.string.network_guest_name);

                    holder.warningView.setText(guestNetwork);
                } else if (group.colorHex != null && !group.colorHex.isEmpty()) {
                    String wirelessLabel = getString(R.string.wireless_label).replace("%@", group.colorHex);
                    holder.warningView.setText(wirelessLabel);
                    holder.warningView.setVisibility(View.VISIBLE);
                } else
                    holder.warningView.setVisibility(View.GONE);
            } else
                holder.warningView.setVisibility(View.GONE);

            // The alert icon is tied to the localised notification text, so it follows whatever
            // bindStatusText or getGroupStatusText put there.
            String statusTitle = FamilyUtil.getGroupStatusText(group, getContext());
            holder.alertIcon.setVisibility(statusTitle.equals(getString(R.string.card_notification)) ? View.VISIBLE : View.GONE);
            holder.nameView.setText(group.groupName);
            // The subtitle is the number of clients in the group.
            holder.subtitleView.setText(Integer.toString(group.items.size()));
            holder.detailView.setText(statusTitle);
            FamilyUtil.loadGroupImage(getContext(), group, holder.iconSecondary, itemSpacing);

            // The status and hint lines appear only for blocked devices.
            if (FamilyUtil.isDeviceBlocked(device))
                bindStatusText(holder, group);
            else {
                holder.statusView.setVisibility(View.GONE);
                holder.hintView.setVisibility(View.GONE);
            }

            // This block runs after the state colouring above, so for a synced group its icon
            // colour and warning text override what was set earlier.
            if (isFeatureEnabled()) {
                if (group.isSynced) {
                    holder.toggleView.setEnabled(true);
                    holder.toggleView.setAlpha(1.0f);
                    holder.iconPrimary.setColorFilter(Color.parseColor("#00641E"));
                    holder.valueView.setText(RewardData.formatDuration(group.createdTime));
                    holder.warningView.setText(R.string.card_waiting_sync);
                    ((ImageView)holder.selectorView)
                            .setImageResource(R.drawable.ic_toggle_switch_pressed);
                } else if (FamilyUtil.isAlwaysAllowed(group, getContext())) {
                    holder.toggleView.setEnabled(true);
                    holder.toggleView.setAlpha(1.0f);

                    ((ImageView)holder.selectorView)
                            .setImageResource(R.drawable.ic_toggle_switch);
                    holder.valueView.setText(R.string.reward_always_allowed);
                } else {
                    holder.toggleView.setAlpha(0.4f);
                    holder.toggleView.setEnabled(false);
                    holder.valueView.setText(R.string.reward_always_allowed);
                }
            }

            holder.warningView.setTextColor(getGroupColor(group));

            // The filter is cleared and set again because recycled cards share the holder's
            // background.
            holder.cardContainer.getBackground().clearColorFilter();
            holder.cardContainer.getBackground().setColorFilter(getGroupColor(group), PorterDuff.Mode.SRC);
        }

        /**
         * Flag devices with content ark off, and restricted devices with content block off, show
         * only "blocked" and leave lockIcon as it was.
         */
        private void bindStatusText(CardViewHolder holder, ASClientGroup group) {
            if (FamilyUtil.isContentArkSupported(device)) {
                if (!device.contentArkEnabled) {
                    holder.statusView.setText(getString(R.string.status_blocked));
                    return;
                }
            } else if (FamilyUtil.isDeviceRestricted(device) && !device.contentBlockEnabled) {
                holder.statusView.setText(getString(R.string.status_blocked));
                return;
            }

            String title = getString(FamilyUtil.getTypeNameRes(group.groupId));
            String text;

            if (group.isEnabled) {
                text = getString(R.string.card_notification);

                holder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                if (group.isHidden) {
                    text = title + " (" + getString(R.string.panel_hidden) + ")";
                } else
                    text = title;

                holder.lockIcon.setVisibility(View.GONE);
            }

            holder.statusView.setText(text);
        }

        /**
         * Precedence: a synced reward group, then fully blocked, then an unlocked group that is
         * not visible once router time is calculated, then the default. A null group gets green.
         */
        private int getGroupColor(ASClientGroup group) {
            if (group == null)
                return getResources().getColor(R.color.green);

            int state = FamilyUtil.getGroupState(group);
            if (isFeatureEnabled() && group.isSynced)
                return Color.parseColor("#1A821C");

            if (state == FamilyUtil.STATE_ALL) {
                if( AiHomeEngine.getInstance().pendingCount == 2){
                    return getResources().getColor(R.color.family_group_red);
                }else if ( AiHomeEngine.getInstance().pendingCount == 3){
                    return getResources().getColor(R.color.family_group_olivedrab);
                }else{
                    return getResources().getColor(R.color.red);
                }
            } else if (!group.isLocked && !group.isVisible && routerTime != null && routerTime.calculated) {
                if( AiHomeEngine.getInstance().pendingCount == 2){
                    return getResources().getColor(R.color.family_group_red);
                }else if ( AiHomeEngine.getInstance().pendingCount == 3){
                    return getResources().getColor(R.color.family_group_olivedrab);
                }else{
                    return getResources().getColor(R.color.red);
                }
            }

            if( AiHomeEngine.getInstance().pendingCount == 2){
                return getResources().getColor(R.color.family_group_on);
            }else if ( AiHomeEngine.getInstance().pendingCount == 3){
                return getResources().getColor(R.color.yellow);
            }else{
                return getResources().getColor(R.color.green);
            }
        }

        public void setItems(List items) {
            this.items = items;
        }

        /**
         * This is 0 until setItems has been called.
         */
        public int getItemCount() {
            if (items == null)
                return 0;

            return items.size();
        }

        public class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView  iconPrimary, iconSecondary, actionButton, badgeIcon, alertIcon, lockIcon;
            public TextView   countView, nameView, subtitleView, detailView, statusView,
                    timeView, labelView, valueView, hintView, warningView;
            public View       headerView, toggleView, selectorView;
            public ImageButton menuButton;
            public LinearLayout cardContainer;

            public CardViewHolder(View view) {
                super(view);

                nameView = view.findViewById(R.id.card_title);
                iconPrimary = view.findViewById(R.id.card_icon_primary);
                iconSecondary = view.findViewById(R.id.card_icon_secondary);
                actionButton = view.findViewById(R.id.card_lock);
                badgeIcon = view.findViewById(R.id.card_overlay_icon);
                subtitleView = view.findViewById(R.id.card_subtitle);
                detailView = view.findViewById(R.id.running_time);
                statusView = view.findViewById(R.id.status);
                labelView = view.findViewById(R.id.btn_pause_label);
                valueView = view.findViewById(R.id.available_time_label);
                headerView = view.findViewById(R.id.card);
                menuButton = view.findViewById(R.id.remove);
                selectorView = view.findViewById(R.id.radio_off);
                toggleView = view.findViewById(R.id.include);
                cardContainer = view.findViewById(R.id.card_title_group);
                warningView = view.findViewById(R.id.btn_pause);
                countView = view.findViewById(R.id.remove_selected_count);
                timeView = view.findViewById(R.id.running_time_label);
                hintView = view.findViewById(R.id.notification);
                alertIcon = view.findViewById(R.id.warning_icon);
                lockIcon = view.findViewById(R.id.icon_lock);
                view.setOnClickListener(this);
                menuButton.setOnClickListener(this);
                actionButton.setOnClickListener(this);

                if (selectorView != null)
                    selectorView.setOnClickListener(this);
            }

            /**
             * The lock opens the block flow, remove deletes, radio_off opens the reward dialog,
             * and any other click opens the member detail.
             */
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.card_lock)
                    onActionClicked();
                else if (view.getId() == R.id.remove)
                    onDeleteClicked();
                else if (view.getId() == R.id.radio_off)
                    openRewardDialog();
                else
                    openMemberDetail();
            }

            private void onActionClicked() {
                int position = getAdapterPosition();
                ASClientGroup group = null;
                if (position >= 0  && position <= items.size() - 1) {
                    group = (ASClientGroup) items.get(position);
                }
                if (group == null)
                    return;

                // Fully blocked groups go to the schedule update, unblocked ones are blocked, and
                // synced ones are asked first. Mixed groups get the options dialog.
                int groupState = FamilyUtil.getGroupState(group);
                if (groupState == FamilyUtil.STATE_ALL) {
                    blockInternetAccess.updateGroupSchedule(group);
                } else if (groupState == FamilyUtil.STATE_NONE) {
                    if (group.isSynced)
                        confirmUnblock(group);
                    else {
                        blockInternetAccess.setClientGroup(group);
                        blockInternetAccess.requestBlock(null);
                    }
                } else
                    showBlockOptions(group);

                // The callback sits on the one shared BlockInternetAccess, so each click replaces
                // it and only the last clicked card is redrawn. It re-reads the position because
                // the holder may have been rebound or detached by then.
                blockInternetAccess.setCallBack(new BlockInternetAccess.CallBack() {
                    @Override
                    public void onResult(int result) {
                        if (getAdapterPosition() < 0 || getAdapterPosition() >= items.size())
                            return;

                        // This reads from device.clientGroups, which after bindGroups is the same
                        // list the adapter holds.
                        ASClientGroup group = (ASClientGroup) device.clientGroups.get(getAdapterPosition());
                        refreshGroupStatus(group);
                        outerAdapter().notifyItemChanged(getAdapterPosition());
                    }
                });
            }

            private void onDeleteClicked() {
                int position = getAdapterPosition();
                ASClientGroup group = null;
                if (position >= 0  && position <= items.size() - 1) {
                    group = (ASClientGroup) items.get(position);
                }
                if (group == null)
                    return;

                FuncDeleteGroup deleteGroup = new FuncDeleteGroup(getContext(), group);
                deleteGroup.setDoneCallback(new FuncDeleteGroup.Callback() {
                    @Override
                    public void onDone() {
                        // The non-cancelable dialog is replaced at once by loadDeviceData's
                        // cancelable one.
                        showProgressDialog();
                        loadDeviceData();
                    }
                });

                deleteGroup.showConfirmDialog();
            }

            private void openMemberDetail() {
                Fragment fragment = FamilyMemberFragment.newInstance();

                Bundle bundle = new Bundle();
                // The index is the card's position in clientGroups, so the list order must not
                // change before it is read.
                bundle.putInt("member_index", getAdapterPosition());
                fragment.setArguments(bundle);

                String tag = "FamilyMemberFragment";

                FragmentTransaction transaction = getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction();
                transaction.replace(R.id.container, fragment, tag);
                transaction.addToBackStack(tag);
                transaction.commitAllowingStateLoss();
            }

            private void openRewardDialog() {
                Bundle bundle = new Bundle();
                bundle.putInt("member_index", getAdapterPosition());

                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                Fragment prev = fm.findFragmentByTag(RewardDialogFragment.class.getName());
                // Any earlier dialog with the same tag is removed first, so only one is shown.
                if (prev != null)
                    transaction.remove(prev);

                transaction.addToBackStack(null);

                RewardDialogFragment dialog = RewardDialogFragment.newInstance();
                dialog.setArguments(bundle);
                dialog.show(transaction, RewardDialogFragment.class.getName());
                dialog.setCallback(new RewardDialogFragment.Callback() {
                    @Override
                    public void onDone() {
                        // This refills each group from its clients and redraws all cards. The
                        // rewardData field and the timer are left as they are.
                        RewardData data = new RewardData();
                        for (Object item : device.clientGroups) {
                            data.fillGroupFromClients((ASClientGroup) item);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            /**
             * Sends one value for every client, keyed by uuid, e.g. {"uuidA":"0","uuidB":"0"}.
             * Null items send nothing, and an empty group sends {}.
             */
            private void applyValueToClients(ASClientGroup group, int value) {
                if (group.items == null)
                    return;

                JSONObject data = new JSONObject();
                try {
                    for (ASClient client : (List<ASClient>) group.items) {
                        data.put(client.uuid, String.valueOf(value));
                    }
                } catch (Exception e) {
                }

                device.setRewardTime(data);
            }

            private void showBlockOptions(ASClientGroup clientGroup) {
                FragmentTransaction transaction = getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction();
                Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("BlockOptionDialog");
                if (prev != null)
                    transaction.remove(prev);

                transaction.addToBackStack(null);
                BlockOptionDialog blockOptionDialog = BlockOptionDialog.newInstance();
                blockOptionDialog.setCallback(new BlockOptionDialog.Callback() {
                    @Override
                    public void onConfirm() {
                        if (clientGroup.isSynced)
                            confirmUnblock(clientGroup);
                        else {
                            blockInternetAccess.setClientGroup(clientGroup);
                            blockInternetAccess.requestBlock(null);
                        }
                    }

                    @Override
                    public void onCancel() {
                        blockInternetAccess.updateGroupSchedule(clientGroup);
                    }
                });
                blockOptionDialog.show(transaction, "BlockOptionDialog");
            }

            /**
             * OK clears reward time on every client, drops the synced flag locally, then requests
             * the block. Cancel changes nothing.
             */
            private void confirmUnblock(ASClientGroup clientGroup) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.dialog_title_unblock_now);
                builder.setMessage(R.string.failsafe_txt_unassign_confirm);
                builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        applyValueToClients(clientGroup, 0);
                        clientGroup.isSynced = false;
                        blockInternetAccess.setClientGroup(clientGroup);
                        blockInternetAccess.requestBlock(null);
                    }
                });
                builder.setNegativeButton(R.string.CANCEL, null);
                builder.show();
            }

            CardAdapter outerAdapter() {
                return CardAdapter.this;
            }
        }
    }

    public FamilyCardFragment() {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        AppCompatActivity main = (AppCompatActivity) getActivity();
        if (main == null)
            return;

        main.getSupportActionBar().setTitle(FamilyUtil.getDeviceStatusText(getContext(), device));

        menu.clear();
        inflater.inflate(R.menu.menu_family, menu);
        ThemeUtil.tintMenuIcons(main, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_family_card, container, false);

        // With arguments set, no view is returned and none of the setup below runs.
        if (getArguments() != null)
            return null;

        device = AiHomeEngine.getInstance().currentDevice;
        if (FamilyUtil.isSupportedDevice(device))
            setTabVisible(false);

        adapter = new CardAdapter();
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Without an animator, the once-a-second notifyItemChanged calls redraw the cards without
        // the change animation.
        recyclerView.setItemAnimator(null);

        setHasOptionsMenu(true);
        // The time action stays hidden until an uptime result arrives.
        setActionVisible(false);

        blockAllView = rootView.findViewById(R.id.block_all_devices_divider);
        blockAllView.setOnClickListener(this);

        device.requestClientGroups();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            showAddFragment();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The engine callbacks and the timer are stopped here; onResume registers them again on
        // fresh objects.
        AiHomeEngine.getInstance().removeCallback(engineCallback);
        AiHomeEngine.getInstance().removeCallback(blockInternetAccess.engineCallback);
        dismissProgressDialog();
        timerHandler.removeCallbacksAndMessages(null);

        if (blockInternetAccess != null)
            blockInternetAccess.dismissProgressDialog();

        if (blockAllDevices != null)
            blockAllDevices.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // These are recreated on every resume, and the callbacks are registered before
        // loadDeviceData so completions are not missed.
        blockInternetAccess = new BlockInternetAccess(getContext());
        routerTime = new FuncRouterTime((BaseActivity) getActivity());
        AiHomeEngine.getInstance().addCallback(engineCallback);
        AiHomeEngine.getInstance().addCallback(blockInternetAccess.engineCallback);

        device = AiHomeEngine.getInstance().currentDevice;
        try {
            // A failure here is only logged; loading still goes ahead with the current group list.
            device.requestClientGroups();
        } catch (Exception e) {
            Log.d("AiHome", "FamilyCardFragment OnResume Exception:", e);
        }

        loadDeviceData();
        blockAllDevices = new FuncBlockAllDevices(getContext());
        blockAllDevices.setCallBack(new FuncBlockAllDevices.CallBack() {
            @Override
            public void onResult(boolean status) {
                updateBlockAllDevicesView();
            }
        });
        updateBlockAllDevicesView();
    }

    /**
     * If the top back stack entry is this card list, or there is none, this goes to the home page;
     * otherwise this fragment is removed.
     */
    @Override
    public void onBackPressed() {
        int count = getActivity().getSupportFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            String fragmentTag = getActivity().getSupportFragmentManager().getBackStackEntryAt(count - 1).getName();
            if (fragmentTag != null && fragmentTag.equals("FamilyCardFragment"))
                ((MainActivity) getActivity()).showDefaultHomePage();
            else {
                getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .remove(this)
                        .commit();

                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        } else {
            ((MainActivity) getActivity()).showDefaultHomePage();
        }
    }

    /**
     * The reference is cleared only when the dialog was showing.
     */
    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Replaces any dialog on screen. The flag only adds the cancel listener; the dialog itself
     * stays cancelable either way.
     */
    protected void showLoading(boolean cancelable) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.autoupgrade_ui_loading_message));

        if (cancelable) {
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    MainActivity main = (MainActivity) getActivity();
                    if (main != null)
                        main.showDefaultHomePage();
                }
            });
        }

        progressDialog.show();
    }

    /**
     * Unlike showLoading, this dialog cannot be cancelled by the user.
     */
    protected void showProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.autoupgrade_ui_loading_message));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
