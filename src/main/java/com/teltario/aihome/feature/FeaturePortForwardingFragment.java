/*
 * Shows the current device's port forwarding rules in a selectable list and lets the user add,
 * edit or delete them. Data is requested from the device as ASCommit objects, and the engine
 * callback polls those commits on each UI update, rebuilding the list once they finish. A delete
 * goes through three commits in a fixed order: set rules, restart the service, then fetch the
 * rules again. Progress dialogs are stored by key in loadingDialogs so the callback can dismiss
 * the right one. While no item is checked the toolbar shows add and v6plus actions; checking items
 * swaps these for delete and edit.
 */
package com.teltario.aihome.feature;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.dialogBottomSheet.V6PlusPortInfoAlertDialog;
import com.teltario.aihome.util.DialogManager;
import com.teltario.aihome.util.PortForwardingUtils;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASPortForwarding;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeaturePortForwardingFragment extends FeatureBasedFragment {
    /**
     * Keys into loadingDialogs: SETUP_RULE for the delete-and-restart sequence, LOADING_DATA for
     * the initial fetch.
     */
    private static final String DIALOG_KEY_SETUP_RULE = "SETUP_RULE";
    private static final String DIALOG_KEY_LOADING_DATA = "LOADING_DATA";

    /**
     * Bits of loadingFlags; with both fetches started the value is 0x03, and the LOADING_DATA
     * dialog is only dismissed once both bits are cleared.
     */
    private static final int FLAG_LOADING_PF = 0x01;
    private static final int FLAG_LOADING_V6PLUS = 0x02;
    /**
     * Once ruleItems holds 32 entries, the add action shows a limit alert instead of the add
     * choices.
     */
    private final int MAX_RULE_COUNT = 32;
    private Group emptyGroup;
    private AiHomeEngine engine;
    private ASDevice device;
    /**
     * Holds one entry per rule in device.portForwardings, in reverse order; parseData rebuilds it,
     * and the adapter reads it directly.
     */
    private ArrayList<PortForwardingRuleAdapter.ListItem> ruleItems;
    private PortForwardingRuleAdapter ruleAdapter;
    /**
     * Set by prepareOptionsMenu to the last checked item; the edit action only uses it when
     * exactly one item is checked.
     */
    private PortForwardingRuleAdapter.ListItem selectedItem;
    private View contentView;
    /**
     * True when parseData flags at least one rule for v6plus; controls whether the v6plus action
     * is shown.
     */
    private boolean hasV6PlusRule;
    /**
     * Tracks whether the toolbar is in selection mode, so the colour animation only runs when that
     * state changes.
     */
    private boolean hasSelection = false;
    private int transparentColor;
    private int highlightColor;
    /**
     * Bitmask of fetches started by fetchData that have not finished yet.
     */
    private int loadingFlags = 0;
    /**
     * Maps dialog keys to the progress DialogFragment currently shown for them.
     */
    private LinkedHashMap loadingDialogs;
    /**
     * One field per outstanding device request; a non-null field means updateUI still has to
     * handle that commit's completion.
     */
    private ASCommit portForwardingCommit;
    private ASCommit v6PlusPortInfoCommit;
    private ASCommit setupRuleCommit;
    private ASCommit restartServiceCommit;
    /**
     * Called by the engine only while the fragment is resumed. Each block acts on a commit whose
     * state is 2, sets the state to 3 so it is handled once, and treats result 1 as success.
     */
    private final AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long time) {

            if ((portForwardingCommit != null) && (portForwardingCommit.state == 2)) {
                portForwardingCommit.state = 3;

                // The swipe refresh spinner is stopped on any completion of the rule fetch,
                // successful or not.
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);

                // The list and menu are only rebuilt when the fetch succeeded; on failure the
                // previous items stay on screen.
                if (portForwardingCommit.result == 1) {
                    parseData();
                    ruleAdapter.notifyDataSetChanged();

                    if (isAdded())
                        prepareOptionsMenu();

                    updateEmptyView();
                }
                // For example, with flags 0x03 this leaves 0x02, so the dialog stays up until the
                // v6plus fetch also completes.
                loadingFlags &= ~FLAG_LOADING_PF;
                Log.d("k99", "Port for mCurrentLoadingFlag :  " + loadingFlags);
                if (loadingFlags == 0) {
                    DialogFragment dialog;
                    dialog = (CommonProgressDialog2) loadingDialogs.get(DIALOG_KEY_LOADING_DATA);
                    if (dialog != null) {
                        dialog.dismiss();
                        loadingDialogs.remove(DIALOG_KEY_LOADING_DATA);
                    }
                }
                // Cleared so the block does not run again.
                portForwardingCommit = null;
            }

            // Completion of the delete request: on success a service restart follows, and the
            // SETUP_RULE dialog stays open until that restart completes.
            if ((setupRuleCommit != null) && (setupRuleCommit.state == 2)) {
                setupRuleCommit.state = 3;
                if (setupRuleCommit.result == 1) {
                    // Sends the restart with a null JSON body.
                    restartServiceCommit = device.restartService((JSONObject) null);
                } else {
                    ASLog.debug("AiHome", FeaturePortForwardingFragment.class.getName() + " - Set port forwarding failed");
                    Toast.makeText(activity, R.string.report_database_update_failed, Toast.LENGTH_SHORT).show();
                    // On failure the chain stops here, so the dialog must be dismissed now.
                    DialogFragment dialog = (CommonProgressDialog2) loadingDialogs.get(DIALOG_KEY_SETUP_RULE);
                    if (dialog != null) {
                        dialog.dismiss();
                        loadingDialogs.remove(DIALOG_KEY_SETUP_RULE);
                    }
                }
                setupRuleCommit = null;
            }

            // Last step of the delete chain: closes the progress dialog, then on success clears
            // the stored rules and fetches them again, which feeds back into the first block.
            if ((restartServiceCommit != null) && (restartServiceCommit.state == 2)) {
                restartServiceCommit.state = 3;
                DialogFragment dialog = (CommonProgressDialog2) loadingDialogs.get(DIALOG_KEY_SETUP_RULE);
                if (dialog != null) {
                    dialog.dismiss();
                    loadingDialogs.remove(DIALOG_KEY_SETUP_RULE);
                }
                if (restartServiceCommit.result == 1) {
                    device.resetPortForwarding();
                    portForwardingCommit = device.getPortForwarding();
                } else {
                    Log.d("ASDevice", "Port forwarding restart service failed");
                }
                restartServiceCommit = null;
            }

            // Completion of the v6plus port info fetch; parseData runs again because the v6plus
            // flag of each rule depends on data from the current device.
            if ((v6PlusPortInfoCommit != null) && (v6PlusPortInfoCommit.state == 2)) {
                v6PlusPortInfoCommit.state = 3;
                if (v6PlusPortInfoCommit.result == 1) {
                    parseData();
                    ruleAdapter.notifyDataSetChanged();

                    // check to show add option or not
                    if (isAdded())
                        prepareOptionsMenu();
                }

                // Same as the port forwarding block, but clears the v6plus bit.
                loadingFlags &= ~FLAG_LOADING_V6PLUS;
                Log.d("k99", "V6 mCurrentLoadingFlag : " + loadingFlags);
                if (loadingFlags == 0) {
                    DialogFragment dialog;
                    dialog = (CommonProgressDialog2) loadingDialogs.get(DIALOG_KEY_LOADING_DATA);
                    if (dialog != null) {
                        dialog.dismiss();
                        loadingDialogs.remove(DIALOG_KEY_LOADING_DATA);
                    }
                }
                v6PlusPortInfoCommit = null;
            }

            return true;
        }
    };
    /**
     * A tap on a list item toggles its checked state.
     */
    private final PortForwardingRuleAdapter.OnItemClickListener onItemClickListener =
            (position) -> toggleItemChecked(position);

    /**
     * Shows the empty-state group only when ruleItems holds no rules.
     */
    private void updateEmptyView() {
        emptyGroup.setVisibility(ruleItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts the rule and v6plus fetches unless a request of the same kind is already running. A
     * commit still in device.actionCommits with state below 2 is reused and sets no flag, so no
     * progress dialog is shown for it.
     */
    private void fetchData() {
        portForwardingCommit = (ASCommit) device.actionCommits.get(ASDevice.Action.GetPortForwarding);
        if (portForwardingCommit == null || portForwardingCommit.state >= 2) {
            device.resetPortForwarding();
            portForwardingCommit = device.getPortForwarding();
            loadingFlags |= FLAG_LOADING_PF;
        }

        // The v6plus request is only made for devices whose v6plusSupport is 1.
        boolean isV6PlusCapable = engine.currentDevice.v6plusSupport == 1;
        if (isV6PlusCapable) {
            v6PlusPortInfoCommit = (ASCommit) device.actionCommits.get(ASDevice.Action.GetV6PlusPortInfo);
            if (v6PlusPortInfoCommit == null || v6PlusPortInfoCommit.state >= 2) {
                v6PlusPortInfoCommit = device.getV6PlusPortInfo();
                loadingFlags |= FLAG_LOADING_V6PLUS;
            }
        }
        // A progress dialog appears only when at least one new request was started here.
        if (loadingFlags != 0) {
            Log.d("AiHome", "FeaturePortForwardingFragment - fetchData - show dialog!");
            DialogFragment dialog = DialogManager.showProgressDialog(activity, getString(R.string.ren_a_progress_syncing_message));
            loadingDialogs.put(DIALOG_KEY_LOADING_DATA, dialog);
        }
    }

    /**
     * Runs before the view exists; loadingDialogs and ruleItems must be created here because
     * fetchData and parseData in onViewCreated use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        engine = AiHomeEngine.getInstance();
        device = AiHomeEngine.getInstance().currentDevice;

        ruleItems = new ArrayList<>();
        loadingDialogs = new LinkedHashMap<>();
        // transparentColor and highlightColor are the two ends of the toolbar background animation
        // in prepareOptionsMenu.
        transparentColor = getResources().getColor(android.R.color.transparent);

        // The highlight colour depends on engine.pendingCount, which is also passed to the
        // adapter.
        if (engine.pendingCount == 3)
            highlightColor = getResources().getColor(R.color.bg_black_shade);
        else
            highlightColor = getResources().getColor(R.color.primary_color_override);
    }

    /**
     * Inflates the rule list layout into the layout_content container of rootView, which the base
     * class prepares.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        LinearLayout layout = rootView.findViewById(R.id.layout_content);
        contentView = inflater.inflate(R.layout.rule_port_forwarding_content_layout, layout, false);
        layout.addView(contentView);

        return rootView;
    }

    /**
     * Together with onResume, keeps commit handling limited to the resumed state; a commit that
     * finishes while paused keeps state 2 and is handled after resume.
     */
    @Override
    public void onPause() {
        super.onPause();

        engine.removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();

        engine.addCallback(engineCallback);
    }

    /**
     * A swipe starts reloadDeviceData; updateUI hides the spinner when the rule fetch completes.
     */
    private void setupSwipeRefresh() {
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(this::reloadDeviceData);
        refreshLayout.setColorSchemeColors(ThemeUtil.getThemeColor(activity, R.attr.refresh_color));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHeaderIcon(2131232390);
        setHeaderText(2132019971);

        // parseData runs right away on whatever device.portForwardings already holds. The
        // fetched data replaces it in updateUI.
        fetchData();
        parseData();

        // The lookups and adapter setup come after parseData, so the adapter starts with the
        // already parsed items.
        emptyGroup = contentView.findViewById(R.id.group_empty);

        RecyclerView ruleList = contentView.findViewById(R.id.rcv_content);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        ruleList.setLayoutManager(layoutManager);
        // The adapter shares the ruleItems list, so parseData changes show after
        // notifyDataSetChanged.
        ruleAdapter = new PortForwardingRuleAdapter(ruleItems, AiHomeEngine.getInstance().pendingCount, false);
        ruleAdapter.setOnItemClickListener(onItemClickListener);
        ruleList.setAdapter(ruleAdapter);

        setupToolbar();
        prepareOptionsMenu();
        setupSwipeRefresh();
        updateEmptyView();
    }

    /**
     * Always starts new requests, even if some are running. No loading flags are set, so only the
     * swipe spinner shows progress.
     */
    private void reloadDeviceData() {
        device.resetPortForwarding();
        boolean isV6PlusCapable = engine.currentDevice.v6plusSupport == 1;
        if (isV6PlusCapable)
            v6PlusPortInfoCommit = device.getV6PlusPortInfo();
        portForwardingCommit = device.getPortForwarding();
    }

    /**
     * Rebuilds ruleItems from device.portForwardings and resets every checked state, so a reload
     * always clears the selection.
     */
    private void parseData() {
        ruleItems.clear();
        hasV6PlusRule = false;

        // Iterates over a copy of device.portForwardings rather than the device's list itself.
        List<ASPortForwarding> tmpList = new ArrayList<>(device.portForwardings);
        ASLog.d("AiHome", FeaturePortForwardingFragment.class.getName() + " - parserData - List data size : " + tmpList.size());
        for (ASPortForwarding rule : tmpList) {
            PortForwardingRuleAdapter.ListItem item = new PortForwardingRuleAdapter.ListItem();

            // A rule is flagged (isFavorite) only for v6plus devices when PortForwardingUtils
            // reports its port range as out of range for the device's natWarningDetail.
            boolean isV6PlusCapable = AiHomeEngine.getInstance().currentDevice.v6plusSupport == 1;
            if (isV6PlusCapable && PortForwardingUtils.isOutOfV6PlusPortRange(rule.portRange, AiHomeEngine.getInstance().currentDevice.natWarningDetail)) {
                item.isFavorite = true;
                hasV6PlusRule = true;
            } else
                item.isFavorite = false;
            item.rule = rule;
            item.isConnected = false;

            ruleItems.add(item);
        }

        // After reversing, adapter positions no longer match indices in device.portForwardings.
        // The edit action therefore looks up the rule with indexOf instead of using the position.
        Collections.reverse(ruleItems);
    }

    /**
     * The v6plus icon is mutated before tinting so the colour filter applies to this toolbar's
     * copy of the drawable and not to other users of the same drawable.
     */
    private void setupToolbar() {
        toolbar.setTitle(2132019951);
        toolbar.inflateMenu(R.menu.port_forwarding_actions);
        Drawable icon = toolbar.getMenu().findItem(R.id.action_v6plus).getIcon();
        if (icon != null) {
            icon.mutate();
            icon.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        }
        toolbar.setOnMenuItemClickListener(item ->
                handleMenuItem(item));
    }

    /**
     * Handles the four toolbar actions: add (with a 32-rule limit), delete of checked rules, edit
     * of the single checked rule, and the v6plus info dialog.
     */
    private boolean handleMenuItem(MenuItem item) {
        if (item.getItemId() == R.id.action_port_forwarding_add) {
            if (ruleItems.size() >= MAX_RULE_COUNT) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.alert_title2);
                // The "%@" placeholder in the limit text is replaced with the count, giving "32"
                // here.
                builder.setMessage(getString(R.string.port_forwarding_limit).replaceAll("%@", String.valueOf(MAX_RULE_COUNT)));
                builder.setPositiveButton(R.string.ok, null);
                builder.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                String srt = getString(2132019951);
                SpannableString ss1 = new SpannableString(srt);
                int iColorRes = ThemeUtil.getThemeAttributeValue(activity, R.attr.enable_text_color);
                ss1.setSpan(new ForegroundColorSpan(iColorRes), 0, srt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                builder.setTitle(ss1);

                final ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
                adapter.add(getString(R.string.port_forwarding_choose_protocol_option_1));
                adapter.add(getString(R.string.port_forwarding_choose_client_title));

                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With two entries, which 1 opens a blank setup screen (rule index -1) and
                        // which 0 opens client selection first.
                        if (adapter.getCount() - 1 == which) {
                            activity.getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(getId(), PortForwardingSetupFragment.newInstanceByRule(-1), PortForwardingSetupFragment.class.getName())
                                    .addToBackStack(PortForwardingSetupFragment.class.getName())
                                    .commit();
                        } else if (adapter.getCount() - 2 == which) {
                            activity.getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(getId(), PortForwardingChooseClientFragment.newInstance(1),
                                            PortForwardingChooseClientFragment.class.getName())
                                    .addToBackStack(PortForwardingChooseClientFragment.class.getName())
                                    .commit();
                        }
                    }
                });
                builder.show();
            }
        } else if (item.getItemId() == R.id.action_port_forwarding_delete) {
            // Deletion starts only after the user confirms.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.port_forwarding_alert_delete_title);
            builder.setMessage(R.string.port_forwarding_alert_delete_message);

            builder.setPositiveButton(R.string.ok, (dialog, which) ->
                    deleteSelectedRules(dialog, which));
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        } else if (item.getItemId() == R.id.action_port_forwarding_edit) {
            // For example, device rules [A, B, C] are shown as [C, B, A]; checking the first row
            // selects C, and indexOf returns 2. The result is -1 if the list no longer contains
            // the selected rule.
            int ruleIndex = device.portForwardings.indexOf(selectedItem.rule);
            if (ruleIndex != -1) {
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                PortForwardingSetupFragment fragment;

                // Flagged v6plus rules open the setup screen with an alert variant.
                if (selectedItem.isFavorite) {
                    fragment = PortForwardingSetupFragment.newInstanceWithAlert(ruleIndex, 1);
                } else {
                    fragment = PortForwardingSetupFragment.newInstanceByRule(ruleIndex);
                }

                transaction.replace(getId(), fragment, PortForwardingSetupFragment.class.getName())
                        .addToBackStack(PortForwardingSetupFragment.class.getName())
                        .commit();
            } else {
                ASLog.debug("AiHome", FeaturePortForwardingFragment.class.getName() + " - Click edit menu failed");
                Toast.makeText(activity, R.string.report_database_update_failed, Toast.LENGTH_SHORT).show();
            }
        } else if (item.getItemId() == R.id.action_v6plus) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

            Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("v6plus_alert_fragment_tag");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            DialogFragment dlg = V6PlusPortInfoAlertDialog.newInstance(1);
            dlg.show(ft, "v6plus_port_info_alert_fragment_tag");
        }

        return false;
    }

    /**
     * Derives the menu and title from the checked items; call it after any change to checked
     * states or to ruleItems.
     */
    private void prepareOptionsMenu() {
        Menu menu = toolbar.getMenu();
        MenuItem actionDelete = menu.findItem(R.id.action_port_forwarding_delete);
        MenuItem actionEdit = menu.findItem(R.id.action_port_forwarding_edit);
        MenuItem actionAdd = menu.findItem(R.id.action_port_forwarding_add);
        MenuItem actionV6Plus = menu.findItem(R.id.action_v6plus);
        int selectedCount = 0;
        boolean shouldShowDelete = false;
        // Counts checked items and keeps the last one in selectedItem.
        for (PortForwardingRuleAdapter.ListItem item : ruleItems) {
            if (item.isConnected) {
                if (shouldShowDelete == false)
                    shouldShowDelete = true;
                selectedCount++;
                selectedItem = item;
            }
        }

        if (actionDelete != null) {
            // Running the animation only on a state change keeps repeated calls from replaying it;
            // entering selection fades transparent to highlight, and leaving does the reverse.
            if (hasSelection != shouldShowDelete) {
                hasSelection = shouldShowDelete;
                actionDelete.setVisible(hasSelection);

                ObjectAnimator anim = ObjectAnimator.ofInt(toolbar, "BackgroundColor", new int[]{hasSelection ? transparentColor : highlightColor, hasSelection ? highlightColor : transparentColor});
                anim.setEvaluator(new ArgbEvaluator());
                anim.setDuration(500).start();
            }
            // In selection mode the title shows the number of checked items, for example "2".
            toolbar.setTitle(hasSelection ? String.valueOf(selectedCount) : getString(2132019942));
        }
        // Edit needs exactly one checked item; add and v6plus need none, and v6plus also needs a
        // flagged rule.
        if (actionEdit != null)
            actionEdit.setVisible(selectedCount == 1);
        if (actionAdd != null)
            actionAdd.setVisible(selectedCount == 0);
        if (actionV6Plus != null)
            actionV6Plus.setVisible(hasV6PlusRule && selectedCount == 0);
    }

    /**
     * position is an adapter position, which is also an index into ruleItems because the adapter
     * uses that list.
     */
    private void toggleItemChecked(int position) {
        PortForwardingRuleAdapter.ListItem item = ruleItems.get(position);
        item.isConnected = !item.isConnected;
        ruleAdapter.notifyItemChanged(position);
        prepareOptionsMenu();
    }

    /**
     * Builds {"command":"delete","profile":[{"portRange":...}, ...]} with one entry per checked
     * item and sends it; updateUI then runs the restart and refetch. JSON errors are only logged,
     * and in that case no progress dialog is shown.
     */
    private void deleteSelectedRules(DialogInterface dialog, int which) {
        if (device == null)
            return;

        try {
            JSONObject jsonObjAll = new JSONObject();
            jsonObjAll.put("command", "delete");
            JSONArray jsonArray = new JSONArray();

            // Rules are identified for the device only by their portRange.
            for (PortForwardingRuleAdapter.ListItem item : ruleItems) {
                if (item.isConnected) {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("portRange", item.rule.portRange);
                    jsonArray.put(jsonObj);
                }
            }

            jsonObjAll.put("profile", jsonArray);

            setupRuleCommit = device.setPortForwarding(jsonObjAll);
            DialogFragment dialogFragment = DialogManager.showProgressDialog(activity, getString(R.string.MSG_syncing));
            loadingDialogs.put(DIALOG_KEY_SETUP_RULE, dialogFragment);
        } catch (Exception e) {
            Log.d("AiHome", "Set port forwarding json exception.", e);
        }
    }

    /**
     * Stores sectionNumber in the arguments under "section_number".
     */
    public static FeaturePortForwardingFragment newInstance(int sectionNumber) {
        FeaturePortForwardingFragment fragment = new FeaturePortForwardingFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
}
