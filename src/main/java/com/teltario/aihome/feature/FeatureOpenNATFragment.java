package com.teltario.aihome.feature;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.settings.GameProfileListFragment;
import com.teltario.aihome.util.DialogManager;
import com.teltario.aihome.util.GameProfileUtils;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASPortForwarding;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rule list screen for Open NAT. Rules are chosen by tapping, deleted in one batch, and a save is
 * chained through applying settings and re-reading the rules.
 */
public class FeatureOpenNATFragment extends FeatureBasedFragment implements GameProfileUtils.GameProfileUtilsCallback {
    /**
     * Cap checked before opening the add flow; it also fills the "%@" placeholder of the limit
     * notice.
     */
    private final int maxRuleCount = 32;
    private ArrayList rules;
    private View contentView;
    private PortForwardingRuleAdapter ruleAdapter;
    private LinkedHashMap dialogs;
    private ASCommit openNatCommit;
    private ASCommit v6PlusCommit;
    private ASCommit saveRulesCommit;
    private ASCommit refreshCommit;
    private AiHomeEngine engine;
    private ASDevice device;

    // Bit flags of outstanding loads: 1 = game profiles, 2 = Open NAT rules, 4 = V6Plus port info
    private int pendingLoads = 0;
    private TextView v6PlusTextView;
    private Group emptyGroup;
    private int clearColor;
    private int highlightColor;
    private boolean hasSelection = false;
    private boolean loadingDismissPending = false;

    private final PortForwardingRuleAdapter.OnItemClickListener itemClickListener = (position) -> {
        toggleRuleSelection(position);
    };

    /**
     * Polled by the engine only between onResume and onPause. Each commit is handled once: state 2
     * is moved to 3 so later ticks skip it, and result 1 counts as success.
     */
    private AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long time) {
            DialogFragment dialog;

            // This commit comes from the initial fetch, a swipe refresh or the end of a save
            // chain. In every case it ends the refresh spinner and closes the save progress
            // dialog, whatever the result.
            if (openNatCommit != null && openNatCommit.state == 2) {
                openNatCommit.state = 3;

                if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);

                if (openNatCommit.result == 1) {
                    loadRules();
                    ruleAdapter.notifyDataSetChanged();

                    if (isAdded()) {
                        prepareOptionsMenu();
                    }

                    updateEmptyState();
                }

                dialog = (CommonProgressDialog2)dialogs.get("SETUP_GAME_RULE");
                if (dialog != null) {
                    dialog.dismiss();
                    dialogs.remove("SETUP_GAME_RULE");
                }

                // The loading dialog stays until every load started by fetchData has cleared its
                // bit, e.g. 3 after profiles and rules were requested, 2 after profiles finish, 0
                // after rules finish.
                pendingLoads = pendingLoads & ~2;
                if (pendingLoads == 0) {
                    dialog = (CommonProgressDialog2)dialogs.get("LOADING_DATA");
                    if (dialog != null) {
                        dialog.dismiss();
                        dialogs.remove("LOADING_DATA");
                    }
                }

                openNatCommit = null;
            }

            if (v6PlusCommit != null && v6PlusCommit.state == 2) {
                v6PlusCommit.state = 3;

                if (v6PlusCommit.result == 1) {
                    v6PlusTextView.setVisibility(ASProductDatabase.isIpv6Service(device.wanType) ? View.VISIBLE : View.GONE);
                }

                pendingLoads = pendingLoads & ~4;
                if (pendingLoads == 0) {
                    dialog = (CommonProgressDialog2)dialogs.get("LOADING_DATA");
                    if (dialog != null) {
                        dialog.dismiss();
                        dialogs.remove("LOADING_DATA");
                    }
                }

                v6PlusCommit = null;
            }

            // Save chain, step 1: on success the settings are applied. The SETUP_GAME_RULE dialog
            // stays open through the following steps and only closes here on failure.
            if (saveRulesCommit != null && saveRulesCommit.state == 2) {
                saveRulesCommit.state = 3;

                if (saveRulesCommit.result == 1) {
                    refreshCommit = device.applySettings((JSONObject) null);
                } else {
                    Toast.makeText(activity, R.string.mobile_error_retry, Toast.LENGTH_SHORT).show();

                    dialog = (CommonProgressDialog2)dialogs.get("SETUP_GAME_RULE");
                    if (dialog != null) {
                        dialog.dismiss();
                        dialogs.remove("SETUP_GAME_RULE");
                    }
                }

                saveRulesCommit = null;
            }

            // Save chain, step 2: on success the rules are fetched again, so the openNatCommit
            // branch refreshes the list and then closes the progress dialog. The status update is
            // delayed 5000 ms.
            if (refreshCommit != null && refreshCommit.state == 2) {
                refreshCommit.state = 3;

                if (refreshCommit.result == 1) {
                    device.resetOpenNatRules();
                    openNatCommit = device.getOpenNatRules();
                    device.resetStatus();
                    device.setCommitDelay(5000L);
                    device.requestStatusUpdate();
                } else {
                    Toast.makeText(activity, R.string.mobile_error_retry, Toast.LENGTH_SHORT).show();

                    dialog = (CommonProgressDialog2)dialogs.get("SETUP_GAME_RULE");
                    if (dialog != null) {
                        dialog.dismiss();
                        dialogs.remove("SETUP_GAME_RULE");
                    }
                }

                refreshCommit = null;
            }

            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        engine = AiHomeEngine.getInstance();
        device = engine.currentDevice;

        rules = new ArrayList();
        dialogs = new LinkedHashMap();

        clearColor = getResources().getColor(android.R.color.transparent);
        // The same pendingCount is passed to the adapter, so the list and the toolbar highlight
        // follow the same value.
        if (engine.pendingCount == 3) {
            highlightColor = getResources().getColor(R.color.btn_red);
        } else {
            highlightColor = getResources().getColor(R.color.btn_blue);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        LinearLayout contentLayout = rootView.findViewById(R.id.layoutContent);

        // Added before the content view so the notice sits above the rule list. It starts hidden
        // and is shown only once the V6Plus port info says so.
        addV6PlusNotice(contentLayout);

        contentView = inflater.inflate(R.layout.fragment_feature_opennat, contentLayout, false);
        contentLayout.addView(contentView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        GameProfileUtils utils = GameProfileUtils.getInstance();
        utils.setCallback(null);
    }

    private void loadRules() {
        rules.clear();

        // The adapter index equals the index in this list, which is in reverse of the device's
        // order. isConnected is reused here as the selection flag and starts cleared on every
        // reload.
        for (Object o : device.getOpenNatRuleList()) {
            ASPortForwarding pf = (ASPortForwarding) o;
            PortForwardingRuleAdapter.ListItem item = new PortForwardingRuleAdapter.ListItem();
            item.rule = pf;
            item.isConnected = false;
            rules.add(item);
        }

        Collections.reverse(rules);
    }

    private void updateEmptyState() {
        emptyGroup.setVisibility(rules.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public static FeatureOpenNATFragment newInstance(int sectionNumber) {
        FeatureOpenNATFragment fragment = new FeatureOpenNATFragment();

        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    private void addV6PlusNotice(LinearLayout layout) {
        // Returns without creating the notice view when the product level is below 2 or the device
        // has no IPv6 service.
        if (device.level < 2 || !ASProductDatabase.isIpv6Service(engine.currentDevice.wanType)) return;

        int padding = getResources().getDimensionPixelOffset(R.dimen.padding_8dp);

        v6PlusTextView = new TextView(activity);
        v6PlusTextView.setPadding(padding, padding, padding, padding);
        v6PlusTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_10sp));

        String notice = getString(R.string.mobile_ipv4_ipv6_open_port_notice);
        SpannableString spannableString = new SpannableString(notice);
        // The whole text is coloured red.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_red)), 0, spannableString.length(), 0);
        v6PlusTextView.setText(spannableString);

        v6PlusTextView.setVisibility(View.GONE);
        layout.addView(v6PlusTextView);
    }

    private void setupToolbarMenu() {
        toolbar.setTitle(R.string.opennat_title);
        toolbar.inflateMenu(R.menu.menu_add_remove);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()){
                    case R.id.menuRemove:
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                        alertDialog.setTitle(R.string.del_port_forwarding_msg);
                        alertDialog.setMessage(R.string.del_port_forwarding_notic_msg);
                        alertDialog.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Only selected rules are sent. The delete goes through the
                                    // same save chain as other rule changes. If building the JSON
                                    // fails, nothing is sent and no dialog is shown.
                                    JSONObject json = new JSONObject();
                                    json.put("command", "delete");

                                    JSONArray jsonArray = new JSONArray();
                                    for (Object o : rules) {
                                        PortForwardingRuleAdapter.ListItem item = (PortForwardingRuleAdapter.ListItem) o;
                                        if (item.isConnected) {
                                            JSONObject obj = new JSONObject();
                                            obj.put("port_range", item.rule.portRange);
                                            obj.put("service_name", item.rule.serviceName);
                                            obj.put("local_ip", item.rule.localIp);

                                            jsonArray.put(obj);
                                        }
                                    }

                                    json.put("profile", jsonArray);
                                    saveRulesCommit = device.setOpenNatRules(json);

                                    dialogs.put("SETUP_GAME_RULE", DialogManager.showProgressDialog(activity, getString(R.string.deleting_port_forwarding_msg)));
                                } catch (Exception e) {
                                    Log.d("AiHome", "FeatureOpenNATFragment - set openOpenNAT exception.", e);
                                }
                            }
                        });
                        alertDialog.setNegativeButton(R.string.button_NO, null);
                        alertDialog.show();
                        break;
                    case R.id.menuAdd:
                        // Counts every listed rule, selected or not.
                        if (rules.size() >= maxRuleCount) {
                            AlertDialog.Builder limitDialog = new AlertDialog.Builder(activity);
                            limitDialog.setTitle(R.string.max_limit);
                            limitDialog.setMessage(getString(R.string.max_limit_notice).replaceAll("%@", String.valueOf(maxRuleCount)));
                            limitDialog.setPositiveButton(R.string.button_ok, null);
                            limitDialog.show();
                        } else {
                            // Under the limit, the transaction goes to GameProfileListFragment,
                            // in this page's own frame: coming back makes its view again, which
                            // reads the rules anew. Its class name is used as both tag and
                            // back-stack name.
                            activity.getSupportFragmentManager().beginTransaction()
                                    .replace(getId(), GameProfileListFragment.newInstance(), GameProfileListFragment.class.getName())
                                    .addToBackStack(GameProfileListFragment.class.getName())
                                    .commit();
                        }
                        break;
                }

                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        engine.addCallback(engineCallback);

        // A loading dismissal that arrived while paused is done here. dismiss() on a
        // DialogFragment is not allowed after its state has been saved.
        if (loadingDismissPending) {
            DialogFragment dialog = (CommonProgressDialog2)dialogs.get("LOADING_DATA");
            if (dialog != null) {
                dialog.dismiss();
                dialogs.remove("LOADING_DATA");
            }
            loadingDismissPending = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        engine.removeCallback(engineCallback);
    }

    /**
     * Profile loading may finish while the fragment is paused. The dismissal is then deferred to
     * onResume.
     */
    private void dismissLoadingIfResumed() {
        if (isResumed()) {
            DialogFragment dialog = (CommonProgressDialog2)dialogs.get("LOADING_DATA");
            if (dialog != null) {
                dialog.dismiss();
                dialogs.remove("LOADING_DATA");
            }
        } else {
            loadingDismissPending = true;
        }
    }

    /**
     * Swipe refresh sets no pendingLoads bits, so no loading dialog is shown. The spinner stops
     * when the rules commit completes.
     */
    private void refreshData() {
        device.resetOpenNatRules();

        if (ASProductDatabase.isIpv6Service(engine.currentDevice.wanType)) {
            v6PlusCommit = device.getV6PlusPortInfo();
        }

        openNatCommit = device.getOpenNatRules();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GameProfileUtils utils = GameProfileUtils.getInstance();
        // Registered before fetchData because fetchData can call onError at once. It is cleared in
        // onDestroyView so no callback reaches a fragment without views.
        utils.setCallback(this);

        setHeaderIcon(R.drawable.ic_wellab_opennat);
        setHeaderText(R.string.opennat_title);

        emptyGroup = contentView.findViewById(R.id.groupNoRule);

        fetchData();

        // Filled from whatever the device holds at this point. It is refilled when the rules
        // commit completes.
        loadRules();
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerViewPortForwardingList);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        ruleAdapter = new PortForwardingRuleAdapter(rules, AiHomeEngine.getInstance().pendingCount, true);
        ruleAdapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(ruleAdapter);

        setupToolbarMenu();
        prepareOptionsMenu();

        setupSwipeRefresh();

        updateEmptyState();
    }

    private void fetchData() {
        Log.d("AiHome","FeatureOpenNATFragment - fetchData");

        GameProfileUtils utils = GameProfileUtils.getInstance();
        Log.d("AiHome","FeatureOpenNATFragment - router.remoteLinkInternet : " + device.remoteLinkInternet);
        Log.d("AiHome","FeatureOpenNATFragment - router.routerWanLinkInternetStatus : " + device.routerWanLinkInternetStatus);
        // Profiles come from the web only when both link checks pass. Otherwise the bundled asset
        // is used through onError.
        if (utils.isProfilesEmpty()) {
            if (device.remoteLinkInternet == 2 && device.routerWanLinkInternetStatus.equals("2")) {
                utils.loadProfilesFromWeb();
                pendingLoads = pendingLoads | 1;
            } else {
                // load default game profiles
                onError();
            }
        }

        // A rules request that is still in flight (state below 2) is reused instead of sending
        // another one. In that case bit 2 stays unset and no loading dialog waits for it.
        openNatCommit = (ASCommit) device.commitMap.get(ASDevice.Action.GetOpenNATRules);
        if (openNatCommit == null || openNatCommit.state >= 2) {
            device.resetOpenNatRules();
            openNatCommit = device.getOpenNatRules();
            pendingLoads = pendingLoads | 2;
        }

        if (ASProductDatabase.isIpv6Service(engine.currentDevice.wanType)) {
            v6PlusCommit = (ASCommit) device.commitMap.get(ASDevice.Action.GetV6PlusPortInfo);
            if (v6PlusCommit == null || v6PlusCommit.state >= 2) {
                v6PlusCommit = device.getV6PlusPortInfo();
                pendingLoads = pendingLoads | 4;
            }
        }

        if (pendingLoads != 0) {
            Log.d("AiHome","FeatureOpenNATFragment - fetchData - show dialog! : " + pendingLoads);
            dialogs.put("LOADING_DATA", DialogManager.showProgressDialog(activity, getString(R.string.system_busy_retry)));
        }
    }

    private void setupSwipeRefresh() {
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(() -> refreshData());
        refreshLayout.setColorSchemeColors(ThemeUtil.getThemeColor(activity, R.attr.colorControlActivated));
    }

    /**
     * Tapping toggles selection only. The toolbar then shows the selected count and the delete
     * action.
     */
    private void toggleRuleSelection(int position) {
        PortForwardingRuleAdapter.ListItem item = (PortForwardingRuleAdapter.ListItem)rules.get(position);
        item.isConnected = !item.isConnected;
        ruleAdapter.notifyItemChanged(position);
        prepareOptionsMenu();
    }

    private void prepareOptionsMenu() {
        if (toolbar != null) {
            Menu menu = toolbar.getMenu();
            MenuItem removeItem = menu.findItem(R.id.menuRemove);
            MenuItem addItem = menu.findItem(R.id.menuAdd);

            boolean anySelected = false;
            int rulesCount = 0;
            for (Object obj : rules) {
                if (((PortForwardingRuleAdapter.ListItem)obj).isConnected) {
                    anySelected = true;
                    rulesCount += 1;
                }
            }

            if (removeItem != null) {
                // The colour fade runs only when selection switches between none and some, not on
                // every tap.
                if (hasSelection != anySelected) {
                    hasSelection = anySelected;
                    removeItem.setVisible(hasSelection);

                    ObjectAnimator colorFade = ObjectAnimator.ofInt(toolbar, "BackgroundColor", new int[] {hasSelection ? clearColor : highlightColor, hasSelection ? highlightColor : clearColor});
                    colorFade.setEvaluator(new ArgbEvaluator());
                    colorFade.setDuration(500).start();
                }
                toolbar.setTitle(anySelected ? String.valueOf(rulesCount) : getString(R.string.opennat_title));
            }

            // Adding is offered only while no rule is selected.
            if (addItem != null) addItem.setVisible(rulesCount == 0);
        }
    }

    @Override
    public void onDone() {
        Log.d("AiHome","FeatureOpenNATFragment - onDone");
        pendingLoads = pendingLoads & ~1;
        if (pendingLoads == 0) dismissLoadingIfResumed();

        // The adapter can still be null here, because fetchData runs before the adapter is created
        // in onViewCreated.
        if (ruleAdapter != null) ruleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError() {
        Log.d("AiHome", "FeatureOpenNATFragment - onlineLoadingFailed");

        GameProfileUtils utils = GameProfileUtils.getInstance();
        // Fallback to bundled profiles, used both when online loading fails and when the router
        // has no internet.
        utils.loadProfilesFromAsset(activity, "opennat_pf.json");
    }
}
