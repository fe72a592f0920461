package com.teltario.aihome.family;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.BaseActivity;
import com.teltario.aihome.BlockInternetAccess;
import com.teltario.aihome.DualWanModeCheck;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.scheduleTime.TimeAdapter;
import com.teltario.aihome.scheduleTime.TimeInterval;
import com.teltario.aihome.scheduleTime.TimeIntervalUtil;
import com.teltario.aihome.util.AppUtil;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASClientGroup;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for viewing and editing schedule time blocks for a family client group.
 *
 * Shows the list of blocked time intervals, allows switching between weekly and monthly
 * schedule modes, and saves the rule to the router when the user confirms.
 */
public class FamilyTimeV3Fragment extends ToolbarFragment implements View.OnClickListener {

    private View rootView;
    private ASDevice device;

    private BlockInternetAccess blockAccess;
    private FuncRouterTime routerTime;

    /**
     * Matched by state in engineCallback; each is handled once, when its state reaches 2.
     */
    private ASCommit saveCommit;
    private ASCommit applyCommit;
    private ASCommit syncCommit;

    private RecyclerView timeList;

    private TimeAdapter timeAdapter;

    // Adapter view type: 0 = normal list, 1 = edit mode
    private int displayMode = 0;

    /**
     * Holds TimeInterval objects. The same instance is shared with timeAdapter, so it is only
     * changed in place.
     */
    private ArrayList timeIntervals = new ArrayList<>();

    private ASClientGroup clientGroup;

    // Which member profile is being viewed/edited
    private int memberIndex;

    private String scheduleTime = "";

    // Active schedule mode: "W" = weekly, "M" = monthly
    private String scheduleMode = "W";

    // Start mode picker automatically on first open
    private boolean autoOpen = false;

    /**
     * Set after the first automatic mode picker so it is not shown again.
     */
    private boolean dialogShown = false;

    /**
     * ROLE_1 uses the group's own items list and ROLE_3 the list from the arguments; index 0
     * serves as the representative client.
     */
    private List clients;

    /**
     * Compared with FamilyUtil.selectedIndex, ROLE_1 and ROLE_3; stays 0 when no mode argument is
     * passed.
     */
    private int sourceType;

    // internal default-rule table key (maps to specific weekly/monthly rule sets)
    private int scheduleKey;

    /**
     * Ticks once per second and refreshes the timer display in the header.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Reschedules itself every 1000 ms with what = 1. Any exception hides the header
                // and ends the loop, since nothing is sent again.
                TextView timerTV = rootView.findViewById(R.id.device_timer_header)
                        .findViewById(R.id.timer);
                timerTV.setText(routerTime.getAdjustedTime());
                Message schedule = obtainMessage(1);
                sendMessageDelayed(schedule, 1000);
            } catch (Exception e) {
                rootView.findViewById(R.id.device_timer_header).setVisibility(View.GONE);
            }
        }
    };

    /**
     * Handles async commit results for the saved daytime rules, the refreshed group list
     * and the refreshed client list.
     */
    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long event) {
            // State 2 marks a finished commit. Setting it to 3 makes each result run only once,
            // since updateUI ignores the event and re-checks every commit field on each call.
            if (saveCommit != null && saveCommit.state == 2) {
                saveCommit.state = 3;
                if (saveCommit.result == 1) {
                    // On success the client list and groups are re-requested. The group request
                    // becomes applyCommit, so the screen updates only after fresh group data
                    // arrives.
                    device.requestClientList();
                    device.requestClientGroups();
                    applyCommit = device.requestClientGroups();
                } else {
                    dismissProgressDialog();
                    Toast.makeText(getContext(), R.string.str_toast_edit_fail, Toast.LENGTH_SHORT).show();
                }
            }
            if (applyCommit != null && applyCommit.state == 2) {
                applyCommit.state = 3;
                // ROLE_1 recomputes the lock flag and, for unlocked groups, the icon from the
                // first member. The group at memberIndex must hold at least one item.
                if (sourceType == FamilyUtil.ROLE_1) {
                    ASClientGroup group = (ASClientGroup) device.clientGroups.get(memberIndex);
                    group.isLocked = FamilyUtil.hasConflictingClients(group.items);
                    if (!group.isLocked) {
                        group.groupIcon = FamilyUtil.getScheduleDaySummary((ASClient) group.items.get(0), getContext(), group.connectionMode);
                    }
                }
                // Reloads from scheduleTime, which still holds what was just saved.
                loadScheduleIntervals();
                dismissProgressDialog();
                if (sourceType == FamilyUtil.ROLE_3) {
                    getActivity().getSupportFragmentManager().popBackStack("parental_control", 1);
                } else if (sourceType == FamilyUtil.ROLE_1) {
                    FamilyTimeV3Fragment.super.navigateBack();
                } else {
                    timeAdapter.notifyDataSetChanged();
                    refreshEmptyState();
                }
            }
            // Set only by submitScheduleRules, in the new-group flow.
            if (syncCommit != null && syncCommit.state == 2) {
                syncCommit.state = 3;
                dismissProgressDialog();
                if (syncCommit.result != 1) {
                    Toast.makeText(getActivity(), R.string.str_toast_edit_fail, Toast.LENGTH_SHORT).show();
                }

                FragmentManager fm = getActivity().getSupportFragmentManager();
                Fragment fragment = fm.findFragmentByTag("FamilyCardFragment");
                // Marks an existing FamilyCardFragment to skip its create step before the back
                // stack entries are handled.
                if (fragment != null) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("skip_create", true);
                    fragment.setArguments(bundle);
                }
                // Each back-stack entry id is passed with POP_BACK_STACK_INCLUSIVE before a new
                // FamilyCardFragment is shown in the content layout.
                int backStackCount = fm.getBackStackEntryCount();
                for (int i = 0; i < backStackCount; i++) {
                    FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(i);
                    fm.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                Fragment main = FamilyCardFragment.newInstance();
                fm.beginTransaction().replace(R.id.container, main, "FamilyCardFragment").addToBackStack(null).commitAllowingStateLoss();
            }
            return true;
        }
    };

    public static FamilyTimeV3Fragment newInstance() {
        FamilyTimeV3Fragment fragment = new FamilyTimeV3Fragment();
        return fragment;
    }

    /**
     * Updates the enabled flag for the interval at the given index and syncs the schedule string.
     */
    public void setIntervalEnabled(int index, boolean enabled) {
        // index comes from the adapter position and must lie within timeIntervals.
        TimeInterval interval = (TimeInterval) timeIntervals.get(index);
        interval.enabled = enabled;
        StringBuilder codeBuilder = new StringBuilder(interval.code);
        // Character 1 of an interval code holds its enabled flag, '1' for on and '0' for off; the
        // rest of the code is kept. Codes must be at least two characters long.
        codeBuilder.setCharAt(1, enabled ? '1' : '0');
        interval.code = codeBuilder.toString();
        syncScheduleAndRefresh();
    }

    /**
     * Checks the resulting rule count, then opens the content-block step when the router
     * supports it, or else submits the rules directly.
     */
    private void applyRuleAndNavigate() {
        // Stored before the limit check because the content-block screens and submitScheduleRules
        // read the schedule from FamilyUtil.cachedSchedule, not from this fragment.
        FamilyUtil.cachedSchedule = scheduleTime;
        // Every selected client receives every interval, so the count is a product: 3 clients with
        // 2 intervals need 6 entries. A failed check returns before any navigation.
        int totalRuleCount = FamilyUtil.dnsClients.size() * timeIntervals.size();
        FamilyRuleChecker checker = new FamilyRuleChecker(getContext());
        if (!checker.checkMacFilterDaytimeLimit(totalRuleCount)) {
            return;
        }
        // The flag test comes first, so a device matching both tests gets the Ark screen. Both
        // content-block screens are skipped when dual-WAN is in load-balance mode.
        if (FamilyUtil.isContentArkSupported(device) && new DualWanModeCheck().isNotLoadBalance()) {
            Fragment fragment = FamilyContentBlockArkFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putInt(FamilyUtil.familyModeKey, FamilyUtil.selectedIndex);
            fragment.setArguments(bundle);
            AppUtil.showFragment(requireActivity(), fragment);
        } else if (FamilyUtil.isDeviceRestricted(device) && new DualWanModeCheck().isNotLoadBalance()) {
            Fragment fragment = FamilyContentBlockFragment.newInstance();
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            Bundle bundle = new Bundle();
            bundle.putInt(FamilyUtil.familyModeKey, FamilyUtil.selectedIndex);
            fragment.setArguments(bundle);
            fragmentManager.beginTransaction().replace(R.id.container, fragment, "FamilyContentBlockFragment").addToBackStack(null).commitAllowingStateLoss();
        } else {
            submitScheduleRules();
        }
    }

    /**
     * Validates how many new daytime entries this rule would add and asks the
     * FamilyRuleChecker whether the router can accept them.
     */
    private boolean checkRuleCapacity() {
        ArrayList<String> intervals = new ArrayList();
        List groups = clients;
        String originDaytime;
        // A locked group's baseline is its type's default schedule rather than the first client's
        // stored rule. clients must be non-empty for ROLE_1 and ROLE_3.
        if (sourceType == FamilyUtil.ROLE_1) {
            ASClientGroup group = clientGroup;
            originDaytime = !group.isLocked ? ((ASClient) groups.get(0)).serviceType : getDefaultSchedule(FamilyUtil.typeFromCode(group.groupId));
        } else if (sourceType == FamilyUtil.ROLE_3) {
            originDaytime = ((ASClient) groups.get(0)).serviceType;
        } else {
            originDaytime = "";
        }

        int originCount = 0;
        // The guard is needed because "".split("<") yields one empty element, which would count as
        // an existing entry.
        if (!originDaytime.equals("")) {
            intervals.addAll(Arrays.asList(originDaytime.split("<")));
            originCount = intervals.size();
        }

        // Only the growth is checked: with 2 stored intervals, 4 now and 3 clients, this is (4 -
        // 2) * 3 = 6. Removing intervals gives a negative count, e.g. (1 - 3) * 2 = -4.
        int newRuleSize = (timeIntervals.size() - originCount) * groups.size();
        Log.d("AiHome", "originScheduleBLockDayTime:" + originDaytime +
                ", new rule size:" + timeIntervals.size() + ", device count:" + groups.size());
        FamilyRuleChecker checker = new FamilyRuleChecker(getContext());
        return checker.checkMacFilterDaytimeLimit(newRuleSize);
    }

    /**
     * Builds the daytime string from the current interval list and sends it to the router,
     * either deleting the rule or updating it based on whether any intervals remain.
     */
    private void saveSchedule() {
        // The new-group flow saves through submitScheduleRules instead.
        if (sourceType == FamilyUtil.selectedIndex) {
            return;
        }

        StringBuilder daytimeBuilder = new StringBuilder();
        // Codes are joined with "<", so codes a and b give "a<b". This is the same separator
        // checkRuleCapacity splits on.
        for (int i = 0; i < timeIntervals.size(); i++) {
            if (daytimeBuilder.toString().length() != 0) {
                daytimeBuilder.append("<");
            }
            daytimeBuilder.append(((TimeInterval) timeIntervals.get(i)).code);
        }

        JSONObject existingDaytime = new JSONObject();
        try {
            // With no intervals left, every client gets a delete command instead of an empty
            // daytime string.
            if (daytimeBuilder.toString().length() == 0) {
                for (ASClient client : (List<ASClient>) clients) {
                    JSONObject clientRule = new JSONObject();
                    clientRule.put("command", "delete");
                    existingDaytime.put(client.uuid, clientRule);
                }
            } else {
                for (ASClient client : (List<ASClient>) clients) {
                    // The value is "2" for priority clients, "1" when serviceName is empty, and
                    // otherwise the client's serviceName.
                    String enable = client.priority ? "2" :
                            (client.serviceName.length() == 0 ? "1" : client.serviceName);
                    JSONObject clientRule = new JSONObject();
                    clientRule.put("enable", enable);
                    clientRule.put("daytime", daytimeBuilder.toString());
                    clientRule.put("name", client.mac);
                    existingDaytime.put(client.uuid, clientRule);
                }
            }
        } catch (Exception e) {
            e.toString();
        }

        // The progress dialog stays up until engineCallback handles saveCommit, or applyCommit
        // after a successful save.
        showProgressDialog();
        saveCommit = device.setClientSchedules(existingDaytime);
    }

    /**
     * Creates a new client group from the selected clients and sends its group, daytime
     * and DNS rules to the router.
     */
    private void submitScheduleRules() {
        // Only the new-group flow builds rules here; for other source types this does nothing.
        if (sourceType == FamilyUtil.selectedIndex) {
            FamilyUtil.cachedSchedule = scheduleTime;
            JSONObject dnsRules = new JSONObject();
            boolean hasDnsRule = FamilyUtil.isFamilyModeValid(FamilyUtil.getModeForType(FamilyUtil.currentMode));
            if (hasDnsRule) {
                try {
                    JSONArray ruleArray = new JSONArray();
                    for (ASClient client : (List<ASClient>) FamilyUtil.dnsClients) {
                        JSONObject clientRule = new JSONObject();
                        clientRule.put("mac", client.uuid);
                        clientRule.put("mode", FamilyUtil.getModeForType(FamilyUtil.currentMode));
                        ruleArray.put(clientRule);
                    }
                    dnsRules.put("dns_rule", ruleArray);
                } catch (Exception e) {
                    Log.e("AiHome", Log.getStackTraceString(e));
                    return;
                }
                // Stops before the progress dialog or the group is created when the DNS rule count
                // is over the limit.
                if (!new FamilyRuleChecker(getContext()).checkNewDeviceLimit(dnsRules.optJSONArray("dns_rule").length())) {
                    return;
                }
            }
            showProgressDialog();
            ASClientGroup group = new ASClientGroup();
            clientGroup = group;
            group.groupName = FamilyUtil.cachedName;
            group.groupId = FamilyUtil.codeFromType(FamilyUtil.currentMode);
            for (ASClient client : (List<ASClient>) FamilyUtil.dnsClients) {
                clientGroup.items.add(client);
            }
            // The new group is appended to device.clientGroups before any rule is sent.
            device.clientGroups.add(clientGroup);
            try {
                JSONObject groupRules = new JSONObject();
                JSONObject daytimeRules = new JSONObject();
                String groupName = clientGroup.groupName;
                for (ASClient client : (List<ASClient>) clientGroup.items) {
                    JSONObject groupRule = new JSONObject();
                    groupRule.put("group", groupName);
                    groupRule.put("age", clientGroup.groupId);
                    groupRules.put(client.uuid, groupRule);
                    // Every client gets a group rule, even without a schedule; daytime rules are
                    // added only when a schedule exists.
                    if (FamilyUtil.cachedSchedule.isEmpty()) {
                        continue;
                    }
                    JSONObject daytimeRule = new JSONObject();
                    daytimeRule.put("enable", "1");
                    daytimeRule.put("name", client.mac);
                    daytimeRule.put("daytime", FamilyUtil.cachedSchedule);
                    daytimeRules.put(client.uuid, daytimeRule);
                }
                if (FamilyUtil.cachedSchedule.length() != 0) {
                    device.setClientSchedules(daytimeRules);
                } else {
                    // No schedule: remove existing daytime rules of the selected clients
                    JSONObject deleteRules = new JSONObject();
                    // Without a schedule, only clients that already carry a daytime rule get a
                    // delete. The call is skipped when there are none.
                    for (ASClient client : (List<ASClient>) FamilyUtil.dnsClients) {
                        if (FamilyUtil.hasDaytimeRule(client)) {
                            JSONObject deleteRule = new JSONObject();
                            deleteRule.put("command", "delete");
                            deleteRules.put(client.uuid, deleteRule);
                        }
                    }
                    if (deleteRules.length() != 0) {
                        device.setClientSchedules(deleteRules);
                    }
                }
                if (hasDnsRule) {
                    device.setDnsRules(dnsRules);
                }
                // Only the group and client-list requests are kept as commits; results of the set
                // calls are not checked here. engineCallback handles applyCommit, then syncCommit,
                // which ends on the card screen.
                device.setClientGroups(groupRules);
                applyCommit = device.requestClientGroups();
                syncCommit = device.requestClientList();
            } catch (Exception e) {
                dismissProgressDialog();
            }
        }
    }

    /**
     * Starts the per-second timer loop by sending the first message to timerHandler.
     */
    private void startTimer() {
        timerHandler.sendMessage(timerHandler.obtainMessage(1));
    }

    /** Returns the default weekly schedule string for the given type key. */
    private String getWeeklyDefault(int key) {
        // Weekly has no entry for TYPE_5, TYPE_6 or unknown keys; those return "" and start with
        // no intervals.
        if (key == FamilyUtil.TYPE_4) {
            return "";
        } else if (key == FamilyUtil.TYPE_3) {
            return "W03E22000800<W04123000900";
        } else if (key == FamilyUtil.TYPE_2) {
            return "W03E21000700<W04122000800";
        } else if (key == FamilyUtil.TYPE_1) {
            return "W07F22000800";
        }
        return "";
    }

    /** Returns the default monthly schedule string for the given type key. */
    private String getMonthlyDefault(int key) {
        // Unknown keys return "", which loads no intervals.
        if (key == FamilyUtil.TYPE_4) {
            return "";
        } else if (key == FamilyUtil.TYPE_3) {
            return "M13E17002200<M14115002300";
        } else if (key == FamilyUtil.TYPE_2) {
            return "M13E16002100<M14115002200";
        } else if (key == FamilyUtil.TYPE_1) {
            return "M17F15002000";
        } else if (key == FamilyUtil.TYPE_5) {
            return "M17F09001100";
        } else if (key == FamilyUtil.TYPE_6) {
            return "M17F12001330<M17F15301630";
        }
        return "";
    }

    /** Returns the appropriate default schedule string for the current mode and key. */
    private String getDefaultSchedule(int key) {
        // Any mode other than "W" or "M" falls back to the weekly table.
        if (scheduleMode.equals("W")) {
            return getWeeklyDefault(key);
        } else if (scheduleMode.equals("M")) {
            return getMonthlyDefault(key);
        }
        return getWeeklyDefault(key);
    }

    /** Joins the non-empty deviceClass values of the clients into a comma-separated string. */
    private String joinClientNames() {
        String names = "";
        for (ASClient client : (List<ASClient>) clients) {
            if (client.deviceClass.length() != 0) {
                // Empty deviceClass values are skipped, so "a", "" and "b" give "a,b".
                if (names.length() != 0) {
                    names += ",";
                }
                names = names + client.deviceClass;
            }
        }
        return names;
    }

    /**
     * Initializes the RecyclerView, its adapter, the side-label tap targets,
     * and the toolbar add button.
     */
    private void setupViews() {
        ((AppCompatButton) rootView.findViewById(R.id.mark_btn)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.btn_cancel)).setOnClickListener(this);

        ImageView addBtn = rootView.findViewById(R.id.add_btn_main_toolbar);
        addBtn.setOnClickListener(this);
        addBtn.setImageResource(R.drawable.ic_legacy_add_family);
        addBtn.setContentDescription(getString(R.string.str_home_add));

        refreshModeViews();
        timeList = rootView.findViewById(R.id.timeList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        timeList.setLayoutManager(layoutManager);
        timeAdapter = new TimeAdapter(requireContext(), timeIntervals);
        timeAdapter.setSelectedColor(FamilyUtil.getSideColor(getContext(), scheduleMode));
        timeList.setAdapter(timeAdapter);

        ImageButton modeIcon = rootView.findViewById(R.id.mode_icon);
        TextView modeLabel = rootView.findViewById(R.id.publicTimeMode);
        if (FamilyUtil.isFamilyModeAvailable()) {
            modeLabel.setOnClickListener(v -> onModeTextClick(v));
            modeIcon.setOnClickListener(v -> onModeIconClick(v));
        } else {
            modeIcon.setVisibility(View.GONE);
        }
        timeAdapter.setCallBack(new TimeAdapter.CallBack() {
            @Override
            public void onItemCheckChanged(int position, boolean isChecked) {
                setIntervalEnabled(position, isChecked);
            }
            @Override
            public void onItemClick(int index) {
                openTimeAdd(index);
            }
        });
    }

    /** Picks the default-schedule type key for the current source type. */
    private void resolveScheduleKey() {
        // sourceType, and for ROLE_1 also clientGroup, must be set before this runs. For other
        // source types scheduleKey keeps its current value, 0 initially.
        if (sourceType == FamilyUtil.selectedIndex) {
            scheduleKey = FamilyUtil.currentMode;
        } else if (sourceType == FamilyUtil.ROLE_1) {
            scheduleKey = FamilyUtil.typeFromCode(clientGroup.groupId);
        } else if (sourceType == FamilyUtil.ROLE_3) {
            scheduleKey = FamilyUtil.TYPE_3;
        }
    }

    /** Takes scheduleTime from the arguments, the client's current rule or the default schedule. */
    private void initScheduleFromArgs() {
        // A schedule passed in the arguments takes precedence over the stored rule and the
        // defaults, and autoOpen stays false.
        if (getArguments().containsKey(ParentalAddFragment.blockTimeKey)) {
            scheduleTime = getArguments().getString(ParentalAddFragment.blockTimeKey);
            return;
        }

        // getDefaultSchedule reads scheduleMode, which is still "W" here because
        // restoreScheduleMode runs later. Defaults loaded on open are therefore weekly.
        if (sourceType == FamilyUtil.selectedIndex) {
            scheduleTime = getDefaultSchedule(FamilyUtil.currentMode);
            autoOpen = true;
        } else if (sourceType == FamilyUtil.ROLE_1) {
            clientGroup = (ASClientGroup) device.clientGroups.get(memberIndex);
            if (!clientGroup.isLocked) {
                scheduleTime = ((ASClient) clients.get(0)).serviceType;
            } else {
                scheduleTime = getDefaultSchedule(scheduleKey);
            }
            // An existing schedule on a non-expanded group opens without the mode picker; every
            // other ROLE_1 path sets autoOpen.
            if (!clientGroup.isExpandedGroup && !scheduleTime.isEmpty()) {
                return;
            }
            autoOpen = true;
        } else if (sourceType == FamilyUtil.ROLE_3) {
            scheduleTime = getDefaultSchedule(scheduleKey);
            autoOpen = true;
        }
    }

    /** Updates the schedule-mode label ("M" vs "W"), icon color, and the day-of-week/month text. */
    private void refreshModeViews() {
        TextView modeLabel = rootView.findViewById(R.id.publicTimeMode);
        ImageButton modeIcon = rootView.findViewById(R.id.mode_icon);
        modeLabel.setText(FamilyUtil.getSideLabel(getContext(), scheduleMode));
        modeLabel.setTextColor(FamilyUtil.getSideColor(getContext(), scheduleMode));
        modeIcon.setColorFilter(FamilyUtil.getSideColor(getContext(), scheduleMode));
        TextView timeDiff = rootView.findViewById(R.id.time_diff);
        timeDiff.setText(scheduleMode.equals("M")
                ? R.string.family_day_of_month : R.string.family_day_of_week);
    }

    /**
     * Shows the empty view when there are no intervals and sets the mark button visibility.
     */
    private void refreshEmptyState() {
        Button addBtn = rootView.findViewById(R.id.mark_btn);
        // With no intervals, the mark button shows only in edit mode.
        if (timeIntervals.size() == 0) {
            rootView.findViewById(R.id.bottomLayout).setVisibility(View.VISIBLE);
            addBtn.setVisibility(displayMode != 0 ? View.VISIBLE : View.GONE);
        } else {
            rootView.findViewById(R.id.bottomLayout).setVisibility(View.GONE);
            addBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows or hides the client's schedule banner and wires its button.
     */
    private void bindClientRow(final ASClient client) {
        View bannerLayout = rootView.findViewById(R.id.client_lock_banner);
        Button actionBtn = rootView.findViewById(R.id.client_btn);
        // Priority takes precedence over the device and serviceName checks.
        if (client.priority) {
            bannerLayout.setVisibility(View.VISIBLE);
            actionBtn.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.block_filter_download));
            actionBtn.setTextColor(Color.WHITE);
        } else if (!device.parentalControlEnabled) {
            showNoRuleHint(bannerLayout);
            bannerLayout.setBackgroundColor(ThemeUtil.getThemeAttributeValue(getContext(), R.attr.color_tab_item_underline_selected));
        } else if (client.serviceName.equals("0")) {
            showNoRuleHint(bannerLayout);
            bannerLayout.setBackgroundColor(ThemeUtil.getThemeAttributeValue(getContext(), R.attr.color_tab_item_underline_selected));
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
        actionBtn.setOnClickListener(v -> onClientBlockClick(client, v));
    }

    /** Asks for confirmation before saving a monthly schedule whose intervals are all disabled. */
    private boolean showResetDialog(final boolean navigateAfter) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle(R.string.str_unsaved_changes_dialog_title);
        alert.setMessage(getString(R.string.str_toast_time_block_monthly) + getString(R.string.str_toast_blocking_tip2));
        alert.setNegativeButton(R.string.str_cancel, null);
        alert.setPositiveButton(R.string.str_ok, (dialog, id) -> onResetConfirmed(navigateAfter, dialog, id));
        alert.show();
        return false;
    }

    /**
     * Saves the schedule for a single client or a group once the rule checks pass.
     */
    private void trySave() {
        // Only ROLE_3 checks for conflicting names. ROLE_1 goes straight to the capacity check,
        // and other source types save nothing.
        if (this.sourceType == FamilyUtil.ROLE_3) {
            if (FamilyUtil.hasConflictingNames(joinClientNames())) {
                showConflictDialog();
            } else if (checkRuleCapacity()) {
                saveSchedule();
            }
        } else if (this.sourceType == FamilyUtil.ROLE_1 && checkRuleCapacity()) {
            saveSchedule();
        }
    }

    /** Switches schedule mode to the given mode. Reloads the default schedule, rebuilds
     *  intervals, and refreshes the UI. */
    private void switchScheduleMode(String newMode) {
        // Replaces the current intervals with the new mode's defaults, dropping unsaved edits.
        // Callers ask first where a stored schedule would be lost.
        scheduleMode = newMode;
        refreshModeViews();
        scheduleTime = getDefaultSchedule(scheduleKey);
        loadScheduleIntervals();
        refreshEmptyState();
        timeAdapter.notifyDataSetChanged();
    }

    /** Shows a confirm dialog when switching between weekly and monthly mode and applies
     *  the newly selected mode when confirmed. */
    private void confirmModeSwitch(final String newMode) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle(R.string.str_unsaved_changes_dialog_title);
        // The placeholders are replaced literally, not with String.format: %1$@ gets the current
        // mode label and %2$@ the new one.
        String messages = getString(R.string.str_toast_time_mode_change)
                .replace("%1$@", FamilyUtil.getSideLabel(getContext(), scheduleMode))
                .replace("%2$@", FamilyUtil.getSideLabel(getContext(), newMode));
        if (FamilyUtil.isSupportedDevice(device)) {
            messages = messages + " " + getString(R.string.str_toast_time_mode_change_afterahcs);
        } else {
            messages = messages + " " + getString(R.string.str_toast_time_mode_change_before);
        }
        alert.setMessage(messages + " " + getString(R.string.str_toast_blocking_tip2));
        alert.setNegativeButton(R.string.str_cancel, null);
        alert.setPositiveButton(R.string.str_ok, (dialog, id) -> onModeSwitchConfirmed(newMode, dialog, id));
        alert.show();
    }

    /** Opens the schedule mode picker and handles the chosen mode. */
    private void showModePicker(final boolean currentModeEdittext) {
        Bundle bundle = new Bundle();
        bundle.putString("schedule_mode", scheduleMode);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack(null);
        TimeScheduleModeFragment fragment = TimeScheduleModeFragment.newInstance();
        fragment.setArguments(bundle);
        fragment.setCallback(newMode -> onPickedMode(currentModeEdittext, newMode));
        fragment.show(transaction, TimeScheduleModeFragment.class.getName());
    }

    /** Opens FamilyTimeAddFragment so the user can edit the block at index. */
    private void openTimeAdd(int index) {
        Fragment nextFragment = FamilyTimeAddFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt(FamilyUtil.familyModeKey, sourceType);
        bundle.putInt("time_index", index);
        // The index and the list together select the entry to edit.
        bundle.putSerializable("block_time_list", timeIntervals);
        bundle.putString(ParentalAddFragment.scheduleTimeModeKey, scheduleMode);
        bundle.putString(ParentalAddFragment.blockTimeKey, scheduleTime);
        nextFragment.setArguments(bundle);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // In this page's own layer (getId()), which a profile's page opens it in over container.
        fragmentManager.beginTransaction().replace(getId(), nextFragment,
                "FamilyTimeAddFragment").addToBackStack(null).commitAllowingStateLoss();
    }

    /** Parses scheduleTime and populates the timeIntervals list. */
    private void loadScheduleIntervals() {
        // Clears in place instead of assigning a new list because this same list object was handed
        // to TimeAdapter in setupViews. A new list would leave the adapter showing stale rows.
        if (timeIntervals != null) {
            timeIntervals.clear();
        }
        ASLog.d("AiHome", "fetchScheduleTime scheduleTimeBlock=" + scheduleTime);
        if (scheduleTime.length() == 0) {
            return;
        }
        TimeIntervalUtil.parseAndSortIntervals(timeIntervals, scheduleTime);
    }

    /** Shows the router time header; the clock icon opens the time-difference dialog when showBadge is set. */
    private void setupHeaderRow(boolean showBadge) {
        rootView.findViewById(R.id.device_timer_header).setVisibility(View.VISIBLE);
        View headerLayout = rootView.findViewById(R.id.device_timer_header);
        ImageView clockIcon = headerLayout.findViewById(R.id.clock_info);
        clockIcon.setVisibility(showBadge ? View.VISIBLE : View.GONE);
        if (showBadge) {
            headerLayout.setOnClickListener(v -> onTimerHeaderClick(v));
        }
        ImageButton scheduleBtn = headerLayout.findViewById(R.id.button_schedule_time);
        scheduleBtn.setVisibility(View.VISIBLE);
        scheduleBtn.setContentDescription(getString(R.string.timeline_android));
        scheduleBtn.setOnClickListener(v -> onTimelineClick(v));
    }

    /**
     * Returns true in monthly mode when no interval is enabled.
     */
    private boolean isAllIntervalsDisabled() {
        // Weekly mode always returns false. In monthly mode an empty list returns true, because no
        // interval is enabled.
        if (!scheduleMode.equals("M")) {
            return false;
        }
        for (Object interval : timeIntervals) {
            if (((TimeInterval) interval).enabled) {
                return false;
            }
        }
        return true;
    }

    private void showLeaveConfirmDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle(R.string.str_unsaved_changes_dialog_title);
        alert.setMessage(R.string.str_leave_msg);
        alert.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                FamilyTimeV3Fragment.super.navigateBack();
            }
        });
        alert.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                trySave();
            }
        });
        alert.show();
    }

    /**
     * Syncs the scheduleTime string from current timeIntervals, refreshes the RecyclerView,
     * and updates the empty state.
     */
    private void syncScheduleAndRefresh() {
        // Rebuilds the string from the intervals, then re-parses it. After any edit, scheduleTime
        // and the list therefore describe the same blocks.
        scheduleTime = TimeIntervalUtil.toScheduleString(timeIntervals);
        loadScheduleIntervals();
        // Posted rather than called directly because this runs from the adapter's check-changed
        // callback. Notifying a RecyclerView while it is computing a layout throws
        // IllegalStateException.
        timeList.post(new Runnable() {
            @Override
            public void run() {
                timeAdapter.notifyDataSetChanged();
            }
        });
        refreshEmptyState();
    }

    /**
     * Confirms and then applies the client's block action, refreshing the banner afterwards.
     */
    private void showClientRemoveDialog(final ASClient client) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle(R.string.str_unsaved_changes_dialog_title);
        if (client.priority) {
            alert.setMessage(R.string.trend_blocking_checkbox_toast);
        } else {
            alert.setMessage(getString(R.string.network_tools_device_remove_time_block) + "\n" + getString(R.string.network_tools_device_remove_time_block_desc));
        }
        alert.setNegativeButton(R.string.str_cancel, null);
        alert.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (sourceType == FamilyUtil.ROLE_3) {
                    // ROLE_1 applies the action to the whole group and redraws the banner from its
                    // first member.
                    blockAccess.updateClientSchedule((ASClient) clients.get(0));
                } else if (sourceType == FamilyUtil.ROLE_1) {
                    blockAccess.updateGroupSchedule(clientGroup);
                }
                blockAccess.setCallBack(new BlockInternetAccess.CallBack() {
                    @Override
                    public void onResult(int result) {
                        ASClient c = null;
                        if (sourceType == FamilyUtil.ROLE_3) {
                            c = (ASClient) clients.get(0);
                        } else if (sourceType == FamilyUtil.ROLE_1) {
                            c = (ASClient) clientGroup.items.get(0);
                        }
                        if (c == null) {
                            return;
                        }
                        bindClientRow(c);
                    }
                });
            }
        });
        alert.show();
    }

    /** Warns about the listed clients before saving; saves when confirmed and the rule check passes. */
    private boolean showConflictDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle(R.string.str_unsaved_changes_dialog_title);
        String text = getString(R.string.str_toast_family_time_ahs_exist);
        String deviceClassStr = joinClientNames();
        alert.setMessage(text.replace("%@", deviceClassStr));
        // The capacity check runs only after the user confirms the warning.
        alert.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (!checkRuleCapacity()) {
                    return;
                }
                saveSchedule();
            }
        });
        alert.setNegativeButton(R.string.str_cancel, null);
        alert.show();
        return true;
    }

    /** Shows the schedule-off hint in the banner. */
    private void showNoRuleHint(View bannerLayout) {
        String hint = getString(R.string.client_schedule_period_off).replace("%@", getString(R.string.access_time));
        ((TextView) bannerLayout.findViewById(R.id.client_schedule_hint)).setText(hint);
        ((Button) bannerLayout.findViewById(R.id.client_btn)).setText(R.string.str_schedule_use);
        bannerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the icon, name and description of the schedule type, or hides the group
     * header for a single client.
     */
    private void bindHeaderInfo() {
        // Single-client screens have no type header.
        if (sourceType == FamilyUtil.ROLE_3) {
            rootView.findViewById(R.id.default_schedule_group_icon).setVisibility(View.GONE);
            return;
        }

        ((ImageView) rootView.findViewById(R.id.icon)).setImageResource(FamilyUtil.getTypeIconRes(scheduleKey));
        ((TextView) rootView.findViewById(R.id.groupname)).setText(FamilyUtil.getTypeName(getContext(), scheduleKey));
        TextView modelNameTV = rootView.findViewById(R.id.model_name);
        String modelType = FamilyUtil.getTypeLabel(getContext(), scheduleKey);
        // An empty type label hides the model-name row.
        if (modelType.length() > 0) {
            modelNameTV.setText(modelType);
        } else {
            modelNameTV.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean navigateBack() {
        boolean confirmChanges;
        if (sourceType == FamilyUtil.selectedIndex) {
            return super.navigateBack();
        }

        // A locked group always asks, since the schedule shown is a default rather than the stored
        // rule.
        if ((sourceType == FamilyUtil.ROLE_1 && clientGroup.isLocked)) {
            confirmChanges = true;
        } else if ((sourceType != FamilyUtil.selectedIndex)) {
            // Otherwise this asks only when scheduleTime differs from the first client's stored
            // serviceType.
            confirmChanges = !scheduleTime.equals(((ASClient) clients.get(0)).serviceType);
        } else {
            confirmChanges = false;
        }

        if (confirmChanges) {
            showLeaveConfirmDialog();
        } else {
            super.navigateBack();
        }
        // Returns true so the back press counts as handled while the dialog is open.
        return true;
    }

    /** Handles the add/done button, the edit-mode toggle and the toolbar timeline button. */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            // In normal mode btn_cancel opens a new entry. In edit mode it leaves edit mode and
            // rebuilds scheduleTime from the list.
            if (displayMode == 0) {
                openNewTimeAdd();
            } else {
                toggleDisplayMode();
                syncScheduleAndRefresh();
            }
        } else if (id == R.id.mark_btn) {
            toggleDisplayMode();
        } else if (id == R.id.add_btn_main_toolbar) {
            openTimeLine();
        }
    }

    /**
     * Inflates the layout view, initializes engine references, resolves mode
     * and rule from arguments, and triggers the setup of views and timers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_family_time, container, false);
        device = AiHomeEngine.getInstance().currentDevice;
        blockAccess = new BlockInternetAccess(getContext());
        routerTime = new FuncRouterTime((BaseActivity) getActivity());

        // sourceType stays 0 when the argument is absent.
        if (getArguments().containsKey(FamilyUtil.familyModeKey)) {
            sourceType = getArguments().getInt(FamilyUtil.familyModeKey);
        }

        // ROLE_1 sets memberIndex/clientGroup/clients first so resolveScheduleKey() can use
        // clientGroup.groupId when computing scheduleKey below.
        if (sourceType == FamilyUtil.ROLE_1) {
            if (getArguments().containsKey("member_index")) {
                memberIndex = getArguments().getInt("member_index");
                clientGroup = (ASClientGroup) device.clientGroups.get(memberIndex);
                clients = ((ASClientGroup) device.clientGroups.get(memberIndex)).items;
            }
            if (!clientGroup.isLocked) {
                bindClientRow((ASClient) clients.get(0));
            }
        } else if (sourceType == FamilyUtil.ROLE_3) {
            if (getArguments().containsKey(ParentalAddFragment.selectedClientListKey)) {
                clients = (ArrayList) getArguments().getSerializable(ParentalAddFragment.selectedClientListKey);
            }
            // ROLE_3 needs a non-empty selected client list in the arguments.
            bindClientRow((ASClient) clients.get(0));
            try {
                // Only ROLE_3 shows the router clock. If hasTimeDiff or starting the timer throws,
                // the exception is logged and setup goes on.
                setupHeaderRow(routerTime.hasTimeDiff());
                startTimer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // resolveScheduleKey() must run after both sourceType and clientGroup.groupId are set
        resolveScheduleKey();
        // Order matters here. initScheduleFromArgs needs scheduleKey, restoreScheduleMode needs
        // scheduleTime, and setupViews colors the labels and adapter from scheduleMode.
        initScheduleFromArgs();
        restoreScheduleMode();
        setupViews();
        bindHeaderInfo();
        // Loaded after setupViews so the adapter already holds timeIntervals.
        loadScheduleIntervals();
        refreshEmptyState();

        // dialogShown keeps the picker from reopening when the view is created again for the same
        // fragment instance.
        if (!dialogShown && FamilyUtil.isFamilyModeAvailable() && autoOpen) {
            showModePicker(true);
            dialogShown = true;
        }

        return rootView;
    }

    /** Toggles displayMode between the normal list (0) and edit mode (1) and swaps the button labels. */
    private void toggleDisplayMode() {
        displayMode = (displayMode == 1) ? 0 : 1;
        timeAdapter.setViewType(displayMode);

        AppCompatButton markBtn = rootView.findViewById(R.id.mark_btn);
        TextView cancelBtn = rootView.findViewById(R.id.btn_cancel);
        if (displayMode == 1) {
            markBtn.setText(R.string.str_add);
            cancelBtn.setText(R.string.autowan_connecting_done_btn);
        } else {
            markBtn.setText(R.string.str_mark);
            cancelBtn.setText(R.string.str_add_time);
        }
        timeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        // Engine callbacks are registered only while the fragment is resumed.
        super.onPause();
        // blockAccess.engineCallback is removed too, so block results are not delivered to it
        // while paused.
        AiHomeEngine.getInstance().removeCallback(engineCallback);
        AiHomeEngine.getInstance().removeCallback(blockAccess.engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(engineCallback);
        AiHomeEngine.getInstance().addCallback(blockAccess.engineCallback);
    }

    /**
     * Configures the toolbar: sets the title, inflates the appropriate menu, and wires save/cancel behavior.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setTitle(getString(R.string.access_time));

        if (sourceType == FamilyUtil.selectedIndex) {
            toolbar.inflateMenu(R.menu.wfa_toolbar_menu);
        } else if (sourceType == FamilyUtil.ROLE_3 || sourceType == FamilyUtil.ROLE_1) {
            toolbar.inflateMenu(R.menu.editflow_toolbar_menu);
        }

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.toolbar_done) {
                    if (scheduleMode.equals("M") && isAllIntervalsDisabled()) {
                        showResetDialog(false);
                    } else {
                        applyRuleAndNavigate();
                    }
                } else if (item.getItemId() == R.id.toolbar_cancel) {
                    // For ROLE_1 and ROLE_3 the toolbar_cancel item saves through trySave; other
                    // source types only go back.
                    if (sourceType == FamilyUtil.ROLE_1 || sourceType == FamilyUtil.ROLE_3) {
                        if (scheduleMode.equals("M") && isAllIntervalsDisabled()) {
                            showResetDialog(true);
                        } else {
                            trySave();
                        }
                    } else {
                        navigateBack();
                    }
                }
                // Returns false for every item.
                return false;
            }
        });
    }

    /**
     * Takes the schedule mode from the prefix of scheduleTime when schedule modes are available.
     */
    private void restoreScheduleMode() {
        // When schedule modes are unavailable, the mode stays at its current value.
        if (!FamilyUtil.isFamilyModeAvailable()) {
            return;
        }

        // Only the first character is checked. A schedule with neither prefix, including an empty
        // one, keeps the current mode.
        if (scheduleTime.startsWith("W")) {
            scheduleMode = "W";
        } else if (scheduleTime.startsWith("M")) {
            scheduleMode = "M";
        }
    }

    /** Opens the timeline view for the current schedule. */
    private void openTimeLine() {
        Fragment nextFragment = FamilyTimeLineFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("member_index", memberIndex);
        bundle.putString(ParentalAddFragment.blockTimeKey, scheduleTime);
        bundle.putString(ParentalAddFragment.scheduleTimeModeKey, scheduleMode);
        bundle.putInt(FamilyUtil.familyModeKey, sourceType);
        nextFragment.setArguments(bundle);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // In this page's own layer (getId()), which a profile's page opens it in over container.
        fragmentManager.beginTransaction().replace(getId(), nextFragment,
                nextFragment.getClass().getName()).addToBackStack(nextFragment.getClass().getName()).commitAllowingStateLoss();
    }

    /**
     * Continues after the monthly-schedule warning: saves the existing schedule when
     * navigateAfter is true, else goes on with the new rule.
     */
    private void onResetConfirmed(final boolean navigateAfter, DialogInterface dialog, int id) {
        // true comes from the toolbar_cancel path and saves through trySave; false comes from
        // toolbar_done.
        if (navigateAfter) {
            trySave();
        } else {
            applyRuleAndNavigate();
        }
    }

    /**
     * Applies the confirmed schedule mode and closes the dialog.
     */
    private void onModeSwitchConfirmed(final String newMode, DialogInterface dialog, int id) {
        switchScheduleMode(newMode);
        dialog.dismiss();
    }

    /**
     * Applies the mode chosen in the picker, asking first when an existing schedule
     * would change.
     */
    private void onPickedMode(final boolean currentModeEdittext, String newMode) {
        // true only for the automatic open from onCreateView; the mode is then applied even when
        // unchanged.
        if (currentModeEdittext) {
            switchScheduleMode(newMode);
        } else if (sourceType == FamilyUtil.selectedIndex) {
            switchScheduleMode(newMode);
        } else if (sourceType == FamilyUtil.ROLE_1) {
            // Expanded groups switch without asking. Otherwise, picking the current mode does
            // nothing.
            if (clientGroup.isExpandedGroup) {
                switchScheduleMode(newMode);
            } else if (!newMode.equals(scheduleMode)) {
                confirmModeSwitch(newMode);
            }
        } else if (sourceType == FamilyUtil.ROLE_3) {
            if (!newMode.equals(scheduleMode)) {
                confirmModeSwitch(newMode);
            }
        }
    }

    private void onModeTextClick(View currentModeEdittext) {
        showModePicker(false);
    }

    private void onModeIconClick(View currentIconSection) {
        showModePicker(false);
    }

    /** Shows the router time-difference dialog. */
    private void onTimerHeaderClick(View v) {
        routerTime.showTimeDiffDialog();
    }

    /**
     * Handles the timeline button click.
     */
    private void onTimelineClick(View v) {
        openTimeLine();
    }

    /**
     * Handles the client banner button click.
     */
    private void onClientBlockClick(ASClient client, View v) {
        showClientRemoveDialog(client);
    }

    /** Opens FamilyTimeAddFragment to add a new entry, passing the current schedule and mode. */
    private void openNewTimeAdd() {
        Fragment nextFragment = FamilyTimeAddFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt(FamilyUtil.familyModeKey, sourceType);
        bundle.putString(ParentalAddFragment.scheduleTimeModeKey, scheduleMode);
        bundle.putString(ParentalAddFragment.blockTimeKey, scheduleTime);
        nextFragment.setArguments(bundle);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // In this page's own layer (getId()), which a profile's page opens it in over container.
        fragmentManager.beginTransaction().replace(getId(), nextFragment,
                "FamilyTimeAddFragment").addToBackStack(null).commitAllowingStateLoss();
    }
}
