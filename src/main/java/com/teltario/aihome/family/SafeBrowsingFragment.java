/*
 * Lets the user pick one safe-browsing mode for either a single client, found by MAC address, or a
 * client group, and sends it to the router as DNS rules. onCreateView works out the target clients
 * and their current mode, builds five selectable rows and plays a header animation for that mode.
 * Tapping a row rewrites the shared mode field and refreshes both the list and the animation. The
 * toolbar save item builds one rule per client, checks it with FamilyRuleChecker, may ask for a
 * disclaimer confirmation, then commits. The engine callback, registered only between onResume and
 * onPause, watches that commit and leaves the page on success or shows a toast on failure.
 */
package com.teltario.aihome.family;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.util.AccessibilityUtil;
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

public class SafeBrowsingFragment extends ToolbarFragment {
    private View rootView;
    private SafeBrowsingAdapter adapter;
    /**
     * SafeBrowsing rows in fixed order; after a tap exactly one row has selected set, but after
     * building none is selected when the mode matches no row.
     */
    private List browsingItems;
    private ASDevice device;
    /**
     * Current mode code: set in onCreateView, replaced by row taps, read by buildRulesJson and
     * updateAnimation.
     */
    private String mode;
    /**
     * Set by commitRules and polled by the engine callback; stays null until the first save.
     */
    private ASCommit commit;

    /**
     * True only when opened with a client MAC address; only then can the disclaimer dialog appear.
     */
    private boolean singleClient = false;
    /**
     * Rules built by the last save; kept so the disclaimer's OK button commits the same rules that
     * passed the check.
     */
    private JSONObject rules;

    private ASClientGroup clientGroup;

    private void commitRules() {
        // The progress dialog shown here is dismissed only by the callback, once the commit
        // reaches state 2.
        showProgressDialog();
        commit = device.setDnsRules(rules);
    }

    private ASClient findClient(String mac) {
        // Linear scan with a case-insensitive match of uuid against the MAC; returns null when
        // nothing matches, which onCreateView treats as a reason to go back.
        for (int i = 0; i < device.clientList.size(); i++) {
            ASClient client = device.clientList.get(i);
            if (client.uuid.equalsIgnoreCase(mac)) return client;
        }
        return null;
    }

    /**
     * Every client in the group gets the same mode, e.g. two clients A and B give
     * {"dns_rule":[{"mac":A,"mode":m},{"mac":B,"mode":m}]}. If a put throws, the error is printed
     * and whatever was built so far is returned.
     */
    private JSONObject buildRulesJson() {
        JSONObject json = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (ASClient client : clientGroup.items) {
                JSONObject rule = new JSONObject();
                rule.put("mac", client.uuid);
                rule.put("mode", mode);
                array.put(rule);
            }
            json.put("dns_rule", array);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return json;
    }

    /**
     * Maps a mode code to its title string; any code matching none of the four, OFF_CODE included,
     * gets the off-protection label. modeValue must not be null, since equals is called on it.
     */
    public static int getModeLabelRes(String modeValue) {
        if (modeValue.equals(FamilyUtil.CODE_17)) {
            return R.string.family_4pages_securesafety;
        }
        if (modeValue.equals(FamilyUtil.CODE_18)) {
            return R.string.family_4pages_adultware;
        }
        return modeValue.equals(FamilyUtil.CODE_19)
                ? R.string.family_4pages_paidonly
                : modeValue.equals(FamilyUtil.CODE_20)
                        ? R.string.family_4pages_blacklistonly
                        : R.string.family_4pages_offprotection;
    }

    /**
     * Returns true only when a commit was started; false when the checker rejects the rules or
     * when the disclaimer dialog takes over the decision.
     */
    private boolean onSaveClicked(MenuItem menuItem) {
        rules = buildRulesJson();
        boolean resultAllowed = new FamilyRuleChecker(getContext()).checkArkRules(rules);
        if (resultAllowed) {
            // The disclaimer depends on the single client's deviceClass; in group mode the rules
            // are committed without it.
            boolean resultReminder = singleClient
                    && FamilyUtil.needsDisclaimer(clientGroup.items.get(0).deviceClass);
            if (resultReminder) {
                showConfirmDialog3();
                return false;
            } else {
                commitRules();
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * OK button of the disclaimer dialog; commits the rules stored by onSaveClicked.
     */
    private void onConfirmClicked(DialogInterface dialog, int which) {
        commitRules();
    }

    public static SafeBrowsingFragment newInstance() {
        return new SafeBrowsingFragment();
    }

    private void updateAnimation() {
        LottieAnimationView headerAnimationView = rootView.findViewById(R.id.family_header_animation);
        // OFF mode stops and hides the header instead of loading an animation.
        if (mode.equals(FamilyUtil.OFF_CODE)) {
            headerAnimationView.cancelAnimation();
            headerAnimationView.setVisibility(View.GONE);
            return;
        }
        // A mode matching none of these four keeps whatever animation was loaded before.
        if (mode.equals(FamilyUtil.CODE_17)) {
            headerAnimationView.setAnimation(R.raw.family_free_drawn);
        } else if (mode.equals(FamilyUtil.CODE_18)) {
            headerAnimationView.setAnimation(R.raw.family_adult_drawn);
        } else if (mode.equals(FamilyUtil.CODE_19)) {
            headerAnimationView.setAnimation(R.raw.family_paid_drawn);
        } else if (mode.equals(FamilyUtil.CODE_20)) {
            headerAnimationView.setAnimation(R.raw.family_blocked_drawn);
        }
        headerAnimationView.setVisibility(View.VISIBLE);
        // Repeat count 1 plays the full animation, then the listener below takes over once
        // progress passes 0.9.
        headerAnimationView.setRepeatCount(1);
        // After the first pass, keep looping the tail of the animation
        headerAnimationView.addAnimatorUpdateListener(
                valueAnimator -> {
                    if ((float) valueAnimator.getAnimatedValue() > 0.9f) {
                        // The INFINITE check lets the switch to a looping 0.08–1 range happen once
                        // instead of resetting the range on every later frame.
                        if (headerAnimationView.getRepeatCount() != ValueAnimator.INFINITE) {
                            headerAnimationView.setRepeatCount(ValueAnimator.INFINITE);
                            headerAnimationView.setMinAndMaxProgress(0.08f, 1f);
                        }
                    }
                });
        headerAnimationView.playAnimation();
    }

    private boolean showConfirmDialog3() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.aihome_family_dialog_disclaimertitle);
        builder.setMessage(R.string.aihome_familypc_dialog_disclaimercontent);
        builder.setPositiveButton(R.string.dialog_OK, this::onConfirmClicked);
        // Cancel has no listener, so dismissing the dialog leaves the rules uncommitted and the
        // page open.
        builder.setNegativeButton(R.string.dialog_Cancel, null);
        builder.show();
        return true;
    }

    public class SafeBrowsingAdapter
                    extends RecyclerView.Adapter<SafeBrowsingAdapter.SafeBrowsingViewHolder> {

        public class SafeBrowsingViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            TextView summaryView;
            ImageView checkView;

            public SafeBrowsingViewHolder(View view) {
                super(view);
                titleView = view.findViewById(R.id.title);
                summaryView = view.findViewById(R.id.summary);
                checkView = view.findViewById(R.id.check);

                // Clears every row's flag before setting the tapped one, which keeps at most one
                // mode selected; notifyDataSetChanged rebinds all rows so the old check mark
                // disappears.
                view.setOnClickListener(
                        v -> {
                            Iterator iterator = browsingItems.iterator();
                            while (iterator.hasNext()) {
                                ((SafeBrowsing) iterator.next()).selected = false;
                            }
                            SafeBrowsing item =
                                    (SafeBrowsing) browsingItems.get(getBindingAdapterPosition());
                            item.selected = true;
                            mode = item.modeValue;
                            adapter.notifyDataSetChanged();
                            updateAnimation();
                        });
            }
        }

        @Override
        public void onBindViewHolder(SafeBrowsingViewHolder viewholder, int i) {
            SafeBrowsing item = (SafeBrowsing) browsingItems.get(i);

            viewholder.titleView.setText(item.titleRes);
            viewholder.summaryView.setText(item.summaryRes);
            // INVISIBLE rather than GONE keeps the row's layout the same whether or not it is
            // checked.
            viewholder.checkView.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
            // The accessibility description joins title and summary with a comma and adds the
            // selected state.
            AccessibilityUtil.appendSuffixDescription(
                    viewholder.itemView,
                    getString(item.titleRes) + "," + getString(item.summaryRes),
                    item.selected);
        }

        @Override
        public SafeBrowsingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.simple_two_lines_item, parent, false);

            return new SafeBrowsingViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Zero rows until onCreateView has built the list.
            return browsingItems == null ? 0 : browsingItems.size();
        }
    }

    /**
     * One selectable row: string resources for title and summary, and the mode code that goes into
     * the rules.
     */
    static class SafeBrowsing {
        int titleRes;
        int summaryRes;
        String modeValue;
        boolean selected;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        device = AiHomeEngine.getInstance().currentDevice;
        // Two entry paths: a non-empty "client_mac_address" argument edits that single client
        // wrapped in a new group, otherwise "member_index" picks an existing group. getArguments()
        // must not be null.
        String macAddress = getArguments().getString("client_mac_address", "");
        if (!macAddress.isEmpty()) {
            singleClient = true;
            ASClient client = findClient(macAddress);
            if (client == null) {
                navigateBack();
                // Returning null after navigateBack creates no view for this fragment.
                return null;
            }
            clientGroup = new ASClientGroup();
            clientGroup.items.add(client);
            clientGroup.isSelectedGroup = false;
            mode = client.deviceNote;
        } else {
            int memberIndex = getArguments().getInt("member_index", -1);
            // -1 is the default when the argument is absent; it and any index past the group list
            // send the user back.
            if (memberIndex == -1 || memberIndex >= device.clientGroups.size()) {
                navigateBack();
                return null;
            }
            clientGroup = device.clientGroups.get(memberIndex);
            // A selected group starts at DEFAULT_MODE_CODE; otherwise the first client's stored
            // note is taken as the group's mode.
            if (clientGroup.isSelectedGroup) {
                mode = FamilyUtil.DEFAULT_MODE_CODE;
            } else {
                mode = clientGroup.items.get(0).deviceNote;
            }
        }

        browsingItems = buildBrowsingItems(mode);
        if (browsingItems == null) {
            navigateBack();
            return null;
        }

        rootView = inflater.inflate(R.layout.family_main, container, false);
        adapter = new SafeBrowsingAdapter();
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        updateAnimation();
        return rootView;
    }

    AiHomeEngine.Callback callback =
            new AiHomeEngine.Callback() {
                @Override
                public boolean updateUI(long timestamp) {
                    // Moving state from 2 to 3 makes each finished commit handled once; later
                    // updates skip it. result 1 leaves the page, anything else shows the failure
                    // toast.
                    if (commit != null && commit.state == 2) {
                        commit.state = 3;
                        dismissProgressDialog();
                        if (commit.result == 1) {
                            navigateBack();
                        } else {
                            Toast.makeText(activity, R.string.aihome_error_operation_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                    return true;
                }
            };

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume; a commit that finishes while paused stays in state 2 and is
        // handled after the next resume.
        AiHomeEngine.getInstance().removeCallback(callback);
    }

    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(callback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setTitle(R.string.family_4pages_safebrowsing);
        toolbar.inflateMenu(R.menu.toolbar);
        // Every toolbar menu item click is routed to the save handler.
        toolbar.setOnMenuItemClickListener(this::onSaveClicked);
    }

    /**
     * Builds rows in a fixed order: OFF, CODE_17, CODE_18, CODE_19, CODE_20. The matching row is
     * selected, e.g. mode CODE_19 selects the fourth; an empty mode selects the OFF row.
     * safeBrowsingMode must not be null.
     */
    public List buildBrowsingItems(String safeBrowsingMode) {
        List list = new ArrayList();

        SafeBrowsing blacklistOnlyItem = new SafeBrowsing();
        blacklistOnlyItem.modeValue = FamilyUtil.OFF_CODE;
        blacklistOnlyItem.titleRes = getModeLabelRes(blacklistOnlyItem.modeValue);
        blacklistOnlyItem.summaryRes = R.string.family_4pages_offprotection_sub;
        blacklistOnlyItem.selected =
                safeBrowsingMode.equals(blacklistOnlyItem.modeValue)
                        || safeBrowsingMode.isEmpty();
        list.add(blacklistOnlyItem);

        SafeBrowsing freeItem = new SafeBrowsing();
        freeItem.modeValue = FamilyUtil.CODE_17;
        freeItem.titleRes = getModeLabelRes(freeItem.modeValue);
        freeItem.summaryRes = R.string.family_4pages_securesafety_sub;
        freeItem.selected = safeBrowsingMode.equals(freeItem.modeValue);
        list.add(freeItem);

        SafeBrowsing adultItem = new SafeBrowsing();
        adultItem.modeValue = FamilyUtil.CODE_18;
        adultItem.titleRes = getModeLabelRes(adultItem.modeValue);
        adultItem.summaryRes = R.string.family_4pages_adultware_sub;
        adultItem.selected = safeBrowsingMode.equals(adultItem.modeValue);
        list.add(adultItem);

        SafeBrowsing paidItem = new SafeBrowsing();
        paidItem.modeValue = FamilyUtil.CODE_19;
        paidItem.titleRes = getModeLabelRes(paidItem.modeValue);
        paidItem.summaryRes = R.string.family_4pages_paidonly_sub;
        paidItem.selected = safeBrowsingMode.equals(paidItem.modeValue);
        list.add(paidItem);

        SafeBrowsing adultPaidItem = new SafeBrowsing();
        adultPaidItem.modeValue = FamilyUtil.CODE_20;
        adultPaidItem.titleRes = getModeLabelRes(adultPaidItem.modeValue);
        adultPaidItem.summaryRes = R.string.family_4pages_blacklistonly_sub;
        adultPaidItem.selected = safeBrowsingMode.equals(adultPaidItem.modeValue);
        list.add(adultPaidItem);

        return list;
    }
}
