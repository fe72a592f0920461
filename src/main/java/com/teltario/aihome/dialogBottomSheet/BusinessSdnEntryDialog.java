/*
 * Shows an expanded bottom sheet for adding network profiles. Its title depends on whether the
 * current device supports VPN or gaming, and it offers buttons for registering unregistered
 * devices, Wi-Fi/BLE setup and mesh onboarding. The inner adapter lists the enabled profile types
 * from SdnDataGetter. Tapping a type closes the sheet and either reports the profile limit or
 * opens a web view wizard for that type. onCreateView inflates the root and calls initViews, which
 * wires all of this.
 */
package com.teltario.aihome.dialogBottomSheet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.ASWebViewFragment;
import com.teltario.aihome.MainActivity;
import com.teltario.aihome.sdn.SdnDataGetter;
import com.teltario.aihome.sdn.SdnListAdapter;
import com.teltario.aihome.sdn.SdnView;
import com.teltario.aihome.util.AccessibilityUtil;
import com.teltario.aihome.util.DeviceListUtils;
import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class BusinessSdnEntryDialog extends BottomSheetDialogFragment {
    /**
     * Assigned in onCreateView before initViews runs; initViews looks up every child view through
     * it.
     */
    private View rootView;
    private RecyclerView recyclerView;

    private void initViews() {
        TextView titleView = rootView.findViewById(R.id.title_view);
        // VPN is checked first, so a device that supports both VPN and gaming gets the VPN title.
        if (SdnView.isVpnSupported(AiHomeEngine.getInstance().currentDevice)) {
            titleView.setText(R.string.sdn_title_vpn);
        } else if (SdnView.isGamingSupported(AiHomeEngine.getInstance().currentDevice)) {
            titleView.setText(R.string.sdn_title_gaming);
        } else {
            titleView.setText(R.string.sdn_title);
        }

        View btnRegisterDevices = rootView.findViewById(R.id.btnRegisterDevices);
        Group listDevicesGroup = rootView.findViewById(R.id.unregistered_devices_group);
        boolean hasUnregisteredDevices = MainActivity.hasUnregisteredDevices();
        // With no unregistered devices the group is hidden and the button never gets a listener or
        // accessibility class.
        listDevicesGroup.setVisibility(hasUnregisteredDevices ? View.VISIBLE : View.GONE);
        if(hasUnregisteredDevices) {
            btnRegisterDevices.setOnClickListener(this::openDeviceList);
            AccessibilityUtil.setButtonClassName(btnRegisterDevices);
        }

        View btnWifiBleRegister = rootView.findViewById(R.id.btnWifiBleRegister);
        btnWifiBleRegister.setOnClickListener(this::openWifiBleOnboarding);
        AccessibilityUtil.setButtonClassName(btnWifiBleRegister);

        View btnAmeshRegister = rootView.findViewById(R.id.btnAmeshRegister);
        btnAmeshRegister.setOnClickListener(this::openAmeshOnboarding);
        AccessibilityUtil.setButtonClassName(btnAmeshRegister);

        // The adapter loads its list in its constructor, so the rows reflect the enabled types at
        // the moment the sheet is built.
        recyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        SdnAdapter adapter = new SdnAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Each navigation handler closes the sheet first. The two onboarding handlers cast the host
     * activity to MainActivity, so this sheet must be shown from that activity.
     */
    private void openDeviceList(View v) {
        dismiss();
        DeviceListUtils.navigateAfterDiscovery(getContext(), AiHomeEngine.getInstance());
    }

    private void openWifiBleOnboarding(View v) {
        dismiss();
        ((MainActivity) getActivity()).startDeviceSetup("wifi+ble");
    }

    private void openAmeshOnboarding(View v) {
        dismiss();
        ((MainActivity) getActivity()).showAmeshOnboardingActivity();
    }

    public static BusinessSdnEntryDialog newInstance(){
        return new BusinessSdnEntryDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog dialog1 = (BottomSheetDialog) dialogInterface;
            FrameLayout bottomSheet = dialog1.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            SystemBarsUtils.setupBottomSheetInsets(dialog1);
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run after this assignment because it reads rootView.
        rootView = inflater.inflate(R.layout.bottom_sheet_sdn_entry_view, container, false);
        initViews();
        return rootView;
    }

    /**
     * Binds one row per enabled type name, with a title and icon looked up from that name.
     */
    public class SdnAdapter extends RecyclerView.Adapter<SdnAdapter.SdnViewHolder> {
        /**
         * Holds type names as Strings and is replaced wholesale by loadSdnList.
         */
        List sdnList = new ArrayList();

        public SdnAdapter() {
            loadSdnList();
        }

        private void loadSdnList() {
            SdnDataGetter dataGetter = new SdnDataGetter(false);
            sdnList = dataGetter.getEnabledTypes();
        }

        public class SdnViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView title;

            public SdnViewHolder (View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.icon_view);
                title = itemView.findViewById(R.id.title);
                // The sheet is dismissed before either branch runs, so both the error dialog and
                // the wizard appear over the host screen.
                itemView.setOnClickListener(v -> {
                    dismiss();
                    // When the device reports the profile limit, only an error dialog with a plain
                    // OK button is shown and no wizard opens.
                    if (AiHomeEngine.getInstance().currentDevice.sdnLimitReached) {
                        Log.d("AiHome", "SDNListAdapter: showGuestNetworkAddPage: Reach the limit of SDN count.");
                        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                        builder.setTitle(R.string.error);
                        builder.setMessage(R.string.maximum_wifi_profile);
                        builder.setPositiveButton(R.string.ok, null);
                        builder.show();
                    } else {
                        // The row's layout position indexes sdnList, giving e.g. "wizard="
                        // followed by the tapped type name as the web view parameter.
                        String subfgview = "wizard=" + sdnList.get(getLayoutPosition());
                        // The wizard replaces the guest_network_content container and is added to
                        // the back stack, so Back returns to the prior content;
                        // commitAllowingStateLoss lets the commit go through even after the
                        // activity has saved its state.
                        requireActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.guest_network_content, ASWebViewFragment.newInstanceWithParameter(1012, "", subfgview), ASWebViewFragment.class.getSimpleName())
                                .addToBackStack(ASWebViewFragment.class.getSimpleName())
                                .commitAllowingStateLoss();
                    }
                });
            }
        }


        /**
         * Maps a type name to its title resource by comparing it with the SdnView constants; any
         * unmatched name falls back to the guest title.
         */
        private int getTitleResId (String name) {
            if (name.equals(SdnView.portal)) {
                return R.string.sdn_list_item_title_business_sdn_portal;
            } else if (name.equals(SdnView.employee)) {
                return R.string.sdn_list_item_title_business_sdn_employee;
            } else if (name.equals(SdnView.guest)) {
                return R.string.sdn_list_item_title_business_sdn_guest;
            } else if (name.equals(SdnView.iot)) {
                return R.string.sdn_list_item_title_business_sdn_iot;
            } else if (name.equals(SdnView.vpn)) {
                return R.string.sdn_list_item_title_vpn_network;
            } else if (name.equals(SdnView.sched)) {
                return R.string.sdn_list_item_title_sched;
            } else if (name.equals(SdnView.kids)) {
                return R.string.sdn_list_item_title_kids;
            } else if (name.equals(SdnView.mlo)) {
                return R.string.sdn_list_item_title_mlo;
            } else if (name.equals(SdnView.gaming)) {
                return R.string.sdn_list_item_title_business_sdn_gaming;
            } else if (name.equals(SdnView.customized)) {
                return R.string.sdn_list_item_title_customized;
            } else {
                return R.string.sdn_list_item_title_business_sdn_guest;
            }
        }

        @NonNull
        @Override
        public SdnViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.sdn_item, parent, false);
            return new SdnViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull SdnViewHolder holder, int position) {
            // Items are cast to String, so the getter's list must contain only type names.
            String item = (String) sdnList.get(position);
            holder.title.setText(getTitleResId(item));
            int resId = SdnListAdapter.getTypeIconRes(item);
            holder.icon.setImageResource(resId);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, giving zero rows instead of an exception.
            return sdnList == null ? 0 : sdnList.size();
        }
    }

}
