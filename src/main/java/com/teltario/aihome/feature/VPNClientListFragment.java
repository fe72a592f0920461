package com.teltario.aihome.feature;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the VPN clients from device.vpnClientList, each with an on/off switch. While a client is
 * connecting, the list is re-queried every pollIntervalMs on a background HandlerThread.
 */
public class VPNClientListFragment extends ToolbarFragment implements Toolbar.OnMenuItemClickListener {

    private ASDevice device;
    private List vpnClients;
    private SwipeRefreshLayout swipeRefreshLayout;
    private VpnAdapter adapter;
    private ASCommit vpnCommit;
    private HandlerThread handlerThread;
    private Handler pollHandler;
    /**
     * 3000 ms serves both as the delay of the first poll after a toggle and as the gap between
     * repeats.
     */
    private final int pollIntervalMs = 3000;

    /**
     * Rebuilds the list from the device JSON. A missing type, active or index becomes -1, missing
     * strings become "", and a missing state becomes 0. An entry that fails to parse is skipped
     * and the rest are kept.
     */
    private void loadVpnClients(){
        vpnClients.clear();
        JSONArray vpns = device.vpnClientList;
        if(vpns != null){
            for(int i = 0; i < vpns.length(); i++){
                VpnClient client = new VpnClient();
                JSONObject vpnClient;
                try {
                    vpnClient = vpns.getJSONObject(i);
                    client.type = vpnClient.has("type") ? vpnClient.getInt("type") : -1;
                    client.description = vpnClient.has("description") ? vpnClient.getString("description") : "";
                    client.username = vpnClient.has("username") ? vpnClient.getString("username") : "";
                    client.password = vpnClient.has("password") ? vpnClient.getString("password") : "";
                    client.active = vpnClient.has("active") ? vpnClient.getInt("active") : -1;
                    client.index = vpnClient.has("index") ? vpnClient.getInt("index") : -1;
                    client.state = vpnClient.has("state") ? vpnClient.getInt("state") : 0;
                    ASLog.d("AiHome", "VPNClientListFragment getData vpnClient.type = " + client.type);
                    ASLog.d("AiHome", "VPNClientListFragment getData vpnClient.isActive = " + client.active);
                    ASLog.d("AiHome", "VPNClientListFragment getData vpnClient.index = " + client.index);
                    ASLog.d("AiHome", "VPNClientListFragment getData vpnClient.status = " + client.state);

                    // Server is read only for types 0 and 1. For other types server stays null and
                    // pptpOptions stays 0.
                    if (client.type == 0) {
                        client.pptpOptions = vpnClient.has("pptp_options") ? vpnClient.getInt("pptp_options") : -1;
                        client.server = vpnClient.has("server") ? vpnClient.getString("server") : "";
                    } else if (client.type == 1) {
                        client.server = vpnClient.has("server") ? vpnClient.getString("server") : "";
                    }
                    vpnClients.add(client);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reissues the query and reposts itself, so it repeats until the handler's callbacks are
     * removed. It runs on the HandlerThread, not the main thread.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            vpnCommit = device.queryVpnClientList();
            pollHandler.postDelayed(this, pollIntervalMs);
        }
    };

    /**
     * Schedules a poll only when some client has state 1.
     */
    private void schedulePollIfPending() {
        if(vpnClients != null
                && vpnClients.stream().filter(it -> ((VpnClient)it).state == 1).findFirst().isPresent()){
            pollHandler.postDelayed(pollRunnable, pollIntervalMs);
        }
    }

    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long timestamp) {

            // On failure the list keeps its old contents and vpnCommit is kept, already marked 3.
            // On success vpnCommit is cleared, and polling continues only while a client is still
            // at state 1.
            if (vpnCommit != null && vpnCommit.state == 2) {
                vpnCommit.state = 3;
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
                dismissProgressDialog();

                if (vpnCommit.result != 1) {
                    Toast.makeText(getContext(), R.string.fw_res_failed, Toast.LENGTH_SHORT).show();
                } else {
                    loadVpnClients();
                    adapter.notifyDataSetChanged();
                    vpnCommit = null;
                    schedulePollIfPending();
                }
            }

            return true;
        }
    };

    public VPNClientListFragment() {
    }

    public static VPNClientListFragment newInstance() {
        VPNClientListFragment fragment = new VPNClientListFragment();
        return fragment;
    }

    private void openAddVpnClient(){
        VpnClientAddFragment vpnClientAddFragment = VpnClientAddFragment.newInstance();
        FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
        // in this list's own frame: coming back makes its view again, which reads the list anew
        trans.replace(getId(), vpnClientAddFragment,"VpnClientAddFragment");
        trans.addToBackStack("null");
        trans.commitAllowingStateLoss();
    }

    /**
     * A new HandlerThread is started each time the view is created. The progress dialog stays up
     * until the first query completes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_vpn_list, container, false);

        handlerThread = new HandlerThread("VpnStatusHandlerThread");
        handlerThread.start();
        pollHandler = new Handler(handlerThread.getLooper());

        vpnClients = new ArrayList();

        RecyclerView recyclerView = rootView.findViewById(R.id.vpn_list_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new VpnAdapter();
        recyclerView.setAdapter(adapter);

        this.showProgressDialog();
        configureCancelDialog();

        device = AiHomeEngine.getInstance().currentDevice;
        vpnCommit = device.queryVpnClientList();
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Replaces vpnCommit, so an earlier pending query is no longer tracked.
                vpnCommit = device.queryVpnClientList();
            }
        });
        return rootView;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.add_item){
            openAddVpnClient();
        }
        return false;
    }

    /**
     * Removes every queued poll. Polling resumes only after a toggle, or when a completed query
     * still shows a client at state 1.
     */
    @Override
    public void onPause() {
        super.onPause();
        AiHomeEngine.getInstance().removeCallback(engineCallback);
        pollHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(engineCallback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar.setTitle(getString(R.string.vpn_network));
        toolbar.inflateMenu(R.menu.context);
        toolbar.setOnMenuItemClickListener(this);
        Menu menu = toolbar.getMenu();
        // Refresh is hidden, and refreshing is done by swiping.
        menu.findItem(R.id.refresh_item).setVisible(false);
    }

    /**
     * For int fields, -1 marks a value missing from the JSON, except state, which defaults to 0.
     */
    class VpnClient{
        String description;
        int type;
        String username;
        int pptpOptions;
        String password;
        int active;
        int state;
        int index;
        String server;
    }

    class VpnAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.vpn_client_item,parent,false);

            return new VpnClientViewHolder(v);
        }

        /**
         * Type 0 is labelled PPTP, 1 L2TP and 2 OPENVPN, and any other type gets a blank label.
         * The status reflects state only when active is 1; an inactive row always shows offline.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            VpnClient vpnClient = (VpnClient) vpnClients.get(position);
            VpnClientViewHolder vpnClientViewHolder = (VpnClientViewHolder)holder;
            vpnClientViewHolder.nameText.setText(vpnClient.description);
            String type = "";
            if (vpnClient.type == 0)
                type = "PPTP";
			else if (vpnClient.type == 1)
			    type = "L2TP";
			else if (vpnClient.type == 2)
			    type = "OPENVPN";
            vpnClientViewHolder.typeText.setText(type);
            vpnClientViewHolder.enableSwitch.setChecked(vpnClient.active == 1);
            vpnClientViewHolder.progressBar.setVisibility(View.INVISIBLE);

            vpnClientViewHolder.statusIcon.setVisibility(View.VISIBLE);
            if(vpnClient.active == 1){
                switch(vpnClient.state){
                    case 1:
                        vpnClientViewHolder.statusIcon.setVisibility(View.INVISIBLE);
                        vpnClientViewHolder.progressBar.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        vpnClientViewHolder.statusIcon.setImageResource(R.drawable.ic_check);
                        // The icon colour depends on the engine's pendingCount being 2.
                        if(AiHomeEngine.getInstance().pendingCount == 2)
                            vpnClientViewHolder.statusIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.text_color_green));
                        else
                            vpnClientViewHolder.statusIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.vpn_status_running));
                        // Binding a settled row, whether connected here or failed below, stops all
                        // polling. This happens during notifyDataSetChanged after each query.
                        pollHandler.removeCallbacksAndMessages(null);
                        break;
                    case 0:
                        vpnClientViewHolder.statusIcon.setImageResource(R.drawable.vpn_client_offline);
                        vpnClientViewHolder.statusIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.vpn_status_stopped));
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        vpnClientViewHolder.statusIcon.setImageResource(R.drawable.vpn_client_fault);
                        vpnClientViewHolder.statusIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.vpn_status_red));
                        pollHandler.removeCallbacksAndMessages(null);
                        break;
                }
            }else{// not active
                vpnClientViewHolder.statusIcon.setImageResource(R.drawable.vpn_client_offline);
                vpnClientViewHolder.statusIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.vpn_status_stopped));
            }

            // The listener is set again on every bind because holders are recycled, and it
            // captures the client at this position.
            vpnClientViewHolder.enableSwitch.setOnClickListener(v -> onClientChecked(holder, vpnClient, v));
        }

        @Override
        public int getItemCount() {
            return vpnClients != null ? vpnClients.size() : 0;
        }

        /**
         * Only one client is active at a time, so every row is reset to inactive and state 0
         * first. Turning a client off also sets state 1, but the row shows offline since it is
         * inactive.
         */
        private void onClientChecked(RecyclerView.ViewHolder holder, VpnClient vpnClient, View v){
            VpnClientViewHolder vpnClientViewHolder = (VpnClientViewHolder)holder;

            int active = (vpnClientViewHolder.enableSwitch.isChecked() == true) ? 1 : 0;

            // set all to inactive
            for (Object item : vpnClients){
                ((VpnClient)item).state = 0;
                ((VpnClient)item).active = 0;
            }

            // set current to checking
            vpnClient.state = 1;
            vpnClient.active = active;

            // Redraws before sending so the spinner appears at once.
            notifyDataSetChanged();

            if (active == 1) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("type", vpnClient.type);
                    jsonObject.put("index", vpnClient.index);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Connect names the client by {"type","index"}, while disconnect takes no target.
                // commitVpnSettings(null) follows in both cases.
                device.connectVpnClient(jsonObject);
            } else {
                device.disconnectVpnClient();
            }
            device.commitVpnSettings(null);

            // Polling starts only when connecting, with the first query after 3000 ms.
            if (active == 1)
                pollHandler.postDelayed(pollRunnable, pollIntervalMs);
        }
    }

    class VpnClientViewHolder extends RecyclerView.ViewHolder{
        private TextView nameText;
        private TextView typeText;
        private Switch enableSwitch;
        private ImageView statusIcon;
        private ProgressBar progressBar;
        public VpnClientViewHolder(View itemView) {
            super(itemView);
            statusIcon = itemView.findViewById(R.id.status_icon_image_view);
            progressBar = itemView.findViewById(R.id.status_progress_bar);
            nameText = itemView.findViewById(R.id.text);
            // The type label uses the layout's hint_txt view.
            typeText = itemView.findViewById(R.id.hint_txt);
            enableSwitch = itemView.findViewById(R.id.onoff);
        }
    }
}
