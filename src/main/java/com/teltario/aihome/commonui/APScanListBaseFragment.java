package com.teltario.aihome.commonui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentQisWifiApListBinding;
import com.teltario.aihome.databinding.ViewgroupQisApListItemBinding;
import com.teltario.aihome.model.APModel;
import com.teltario.aihome.util.ListItemHelper;
import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.aihome.viewmodel.WISPModeViewModel;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base for the access-point list screen. Subclasses decide what picking an AP does
 * (goToNextStage) and what a failed scan does (handleException).
 */
public abstract class APScanListBaseFragment extends Fragment {
    protected ASDevice mRouter;

    protected ItemListAdapter mAdapter;
    protected List<APModel> mAPList;

    protected FragmentQisWifiApListBinding mViewBinding;

    protected WISPModeViewModel mWISPModeViewModel;

    /**
     * Blocks overlapping scans. It is set in scanAPList and cleared only when the scan LiveData
     * emits, whether the result is null or not.
     */
    protected boolean mScanning = false;

    protected String mWISPPAPSSID;
    protected int mWISPBand;

    protected void initSwipeRefreshView() {
        mViewBinding.swipeRefresh.setOnRefreshListener(this::scanAPList);
    }

    protected void setToolbarRefreshListener() {
        mViewBinding.toolbar.getToolbar()
                .setOnMenuItemClickListener(this::handleMenuItemClick);
    }

    private boolean handleMenuItemClick(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            scanAPList();
        }

        return false;
    }

    private void initToolbar() {
        mViewBinding.toolbar.titleView.setText(R.string.qis_setup_aptitle);
        mViewBinding.toolbar.getToolbar().setNavigationIcon(R.drawable.ic_small_arrow);
        mViewBinding.toolbar.getToolbar().setNavigationContentDescription(R.string.talkback_back);
        mViewBinding.toolbar.getToolbar().setNavigationOnClickListener(this::goBack);
        mViewBinding.toolbar.getToolbar().inflateMenu(R.menu.menu_ap_list);

        setToolbarRefreshListener();
    }

    private void goBack(View v) {
        requireActivity().onBackPressed();
    }

    private void initRecyclerView() {
        mViewBinding.deviceRecyclerView.setLayoutManager(
                new LinearLayoutManager(requireContext())
        );

        float space =
                getResources().getDimension(R.dimen.title_bar_height_b_middle_bot_height);
        ListItemHelper.BottomOffsetDecoration bottomOffsetDecoration =
                new ListItemHelper.BottomOffsetDecoration((int) space);
        mViewBinding.deviceRecyclerView.addItemDecoration(bottomOffsetDecoration);

        // The adapter holds mAPList itself, so every clear or addAll on mAPList needs a notify
        // call afterwards.
        mAdapter = new ItemListAdapter(mAPList);
        mViewBinding.deviceRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAPList = new ArrayList<>();

        mWISPModeViewModel = new ViewModelProvider(this).get(WISPModeViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        mViewBinding = FragmentQisWifiApListBinding.inflate(inflater, container, false);
        return mViewBinding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        AiHomeEngine.getInstance().isCancelled = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        AiHomeEngine.getInstance().isCancelled = false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AiHomeEngine.getInstance().isCancelled = true;

        // The current AP SSID is filled in only when wispMode is 0 and WISP is enabled. Otherwise
        // mWISPBand keeps its previous value, which starts at 0.
        mWISPPAPSSID = "";
        if (AiHomeEngine.getInstance().currentDevice.wispMode == 0 && AiHomeEngine.getInstance().currentDevice.wispEnabled) {
            mWISPPAPSSID = AiHomeEngine.getInstance().currentDevice.wispSsid;
            mWISPBand = AiHomeEngine.getInstance().currentDevice.wispBand;
        }
        Log.d("AiHome", "APScanListBaseFragment - mWISPPAPSSID : " + mWISPPAPSSID);

        initToolbar();
        initRecyclerView();
        initSwipeRefreshView();

        SystemBarsUtils.applyTopInsetsMargin(view.findViewById(R.id.layout_container));

        // The filter is set before the observers below are attached, so the first scan already
        // uses it.
        mWISPModeViewModel.setSsidFilter(mWISPPAPSSID);

        // Null devices are ignored. Every non-null device starts a scan, unless mScanning drops
        // it.
        mWISPModeViewModel.getASDeviceLiveData().observe(
                getViewLifecycleOwner(), device -> {
                    if (device == null) {
                        return;
                    }
                    scanAPList();
                });

        mWISPModeViewModel.getApScanLiveData().observe(
                getViewLifecycleOwner(), this::handleApScanList);
    }

    private void handleApScanList(List<APModel> apScanList) {
        if (apScanList != null) {
            Log.d("AiHome", "APScanListBaseFragment - getApScanListLiveData - apScanList size : " + apScanList.size());

            // Both branches reset the scan state and UI. A null list means the scan failed.
            mScanning = false;
            mViewBinding.progressBar.setVisibility(View.INVISIBLE);
            mViewBinding.swipeRefresh.setEnabled(true);

            // This appends to the list. It does not pile up results because scanAPList clears
            // mAPList before each scan.
            mAPList.addAll(apScanList);
            mAdapter.notifyDataSetChanged();
        } else {
            mScanning = false;
            mViewBinding.progressBar.setVisibility(View.INVISIBLE);
            mViewBinding.swipeRefresh.setEnabled(true);
            handleException();
        }
    }

    protected void scanAPList() {
        Log.d("AiWizard", "APListFragment - scanAPList()");
        if (mScanning) {
            Log.d("AiWizard", "APListFragment - scanAPList - Already scanning! Skip!");
            return;
        }

        mScanning = true;
        // Clear the list and notify before the scan starts, so old results are not shown while the
        // new scan runs.
        mAPList.clear();
        mAdapter.notifyDataSetChanged();

        // The swipe spinner is hidden and the progress bar shows instead. Swipe stays disabled
        // until a result arrives, so a pull cannot start a second scan.
        if (mViewBinding.swipeRefresh.isRefreshing()) {
            mViewBinding.swipeRefresh.setRefreshing(false);
        }
        mViewBinding.swipeRefresh.setEnabled(false);
        mViewBinding.progressBar.setVisibility(View.VISIBLE);

        mWISPModeViewModel.scanApList();
    }

    public abstract void goToNextStage(APModel OBJ);
    public abstract void handleException();

    public class ItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        protected List items;

        public ItemListAdapter(List items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            APModel APOBJ = (APModel) items.get(position);
            RouterViewHolder routerHolder = (RouterViewHolder) holder;

            String decodedSSID = APOBJ.getSsid();
            try {
                // URLDecoder also turns '+' into a space. If decoding throws, the raw SSID is
                // kept.
                decodedSSID = java.net.URLDecoder.decode(APOBJ.getSsid(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.d("AiWizard", "APListFragment - URLDecoder exception", e);
            }

            routerHolder.getBinding().signalText.setText(decodedSSID);

            int select_band = 0;
            String selectBand = APOBJ.getBand();
            // Band to index: 2G is 0, 5G is 1, 6G is 3, and any other value stays 0. The index is
            // compared with mWISPBand to find the AP currently in use.
            if (selectBand.equalsIgnoreCase("2G")) {
                select_band = 0;
            } else if (selectBand.equalsIgnoreCase("5G")) {
                select_band = 1;
            } else if (selectBand.equalsIgnoreCase("6G")) {
                select_band = 3;
            }

            // The notice needs both the decoded SSID and the band to match. The else branch clears
            // the text because recycled holders may still carry it.
            if (decodedSSID.equals(mWISPPAPSSID) && select_band == mWISPBand) {
                routerHolder.getBinding().securityText.setVisibility(View.VISIBLE);
                routerHolder.getBinding().securityText.setText(R.string.qis_wifiap_currentuse_notice);
            } else {
                routerHolder.getBinding().securityText.setVisibility(View.GONE);
                routerHolder.getBinding().securityText.setText("");
            }

            routerHolder.getBinding().nameText.setText(APOBJ.getBand());

            boolean nopassword = APOBJ.getEncryption().equalsIgnoreCase("NONE");

            // An RSSI that is not an integer falls back to 100, so it shows the strongest icon.
            // For example, 85 gives normal, 80 or 40 gives good, and 39 gives weak.
            int rssiInt = 100;
            try {
                rssiInt = Integer.parseInt(APOBJ.getRssi());
            } catch (NumberFormatException e) {
                Log.d("AiWizard", "APListFragment - RSSI parser exception", e);
            }

            if (rssiInt > 80) {
                routerHolder.getBinding().statusImage.setImageResource(
                        nopassword ? R.drawable.signal_normal_none : R.drawable.signal_normal_pw);
            } else if (rssiInt >= 40) {
                routerHolder.getBinding().statusImage.setImageResource(
                        nopassword ? R.drawable.signal_good_none : R.drawable.signal_good_pw);
            } else {
                routerHolder.getBinding().statusImage.setImageResource(
                        nopassword ? R.drawable.signal_weak_none : R.drawable.signal_weak_pw);
            }

            // The listener is rebound on every bind so it captures the item now at this position.
            holder.itemView.setOnClickListener(v -> onItemClick(APOBJ, v));
        }

        private void onItemClick(APModel APOBJ, View v) {
            goToNextStage(APOBJ);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewgroupQisApListItemBinding binding =
                    ViewgroupQisApListItemBinding.inflate(
                            LayoutInflater.from(parent.getContext()), parent, false
                    );
            return new RouterViewHolder(binding);
        }

        public class RouterViewHolder extends RecyclerView.ViewHolder {
            private final ViewgroupQisApListItemBinding binding;

            public RouterViewHolder(ViewgroupQisApListItemBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }

            public ViewgroupQisApListItemBinding getBinding() {
                return binding;
            }
        }
    }
}
