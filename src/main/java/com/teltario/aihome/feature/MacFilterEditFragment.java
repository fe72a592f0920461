/*
 * Lets the user choose which MAC addresses the current device denies, then commits that set.
 * onCreate reads an already-blocked list from the arguments, and loadItems merges it with online,
 * unblocked clients into one sorted list, snapshotting each item's starting checked state. The
 * adapter toggles items in that shared list, and hasChanges compares them with the snapshot to
 * enable Save and to intercept back navigation. Saving passes a node-limit check and a confirm
 * dialog, then setMacFilter returns a commit that the engine callback watches to close the screen
 * and call Callback.onDone. A MAC passed as "mac_address" is toggled at once if listed, otherwise
 * handed to the manual entry screen, which answers through onMacEntered.
 */
package com.teltario.aihome.feature;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.commonui.SelectedItemCheckBox;
import com.teltario.aihome.util.ClientUtil;
import com.teltario.aihome.wizard.ACLFeature;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MacFilterEditFragment extends ToolbarFragment implements MacFilterManualKeyInFragment.ManualKeyCallback {

    public static MacFilterEditFragment newInstance() {
        return new MacFilterEditFragment();
    }

    /**
     * Notified when a commit on the first commit path completes; the reference is cleared after
     * the call so onDone fires at most once.
     */
    public interface Callback {
        void onDone();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }


    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private Button saveButton;

    /**
     * Serializable list of MacFilterListFragment.ListItem taken from "black_mac_list"; loadItems
     * iterates it without a null check, so the arguments must carry it before onCreate runs.
     */
    private LinkedList blackMacList;
    private AiHomeEngine engine;
    private ASDevice device;
    /**
     * The same list instance is handed to the adapter, so toggles made by either side are seen by
     * both once the adapter is notified.
     */
    private LinkedList items;
    private LinkedList selectedMacs;
    /**
     * Non-null while a save is pending; the engine callback acts on it once state is 2, then sets
     * state to 3 so the same commit is never handled twice.
     */
    private ASCommit primaryCommit = null;
    private ASCommit secondaryCommit = null;

    private Callback callback;
    /**
     * MAC to act on as soon as the view exists; applyPendingMac clears it so a recreated view does
     * not act on it again.
     */
    private String macAddress = "";
    /**
     * Set by onMacEntered so that, when the view is rebuilt, the list scrolls to the entry
     * appended at its end.
     */
    private boolean scrollToBottom = false;

    /**
     * Checked state of each item when loaded, kept index-aligned with items; onMacEntered appends
     * to both lists to keep that alignment.
     */
    private LinkedList savedCheckStates;

    /**
     * Compares index by index against the snapshot. Example: items [A checked, B unchecked] with
     * snapshot [true, false]; tapping B makes index 1 differ, so this returns true. Empty lists
     * count as no change.
     */
    private boolean hasChanges() {
        if (savedCheckStates == null || savedCheckStates.size() == 0 || items.size() == 0) {
            return false;
        }

        for (int i = 0; i < savedCheckStates.size(); i++) {
            boolean oldChecked = (Boolean) savedCheckStates.get(i);
            boolean currentChecked = ((ListItem) items.get(i)).selected;
            if (oldChecked != currentChecked) {
                return true;
            }
        }

        return false;
    }


    /**
     * Returns true to consume the back action whenever this screen handles it itself, either by
     * asking about unsaved changes or by leaving through the parent.
     */
    @Override
    public boolean navigateBack() {
        if (savedCheckStates == null || savedCheckStates.size() == 0 || items.size() == 0) {
            return super.navigateBack();
        }

        if (hasChanges()) {
            showDiscardDialog();
        } else {
            super.navigateBack();
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            Bundle arguments = getArguments();
            blackMacList = (LinkedList) arguments.getSerializable("black_mac_list");
            macAddress = arguments.getString("mac_address", "");
        }

        engine = AiHomeEngine.getInstance();
        device = engine.currentDevice;

        selectedMacs = new LinkedList();
        loadItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mac_filter_edit, container, false);

        recyclerView = view.findViewById(R.id.mac_filter_recycler_view);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // Adapter is given the fragment's own items list, not a copy.
        adapter = new AddMacFilterAdapter(items);
        recyclerView.setAdapter(adapter);

        saveButton = view.findViewById(R.id.save_filter_button);
        saveButton.setOnClickListener(v -> requestSave());

        if (scrollToBottom) {
            recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getItemCount());
        }

        // Called after saveButton is assigned, since updateBtnState dereferences it.
        updateBtnState();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar.setTitle(getString(R.string.mac_filter_list_title));
        toolbar.inflateMenu(R.menu.ai_ower_menu_2);
        toolbar.getMenu().findItem(2131361991).setVisible(false);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_add) {
                    openManualKeyIn();
                }

                // Returns false for every item, including the add action it handles.
                return false;
            }
        });

        // Runs after the adapter and save button exist, because toggling a pending MAC notifies
        // the adapter and updates the button.
        applyPendingMac();
    }

    /**
     * Forwards any pending MAC so the entry screen can start with it, and registers this fragment
     * so the entered MAC comes back through onMacEntered.
     */
    private void openManualKeyIn() {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        MacFilterManualKeyInFragment fragment = MacFilterManualKeyInFragment.newInstance();
        if (macAddress.length() > 0) {
            Bundle arguments = new Bundle();
            arguments.putString("mac_address", macAddress);
            fragment.setArguments(arguments);
        }
        ft.replace(R.id.fragment_container, fragment, "MacFilterManualKeyInFragment");
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
        fragment.setCallback(this);
    }

    @Override
    public void onMacEntered(String mac) {
        ListItem item = new ListItem();
        ASClient client = new ASClient();
        client.uuid = mac;
        client.mac = getString(R.string.bt_hostname_unknown);
        item.client = client;
        item.selected = true;
        items.offer(item);
        savedCheckStates.offer(false);
        scrollToBottom = true;
    }

    /**
     * Without changes this only leaves. Otherwise it counts checked items lacking showDetail, that
     * is entries not already blocked or grouped. Example: three checked items, two of them from
     * the blocked list, give a count of 1 for the limit check; a positive result from the check
     * stops the save.
     */
    private void requestSave() {
        if (!hasChanges()) {
            super.navigateBack();
            return;
        }

        int selectedCountExcludingBlocked = 0;
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            ListItem item = (ListItem) iterator.next();
            if (item.selected && !item.showDetail) {
                selectedCountExcludingBlocked += 1;
            }
        }

        if (ACLFeature.checkAddedNodeLimit(activity, device, selectedCountExcludingBlocked) > 0) {
            return;
        }

        showSaveConfirmDialog();
    }


    @Override
    public void onResume() {
        // Commit results are only processed while the fragment is resumed, because the engine
        // callback is registered here and removed in onPause.
        super.onResume();
        engine.addCallback(engineCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
        engine.removeCallback(engineCallback);
    }

    /**
     * A MAC already in the list has its checked state flipped and goes straight into the save
     * flow; an unknown MAC opens manual entry instead. indexOf uses ListItem.equals, so the match
     * is by uuid.
     */
    private void applyPendingMac() {
        if (macAddress.length() <= 0) {
            return;
        }

        int foundItem = -1;
        boolean exist = false;

        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            ListItem data = (ListItem) iterator.next();
            if (data.client.uuid.equals(macAddress)) {
                exist = true;
                foundItem = items.indexOf(data);
                break;
            }
        }

        if (exist) {
            if (foundItem < 0) {
                return;
            }

            ListItem currentItem = (ListItem) items.get(foundItem);
            if (currentItem.selected) {
                currentItem.selected = false;
            } else {
                currentItem.selected = true;
            }

            adapter.notifyItemChanged(foundItem);
            updateBtnState();
            requestSave();
        } else {
            // openManualKeyIn reads macAddress, so it must run before the field is cleared below.
            openManualKeyIn();
        }

        macAddress = "";
    }

    /**
     * Enabled only while the checked states differ from the snapshot; otherwise the button is
     * dimmed to 0.6 alpha.
     */
    private void updateBtnState() {
        if (hasChanges()) {
            saveButton.setEnabled(true);
            saveButton.setAlpha(1.0f);
        } else {
            saveButton.setEnabled(false);
            saveButton.setAlpha(0.6f);
        }
    }

    /**
     * On the first commit path the screen closes and onDone fires even when the result is not 1,
     * with only a toast for failure. On the second path a failure keeps the user on this screen
     * and only the progress dialog is dismissed.
     */
    private AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long arg) {
            if (primaryCommit != null && primaryCommit.state == 2) {
                primaryCommit.state = 3;
                if (primaryCommit.result != 1) {
                    Toast.makeText(activity, R.string.smart_connect_apply_fail, Toast.LENGTH_SHORT).show();
                }

                dismissProgressDialog();
                MacFilterEditFragment.super.navigateBack();

                if (callback != null) {
                    callback.onDone();
                    callback = null;
                }

                primaryCommit = null;
            }

            if (secondaryCommit != null && secondaryCommit.state == 2) {
                secondaryCommit.state = 3;
                if (secondaryCommit.result != 1) {
                    Toast.makeText(activity, R.string.smart_connect_apply_fail, Toast.LENGTH_SHORT).show();
                } else {
                    MacFilterEditFragment.super.navigateBack();
                    if (callback != null) {
                        callback.onDone();
                        callback = null;
                    }
                }


                dismissProgressDialog();
                secondaryCommit = null;
            }

            return true;
        }
    };

    /**
     * Save routes through requestSave, so the limit check and confirm dialog still apply. Discard
     * calls the parent navigateBack directly, skipping this class's change check.
     */
    private void showDiscardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.discard_changes_title));
        builder.setMessage(getString(R.string.discard_changes_message));
        builder.setPositiveButton(R.string.asus_oobe_profile_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestSave();
            }
        });
        builder.setNegativeButton(R.string.common_Discard, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MacFilterEditFragment.super.navigateBack();
            }
        });
        builder.show();
    }

    private void showSaveConfirmDialog() {
        SpannableStringBuilder msgBuilder = new SpannableStringBuilder();

        // The warning is coloured over its whole length, trailing newline included, and placed
        // before the common message.
        if (device.needSyncWarning) {
            String syncWarning = getString(R.string.mac_filter_sync_warning) + "\n";
            SpannableString coloredWarning = new SpannableString(syncWarning);
            coloredWarning.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.alert_color)),
                    0, coloredWarning.length(), 0);
            msgBuilder.append(coloredWarning);
        }

        String commonMsg = getString(R.string.mac_filter_mac_block_msg_fix) + "\n" + getString(R.string.apply_now_confirm);
        msgBuilder.append(commonMsg);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.mac_filter_title));
        builder.setMessage(msgBuilder);

        // OK 按鈕：呼叫現有的 saveBlockList
        builder.setPositiveButton(R.string.common_OK, (dialog, which) -> {
            saveBlockList(dialog, which);
        });

        // Cancel 按鈕：只關閉 dialog
        builder.setNegativeButton(R.string.common_Cancel, null);

        builder.show();
    }

    /**
     * Collects every checked item, already-blocked ones included, so the full deny list is sent,
     * not only the additions. The progress dialog opened here is dismissed by the engine callback
     * when the commit completes.
     */
    private void saveBlockList(DialogInterface dialog, int i) {
        showProgressDialog();
        selectedMacs.clear();

        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            ListItem item = (ListItem) iterator.next();
            if (item.selected) {
                selectedMacs.offer(item.client.uuid);
            }
        }

        this.primaryCommit = device.setMacFilter("deny", this.selectedMacs, ASDevice.MAC_FILTER_TARGET);
    }

    /**
     * Previously blocked entries come first, all checked and showing detail. Online, unblocked
     * clients follow, checked only if their MAC appears in some filter group. detail joins the
     * names of every matching group with spaces.
     */
    private void loadItems() {
        items = new LinkedList();

        // 預設有選取的項目
        Iterator iterator = blackMacList.iterator();
        while (iterator.hasNext()) {
            MacFilterListFragment.ListItem data = (MacFilterListFragment.ListItem) iterator.next();

            ListItem item = new ListItem();
            ASClient client = new ASClient();
            client.deviceName = data.deviceName;
            client.uuid = data.macAddress;
            item.showDetail = true;
            item.selected = true;
            item.client = client;

            Iterator profileIterator = device.macFilterGroups.entrySet().iterator();
            while (profileIterator.hasNext()) {
                Map.Entry entry = (Map.Entry) profileIterator.next();
                List maclist = (List) entry.getValue();
                if (maclist.contains(data.macAddress)) {
                    if (item.detail.isEmpty()) {
                        item.detail = device.getMacFilterGroupName((String) entry.getKey());
                    } else {
                        item.detail += " " + device.getMacFilterGroupName((String) entry.getKey());
                    }
                }
            }

            items.offer(item);
        }

        // 新增 device 線上項目，但排除已被封鎖的設備
        Iterator iteratorNoBlock = device.clientList.iterator();
        while (iteratorNoBlock.hasNext()) {
            ASClient data = (ASClient) iteratorNoBlock.next();
            if (!data.blocked && data.online) {
                ListItem item = new ListItem();
                item.client = data;

                Iterator profileIterator = device.macFilterGroups.entrySet().iterator();
                while (profileIterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) profileIterator.next();
                    List maclist = (List) entry.getValue();
                    if (maclist.contains(data.uuid)) {
                        item.selected = true;
                        item.showDetail = true;

                        if (item.detail.isEmpty()) {
                            item.detail = device.getMacFilterGroupName((String) entry.getKey());
                        } else {
                            item.detail += " " + device.getMacFilterGroupName((String) entry.getKey());
                        }
                    }
                }

                // Skips a client whose MAC already came from the blocked list, since ListItem
                // equality compares uuid only.
                if (!items.contains(item)) {
                    items.offer(item);
                }
            }
        }

        // Checked items sort first, then ascending by uuid string. Example: A (unchecked, "aa"), B
        // (checked, "cc"), C (checked, "bb") become C, B, A.
        Collections.sort(this.items, new Comparator<ListItem>() {
            public int compare(ListItem lhs, ListItem rhs) {
                int lhsSelected = lhs.selected ? 1 : 0;
                int rhsSelected = rhs.selected ? 1 : 0;

                if (lhsSelected != rhsSelected) {
                    return rhsSelected - lhsSelected;
                }

                return lhs.client.uuid.compareTo(rhs.client.uuid);
            }
        });

        // The snapshot is taken after sorting so that index i refers to the same item in both
        // lists.
        savedCheckStates = new LinkedList();
        for (ListItem item : (LinkedList<ListItem>) items) {
            savedCheckStates.add(item.selected);
        }
    }

    /**
     * Equality depends only on client.uuid, which is what the contains and indexOf lookups in this
     * class rely on.
     */
    static class ListItem {
        public boolean selected;
        public ASClient client;
        /**
         * Starts as an empty string so the isEmpty checks in loadItems can decide whether a
         * separating space is needed.
         */
        public String detail = "";
        /**
         * True for items already blocked or in a filter group; it shows the group badge and
         * excludes the item from the node-limit count.
         */
        public boolean showDetail;

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ListItem)) {
                return false;
            }

            if (((ListItem) obj).client.uuid.equals(this.client.uuid)) {
                return true;
            }

            return false;
        }
    }

    interface ViewHolderClickCallback {
        void onItemClick(View v, int pos);
    }

    /**
     * Binds rows straight from the fragment's items list; a tap toggles the item and refreshes the
     * save button state.
     */
    class AddMacFilterAdapter extends RecyclerView.Adapter<AddMacFilterAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView nameView;
            private TextView macView;
            private SelectedItemCheckBox checkBox;
            private ViewHolderClickCallback clickCallback;
            private TextView badgeView;
            private TextView descriptionView;

            public ViewHolder(View itemView, ViewHolderClickCallback callback) {
                super(itemView);
                checkBox = itemView.findViewById(R.id.icon);
                nameView = itemView.findViewById(R.id.name);
                macView = itemView.findViewById(R.id.info);
                badgeView = itemView.findViewById(R.id.group_badge);
                descriptionView = itemView.findViewById(R.id.description);

                View btnFrame = itemView.findViewById(R.id.mac_filter_frame_btn);
                btnFrame.setVisibility(View.VISIBLE);
                clickCallback = callback;
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Reports the layout position, which the adapter uses as the index into items.
                clickCallback.onItemClick(v, getLayoutPosition());
            }
        }

        private LinkedList items;

        public AddMacFilterAdapter(LinkedList arg) {
            items = arg;
        }

        @Override
        public AddMacFilterAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mac_filter_recyclerview_item, parent, false);
            // Flips the tapped item's checked state, rebinds only that row, and re-evaluates
            // whether Save should be enabled.
            return new AddMacFilterAdapter.ViewHolder(itemLayoutView, (view, position) -> {
                ListItem item = (ListItem)items.get(position);
                if (item.selected) {
                    item.selected = false;
                } else {
                    item.selected = true;
                }

                notifyItemChanged(position);
                updateBtnState();
            });
        }

        @Override
        public void onBindViewHolder(AddMacFilterAdapter.ViewHolder vh, int position) {
            ListItem item = (ListItem) items.get(position);
            String macAddress = item.client.uuid;

            vh.nameView.setText(ClientUtil.getClientDisplayName(MacFilterEditFragment.this.getContext(), item.client));
            vh.macView.setText(macAddress);

            // Items without detail hide the badge and clear the description, so a recycled row
            // does not keep text from an earlier item.
            if(item.showDetail) {
                vh.badgeView.setVisibility(View.VISIBLE);
                vh.descriptionView.setText(item.detail);
            } else {
                vh.badgeView.setVisibility(View.GONE);
                vh.descriptionView.setText("");
            }

            vh.checkBox.setCheck(item.selected);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
