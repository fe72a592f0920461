/*
 * Lists backed-up router configurations from the activity-scoped ConfigViewModel and lets the user
 * pick one to restore onto the target router that WiFiRouterUtils provides. If the chosen backup's
 * model name equals the target's, a confirmation dialog writes the backup's SSID, admin
 * credentials and DDNS values into the target ASDevice and saves it through AiHomeEngine. It then
 * starts either a same-device or a same-model restore, depending on a MAC comparison, and moves to
 * the restore-processing screen; a different model skips straight to the welcome fragment.
 * BackupFileAdapter holds the list and a single selected position, which the apply button reads.
 * The activity is captured in onAttach and the view model in onCreate, so both exist before
 * onViewCreated wires the views and observer.
 */
package com.valvibex.aiwizard.wifirouter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.databinding.FragmentQisWifiConfigListBinding;
import com.teltario.aihome.databinding.ViewgroupQisConfigItemBinding;
import com.teltario.aihome.util.ListItemHelper;
import com.teltario.aihome.util.NetUtil;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASDeviceQISProfile;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.model.RouterConfigModel;
import com.valvibex.aiwizard.viewmodel.ConfigViewModel;

import java.util.ArrayList;
import java.util.List;

public class WiFiRouterConfigListFragment extends Fragment {

    /**
     * Set in onCreateView; every init method reaches its views through it.
     */
    private FragmentQisWifiConfigListBinding mViewBinding;

    /**
     * Captured in onAttach and cleared in onDetach, so the click handlers that call it expect the
     * fragment to still be attached.
     */
    private WiFiRouterMainActivity mActivity;
    private ConfigViewModel mConfigViewModel;

    /**
     * Created in initRecyclerView, which must run before the list observer fires or the apply
     * button is tapped.
     */
    private BackupFileAdapter mAdapter;

    /**
     * A null or empty list is ignored, leaving the adapter's current items and selection in place;
     * a non-empty list replaces them and clears the selection.
     */
    private void onConfigListChanged(List<RouterConfigModel> configs) {
        if(configs != null && !configs.isEmpty())
        {
            mAdapter.setFiles(configs);
        }
    }

    private void applyOrientationLayout() {
        // restore default constraint
        View layout = getView();

        // getView is null before the view exists, and the constraints only apply to a
        // ConstraintLayout root.
        if (!(layout instanceof ConstraintLayout)) {
            return;
        }

        ConstraintSet constraintSet = new ConstraintSet();
        // Clones the constraints from a layout resource and applies them to the live root, so a
        // configuration change re-lays out the existing views without inflating them again.
        constraintSet.clone(requireContext(), 2131559005);
        constraintSet.applyTo((ConstraintLayout) layout);
    }

    private void goNext() {
        // Taken when the selected backup belongs to a different model, passing index 3 to the
        // welcome fragment.
        mActivity.goNextFragment(WiFiRouterWelcomeFragment.newInstance(3), WiFiRouterWelcomeFragment.class.getName());
    }

    private void goRestoreProcessing() {
        mActivity.goNextFragment(WiFiRouterConfigRestoreProcessingFragment.newInstance(), WiFiRouterConfigRestoreProcessingFragment.class.getName());
    }

    private void initApplyBtn() {
        mViewBinding.actionButton.setOnClickListener(v -> {
            RouterConfigModel selectFile = mAdapter.getSelectedFile();
            if(selectFile != null) {
                // Stored before the model check, so the selection stays recorded even when the
                // models differ or the dialog is cancelled; the restore-final fragment observes
                // this value.
                mConfigViewModel.setSelectedConfig(selectFile);

                ASDevice targetDevice = WiFiRouterUtils.getInstance().getTargetRouterDevice();

                // Only an exact model-name match offers a restore; any other model skips the
                // dialog and goes to the welcome fragment.
                if(selectFile.getModelName().equals(targetDevice.modelName))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                    builder.setTitle(2132019653);
                    builder.setMessage(2132020407);
                    builder.setPositiveButton(2132017620, (dialog, which) -> {
                        // Back navigation and the toolbar listener are turned off only after the
                        // user confirms, as the restore begins.
                        mActivity.setBackPressEnabled(false);
                        mActivity.disableToolbarListener();

                        // The target device is updated and persisted before either restore call
                        // runs.
                        setupASDeviceSettings(selectFile);

                        // 目標端、targetDevice.macAddress
                        // 操作端、selectFile.getMacAddress()
                        if( ASStringTool.isSameMacIgnoringLastByte(selectFile.getMacAddress(), targetDevice.macAddress)) {
                            // MAC addresses that match apart from the last byte count as the same
                            // router, which takes the same-device path; every other case restores
                            // as the same model.
                            mConfigViewModel.restoreConfigBySameDevice(selectFile);
                        } else {
                            mConfigViewModel.restoreConfigBySameModel(selectFile);
                        }

                        goRestoreProcessing();
                    });
                    // A null listener just closes the dialog, and nothing that was set above is
                    // undone.
                    builder.setNegativeButton(2132017613, null);
                    builder.show();
                } else {
                    goNext();
                }
            } else {
                // Reached when no row is selected: either nothing has been tapped yet or setFiles
                // has just reset the selection.
                Toast.makeText(requireActivity(), 2132020054, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Joins six strings: the first three are separated by spaces, and the last three are each
     * added after " / ".
     */
    private void initDescription() {

        /*
        SSID, Manage Password, WAN, and LAN settings
         */

        StringBuilder builder = new StringBuilder();

        // describe basic configs
        builder.append(getString(2132020281))
               .append(" ")
               .append(getString(2132020286))
               .append(" ")
               .append(getString(2132021074))
               .append(" / ")
               .append(getString(2132020285))
               .append(" / ")
               .append(getString(2132020284))
               .append(" / ")
               .append(getString(2132020283));

        mViewBinding.titleText.setText(builder.toString());
    }

    private void initRecyclerView() {
        mAdapter = new BackupFileAdapter();
        mViewBinding.configRecyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        mViewBinding.configRecyclerView.setAdapter(mAdapter);

        // The dimension is cast to int pixels, so any fraction is dropped, and the result becomes
        // the bottom offset decoration of the list.
        int bottomPadding = (int)getResources().getDimension(2131165322);

        ListItemHelper.BottomOffsetDecoration offsetDecoration = new ListItemHelper.BottomOffsetDecoration(bottomPadding);

        mViewBinding.configRecyclerView.addItemDecoration(offsetDecoration);
    }

    private void initRouterInfo() {
        ASDeviceQISProfile profile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        ASDevice targetDevice = WiFiRouterUtils.getInstance().getTargetRouterDevice();

        Bitmap routerIconBitmap;
        // Prefers the QIS profile's bitmap and falls back to the asset icon found from the model
        // name and product ID; if both are null, the icon keeps whatever the layout already set.
        if ((routerIconBitmap = profile.getBitmap()) != null) {
            mViewBinding.closeIcon.setImageBitmap(routerIconBitmap);
        } else if ((routerIconBitmap = ASProductDatabase.getInstance().loadIconFromAssets(requireContext().getApplicationContext(), ASProductDatabase.getInstance().getIconFileName(targetDevice.modelName, "", targetDevice.productId))) != null) {
            mViewBinding.closeIcon.setImageBitmap(routerIconBitmap);
        }

        // The label combines the model name and co-brand through ASProductDatabase.getDisplayName.
        mViewBinding.statusText.setText(ASProductDatabase.getDisplayName(targetDevice.modelName, targetDevice.coBrand));
    }


    public static WiFiRouterConfigListFragment newInstance() {
        return new WiFiRouterConfigListFragment();
    }

    /**
     * Changes the shared target ASDevice in place, makes it the engine's current device and saves
     * the router list, so later screens read the restored values from AiHomeEngine.
     */
    private void setupASDeviceSettings(RouterConfigModel config) {
        Log.d("devlog", "setupASDeviceSettings");
        ASDevice targetDevice = WiFiRouterUtils.getInstance().getTargetRouterDevice();

        // ssid
        Pair<String, String> pair = config.getWiFiConfigs().get("2g1");

        // Only the "2g1" entry's first value is copied; a backup without that band leaves the
        // target's SSID unchanged.
        if (pair != null) {
            targetDevice.ssid = pair.first;
        }

        // admin account
        targetDevice.adminName = config.getHttpUsername();

        // admin password
        targetDevice.setAdminPassword(config.getHttpPasswd());

        // ddns setup
        boolean replaceDDNSHost = false;

        // Calls for the DDNS workaround when the backup has DDNS enabled with an empty current
        // hostname but non-empty old hostname and old server; for example enable "1", hostname "",
        // and old host and server both set gives replaceDDNSHost true.
        if("1".equals(config.getDdnsEnableX()) &&
           config.getDdnsHostnameX().isEmpty() &&
           !config.getDdnsHostnameOld().isEmpty() &&
           !config.getDdnsServerXOld().isEmpty()) {
            replaceDDNSHost = true;
            Log.d("AiWizard", "ConfigViewModel - Need to restore DDNS by workaround.");
            mConfigViewModel.setNeedToSetupDDNS(true);
        }

        // Ddns Replace name status
        if("1".equals(config.getDdnsReplaceStatus())) {
            Log.d("AiWizard", "ConfigViewModel - Need to restore DDNS replace status.");
            mConfigViewModel.setNeedToSetupDDNS(true);
            replaceDDNSHost = true;
        }

        // Either DDNS condition sets the flag, and then the target takes DDNS enabled "1" plus the
        // old server and hostname from the backup.
        if(replaceDDNSHost) {
            targetDevice.ddnsEnable     = "1";
            targetDevice.ddnsServer      = config.getDdnsServerXOld();
            targetDevice.ddnsHostName    = config.getDdnsHostnameOld();
        }

        // From here on the flags and status code are fixed values, whatever the backup contains.
        targetDevice.isRestored = true;

        // setup finished and reboot flag
        targetDevice.setupDone      = true;

        // ddns ready
        targetDevice.ddnsReady      = true;

        // default set wireless (2g, 5g) to disabled
        targetDevice.wirelessEnabled = false;

        // change device status to online
        targetDevice.isOnline       = true;

        // disable remote access
        targetDevice.allowRemote    = false;

        // disable guest
        targetDevice.usesGuestNetwork = false;
        targetDevice.hasIpv6          = false;

        // profile status code
        targetDevice.statusCode     = "101";

        targetDevice.lastUpdated =  System.currentTimeMillis();

        // replace the old device entry with the new one
        AiHomeEngine.getInstance().devices.remove(targetDevice);
        // Removing first means an entry equal to targetDevice is replaced, not duplicated, before
        // the updated object is added.
        AiHomeEngine.getInstance().devices.add(targetDevice);

        // set targetDevice as selected device
        AiHomeEngine.getInstance().currentDevice = targetDevice;

        // save to storage
        AiHomeEngine.getInstance().saveRouterList();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a WiFiRouterMainActivity, because the cast fails otherwise.
        mActivity = (WiFiRouterMainActivity) context;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds the constraints for the new configuration on the existing view.
        applyOrientationLayout();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity, so WiFiRouterConfigRestoreFinalFragment gets the same
        // ConfigViewModel instance and sees the selected config.
        mConfigViewModel = new ViewModelProvider(requireActivity()).get(ConfigViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mViewBinding = FragmentQisWifiConfigListBinding.inflate(inflater, container, false);
        return mViewBinding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped after detach; mActivity is null from then until the next onAttach.
        mActivity = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initRouterInfo();

        initDescription();

        initRecyclerView();

        initApplyBtn();

        // Registered after initRecyclerView because onConfigListChanged uses mAdapter; the view
        // lifecycle owner stops updates once the view is destroyed.
        mConfigViewModel.getRouterConfigList().observe(getViewLifecycleOwner(), this::onConfigListChanged);
    }

    /**
     * Single-choice list: only one row's checkbox is checked at a time, and getSelectedFile
     * returns that row's config.
     */
    public static class BackupFileAdapter extends RecyclerView.Adapter<BackupFileAdapter.ViewHolder> {

        /**
         * NO_POSITION means that nothing is selected.
         */
        private int selectedPosition = RecyclerView.NO_POSITION;

        private List<RouterConfigModel> mDataSet = new ArrayList<>();

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            RouterConfigModel config = mDataSet.get(position);

            ASDevice targetDevice = WiFiRouterUtils.getInstance().getTargetRouterDevice();
            // Uses the same model-name test as the apply button, so the value text appears only on
            // backups that lead to the restore dialog; INVISIBLE keeps its space in the row.
            if(config.getModelName().equals(targetDevice.modelName))
            {
                // show value text
                holder.binding.valueText.setVisibility(View.VISIBLE);
            } else {
                // hide value text
                holder.binding.valueText.setVisibility(View.INVISIBLE);
            }

            // model icon
            Bitmap bitmap = ASProductDatabase.getInstance().loadIconFromAssets(holder.itemView.getContext().getApplicationContext(), ASProductDatabase.getInstance().getIconFileName(config.getModelName(), "", ""));
            // The icon lookup passes an empty product ID, so only the model name chooses the file.
            if(bitmap != null) {
                holder.binding.iconImage.setImageBitmap(bitmap);
            }

            // model name
            holder.binding.subtitleText.setText(ASProductDatabase.getDisplayName(config.getModelName(), config.getCoBrand()));

            StringBuilder ssidBuilder = new StringBuilder("");

            // The band list is split on "<"; for "2g1<5g1" both bands are looked up, bands without
            // a config pair are skipped, and each match adds a "first / second" line separated by
            // newlines.
            String[] bands = config.getWlnBandList().split("<");

            for(String band: bands) {

                Pair<String, String> pair = config.getWiFiConfigs().get(band);

                if(pair != null) {

                    if(!(ssidBuilder.toString().isEmpty())) {
                        ssidBuilder.append("\n");
                    }

                    ssidBuilder.append(pair.first);
                    ssidBuilder.append(" / ");
                    ssidBuilder.append(pair.second);
                }
            }

            // ssid and wan proto
            ssidBuilder.append("\n");
            // The connection-type name for the WAN protocol always ends the text on its own line.
            ssidBuilder.append(NetUtil.getConnectionTypeName(holder.itemView.getContext(), config.getWanProto()));

            holder.binding.titleText.setText(ssidBuilder.toString());

            // Rebinding is what changes the checkbox state; the click handler only triggers
            // rebinds.
            holder.binding.selectCheckBox.setChecked(position == selectedPosition);

            holder.itemView.setOnClickListener(v -> {
                // Reads the holder's current adapter position instead of the captured position,
                // which may have changed since binding; NO_POSITION, during layout changes, is
                // ignored.
                int clickedPosition = holder.getBindingAdapterPosition();
                if (clickedPosition == RecyclerView.NO_POSITION) return;

                int previousSelectedPosition = selectedPosition;
                selectedPosition = clickedPosition;

                // Both rows rebind so that one unchecks and the other checks; for example, with
                // row 1 selected, tapping row 3 rebinds rows 1 and 3.
                notifyItemChanged(previousSelectedPosition);
                notifyItemChanged(clickedPosition);
            });
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewgroupQisConfigItemBinding binding = ViewgroupQisConfigItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new ViewHolder(binding);
        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

        /**
         * Returns null while nothing is selected; otherwise the config at the stored position.
         */
        public RouterConfigModel getSelectedFile() {

            if(selectedPosition == RecyclerView.NO_POSITION) return null;

            return mDataSet.get(selectedPosition);
        }

        public void setFiles(List<RouterConfigModel> dataSet) {
            // Keeps the given list object itself, resets the selection and refreshes every row.
            mDataSet = dataSet;
            this.selectedPosition = RecyclerView.NO_POSITION;
            this.notifyDataSetChanged();
        }

        /**
         * Holds the row binding so that onBindViewHolder can reach the row's views.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            private final ViewgroupQisConfigItemBinding binding;

            public ViewHolder(ViewgroupQisConfigItemBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }

}
