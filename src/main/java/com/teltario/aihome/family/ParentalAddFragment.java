package com.teltario.aihome.family;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.util.ClientUtil;
import com.teltario.aihome.util.ImageUtils;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ParentalAddFragment extends ToolbarFragment {
    /**
     * This key carries the ArrayList of chosen ASClient objects to the time screen.
     */
    public static String selectedClientListKey = "selected_client_list";
    public static String blockTimeKey = "parental_control_block_time";
    public static String scheduleTimeModeKey = "schedule_time_mode";
    public static String ARG_SAVED_HOURS = "saved_hours";

    private ASDevice device;

    private View rootView;

    /**
     * This holds paused clients, shown in fpa_rv_paused. Both lists hold
     * ParentalControlFragment.ClientCheckInfo entries.
     */
    private List pinnedClients;

    private List otherClients;

    public static ParentalAddFragment newInstance() {
        return new ParentalAddFragment();
    }

    public ParentalAddFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_parental_add, container, false);

        // This must be set before loadClients, which reads device.clientList.
        device = AiHomeEngine.getInstance().currentDevice;

        RecyclerView pinnedRv = rootView.findViewById(R.id.fpa_rv_paused);
        RecyclerView deviceRv = rootView.findViewById(R.id.fpa_rv_device);

        // This runs before the adapters are built, because the adapters keep references to these
        // two lists.
        loadClients();

        DeviceListAdapter pausedDeviceAdapter = new DeviceListAdapter(pinnedClients);
        DeviceListAdapter deviceAdapter = new DeviceListAdapter(otherClients);

        pinnedRv.setAdapter(pausedDeviceAdapter);
        deviceRv.setAdapter(deviceAdapter);

        pinnedRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        deviceRv.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Hide "Devices" title if there's no client in client list.
        if (otherClients.size() == 0) {
            TextView tvDeviceTitle = rootView.findViewById(R.id.fpa_tv_device);
            tvDeviceTitle.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar.setTitle(getString(R.string.new_policy));
        toolbar.inflateMenu(R.menu.next);
        // Next starts disabled and is turned on only by a row tap through updateMenuState.
        toolbar.getMenu().findItem(R.id.next_btn).setEnabled(false);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.next_btn) {
                    // validateSelection shows its own dialog when nothing is checked. Otherwise
                    // checkMultiFilterMacLimit decides whether to continue.
                    if (!validateSelection()) {
                        return false;
                    }

                    // When a conflict is found the dialog's OK button calls saveSelection itself,
                    // so returning here keeps the screen from moving on before the user confirms.
                    if (showConflictWarning()) {
                        return false;
                    }

                    saveSelection();
                }
                return false;
            }
        });
    }

    private boolean validateSelection() {
        int selectedCount = 0;
        // Checked rows are counted across both lists; for example, 2 paused plus 3 other clients
        // gives 5 for the limit check.
        for (ParentalControlFragment.ClientCheckInfo clientCheckInfo : (List<ParentalControlFragment.ClientCheckInfo>)pinnedClients) {
            if (clientCheckInfo.checked) {
                selectedCount++;
            }
        }
        for (ParentalControlFragment.ClientCheckInfo clientCheckInfo : (List<ParentalControlFragment.ClientCheckInfo>)otherClients) {
            if (clientCheckInfo.checked) {
                selectedCount++;
            }
        }
        if (selectedCount == 0) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
            alertDialogBuilder.setTitle(R.string.network_error);
            alertDialogBuilder.setMessage(R.string.f_parental_add_no_clients);
            alertDialogBuilder.setPositiveButton(R.string.ok, null);
            alertDialogBuilder.show();
            return false;
        }
        FamilyRuleChecker checker = new FamilyRuleChecker(getContext());
        return checker.checkMultiFilterMacLimit(selectedCount);
    }

    /**
     * Returns true only if a checked client in either list has a special deviceClass. The second
     * loop is skipped once the first finds one.
     */
    private boolean showConflictWarning() {
        boolean conflict = false;
        for (ParentalControlFragment.ClientCheckInfo clientCheckInfo : (List<ParentalControlFragment.ClientCheckInfo>)pinnedClients) {
            if (clientCheckInfo.checked
                    && FamilyUtil.isSpecialClient(clientCheckInfo.client.deviceClass)) {
                conflict = true;
                break;
            }
        }
        if (!conflict) {
            for (ParentalControlFragment.ClientCheckInfo clientCheckInfo : (List<ParentalControlFragment.ClientCheckInfo>)otherClients) {
                if (clientCheckInfo.checked
                        && FamilyUtil.isSpecialClient(clientCheckInfo.client.deviceClass)) {
                    conflict = true;
                    break;
                }
            }
        }
        if (conflict) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
            alertDialogBuilder.setTitle(R.string.parental_remove_title);
            alertDialogBuilder.setMessage(getString(R.string.parental_remove_title2)
                    .replace("%@", ""));
            alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveSelection();
                }
            });
            alertDialogBuilder.setNegativeButton(R.string.cancel, null);
            alertDialogBuilder.show();
        }

        return conflict;
    }

    private void saveSelection() {
        // Paused clients come first, then the others, each group in list order. The list travels
        // through the Bundle, so its elements must be Serializable.
        ArrayList selectedClientList = new ArrayList<ASClient>();
        for (ParentalControlFragment.ClientCheckInfo clientCheckInfo : (List<ParentalControlFragment.ClientCheckInfo>)pinnedClients) {
            if (clientCheckInfo.checked) {
                selectedClientList.add(clientCheckInfo.client);
            }
        }
        for (ParentalControlFragment.ClientCheckInfo clientCheckInfo : (List<ParentalControlFragment.ClientCheckInfo>)otherClients) {
            if (clientCheckInfo.checked) {
                selectedClientList.add(clientCheckInfo.client);
            }
        }

        // A uiVersion of 1 or higher opens the V3 time screen, and older devices open the original
        // one. Both get ROLE_3 and the same client list. Each transaction goes on the back stack,
        // so Back returns here.
        if (device.familyTimeVersion >= 1) {
            Fragment familyTimeV3Fragment = FamilyTimeV3Fragment.newInstance();
            Bundle args = new Bundle();
            args.putInt(FamilyUtil.familyModeKey, FamilyUtil.ROLE_3);
            args.putSerializable(selectedClientListKey, selectedClientList);
            familyTimeV3Fragment.setArguments(args);
            getActivity().getSupportFragmentManager().
                    beginTransaction().
                    replace(R.id.container, familyTimeV3Fragment, "FamilyTimeV3Fragment")
                    .addToBackStack(null)
                    .commit();
        } else {
            Fragment familyTimeFragment = FamilyTimeFragment.newInstance();
            Bundle args = new Bundle();
            args.putInt(FamilyUtil.familyModeKey, FamilyUtil.ROLE_3);
            args.putSerializable(selectedClientListKey, selectedClientList);
            familyTimeFragment.setArguments(args);
            getActivity().getSupportFragmentManager().
                    beginTransaction().
                    replace(R.id.container, familyTimeFragment, "FamilyTimeFragment")
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * The lists are cleared rather than replaced so each call keeps the same list objects. Every
     * call resets all check marks, because each entry is rebuilt with checked set to false.
     */
    private void loadClients() {
        if (pinnedClients == null) {
            pinnedClients = new ArrayList<ParentalControlFragment.ClientCheckInfo>();
        } else {
            pinnedClients.clear();
        }
        if (otherClients == null) {
            otherClients = new ArrayList<ParentalControlFragment.ClientCheckInfo>();
        } else {
            otherClients.clear();
        }

        for (Object item : device.clientList) {
            ASClient client = (ASClient) item;
            // Clients whose serviceName is "1" and priority clients are left out of both lists. Of
            // the rest, paused clients go to the upper list and all others to the lower one.
            if (client.serviceName.equals("1") || client.priority) {
                continue;
            }
            if (client.online) {
                pinnedClients.add(new ParentalControlFragment.ClientCheckInfo(client, false));
            } else {
                otherClients.add(new ParentalControlFragment.ClientCheckInfo(client, false));
            }
        }
    }

    public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {

        /**
         * This is the same list object the fragment holds, so a checked flag toggled here is what
         * validateSelection and saveSelection read.
         */
        List clients;

        public DeviceListAdapter(List clients) {
            this.clients = clients;
        }

        @Override
        public void onBindViewHolder(DeviceViewHolder deviceViewHolder, int i) {
            ParentalControlFragment.ClientCheckInfo clientCheckInfo = null;
            if (i >= 0 && i <= clients.size() - 1) {
                clientCheckInfo = (ParentalControlFragment.ClientCheckInfo) clients.get(i);
            }
            ASClient client = clientCheckInfo.client;
            // Client check status
            if (!client.online) {
                // Only rows for clients that are not paused get a tint. A pendingCount of 3 picks
                // the finish colour, and anything else picks grey.
                if (AiHomeEngine.getInstance().pendingCount == 3) {
                    deviceViewHolder.checkBox.setColorFilter(getContext().getResources().getColor(R.color.wizard_finish_color));
                } else {
                    deviceViewHolder.checkBox.setColorFilter(Color.rgb(131, 131, 131));
                }
            }
            // Client name
            String clientName = ClientUtil.getClientDisplayName(getContext(), client);
            String itemStr = clientName;
            // When deviceClass is non-empty it is appended in parentheses; for example, "Tablet"
            // with class "Kids" shows as "Tablet (Kids)".
            if (!client.deviceClass.equals("")) {
                itemStr += " (" + client.deviceClass + ")";
            }
            deviceViewHolder.deviceName.setText(itemStr);
            // Client icon
            ImageUtils.setClientIcon(getContext(), deviceViewHolder.deviceIcon, client);
            deviceViewHolder.deviceDetail.setText(client.uuid);

            if (client.priority) {
                String desc = getString(R.string.guest);
            } else if (client.serviceName.equals("1")) {
                String desc = getString(R.string.guestNetwork);
            } else {
                String desc = getString(R.string.host_network);
            }

            // Check box state
            if (AiHomeEngine.getInstance().pendingCount == 2) {
                deviceViewHolder.status.setImageResource(
                        clientCheckInfo.checked ? R.drawable.wizard_setting_icon_ok : R.drawable.wizard_setting_icon_ok_bg
                );
            } else {
                deviceViewHolder.status.setImageResource(
                        clientCheckInfo.checked ? R.drawable.list_icon_add : R.drawable.list_icon_add_off
                );
            }
        }

        @Override
        public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_family_device, parent, false);
            return new DeviceViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return clients.size();
        }

        public class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            RelativeLayout relativeLayout;
            ImageView checkBox;
            ImageView deviceIcon;
            TextView deviceName;
            TextView deviceDetail;
            ImageView status;

            public DeviceViewHolder(View itemView) {
                super(itemView);

                this.relativeLayout = itemView.findViewById(R.id.relative_layout);
                this.checkBox = itemView.findViewById(R.id.item);
                this.deviceIcon = itemView.findViewById(R.id.icon);
                this.deviceName = itemView.findViewById(R.id.fifi_tv_name);
                this.deviceDetail = itemView.findViewById(R.id.fifi_tv_detail);
                this.status = itemView.findViewById(R.id.fifi_iv_status);

                this.relativeLayout.setOnClickListener(this);
            }

            /**
             * Next is enabled only while at least one row of this adapter's list is checked. A
             * null list leaves the button as it was.
             */
            private void updateMenuState() {
                boolean isAnyChecked = false;
                if (clients == null) {
                    return;
                }
                for (Iterator it = clients.iterator(); it.hasNext(); ) {
                    ParentalControlFragment.ClientCheckInfo clientCheckInfo = (ParentalControlFragment.ClientCheckInfo) it.next();
                    if (clientCheckInfo.checked) {
                        isAnyChecked = true;
                        break;
                    }
                }
                toolbar.getMenu().findItem(R.id.next_btn).setEnabled(isAnyChecked);
            }

            @Override
            public void onClick(View view) {
                // The flag is toggled in place, and notifyItemChanged rebinds the row so its
                // status icon matches the new state before the Next button is re-evaluated.
                ParentalControlFragment.ClientCheckInfo clientCheckInfo = (ParentalControlFragment.ClientCheckInfo) clients.get(getBindingAdapterPosition());
                clientCheckInfo.checked = !clientCheckInfo.checked;
                notifyItemChanged(getBindingAdapterPosition());
                updateMenuState();
            }
        }

    }

}
