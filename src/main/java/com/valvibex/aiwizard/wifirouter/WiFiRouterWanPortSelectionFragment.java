/*
 * Lets the user pick one Ethernet WAN port from a list filled by an activity-scoped view model,
 * then confirm the choice before moving on. One LiveData supplies the port map, which is rebuilt
 * into a key-to-port lookup and a key list shared with the adapter. A second LiveData reports the
 * port with a cable, after which the adapter preselects the matching row. The adapter keeps at
 * most one position marked true in the shared SparseBooleanArray, and each change refreshes the
 * options menu. Confirming the dialog saves the chosen key to the current QIS profile and opens
 * static IP setup.
 */
package com.valvibex.aiwizard.wifirouter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.databinding.FragmentQisWifiRouterWanPortSelectionBinding;
import com.teltario.aihome.databinding.ViewgroupVpnWifiBandItemBinding;
import com.teltario.aihome.model.DualWanConfigModel;
import com.valvibex.aiwizard.QISBaseActivity;
import com.valvibex.aiwizard.viewmodel.QISWiFiGetViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WiFiRouterWanPortSelectionFragment extends Fragment {
    private static final String ARG_IS_IPTV_SUPPORTED = "isIPTVSupported";

    private boolean mIsIPTVSupported;
    private FragmentQisWifiRouterWanPortSelectionBinding mViewBinding;
    /**
     * Maps each port key from the view model to its display name and interface name; rebuilt on
     * every port-map update.
     */
    private Map<String, WanPortInfo> mOptionWanPortMap;
    private ItemListAdapter mAdapter;
    /**
     * The same list instance is handed to the adapter, so clearing and refilling it here changes
     * what the adapter shows.
     */
    private List<String> mDataSet;
    /**
     * Keyed by list position, not by port key; entries set to false stay in the array after a
     * selection moves.
     */
    private SparseBooleanArray mSelectedItems;
    private QISWiFiGetViewModel mGetViewModel;
    /**
     * Both stay empty until the cable LiveData delivers, so no port matches before then.
     */
    private String mIfNameWithCable = "";
    private String mUIDisplayName = "";

    /**
     * The list is still empty when the adapter is built, so its constructor makes no preselection;
     * selection comes later from updateSelectedItems or a click.
     */
    private void initRecyclerView() {
        mDataSet = new ArrayList<>();
        mAdapter = new ItemListAdapter(mDataSet);
        LinearLayoutManager manager = new LinearLayoutManager(requireActivity());
        mViewBinding.portList.setLayoutManager(manager);
        mViewBinding.portList.setAdapter(mAdapter);
    }

    @NonNull
    public static WiFiRouterWanPortSelectionFragment newInstance(boolean isIPTVSupported) {
        WiFiRouterWanPortSelectionFragment fragment = new WiFiRouterWanPortSelectionFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_IPTV_SUPPORTED, isIPTVSupported);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOptionWanPortMap = new HashMap<>();
        mSelectedItems = new SparseBooleanArray();
        // Without this call the fragment's menu callbacks below are not invoked.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mIsIPTVSupported = getArguments().getBoolean(ARG_IS_IPTV_SUPPORTED);
        }
        // The provider is scoped to the activity, so every fragment of that activity that asks for
        // this class gets the same view model.
        mGetViewModel = new ViewModelProvider(requireActivity()).get(QISWiFiGetViewModel.class);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(2131689505, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mViewBinding = FragmentQisWifiRouterWanPortSelectionBinding.inflate(inflater, container, false);
        return mViewBinding.getRoot();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the one menu item is handled here; every other item falls through to the default
        // handling.
        if (item.getItemId() != 2131361980) {
            return super.onOptionsItemSelected(item);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(2132019653);
        // Finds the first position whose value is true and maps it back to its port key through
        // the shared list.
        String selectedOption = mDataSet.get(mSelectedItems.keyAt(mSelectedItems.indexOfValue(true)));
        String selectedWanPort = mOptionWanPortMap.get(selectedOption).wanName;
        // Fills the "%1$@" placeholder with another string resource and "%2$@" with the selected
        // port's display name.
        String message = getString(2132020272).replace("%1$@", getString(2132021057)).replace("%2$@", selectedWanPort);
        message = message.replace("%2$@", selectedWanPort);
        builder.setMessage(message);
        // The port key, not its display name, is stored as the WAN tag setting; static IP setup
        // then gets 2 when IPTV is supported and 1 otherwise.
        builder.setPositiveButton(2132017620, (dialog, which) -> {
            WiFiRouterUtils.getInstance().getCurrentQISProfile().setWanTagSetting(selectedOption);
            ((QISBaseActivity) requireActivity()).goNextFragment(StaticIPSetupFragment.newInstance(mIsIPTVSupported ? 2 : 1), StaticIPSetupFragment.class.getName());
        });
        builder.setNegativeButton(2132017613, null);
        // The dialog can be closed only through its two buttons, not by back press or an outside
        // tap.
        builder.setCancelable(false);
        builder.show();

        return true;
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem next = menu.findItem(2131361980);
        // Enabled as soon as the sparse array holds any entry, whether that entry is true or
        // false.
        next.setEnabled(mSelectedItems.size() != 0);
    }

    @Override
    public void onStart() {
        // onStart sets this screen's title and onStop sets a different one, so leaving the screen
        // changes the action bar title.
        super.onStart();
        ((AppCompatActivity) requireActivity()).getSupportActionBar().setTitle(2132021058);
    }

    @Override
    public void onStop() {
        super.onStop();
        ((AppCompatActivity) requireActivity()).getSupportActionBar().setTitle(2132020075);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView();
        // Observing with the view lifecycle owner stops updates once the view is destroyed.
        mGetViewModel.getEthernetWanMapLiveData().observe(getViewLifecycleOwner(), dataSet -> {
            if (dataSet != null) {
                Log.i("AiWizard", "WiWiFiRouterWanPortSelectionFragment: getEthernetWanMapLiveData update data.");
                mOptionWanPortMap.clear();
                for (Map.Entry<String, DualWanConfigModel.EthernetWan> entry : dataSet.entrySet()) {
                    DualWanConfigModel.ExtraSettings extraSettings = entry.getValue().getExtraSettings();
                    String wanName = entry.getValue().getWanName();
                    // Falls back to an empty string when a port has no extra settings.
                    String interfaceName = "";
                    if (extraSettings != null) {
                        interfaceName = extraSettings.getWanIfnameX();
                    }
                    mOptionWanPortMap.put(entry.getKey(), new WanPortInfo(wanName, interfaceName));
                }
                mDataSet.clear();
                // The keys come from a HashMap, so row order follows its iteration order rather
                // than the order the view model supplied.
                mDataSet.addAll(mOptionWanPortMap.keySet());
                mAdapter.notifyDataSetChanged();
                // Re-runs onPrepareOptionsMenu so the menu item's enabled state follows the new
                // data.
                requireActivity().invalidateOptionsMenu();
            }
        });
        mGetViewModel.getEthernetPortInfoWithCable().observe(getViewLifecycleOwner(), connectedWanPort -> {
            if (connectedWanPort != null) {
                Log.i("AiWizard", "WiWiFiRouterWanPortSelectionFragment: getEthernetPortInfoWithCable update data.");
                mIfNameWithCable = connectedWanPort.getIfName();
                mUIDisplayName = connectedWanPort.getUiDisplayName();
                // Moves the selection to the row matching the cabled port, now that both the
                // interface and display names are known.
                mAdapter.updateSelectedItems();
                requireActivity().invalidateOptionsMenu();
            }
        });
    }

    /**
     * Holds the display name and interface name used to label rows and to match the port with a
     * cable.
     */
    public static class WanPortInfo {
        private String wanName;
        private String interfaceName;

        public WanPortInfo(String wanName, String interfaceName) {
            this.wanName = wanName;
            this.interfaceName = interfaceName;
        }

        public String getInterfaceName() {
            return interfaceName;
        }

        public String getWanName() {
            return wanName;
        }

        public void setInterfaceName(String interfaceName) {
            this.interfaceName = interfaceName;
        }

        public void setWanName(String wanName) {
            this.wanName = wanName;
        }
    }

    /**
     * An inner class, so it reads and writes the fragment's port map and selection array directly.
     */
    public class ItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static class WanPortViewHolder extends RecyclerView.ViewHolder {
            private final ViewgroupVpnWifiBandItemBinding binding;

            public WanPortViewHolder(ViewgroupVpnWifiBandItemBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }

        private final List<String> dataSet;
        /**
         * -1 means no row has been selected yet.
         */
        private int mPreviousPosition = -1;

        public ItemListAdapter(List<String> dataSet) {
            this.dataSet = dataSet;
            if (!this.dataSet.isEmpty()) {
                mPreviousPosition = 0;
                mSelectedItems.put(0, true);
            }
        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            String currKey = dataSet.get(position);
            WanPortViewHolder convertedHolder = (WanPortViewHolder) holder;
            convertedHolder.binding.nameText.setText(mOptionWanPortMap.get(currKey).getWanName());
            // The checkbox reflects the selection stored for this position, so recycled views show
            // the correct state.
            convertedHolder.binding.checkBox.setCheck(mSelectedItems.get(position, false));
            holder.itemView.setOnClickListener(view -> {
                // A tap on the row already selected changes nothing; otherwise, with the previous
                // row at 0 and a tap on row 2, row 0 is set false and redrawn, then row 2 is set
                // true and redrawn.
                if (!mSelectedItems.get(position, false)) {
                    if (mPreviousPosition != -1) {
                        mSelectedItems.put(mPreviousPosition, false);
                        notifyItemChanged(mPreviousPosition);
                    }
                    mPreviousPosition = position;
                    mSelectedItems.put(position, true);
                    notifyItemChanged(mPreviousPosition);
                }
                // Called on every tap, so the menu item's state is refreshed even when the
                // selection did not change.
                requireActivity().invalidateOptionsMenu();
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewgroupVpnWifiBandItemBinding binding = ViewgroupVpnWifiBandItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new WanPortViewHolder(binding);
        }

        /**
         * Selects row 0 first, then scans for the first port whose interface name equals the
         * cabled interface or whose display name equals the UI display name. With keys [a, b, c]
         * and b matching, row 0 is cleared and row 1 is selected. When nothing matches, row 0
         * stays selected.
         */
        public void updateSelectedItems() {
            if (!dataSet.isEmpty()) {
                if (mPreviousPosition != -1) {
                    mSelectedItems.put(mPreviousPosition, false);
                    notifyItemChanged(mPreviousPosition);
                }
                mPreviousPosition = 0;
                mSelectedItems.put(0, true);
                notifyItemChanged(0);
            }
            for (int i = 0; i < mDataSet.size(); i++) {
                String key = mDataSet.get(i);
                WanPortInfo wanPortInfo = mOptionWanPortMap.get(key);
                if (wanPortInfo != null) {
                    // Either match is enough; the scan stops at the first hit.
                    if (wanPortInfo.interfaceName.equals(mIfNameWithCable) || wanPortInfo.wanName.equals(mUIDisplayName)) {
                        if (mPreviousPosition != -1) {
                            mSelectedItems.put(mPreviousPosition, false);
                            notifyItemChanged(mPreviousPosition);
                        }
                        mPreviousPosition = i;
                        mSelectedItems.put(i, true);
                        notifyItemChanged(mPreviousPosition);
                        return;
                    }
                }
            }
        }
    }
}
