/*
 * Shows the current router's clients and mesh nodes in two RecyclerViews: a main list arranged as
 * a tree, and a collapsible list of offline clients. The main list runs in this order: the router,
 * then pending onboarding routers, then its directly attached clients, then each mesh node
 * followed by that node's clients. updateClientLists refills the devices and offlineClients lists
 * in place, and callers then notify the two adapters. Engine callbacks, added in onResume and
 * removed in onPause, drive the refreshes: engineCallback reads commits from the device's
 * commitMap and marks each finished one as handled so it is processed once. Offline clients are
 * removed through an edit mode and OfflineCleanDialog, with a progress dialog that stays up until
 * a failure or until the follow-up mesh node request completes. parseNewOnboardingList fills
 * obRouters and upgradingMacs, which updateClientLists uses to insert or hide rows.
 */
package com.teltario.aihome.device;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltario.aihome.BlockInternetAccess;
import com.teltario.aihome.R;
import com.teltario.aihome.dialog.OfflineCleanDialog;
import com.teltario.aihome.ncard.AppNotificationCardHandler;
import com.teltario.aihome.ncard.NotificationAction;
import com.teltario.aihome.util.AccessibilityUtil;
import com.teltario.aihome.util.ErrorHandleUtils;
import com.teltario.aihome.viewmodel.NewOBErrorHandleViewModel;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class DeviceListAllAimesh2Fragment extends Fragment {

    private AiHomeEngine engine;
    private ASDevice device;

    private Context context;
    private View rootView;
    private RecyclerView deviceRecycler;
    private RecyclerView offlineRecycler;
    private SwipeRefreshLayout swipeRefresh;

    private RecyclerView.LayoutManager layoutManager;
    private DeviceListAdapterAiMesh2 deviceAdapter;
    private DeviceListAdapterAiMesh2 offlineAdapter;
    /**
     * Holds mixed row types, in display order: ASDevice, ObRouter, ASClient, and the router's MAC
     * string. It is given to deviceAdapter at construction and refilled in place by
     * updateClientLists.
     */
    private ArrayList devices;
    /**
     * Holds OfflineClient wrappers for offlineAdapter and is refilled in place by
     * updateClientLists. Each rebuild creates new wrappers, which resets every selection.
     */
    private ArrayList offlineClients;
    private BlockInternetAccess blockInternetAccess;

    private ProgressDialog progressDialog;
    private Handler handler;

    /**
     * For a batch of offline removals or deletions, only the last request's commit is kept.
     * engineCallback waits for that commit, then stores the follow-up mesh node request in
     * refreshCommit, and the completion of refreshCommit closes the progress dialog.
     */
    private ASCommit removeCommit;
    private ASCommit deleteCommit;
    private ASCommit refreshCommit;

    private NewOBErrorHandleViewModel errorViewModel;

    /**
     * Key into the engine's shared commitsById map. Storing the expanded state there lets a new
     * instance of this fragment read it back in onCreate.
     */
    private final String offlineVisibleKey = "DeviceListAllAimesh2Fragment.isOfflineVisible";
    private boolean offlineVisible = false;
    private OFFLINE_MODE offlineMode = OFFLINE_MODE.VIEW;
    /**
     * Routers from the new onboarding list, rebuilt on every parseNewOnboardingList call and
     * placed right after the parent row.
     */
    private ArrayList obRouters = new ArrayList();
    /**
     * MACs of mesh nodes that updateClientLists leaves out of the list. Entries are added while
     * parsing the onboarding list and dropped once the MAC is no longer in that list.
     */
    private Set<String> upgradingMacs = new HashSet<>();
    private ASCommit onboardingListCommit;

    /**
     * Stores the section number in the arguments under "section_number".
     */
    public static DeviceListAllAimesh2Fragment newInstance(int sectionNumber) {
        DeviceListAllAimesh2Fragment fragment = new DeviceListAllAimesh2Fragment();

        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    public enum OFFLINE_MODE {
        VIEW,
        EDIT
    }

    /**
     * Selection wrapper for an offline client. It starts selected, so getOfflineMacs includes
     * every offline client unless the flag is cleared first.
     */
    static class OfflineClient {
        public ASClient client;
        public boolean selected;

        OfflineClient(ASClient client) {
            this.client = client;
            this.selected = true;
        }
    }

    /**
     * Row for a router found in the onboarding list. The three string fields default to empty so
     * the status comparisons in updateClientLists have a value to compare, and listed mirrors the
     * adapter's selection set.
     */
    static class ObRouter {
        public String macAddress;
        public String modelName;
        public String ipAddress;
        public String tcode = "";
        public String status = "";
        public String miscInfo = "";
        public boolean listed = false;

        public ObRouter(String mac, String modelName, String ipAddress) {
            this.macAddress = mac;
            this.modelName = modelName;
            this.ipAddress = ipAddress;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = AiHomeEngine.getInstance();
        device = engine.currentDevice;
        context = getActivity();
        devices = new ArrayList();
        offlineClients = new ArrayList();
        handler = new Handler();
        if(engine.commitsById.containsKey(offlineVisibleKey)) {
            // The unboxing cast relies on the value being the Boolean that the header toggle
            // writes under this key.
            offlineVisible = (Boolean) engine.commitsById.get(offlineVisibleKey);
        }
        errorViewModel = new ViewModelProvider(requireActivity()).get(NewOBErrorHandleViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_list, container, false);

        deviceRecycler = rootView.findViewById(R.id.main_device_list);
        layoutManager = new LinearLayoutManager(context);
        deviceRecycler.setLayoutManager(layoutManager);

        deviceRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Swipe-to-refresh is enabled only while the first row's top edge is at or below
                // the list's top, meaning the list is scrolled to the top. An empty list gives 0,
                // which keeps refresh enabled.
                int topRowVerticalPosition =
                        (recyclerView == null || recyclerView.getChildCount() == 0) ?
                                0 : recyclerView.getChildAt(0).getTop();
                swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
            }
        });

        // With no item animator, the whole-list notifyDataSetChanged calls redraw without item
        // animations.
        deviceRecycler.setItemAnimator(null);

        offlineRecycler = rootView.findViewById(R.id.rv_offline);
        offlineRecycler.setLayoutManager(new LinearLayoutManager(context));

        // Both adapters are built on the fragment's own lists, so rebuilding those lists and then
        // notifying is enough to update the views.
        deviceAdapter = new DeviceListAdapterAiMesh2(context, devices, false);
        offlineAdapter = new DeviceListAdapterAiMesh2(context, offlineClients, false);

        blockInternetAccess = new BlockInternetAccess(context);
        // Block toggles from either list go through applyBlock, but the BlockInternetAccess result
        // refreshes only the main adapter.
        deviceAdapter.setOnBlockListener(this::applyBlock);
        offlineAdapter.setOnBlockListener(this::applyBlock);
        blockInternetAccess.setCallBack(new BlockInternetAccess.CallBack() {
            @Override
            public void onResult(int errorCode) {
                deviceAdapter.notifyDataSetChanged();
            }
        });

        deviceRecycler.setAdapter(deviceAdapter);
        offlineRecycler.setAdapter(offlineAdapter);

        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // Asks the device for fresh status, clients and mesh nodes, then clears the spinner
            // after 2000 ms and rebuilds from whatever data the device holds at that point.
            @Override
            public void onRefresh() {
                device.requestStatusUpdate();
                device.requestClientList();
                device.requestMeshNodeList();
                if (device.supportsClientDetail) {
                    device.requestClientList();
                } else if (device.supportsClientSummary) {
                    device.requestClientList();
                }
                //let the refreshing indicator disappear in 2 seconds
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (swipeRefresh.isRefreshing()) {
                            swipeRefresh.setRefreshing(false);
                            // The rebuild is skipped in edit mode, because updateClientLists
                            // replaces every OfflineClient with a new selected one and would wipe
                            // the user's choices.
                            if (!offlineAdapter.isEditMode()) {
                                updateClientLists();
                                deviceAdapter.notifyDataSetChanged();
                                offlineAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, 2000);
            }
        });
        swipeRefresh.setColorSchemeResources(R.color.accent_dark);

        // The offline section stays hidden until updateOfflineUi finds at least one offline
        // client.
        setOfflineSectionVisible(false);
        setupHeaderViews();

        // If the onboarding list commit already succeeded before this view existed, it is parsed
        // here. engineCallback acts only on commits in state 2 and moves them to 3, so it may
        // never report this one again.
        if (device.newOnboardingSupport) {
            onboardingListCommit = (ASCommit) engine.currentDevice.commitMap.get(ASDevice.Action.GetNewOnboardingList);

            if (onboardingListCommit != null && onboardingListCommit.result == 1) {
                parseNewOnboardingList();
                engine.isBleScanning = true;
            }
        }

        return rootView;
    }

    /**
     * Sets engine.isWifiScanning and reposts itself every 2000 ms. onResume schedules the first
     * run after 5000 ms for a remote device or 2000 ms otherwise, and onPause cancels it.
     */
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            engine.isWifiScanning = true;
            handler.postDelayed(this, 2000);
        }
    };

    /**
     * Checks each tracked commit on every engine update. A commit in state 2 is handled and then
     * set to 3 so later callbacks skip it. The client list commit is the exception and is never
     * marked.
     */
    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {

        @Override
        public boolean updateUI(long updateKey) {
            // Because the client list commit is not moved to 3, the lists are rebuilt on every
            // callback while it stays in state 2. This is skipped in offline edit mode so
            // selections survive.
            ASCommit commit = (ASCommit) engine.currentDevice.commitMap.get(ASDevice.Action.GetClientList);
            if (commit != null &&
                    commit.state == 2 &&
                    deviceAdapter != null &&
                    offlineAdapter != null &&
                    !offlineAdapter.isEditMode()) {
                updateClientLists();
                deviceAdapter.notifyDataSetChanged();
                offlineAdapter.notifyDataSetChanged();
                updateOfflineUi();
            }

            onboardingListCommit = (ASCommit) engine.currentDevice.commitMap.get(ASDevice.Action.GetNewOnboardingList);

            if(onboardingListCommit != null && onboardingListCommit.state == 2) {
                // The state is marked before parsing, so an exception during parsing cannot cause
                // the same commit to be reprocessed.
                onboardingListCommit.state = 3;
                if (onboardingListCommit.result == 1) {
                    parseNewOnboardingList();
                    engine.isBleScanning = true;
                }
            }
            // A successful SetNewOnboarding triggers a new onboarding list request, and the block
            // above parses that list in a later callback.
            ASCommit setDeviceCommit = (ASCommit) engine.currentDevice.commitMap.get(ASDevice.Action.SetNewOnboarding);

            if (setDeviceCommit != null && setDeviceCommit.state == 2) {
                setDeviceCommit.state = 3;
                ASLog.d("AiHome", "updateUI SetNewOnboarding commitResult = " + setDeviceCommit.result);
                if (setDeviceCommit.result != 1) {
                    Toast.makeText(getActivity(), R.string.error_msg_cannot_connect_to_router, Toast.LENGTH_SHORT).show();
                } else {
                    //Success, refresh list
                    onboardingListCommit = device.requestNewOnboardingList();
                }
            }

            // On failure the dialog is closed and an error toast shown. On success the config,
            // clients, block schedules and mesh nodes are requested again, and the mesh node
            // commit becomes refreshCommit, which closes the dialog later. The commit is cleared
            // either way.
            if (removeCommit != null && removeCommit.state == 2) {
                removeCommit.state = 3;
                if (removeCommit.result != 1) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    Toast.makeText(getActivity(), R.string.error_msg_cannot_connect_to_router, Toast.LENGTH_SHORT).show();
                }
                else {
                    device.getWirelessConfig();
                    device.requestClientList();
                    device.doGetClientListScheduleBlockData();
                    device.doGetClientListScheduleBlockData();
                    device.requestClientList();
                    device.requestClientList();
                    refreshCommit = device.requestMeshNodeList();
                    device.setSelectedClient(null);
                }
                removeCommit = null;
            }

            // Same handling as removeCommit, except that a failure also calls updateOfflineUi to
            // restore the offline header.
            if (deleteCommit != null && deleteCommit.state == 2) {
                deleteCommit.state = 3;
                if (deleteCommit.result != 1) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    updateOfflineUi();
                    Toast.makeText(getActivity(), R.string.error_msg_cannot_connect_to_router, Toast.LENGTH_SHORT).show();
                }
                else {
                    device.getWirelessConfig();
                    device.requestClientList();
                    device.doGetClientListScheduleBlockData();
                    device.doGetClientListScheduleBlockData();
                    device.requestClientList();
                    device.requestClientList();
                    refreshCommit = device.requestMeshNodeList();
                }
                deleteCommit = null;
            }

            // refreshCommit is never set back to null, so the move to state 3 is what prevents
            // this block from running twice. It also applies any offlineMode change made before
            // the clean dialog opened.
            if (refreshCommit != null && refreshCommit.state == 2) {
                refreshCommit.state = 3;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                updateClientLists();
                deviceAdapter.notifyDataSetChanged();
                offlineAdapter.setOfflineMode(offlineMode);
                offlineAdapter.notifyDataSetChanged();
                updateOfflineUi();
            }

            return true;
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Observes the ViewModel's map of mesh nodes awaiting an upgrade, which
        // parseNewOnboardingList fills through addUpgradeDevice.
        errorViewModel.getUpgradingDevices().observe(getViewLifecycleOwner(), devices -> {

            if (devices != null) {
                Log.i("AiHome", "DeviceListAllAimesh2Fragment: Update RE upgrade map size: " + devices.size());

                // A non-empty map resets the device's firmwareNotifyState to 0 and removes
                // firmwareUpgrade notification cards. The adapter is notified even when the map is
                // empty.
                if (!devices.isEmpty()) {
                    Log.i("AiHome", "DeviceListAllAimesh2Fragment: Some RE maybe is upgrading.");
                    device.firmwareNotifyState = 0;

                    AppNotificationCardHandler.getInstance().removeNotificationsByAction(NotificationAction.firmwareUpgrade);

                    // Keys are MAC strings, as passed to addUpgradeDevice.
                    for (String key : (Set<String>) devices.keySet()) {
                        ASDevice asDevice = (ASDevice) devices.get(key);

                        if (asDevice != null) {
                            Log.i("AiHome", "DeviceListAllAimesh2Fragment: RE key: " + key + ", asDevice: " + asDevice.modelName);
                        }
                    }
                }

                deviceAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        engine.removeCallback(engineCallback);
        engine.removeCallback(blockInternetAccess.engineCallback);
        handler.removeCallbacks(pollTask);
    }

    @Override
    public void onResume() {
        // Rebuilds first, because engine updates that arrived while paused were not applied.
        super.onResume();
        updateClientLists();
        deviceAdapter.notifyDataSetChanged();
        offlineAdapter.notifyDataSetChanged();
        engine.addCallback(engineCallback);
        engine.addCallback(blockInternetAccess.engineCallback);
        handler.postDelayed(pollTask, device.isRemote ? 5000 : 2000);
        if (device.newOnboardingSupport) {
            engine.isBleScanning = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Builds a {"mac": address} request for deleteOfflineClient. Returns null if building or
     * sending the request throws.
     */
    private ASCommit sendMacRequest(String macAddress) {
        try {
            JSONObject jsonInput = new JSONObject();
            jsonInput.put("mac", macAddress);
            return device.deleteOfflineClient(jsonInput);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Clients that already have a block schedule have that schedule updated. All others get a
     * plain block request.
     */
    private void applyBlock(ASClient client) {
        if (client.hasBlockSchedule) {
            blockInternetAccess.updateClientSchedule(client);
        } else {
            blockInternetAccess.requestBlock(client);
        }
    }

    /**
     * Sends one deleteOfflineClient request per selected MAC and keeps only the last commit, so
     * completion handling waits for the final request. With no selection, no dialog is shown and
     * nothing is sent.
     */
    private void deleteOfflineClients() {
        List macAddresses = getOfflineMacs();
        if (macAddresses.size() > 0) {
            showProgressDialog();
            for (int i = 0; i < macAddresses.size(); i++) {
                JSONObject jsonInput = new JSONObject();
                try {
                    jsonInput.put("mac", macAddresses.get(i));
                    if (i != macAddresses.size() - 1) {
                        device.deleteOfflineClient(jsonInput);
                    } else {
                        deleteCommit = device.deleteOfflineClient(jsonInput);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Works like deleteOfflineClients but goes through sendMacRequest. removeCommit gets whatever
     * came back for the last MAC, which is null if building that request threw.
     */
    private void removeOfflineClients() {
        List macAddresses = getOfflineMacs();
        if (macAddresses.size() > 0) {
            showProgressDialog();
            try {
                for (int i = 0; i < macAddresses.size(); i++) {
                    ASCommit commit = sendMacRequest((String) macAddresses.get(i));
                    if (i == macAddresses.size() - 1) {
                        removeCommit = commit;
                    }
                }
            } catch (Exception e) {
                // Empty
            }
        }
    }

    /**
     * Routers without AiMesh support, other than HIVE routers, get a flat online/offline split.
     * Otherwise a tree is built. Example: router R with node N, where A (online, apMac R), B
     * (apMac N) and C (offline, apMac empty) are clients. This gives devices [R, A, N, B] and
     * offlineClients [C].
     */
    private void updateClientLists() {
        // Returns before onCreate has created the lists.
        if(devices == null) {
            return;
        }
        devices.clear();
        offlineClients.clear();

        if (!device.aimeshSupported && !device.type.equalsIgnoreCase("HIVE")) {
            ArrayList clientList = device.clientList;
            for (Object obj : clientList) {
                ASClient client = (ASClient) obj;
                if (client.online) {
                    devices.add(client);
                } else {
                    offlineClients.add(new OfflineClient(client));
                }
            }
            return;
        }
        // The loops below run over a shallow copy of the device's client list.
        ArrayList clientList = (ArrayList) device.clientList.clone();
        ArrayList clientMacs = new ArrayList();
        // Parent node
        devices.add(device);
        boolean isExpand = false;

        if (device.newOnboardingSupport) {
            // Onboarding routers come right after the parent, and their MACs go into clientMacs so
            // the same MAC is not listed again as a client. If any router has status "3", the
            // router's MAC string is added as an extra row.
            for (Object obj : obRouters) {
                ObRouter obRouter = (ObRouter) obj;
                devices.add(obRouter);
                clientMacs.add(obRouter.macAddress);
                if (obRouter.status.equalsIgnoreCase("3")) {
                    isExpand = true;
                }
            }
            if(isExpand) {
                devices.add(device.macAddress);
            }
        }
        // Direct clients
        for (Object obj : clientList) {
            ASClient client = (ASClient) obj;
            if (!clientMacs.contains(client.mac) &&
                    (client.apMac.equalsIgnoreCase(device.macAddress) ||
                            (client.apMac.equals("") && client.online))) {
                devices.add(client);
            }
        }
        // Child nodes and their clients
        ArrayList pdArrayList = device.nodeList;
        for (Object obj : pdArrayList) {
            ASDevice subDevice = (ASDevice) obj;
            // A node in upgradingMacs is dropped together with all of its clients.
            if (upgradingMacs.contains(subDevice.macAddress)) {
                Log.i("AiHome", "DeviceListAllAimesh2Fragment: RE is upgrading: " + subDevice.macAddress + ", do not add to list.");
            } else {
                devices.add(subDevice);
                for (Object obj1 : clientList) {
                    ASClient client = (ASClient) obj1;
                    if (!clientMacs.contains(client.mac) && client.apMac.equals(subDevice.macAddress)) {
                        devices.add(client);
                    }
                }
            }
        }
        // Offline clients
        for (Object obj : clientList) {
            ASClient client = (ASClient) obj;
            // Offline clients are collected last, leaving out MACs already shown as onboarding
            // routers.
            if (!clientMacs.contains(client.mac) && !client.online) {
                offlineClients.add(new OfflineClient(client));
            }
        }
    }

    /**
     * Returns the MACs of selected wrappers, in list order. The instanceof check skips any element
     * that is not an OfflineClient.
     */
    private List getOfflineMacs() {
        List macAddresses = new ArrayList();
        for (Object obj : offlineClients) {
            if (obj instanceof OfflineClient) {
                OfflineClient offlineClient = (OfflineClient) obj;
                if (offlineClient.selected) {
                    macAddresses.add(offlineClient.client.mac);
                }
            }
        }
        return macAddresses;
    }

    private void setupHeaderViews() {
        final ImageView toggle = rootView.findViewById(R.id.tv_toggle_offline);
        final TextView edit = rootView.findViewById(R.id.tv_offline_edit);
        final TextView done = rootView.findViewById(R.id.tv_offline_done);
        final View container = rootView.findViewById(R.id.container_offline_header);

        // The edit and done controls and the offline header appear only when offlineEditLevel is
        // at least 1. Below that, both the header and the offline list stay hidden whatever
        // offlineVisible says.
        if (engine.currentDevice.offlineEditLevel >= 1) {
            if (offlineMode == OFFLINE_MODE.EDIT) {
                edit.setVisibility(View.VISIBLE);
                edit.setText(R.string.cancel);
                done.setText(R.string.finish);
            } else if (offlineMode == OFFLINE_MODE.VIEW) {
                edit.setVisibility(View.GONE);
                done.setText(R.string.sort_by);
            }

            container.setVisibility(offlineVisible ? View.VISIBLE : View.GONE);
            offlineRecycler.setVisibility(offlineVisible ? View.VISIBLE : View.GONE);
        } else {
            container.setVisibility(View.GONE);
            offlineRecycler.setVisibility(View.GONE);
        }

        // A down arrow means expanded and an up arrow means collapsed. The accessibility
        // description is set to match.
        toggle.setImageResource(offlineVisible ?
                R.drawable.ic_arrow_header_down :
                R.drawable.ic_arrow_header_up);
        AccessibilityUtil.setToggleDescription(toggle, !offlineVisible);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the list's current visibility rather than offlineVisible to decide the
                // direction, then saves the new state in the engine map for later instances.
                if (offlineRecycler.getVisibility() == View.VISIBLE) {
                    offlineVisible = false;
                    offlineRecycler.setVisibility(View.GONE);
                    toggle.setImageResource(R.drawable.ic_arrow_header_up);
                    if (engine.currentDevice.offlineEditLevel >= 1) {
                        container.setVisibility(View.GONE);
                    }
                } else {
                    offlineVisible = true;
                    offlineRecycler.setVisibility(View.VISIBLE);
                    toggle.setImageResource(R.drawable.ic_arrow_header_down);
                    if (engine.currentDevice.offlineEditLevel >= 1) {
                        container.setVisibility(View.VISIBLE);
                    }
                }
                engine.commitsById.put(offlineVisibleKey, offlineVisible);
                AccessibilityUtil.setToggleDescription(toggle, !offlineVisible);
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves edit mode without sending any removal.
                offlineMode = OFFLINE_MODE.VIEW;
                updateOfflineUi();
                offlineAdapter.notifyDataSetChanged();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In edit mode, switches to VIEW before opening the clean dialog. The adapter
                // keeps its old mode until updateOfflineUi or the refresh completion pushes the
                // new one.
                if (offlineMode == OFFLINE_MODE.EDIT) {
                    offlineMode = OFFLINE_MODE.VIEW;
                    showOfflineCleanDialog();
                } else {
                    offlineMode = OFFLINE_MODE.EDIT;
                    updateOfflineUi();
                }
            }
        });
    }

    /**
     * Returns false, changing nothing, when the device or the adapter is missing; the adapter is
     * null before onCreateView. Otherwise it rebuilds obRouters from device.newOnboardingList,
     * keyed by MAC, and rebuilds the main list.
     */
    private boolean parseNewOnboardingList() {
        if (device == null) {
            return false;
        }
        if(deviceAdapter == null) {
            return false;
        }
        obRouters.clear();

        JSONObject obRouter = device.newOnboardingList;
        Iterator<String> keys = obRouter.keys();
        Set<String> macAddresses = new HashSet<>();

        while(keys.hasNext()) {
            String key = keys.next();
            macAddresses.add(key);
            try {
                JSONObject json = obRouter.getJSONObject(key);
                // Missing fields fall back to a fixed model name or to empty strings.
                String model = json.optString("model_name", "Example Router");
                String ip = json.optString("ip", "");
                String countryCode = json.optString("tcode", "");
                String status = json.optString("status", "");
                JSONObject miscInfo = json.optJSONObject("misc_info");
                // The sub-status is read from misc_info under the key "1".
                String subStatus = miscInfo != null ? miscInfo.optString("1", "") : "";

                // Empty keys are skipped, but only after being added to macAddresses.
                if(key.isEmpty()) {
                    ASLog.d("AiHome", "updateUI mGetNewObListCommit macAddress = " + key.isEmpty());
                    continue;
                }

                ObRouter router = new ObRouter(key, model, ip);
                router.tcode = countryCode;
                router.status = status;
                router.miscInfo = subStatus;
                ASLog.d("AiHome", "updateUI mGetNewObListCommit obRouter.macAddress = " + router.macAddress);
                ASLog.d("AiHome", "updateUI mGetNewObListCommit obRouter.status = " + router.status);

                boolean isInTopology = false;
                // With status "9" and a MAC that matches a mesh node, there are two outcomes. If
                // ErrorHandleUtils.isBt8WithBuggyFirmware is true, the status becomes "10", the
                // node is hidden through upgradingMacs, and it is passed to the ViewModel if it
                // can upgrade. Otherwise the entry is dropped, because the node already appears in
                // the tree.
                if (router.status.equalsIgnoreCase("9")) {
                    ArrayList pdArrayList = device.nodeList;
                    for (Object obj : pdArrayList) {
                        ASDevice subDevice = (ASDevice) obj;

                        if (router.macAddress.equalsIgnoreCase(subDevice.macAddress)) {
                            if (ErrorHandleUtils.isBt8WithBuggyFirmware(subDevice.modelName, subDevice.firmwareVersion)) {
                                router.status = "10";
                                upgradingMacs.add(subDevice.macAddress);
                                if (subDevice.canUpgrade) {
                                    errorViewModel.addUpgradeDevice(subDevice.macAddress, subDevice);
                                }
                            } else {
                                // If topology hide this item
                                isInTopology = true;
                            }
                        }
                    }
                }
                if (isInTopology) {
                    ASLog.d("AiHome", "updateUI mGetNewObListCommit done isInTopology macAddress = " + key);
                    continue;
                }
                obRouters.add(router);

                // Carries the adapter's existing selection over into the new router objects.
                if(deviceAdapter.obSelectedMacAddresses.contains(router.macAddress)) {
                    router.listed = true;
                }
            } catch (Exception e) {
                Log.d("AiHome", Log.getStackTraceString(e));
            }
        }

        // Drops hidden MACs that no longer appear in the onboarding list. Example: upgradingMacs
        // {X, Y} with keys {X} leaves {X}, so node Y shows again in the rebuild that follows.
        upgradingMacs.removeIf(mac -> !macAddresses.contains(mac));
        updateClientLists();
        deviceAdapter.notifyDataSetChanged();

        return true;
    }

    private void setHeaderToggleEnabled(boolean enabled) {
        ImageView toggle = rootView.findViewById(R.id.tv_toggle_offline);
        toggle.setEnabled(enabled);
        // A disabled toggle is dimmed to 0.25 alpha; the enabled alpha is 0.55.
        toggle.setAlpha(enabled ? 0.55f : 0.25f);
    }

    private void setOfflineSectionVisible(boolean visible) {
        View offline = rootView.findViewById(R.id.cl_offline);
        int visibility = visible ? View.VISIBLE : View.GONE;
        offline.setVisibility(visibility);
    }

    private void showProgressDialog() {
        // Not cancelable, so the user waits until engineCallback closes it, on failure or after
        // the follow-up mesh node request completes.
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.aimesh_progress_dialog_title);
        progressDialog.setMessage(getString(R.string.aimesh_offline_clients_refresh));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void showOfflineCleanDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        OfflineCleanDialog dialog = OfflineCleanDialog.newInstance();
        dialog.setCallback(new OfflineCleanDialog.Callback() {

            @Override
            public void onRemove() {
                removeOfflineClients();
            }

            @Override
            public void onClearAll() {
                deleteOfflineClients();
            }

            @Override
            public void onCancel() {
                Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("OfflineCleanDialog");
                if (prev != null) {
                    DialogFragment df = (DialogFragment) prev;
                    df.dismiss();
                }
                updateOfflineUi();
            }
        });
        // The tag lets onCancel find and dismiss this dialog through the fragment manager.
        dialog.show(ft, "OfflineCleanDialog");
    }

    private void updateOfflineUi() {
        // The whole offline section is shown only when at least one offline client exists.
        if(offlineClients != null && offlineClients.size() > 0) {
            setOfflineSectionVisible(true);
        } else {
            setOfflineSectionVisible(false);
        }

        TextView edit = rootView.findViewById(R.id.tv_offline_edit);
        TextView done = rootView.findViewById(R.id.tv_offline_done);

        if (engine.currentDevice.offlineEditLevel >= 1) {
            if (offlineMode == DeviceListAllAimesh2Fragment.OFFLINE_MODE.EDIT) {
                edit.setVisibility(View.VISIBLE);
                edit.setText(R.string.cancel);
                done.setText(R.string.finish);
                // The collapse toggle is disabled while editing, so the list cannot be hidden
                // during a selection.
                setHeaderToggleEnabled(false);
            } else if (offlineMode == DeviceListAllAimesh2Fragment.OFFLINE_MODE.VIEW) {
                edit.setVisibility(View.GONE);
                done.setText(R.string.sort_by);
                setHeaderToggleEnabled(true);
            }

            offlineAdapter.setOfflineMode(offlineMode);
            offlineAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Public hook for host code to rebuild the lists. It does nothing before onCreateView has
     * created the adapters.
     */
    public void refresh() {
        if (deviceAdapter == null || offlineAdapter == null) {
            return;
        }
        updateClientLists();
        deviceAdapter.notifyDataSetChanged();
        offlineAdapter.notifyDataSetChanged();
    }
}
