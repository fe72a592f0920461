/*
 * Lets the user see and change how the current device connects to its WAN. onCreateView builds the
 * list of connection types and starts a WAN read. uiCallback is registered only between onResume
 * and onPause, and it checks three commits in turn: the read fills the IP rows and enables or
 * disables the choices, a DHCP or special-type write leads to an apply commit, and the apply
 * either opens the Wi-Fi reconnect guide or redraws the list. PPPoE and static IP choices open
 * their own setup fragments instead of writing here. dhcpCommit is shared by the DHCP and
 * special-type writes.
 */
package com.teltario.aihome.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.feature.ConnectedWifiGuideFragment;
import com.teltario.aihome.model.DualWanConfigModel;
import com.teltario.aihome.util.NetUtil;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.NetworkUtils;
import com.valvibex.aiwizardlibrary.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WanConnectTypeFragment extends ToolbarFragment {
    /**
     * wanCommit is the first read, dhcpCommit the pending write from either DHCP or a special
     * type, and specialCommit the apply that starts only after that write reports result 1. Each
     * one stays null until it is started.
     */
    private ASDevice device; private ASCommit wanCommit; private ASCommit dhcpCommit; private ASCommit specialCommit;
    private ConnectTypeAdapter adapter; private LinearLayout ipContainer; private TextView actionButton;
    public static WanConnectTypeFragment newInstance() { return new WanConnectTypeFragment(); }
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The device is captured once here. The bound rows and the callback's wanType checks read
        // AiHomeEngine's currentDevice again instead.
        device = AiHomeEngine.getInstance().currentDevice;
        View view = inflater.inflate(2131559099, container, false);
        RecyclerView rv = view.findViewById(R.id.rv_connect_type);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        ipContainer = view.findViewById(R.id.ip_container);
        actionButton = view.findViewById(R.id.action_button);
        List<String> items = new ArrayList<>();
        // Base types come from a string array resource. The four extra types are added after them,
        // in this order, only when the matching support flag is positive and the region string
        // contains "JP".
        for (String item: getResources().getStringArray(2130903053)) items.add(item);
        if (device.v6plusSupport > 0 && device.region.contains("JP")) items.add("v6plus");
        if (device.ocnvcSupport > 0 && device.region.contains("JP")) items.add("ocnvc");
        if (device.dsliteSupport > 0 && device.region.contains("JP")) items.add("dslite");
        if (device.v6optSupport > 0 && device.region.contains("JP")) items.add("v6opt");
        // The cached WAN info is reset and a fresh read is started. uiCallback picks up its commit
        // and also dismisses this dialog.
        showCancelableProgressDialog(true);
        device.resetWanInfo();
        wanCommit = device.getWan(null);
        adapter = new ConnectTypeAdapter(items);
        rv.setAdapter(adapter); return view;
    }
    /**
     * Because registration follows onResume and onPause, commit states are only checked while the
     * fragment is resumed.
     */
    @Override public void onPause() { super.onPause(); AiHomeEngine.getInstance().removeCallback(uiCallback); }
    @Override public void onResume() { super.onResume(); AiHomeEngine.getInstance().addCallback(uiCallback); }
    @Override public void onViewCreated(View view, Bundle savedInstanceState) { super.onViewCreated(view, savedInstanceState); toolbar.setTitle(getString(2132021058)); }
    /**
     * A commit is handled when its state is 2 and is then moved to 3, so repeated updateUI calls
     * act on it only once. The three checks run independently in one pass, the method returns true
     * each time, and the argument is not used.
     */
    AiHomeEngine.Callback uiCallback = new AiHomeEngine.Callback() { @Override public boolean updateUI(long k) {
        if(wanCommit != null && wanCommit.state == 2)
        { wanCommit.state = 3; dismissProgressDialog(); addIpInfoRows(); updateView(); } if(dhcpCommit != null && dhcpCommit.state == 2)
        { dhcpCommit.state = 3;
            // A write with result 1 goes on to applyWanSetting. Any other result ends the flow
            // here with the dialog dismissed and a toast.
            if(dhcpCommit.result == 1) specialCommit = device.applyWanSetting(null);
            else { dismissProgressDialog(); Toast.makeText(getContext(), 2132019819, Toast.LENGTH_SHORT).show(); } }
        if(specialCommit != null && specialCommit.state == 2)
        { specialCommit.state = 3; dismissProgressDialog();
            // After the apply, the engine's current wanType decides what comes next. A special
            // type opens the reconnect guide, and anything else redraws the rows so the check icon
            // moves.
            if(ASProductDatabase.isSpecialWanType(AiHomeEngine.getInstance().currentDevice.wanType))
                goConnectedWifiGuide(); else adapter.notifyDataSetChanged(); } return true; } };
    /**
     * Rows are added to ipContainer without clearing it, and the edit icon is hidden so they are
     * read-only. With a non-empty IPv6 address, two rows are added, IPv6 first and then IPv4, each
     * with a suffix on its title. Otherwise a single IPv4 row is added with the plain title.
     */
    private void addIpInfoRows() {
        String title = getString(2132020705);
        if (!device.wanIpv6Address.isEmpty()) {
            View ipv6Row = getLayoutInflater().inflate(2131559158, ipContainer, false);
            ((TextView) ipv6Row.findViewById(R.id.ip_title_text)).setText(title + " (IPv6)");
            ((TextView) ipv6Row.findViewById(R.id.ip_value_text)).setText(device.wanIpv6Address);
            ipv6Row.findViewById(R.id.ip_edit_icon).setVisibility(View.GONE);
            ipContainer.addView(ipv6Row);
            View ipv4Row = getLayoutInflater().inflate(2131559158, ipContainer, false);
            ((TextView) ipv4Row.findViewById(R.id.ip_title_text)).setText(title + " (IPv4)");
            ((TextView) ipv4Row.findViewById(R.id.ip_value_text)).setText(device.wanIpAddress);
            ipv4Row.findViewById(R.id.ip_edit_icon).setVisibility(View.GONE);
            ipContainer.addView(ipv4Row);
        } else {
            View view = getLayoutInflater().inflate(2131559158, ipContainer, false);
            ((TextView) view.findViewById(R.id.ip_title_text)).setText(title);
            ((TextView) view.findViewById(R.id.ip_value_text)).setText(device.wanIpAddress);
            view.findViewById(R.id.ip_edit_icon).setVisibility(View.GONE);
            ipContainer.addView(view);
        }
    }
    private void updateView() {
        // wanSettingState 1 locks the action button and every type row, and any other value
        // unlocks them. The adapter flag only takes effect on rebind, so the notify is needed.
        if(device.wanSettingState == 1) {
            actionButton.setEnabled(false);
            adapter.setItemsEnabled(false);
        } else { actionButton.setEnabled(true); adapter.setItemsEnabled(true); }
        adapter.notifyDataSetChanged();
    }
    /**
     * Writes DHCP with every static and PPPoE field blank and both the DHCP and DNS enable flags
     * set to "1". uiCallback picks up the result through dhcpCommit. A JSON exception is only
     * logged.
     */
    private void setDhcpWanType() {
        showProgressDialog();
        try {
            JSONObject object = new JSONObject();
            object.put("wanType", "DHCP");
            object.put("wanServer", "");
            object.put("wanEnableDHCP", "1");
            object.put("wanPppoeAccount", "");
            object.put("wanPppoePassword", "");
            object.put("wanIpAddress", "");
            object.put("wanSubnetMask", "");
            object.put("wanGateway", "");
            object.put("wanEnableDNS","1");
            object.put("wanDNS1", "");
            object.put("wanDNS2", "");
            dhcpCommit = device.setWan(object); }
        catch (Exception e) { Log.d("AiWizard", "setDhcp exception", e); }
    }
    /**
     * Sends only the wanType key. It shares dhcpCommit, so the same result-1 check and apply step
     * in uiCallback follow.
     */
    private void setSpecialWanType(@NonNull String type) {
        Log.d("AiHome", "WanConnectTypeFragment - setSpecialWanType : " + type);
        showProgressDialog();
        try {
            JSONObject object = new JSONObject();
            object.put("wanType", type);
            dhcpCommit = device.setWan(object); }
        catch (Exception e) { Log.d("AiWizard", "setSpecialWanType exception", e); }
    }
    /**
     * Each row shows a type's display name, with a check icon on the device's current wanType.
     * Clicks are wired only while clickable is true.
     */
    class ConnectTypeAdapter extends RecyclerView.Adapter<ConnectTypeAdapter.ViewHolder> {
        /**
         * clickable starts false, so the rows stay inert until updateView runs after the WAN read.
         */
        private List items; private boolean clickable;
        ConnectTypeAdapter(List list) { items = list; }
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView; private ImageView iconView;
            public ViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.title);
                iconView = itemView.findViewById(R.id.icon);
            }
        }
        @NonNull @Override public ConnectTypeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(2131559228, parent, false);
            return new ViewHolder(view); }
        @Override public void onBindViewHolder(@NonNull ConnectTypeAdapter.ViewHolder holder, int position) {
            String type = (String) items.get(position);
            holder.titleView.setText(NetUtil.getWanTypeDisplayName(getContext(), type));
            holder.iconView.setImageResource(2131232158);
            // The icon is shown only on the row whose type equals the current wanType. INVISIBLE
            // keeps its space, so every row keeps the same layout.
            if(type.equals(AiHomeEngine.getInstance().currentDevice.wanType))
                holder.iconView.setVisibility(View.VISIBLE);
            else holder.iconView.setVisibility(View.INVISIBLE);
            if(clickable) {
                holder.titleView.setEnabled(true);
                holder.iconView.setEnabled(true);
                // A disabled row clears its listener, so a recycled holder does not keep the one
                // from an earlier enabled bind.
                holder.itemView.setOnClickListener(v -> handleClick(position));
            } else {
                holder.titleView.setEnabled(false);
                holder.iconView.setEnabled(false);
                holder.itemView.setOnClickListener(null);
            }
        }
        @Override public int getItemCount() { return items != null ? items.size() : 0; }
        public void setItemsEnabled(boolean enabled) { clickable = enabled; }
        /**
         * Dispatch is by exact type string. A type that matches none of these and is not special
         * is ignored.
         */
        private void handleClick(int position) {
            String type = (String) items.get(position);
            if (type.equals("PPPoE")) onPppoeSelected();
            else if (type.equals("DHCP")) onDhcpSelected();
            else if (type.equals("Static IP")) onStaticIpSelected();
            else if(ASProductDatabase.isSpecialWanType(type)) onSpecialWanSelected(type);
        }
    }
    /**
     * PPPoE opens its setup page straight away, with no confirmation, and goes on the back stack
     * under the class's simple name.
     */
    private void onPppoeSelected() {
        PppoeFragment fragment = PppoeFragment.newInstance();
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, "");
        transaction.addToBackStack(fragment.getClass().getSimpleName());
        transaction.commit();
    }
    private void onDhcpSelected() { showDhcpDialog(); }
    private void onStaticIpSelected() { confirmStaticIp(); }
    /**
     * A confirmation is asked before static IP setup only when auto WAN is supported and a
     * dual-WAN config exists. If either is missing, setup opens with detection left on (false).
     */
    private void confirmStaticIp() {
        if(device.autoWanSupport <= 0 || device.dualWanConfigJson.isEmpty()) { goStaticIpSetup(false); return; }
        String allWanNames = getString(2132018457);
        String allWanJson = device.dualWanConfigJson;
        try {
            // If parsing fails or gives null, the dialog is still shown using the default name
            // string. For example, with autowanEnable "1" and several ethernetWanMap entries, only
            // the first entry in the map's iteration order supplies the name.
            DualWanConfigModel config = new Gson().fromJson(allWanJson, DualWanConfigModel.class);
            if (config != null) {
                String wanEnable = config.autowanEnable;
                if(!"1".equals(wanEnable)) { goStaticIpSetup(false); return; }
                Map<String, DualWanConfigModel.EthernetWan> map = config.ethernetWanMap;
                for (Map.Entry<String, DualWanConfigModel.EthernetWan> entry : map.entrySet()) {
                    allWanNames = entry.getValue().getWanName();
                    break; }
            } } catch (JsonSyntaxException e) { Log.d("AiWizard", "confirmStaticIP exception", e); }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(2132019653);
        // The %1$@, %2$@ and %3$@ placeholders are filled by plain string replacement: the first
        // two with resource strings, the third with the WAN name.
        builder.setMessage(getString(2132020273).replace("%1$@", getString(2132021084)).replace("%2$@", getString(2132021057)).replace("%3$@", allWanNames));
        builder.setNegativeButton(2132017613, null);
        // Confirming opens static IP setup with auto WAN detection disabled. The negative button
        // only closes the dialog.
        builder.setPositiveButton(2132017620, (dialog, which) -> onStaticIpConfirmed(dialog, which));
        builder.show();
    }
    private void goStaticIpSetup(boolean disableAutoWanDetection) {
        Log.i("AiHome","WanConnectTypeFragment - goStaticIPSetupPage - Disable auto WAN detection: "+disableAutoWanDetection);
        Fragment fragment = StaticIpFragment.newInstance(disableAutoWanDetection);
        FragmentTransaction transaction  = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment,"");
        transaction.addToBackStack(fragment.getClass().getSimpleName());
        transaction.commit(); }
    private void onStaticIpConfirmed(DialogInterface dialog, int which) { goStaticIpSetup(true); }
    /**
     * DHCP is written only after the user confirms. Cancelling writes nothing.
     */
    private void showDhcpDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(2132019653); dialog.setMessage(getString(2132018319));
        dialog.setNegativeButton(2132017613, null);
        dialog.setPositiveButton(2132017620, (d, which) -> setDhcpWanType());
        dialog.show(); }
    /**
     * Special types get one extra warning line ahead of the same message text that the DHCP dialog
     * uses.
     */
    private void showSpecialWanDialog(@NonNull String type) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(2132019653);
        dialog.setMessage(getString(2132021076) + "\n" + getString(2132018319));
        dialog.setNegativeButton(2132017613, null);
        dialog.setPositiveButton(2132017620, (d, which) -> onSpecialWanConfirmed(type, d, which));
        dialog.show(); }
    private void onSpecialWanSelected(@NonNull String type) { showSpecialWanDialog(type); }
    private void onSpecialWanConfirmed(@NonNull String type, DialogInterface dialog, int which) { setSpecialWanType(type); }
    private void goConnectedWifiGuide() {
        NetworkUtils networkUtils = NetworkUtils.getInstance(getContext());
        // A remote device passes -1 as the target network id. A local one passes the phone's
        // current network id.
        int targetNetId = device.isRemote ? -1 : networkUtils.getCurrentNetworkId();
        Fragment fragment = ConnectedWifiGuideFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("target_network_id", targetNetId);
        fragment.setArguments(bundle);
        // Unlike the other navigations here, this uses commitAllowingStateLoss, so it does not
        // throw if the activity's state has already been saved.
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, ConnectedWifiGuideFragment.class.getName()).addToBackStack(ConnectedWifiGuideFragment.class.getName()).commitAllowingStateLoss(); }
}
