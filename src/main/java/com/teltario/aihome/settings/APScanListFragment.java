package com.teltario.aihome.settings;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.commonui.APScanListBaseFragment;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.model.APModel;
import com.teltario.aihome.util.DialogManager;
import com.teltario.aihome.util.ListItemHelper;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the known APs the router can join. The latest scan result is kept apart in wispApList and
 * passed along whenever a known AP is chosen.
 */
public class APScanListFragment extends APScanListBaseFragment {
    private KnownApItemListAdapter adapter;
    private List apList = new ArrayList();
    private List wispApList = new ArrayList();
    private CommonProgressDialog2 progressDialog;

    /**
     * A null emission is ignored, so the last non-null scan stays in use. The list is stored here
     * and also pushed back into the view model.
     */
    private void handleApScanList(List list) {
        if (list != null) {
            this.wispApList = list;
            this.mWISPModeViewModel.loadKnownAps(list);
        }
    }

    /**
     * Returns false even for refresh, so the click is reported as not consumed. Any other item id
     * does nothing.
     */
    private boolean handleMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            this.resetAndScan();
        }

        return false;
    }

    /**
     * Static accessors the inner adapter uses to read the lists and store the progress dialog.
     */
    static List getApList(APScanListFragment fragment) {
        return fragment.apList;
    }

    static List getWispApList(APScanListFragment fragment) {
        return fragment.wispApList;
    }

    static void setProgressDialog(APScanListFragment fragment, CommonProgressDialog2 dialog) {
        fragment.progressDialog = dialog;
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.requireContext());
        this.mViewBinding.deviceRecyclerView.setLayoutManager(layoutManager);
        float bottomOffset = this.getResources().getDimension(R.dimen.aXhdpi);
        ListItemHelper.BottomOffsetDecoration decoration = new ListItemHelper.BottomOffsetDecoration((int) bottomOffset);
        this.mViewBinding.deviceRecyclerView.addItemDecoration(decoration);
        // The adapter starts on the same list instance as apList. resetAndScan clears that
        // instance in place, so both must stay shared.
        KnownApItemListAdapter listAdapter = new KnownApItemListAdapter(this.apList);
        this.adapter = listAdapter;
        this.mViewBinding.deviceRecyclerView.setAdapter(listAdapter);
    }

    /**
     * The pending progress dialog is dismissed first, even when the list is null. For a non-null
     * list, the field and the adapter switch to the new instance. An empty list hides the list,
     * title and subtitle together.
     */
    private void showApList(List list) {
        CommonProgressDialog2 dialog = this.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
            this.progressDialog = null;
        }

        if (list != null) {
            this.apList = list;
            this.adapter.setItems(list);
            this.adapter.notifyDataSetChanged();
            this.mViewBinding.deviceRecyclerView.setVisibility(this.apList.isEmpty() ? View.GONE : View.VISIBLE);
            this.mViewBinding.listTitle.setVisibility(this.apList.isEmpty() ? View.GONE : View.VISIBLE);
            this.mViewBinding.listSubtitle.setVisibility(this.apList.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    public static APScanListFragment newInstance(int sectionNumber) {
        APScanListFragment fragment = new APScanListFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clearing in place empties the rows through the shared instance before the rescan starts.
     * Title and subtitle stay hidden until showApList gets a non-empty list.
     */
    private void resetAndScan() {
        this.mViewBinding.listTitle.setVisibility(View.GONE);
        this.mViewBinding.listSubtitle.setVisibility(View.GONE);
        this.apList.clear();
        this.adapter.notifyDataSetChanged();
        this.scanAPList();
    }

    @Override
    public void goToNextStage(APModel model) {
        // Only an encryption of exactly "NONE", in any case, is treated as open; anything else
        // goes to the password page. getEncryption must not return null.
        if (!model.getEncryption().equalsIgnoreCase("NONE")) {
            // Secured network: ask for the password first
            this.requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainpage_container, APSetupFragment.newInstance(1, model)).addToBackStack("APSetupFragment").commit();
        } else {
            Log.d("AiWizard", "APListFragment - Choose the AP with open Wi-Fi.");
            // The dialog is kept so the connect-result observer can dismiss it. An open network
            // connects with an empty password.
            this.progressDialog = DialogManager.showProgressDialog(this.requireActivity(), this.getString(R.string.radio_connect_to_ap));
            this.mWISPModeViewModel.applyWispConfig("", model);
        }
    }

    @Override
    public void handleException() {
        Toast.makeText(this.requireActivity(), R.string.fail_change_wifi_configuration, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void initSwipeRefreshView() {
        this.mViewBinding.swipeRefresh.setOnRefreshListener(() -> {
            this.resetAndScan();
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The activity toolbar is hidden only while this page is started under MainActivity.
        // onStop shows it again.
        if (this.requireActivity() instanceof MainActivity) {
            Toolbar toolbar = ((MainActivity)this.requireActivity()).findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.requireActivity() instanceof MainActivity) {
            Toolbar toolbar = ((MainActivity)this.requireActivity()).findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setupRecyclerView();
        // mRouter must be set before referenceASDevice is given it.
        this.mRouter = AiHomeEngine.getInstance().currentDevice;
        this.mWISPModeViewModel.referenceASDevice(this.mRouter);
        // Null results are skipped. For either outcome the progress dialog is closed first.
        // Success leads to the default home page; failure shows the toast.
        this.mWISPModeViewModel.getConfigResultLiveData().observe(this.getViewLifecycleOwner(), (connected) -> {
            if (connected != null) {
                CommonProgressDialog2 dialog = this.progressDialog;
                if (dialog != null) {
                    dialog.dismiss();
                    this.progressDialog = null;
                }

                if (connected) {
                    this.requireActivity().getSupportFragmentManager().popBackStack((String)null, 1);
                    if (this.requireActivity() instanceof MainActivity) {
                        ((MainActivity)this.requireActivity()).showDefaultHomePage();
                    }
                } else {
                    this.handleException();
                }
            }
        });
        this.mWISPModeViewModel.getApScanLiveData().observe(this.getViewLifecycleOwner(), (list) -> {
            this.handleApScanList(list);
        });
        this.mWISPModeViewModel.getKnownApLiveData().observe(this.getViewLifecycleOwner(), (list) -> {
            this.showApList(list);
        });
    }

    @Override
    protected void setToolbarRefreshListener() {
        this.mViewBinding.toolbar.getToolbar().setOnMenuItemClickListener((item) -> {
            return this.handleMenuItemClick(item);
        });
    }

    public class KnownApItemListAdapter extends APScanListBaseFragment.ItemListAdapter {
        public KnownApItemListAdapter(List items) {
            super(items);
        }

        private void onConnectClick(RecyclerView.ViewHolder holder, View view) {
            // Skips the click when the row's position is at or past the end of apList, for example
            // after a rescan cleared the list.
            if (APScanListFragment.getApList(APScanListFragment.this).size() > holder.getBindingAdapterPosition()) {
                APScanListFragment.setProgressDialog(APScanListFragment.this, DialogManager.showProgressDialog(APScanListFragment.this.requireActivity(), APScanListFragment.this.getString(R.string.radio_connect_to_ap)));
                APScanListFragment.this.mWISPModeViewModel.connectToKnownAp((APModel)APScanListFragment.getApList(APScanListFragment.this).get(holder.getBindingAdapterPosition()), APScanListFragment.getWispApList(APScanListFragment.this), APScanListFragment.this.mWISPPAPSSID, APScanListFragment.this.mWISPBand);
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every row shows the connect button. The listener reads the binding position at click
            // time, so recycled holders pick the current item.
            super.onBindViewHolder(holder, position);
            APScanListBaseFragment.ItemListAdapter.RouterViewHolder routerHolder = (APScanListBaseFragment.ItemListAdapter.RouterViewHolder)holder;
            routerHolder.getBinding().connectButton.setVisibility(View.VISIBLE);
            routerHolder.getBinding().connectButton.setOnClickListener((view) -> {
                this.onConnectClick(holder, view);
            });
        }

        /**
         * Swaps the backing list without notifying; callers must notify afterwards.
         */
        public void setItems(List items) {
            this.items = items;
        }
    }
}
