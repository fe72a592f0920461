package com.teltario.aihome.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.MainActivityBaseFragment;
import com.teltario.aihome.R;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.dialog.EditIGWiFiClientNameDialog;
import com.teltario.aihome.model.VPNWiFiClientModel;
import com.teltario.aihome.util.DialogManager;
import com.teltario.aihome.wizard.VPNWiFiFeature;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;
import java.util.List;

import java9.util.concurrent.CompletionStage;

/**
 * Lists the device's clients. In normal mode a tap opens the rename dialog, and in select mode
 * taps mark rows for deletion.
 */
public class IGVPNWiFiRouterListFragment extends MainActivityBaseFragment {

    /**
     * These mode values are shared with the adapter and only need to differ from each other.
     */
    protected final static int MODE_NORMAL = 11;
    protected final static int MODE_SELECT = 22;

    protected AiHomeEngine engine;

    protected List clientList;

    protected IGVPNWiFiRouterListAdapter adapter;
    protected int mode;
    protected TextView selectButton, cancelButton, deleteButton;
    protected Group selectionGroup;
    protected SparseBooleanArray selectedItems;

    protected CommonProgressDialog2 progressDialog;
    protected TextView countText;
    protected FrameLayout contentFrame;


    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == selectButton) {
                setSelectMode(true);
            }
            else if (v == cancelButton) {
                setSelectMode(false);
            }
            else if (v == deleteButton) {
                showDeleteConfirm();
            }
        }
    };


    private final IGVPNWiFiRouterListAdapter.OnItemClickListener itemClickListener = new IGVPNWiFiRouterListAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(int position) {
            VPNWiFiClientModel clientModel = (VPNWiFiClientModel) clientList.get(position);
            if (mode == MODE_SELECT) {

                // A tap toggles the row. Unselected rows are removed instead of stored as false,
                // so size() counts only selected rows.
                if (selectedItems.get(position, false)) {
                    selectedItems.delete(position);
                }
                else {
                    selectedItems.put(position, true);
                }

                // Delete stays enabled only while at least one row is selected.
                deleteButton.setEnabled(selectedItems.size() != 0);

                adapter.notifyItemChanged(position);
            }
            else {
                Log.d("k99", "This client : " + clientModel.getIndex());
                try {
                    // The listener is registered again on each tap. A new listener for the same
                    // key replaces the old one, and any result triggers a reload.
                    getParentFragmentManager().setFragmentResultListener("edit_client_name", IGVPNWiFiRouterListFragment.this, new FragmentResultListener() {
                        @Override
                        public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                            Log.d("k99", "onFragmentResult : " + result.getString("CLIENT_NAME"));
                            // refresh view
                            refreshAfterResult();
                        }
                    });

                    // A non-numeric index is logged and no dialog is shown.
                    int index = Integer.parseInt(clientModel.getIndex());

                    FragmentTransaction ftt = getParentFragmentManager().beginTransaction();
                    // Any fragment already under the dialog's tag is handed to the transaction
                    // before the new dialog is shown under that same tag.
                    Fragment previousFragment = getParentFragmentManager().findFragmentByTag("add_router_profile_fragment_tag");
                    if (previousFragment != null) {
                        ftt.remove(previousFragment);
                    }
                    ftt.addToBackStack(null);

                    DialogFragment dialogFragment = EditIGWiFiClientNameDialog.newInstance(1, index, clientModel.getName());
                    dialogFragment.show(ftt, "add_router_profile_fragment_tag");
                } catch (NumberFormatException e) {
                    Log.d("AiHome", "IGVPNWiFiRouterListFragment - onitemclick - exception.", e);
                }
            }
        }
    };


    public static IGVPNWiFiRouterListFragment newInstance() {
        IGVPNWiFiRouterListFragment fragment = new IGVPNWiFiRouterListFragment();
        return fragment;
    }


    private void updateCountText() {
        String prefix = getString(R.string.vpn_wizard_vpnwifi_client_prefix);
        int count = clientList.size();
        // The client count is shown against a fixed limit, e.g. three clients gives "prefix :
        // 3/10". The limit is not enforced here.
        countText.setText(prefix + " : " + count + "/10");
    }


    protected void setSelectMode(boolean val) {
        mode = val ? MODE_SELECT : MODE_NORMAL;
        selectButton.setVisibility(val ? View.GONE : View.VISIBLE);
        selectionGroup.setVisibility(val ? View.VISIBLE : View.GONE);

        // Leaving select mode drops all marks, since they are list positions that may not match
        // the list after a reload.
        if (!val) {
            selectedItems.clear();
            deleteButton.setEnabled(true);
        }

        // isCancelled follows the mode: true while selecting, false otherwise.
        engine.isCancelled = val;

        adapter.setMode(mode);
    }


    /**
     * Called on the UI thread after a delete. It leaves select mode, closes the progress dialog
     * and refreshes the count.
     */
    protected void onOperationFinished() {
        setSelectMode(false);

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        updateCountText();
    }


    private void reloadClients() {
        // The callback receives either a list or a throwable, and handles both.
        VPNWiFiFeature.getWiFiClientList(engine.currentDevice).whenComplete((list, throwable) -> onReloadResult(list, throwable));
    }


    private void onReloadResult(List list, Throwable throwable) {
        // The list is cleared even on failure, so a failed reload shows an empty list and a count
        // of 0.
        clientList.clear();
        if (list != null) {
            clientList.addAll(list);
        }
        // View updates are posted to the UI thread.
        activity.runOnUiThread(() -> onReloadDone(throwable));
    }


    private void onReloadDone(Throwable throwable) {
        if (throwable != null) {
            Toast.makeText(activity, R.string.lets_go_error_general_error, Toast.LENGTH_SHORT).show();
        }
        adapter.notifyDataSetChanged();
        updateCountText();
    }


    public void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.general_delete);
        builder.setMessage(R.string.vpn_wizard_wireguard_client_delete_warning);
        builder.setPositiveButton(R.string.general_ok, (dialog, which) -> onDeleteConfirmed(dialog, which));
        builder.setNegativeButton(R.string.general_cancel, null);
        builder.show();
    }


    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        deleteSelectedClients();
    }


    private void deleteSelectedClients() {

        // isCancelled stays true for the whole delete and is reset in onDeleteResult.
        engine.isCancelled = true;
        progressDialog = DialogManager.showProgressDialog(activity, getString(R.string.log_is_loading));

        List deleteIndex = new ArrayList();
        // collect all index which need to be deleted.
        for (int i = 0; i < selectedItems.size(); i++) {
            // Keys are list positions. Only selected rows are stored, so every key here is one to
            // delete.
            int position = selectedItems.keyAt(i);
            VPNWiFiClientModel model = (VPNWiFiClientModel) clientList.get(position);
            try {
                // Non-numeric indexes are logged and skipped, and the remaining clients are still
                // deleted.
                int index = Integer.parseInt(model.getIndex());
                deleteIndex.add(index);
            } catch (NumberFormatException e) {
                Log.d("AiHome", "IGVPNWiFiRouterListFragment - applying - exception", e);
            }
        }

        Log.d("AiHome", "IGVPNWiFiRouterListFragment - delete index : " + deleteIndex.toString());

        // delete the clients, then reload the list
        VPNWiFiFeature.deleteVPNWiFiClients(engine.currentDevice, deleteIndex)
                .thenCompose((void_)-> loadClientsForDelete((Void) void_))
                .whenComplete((list, throwable) -> onDeleteResult(list, throwable));
    }


    // after deleting, reload the client list
    private CompletionStage<List<VPNWiFiClientModel>> loadClientsForDelete(Void avoid) {
        // The reload runs only after the delete stage, so the list reflects the device after
        // deletion.
        return VPNWiFiFeature.getWiFiClientList(engine.currentDevice);
    }


    /**
     * This runs whether the delete or the reload succeeded or failed. On failure the list ends up
     * empty.
     */
    private void onDeleteResult(List list, Throwable throwable) {
        clientList.clear();
        if (list != null) {
            clientList.addAll(list);
        }
        activity.runOnUiThread(() -> onDeleteDone(throwable));
        // This is reset right after posting, before onDeleteDone has run on the UI thread.
        engine.isCancelled = false;
    }


    private void onDeleteDone(Throwable throwable) {
        if (throwable != null) {
            Toast.makeText(activity, R.string.lets_go_error_general_error, Toast.LENGTH_SHORT).show();
        }

        onOperationFinished();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        engine = AiHomeEngine.getInstance();

        clientList = new ArrayList<>();

        mode = MODE_NORMAL;

        // Created once and handed to the adapter. It is only cleared in place, never replaced, so
        // both keep the same instance.
        selectedItems = new SparseBooleanArray();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_igvpn_wifi_routerlist_base, container, false);
        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("k22", "ClientListFragment - onViewCreated");

        // The title goes on the layout's own title view when present, otherwise on the toolbar.
        if (toolbar != null) {

            TextView toolbarTitle = view.findViewById(R.id.toolbar_title);
            if (toolbarTitle != null) {
                toolbarTitle.setText(R.string.AB_wifi_guest_management_client_list);
            }
            else {
                toolbar.setTitle(R.string.AB_wifi_guest_management_client_list);
            }
        }

        contentFrame = view.findViewById(R.id.content_frame);

        countText = view.findViewById(R.id.count_text);

        adapter = new IGVPNWiFiRouterListAdapter(clientList, selectedItems);

        adapter.setOnItemClickListener(itemClickListener);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);

        selectButton = view.findViewById(R.id.button_select);
        selectButton.setOnClickListener(buttonClickListener);

        cancelButton = view.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(buttonClickListener);

        deleteButton = view.findViewById(R.id.button_delete);
        deleteButton.setOnClickListener(buttonClickListener);
        // Delete starts disabled until the first row is selected.
        deleteButton.setEnabled(false);

        selectionGroup = view.findViewById(R.id.group_selection);

        // The list is fetched again each time the view is created.
        reloadClients();
    }


    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d("k22", "ClientListFragment - onViewStateRestored");
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("k22", "ClientListFragment - onSaveInstanceState");
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    private void refreshAfterResult() {
        reloadClients();
    }
}
