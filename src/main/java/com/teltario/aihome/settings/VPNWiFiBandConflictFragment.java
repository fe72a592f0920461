/*
 * Lets the user choose, for the 2.4 GHz and 5 GHz bands separately, whether VPN Wi-Fi goes on the
 * new SSID, on that band's enabled guest network, or on neither, and then applies the choice. Each
 * band has a list of labels and a SparseBooleanArray of checked positions, and both are shared
 * with an ItemListAdapter. Each click updates that array and calls prepareApplyBtn to enable or
 * disable Apply. applySetup turns the two selections into a bit flag and starts
 * VPNWiFiFeature.enableVPNWiFi asynchronously. The result is posted to the UI thread, which opens
 * VPNWiFiFinalFragment on success or shows a toast on failure.
 */
package com.teltario.aihome.settings;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.MainActivityBaseFragment;
import com.teltario.aihome.commonui.SelectedItemCheckBox;
import com.teltario.aihome.commonui.ThemeFillButton;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.util.DialogManager;
import com.teltario.aihome.util.ListItemHelper;
import com.teltario.aihome.wizard.VPNWiFiFeature;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.NetworkUtils;
import com.valvibex.aiwizardlibrary.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VPNWiFiBandConflictFragment extends MainActivityBaseFragment {
    /**
     * Shown while enableVPNWiFi runs; onSetupVPNWiFiFinished dismisses it and sets it back to
     * null.
     */
    private CommonProgressDialog2 progressDialog;

    /**
     * Read from the arguments in onCreate and passed unchanged to enableVPNWiFi.
     */
    private String shareLink = "";
    private String ssid, wifiKey;
    /**
     * Loaded in onViewCreated before either list is built, because both lists end with it and all
     * selection checks compare against it.
     */
    private String doNotApplyLabel;

    private ThemeFillButton applyButton;
    /**
     * Keys are list positions in items24G, and the value true marks the chosen row; the adapter
     * and applySetup share this one instance.
     */
    private SparseBooleanArray checked24G;
    /**
     * Holds the new SSID at position 0, then the guest SSID if that network is enabled, and always
     * doNotApplyLabel last.
     */
    private List items24G;
    private SparseBooleanArray checked5G;
    private List items5G;

    public VPNWiFiBandConflictFragment() {
    }

    /**
     * With an enabled guest entry the list becomes [ssid, guest ssid, label] at positions 0 to 2,
     * otherwise [ssid, label]. The adapter constructor checks position 0, so the new SSID starts
     * selected.
     */
    private void init24GGuestNetworkView(@NonNull View rootView) {
        TextView label = rootView.findViewById(R.id.txt_band_label_24);
        String title = getString(R.string.item_bundle_content_radiobox_title);
        String node = getString(R.string.item_node_radiobox_24);
        // The title string carries a "%@" placeholder that is replaced with the band name.
        label.setText(title.replace("%@", node));

        checked24G = new SparseBooleanArray();
        items24G = new ArrayList();
        items24G.add(ssid);

        AiHomeEngine engine = AiHomeEngine.getInstance();
        // A missing entry under "2g1.1" is only logged, and the list then has no guest row.
        NetworkUtils.GuestNetwork gn2 = engine.currentDevice.getGuestNetworkMap().get("2g1.1");
        if (gn2 == null) {
            Log.d("AiHome", "VPNWiFiBandConflictFragment - init24GGuestNetworkView - Get GN exception");
        }
        else {
            if (gn2.isEnabled) {
                items24G.add(gn2.ssid);
                TextView next = rootView.findViewById(R.id.txt_next_label_24);
                // The extra label is shown only when a guest row was added.
                next.setVisibility(View.VISIBLE);
            }
        }
        items24G.add(doNotApplyLabel);

        ItemListAdapter adapter = new ItemListAdapter(items24G, checked24G);
        RecyclerView recyclerView = rootView.findViewById(R.id.items24_view);
        RecyclerView.LayoutManager layoutManger = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManger);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Same construction as the 2.4 GHz list, but it uses the "5g1.1" guest entry and the 5 GHz
     * views.
     */
    private void init5GGuestNetworkView(@NonNull View rootView) {
        TextView label = rootView.findViewById(R.id.txt_band_label_5);
        String title = getString(R.string.item_bundle_content_radiobox_title);
        String node = getString(R.string.item_node_radiobox_5);
        label.setText(title.replace("%@", node));

        checked5G = new SparseBooleanArray();
        items5G = new ArrayList();
        items5G.add(ssid);

        AiHomeEngine engine = AiHomeEngine.getInstance();
        NetworkUtils.GuestNetwork gn5 = engine.currentDevice.getGuestNetworkMap().get("5g1.1");
        if (gn5 == null) {
            Log.d("AiHome", "VPNWiFiBandConflictFragment - init5GGuestNetworkView - Get GN exception");
        }
        else {
            if (gn5.isEnabled) {
                items5G.add(gn5.ssid);
                TextView next = rootView.findViewById(R.id.txt_next_label_5);
                next.setVisibility(View.VISIBLE);
            }
        }
        items5G.add(doNotApplyLabel);

        ItemListAdapter adapter = new ItemListAdapter(items5G, checked5G);
        RecyclerView recyclerView = rootView.findViewById(R.id.items5_view);
        RecyclerView.LayoutManager layoutManger = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManger);
        recyclerView.setAdapter(adapter);
    }

    private void initApplyButton(@NonNull View rootView) {
        applyButton = rootView.findViewById(R.id.btn_apply);
        applyButton.setOnClickListener(v -> applySetup(v));
    }

    /**
     * Runs on the UI thread. The dialog is closed first so that both outcomes leave the screen
     * usable. On failure the user stays here. On success displayData[0] and displayData[1] become
     * the SSID and key of the final screen.
     */
    private void onSetupVPNWiFiFinished(Throwable exception, String[] displayData, int appliedBandFlag) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (exception != null) {
            Log.d("AiHome", "VPNWiFiBandConflictFragment - setupVPNWiFi final exception : " + exception);
            Toast.makeText(activity, R.string.msg_operation_fail, Toast.LENGTH_SHORT).show();
        }
        else {
            AiHomeEngine engine = AiHomeEngine.getInstance();
            engine.currentDevice.clearCache();

            FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            VPNWiFiFinalFragment fragment = VPNWiFiFinalFragment.newInstance(displayData[0], displayData[1], appliedBandFlag);
            transaction.replace(R.id.content_frame, fragment)
                    .addToBackStack("VPNWiFiFinalFragment").commit();
        }
    }

    /**
     * whenComplete may call this on a worker thread, so the UI work is posted with runOnUiThread.
     * isCancelled, which applySetup set to true, is reset here on the completing thread.
     */
    private void onSetupResult(int appliedBandFlag, String[] displayData, Throwable exception) {
        activity.runOnUiThread(() -> onSetupVPNWiFiFinished(exception, displayData, appliedBandFlag));
        AiHomeEngine.getInstance().isCancelled = false;
    }

    /**
     * indexOfValue(true) returns an index into the sparse array, and keyAt turns it into a list
     * position. This needs a checked row on each band, which prepareApplyBtn requires before Apply
     * is enabled. Example: new SSID on 2.4 GHz gives 0x01 and guest on 5 GHz gives 0x08, so
     * bandFlag is 0x09. "Do Not Apply" adds no bit.
     */
    private void applySetup(View view) {
        JSONObject json = new JSONObject();
        try {
            int bandFlag = 0x00;
            int index24 = checked24G.indexOfValue(true);
            int position = checked24G.keyAt(index24);
            String selectedSSID = (String) items24G.get(position);

            if (!selectedSSID.equals(doNotApplyLabel)) {
                if (selectedSSID.equals(ssid)) {
                    bandFlag |= 0x01;
                }
                else {
                    // Any selection that is neither the label nor the new SSID is the guest row,
                    // which is the only other item in the list.
                    bandFlag |= 0x02;
                }
            }

            int index5 = checked5G.indexOfValue(true);
            position = checked5G.keyAt(index5);
            selectedSSID = (String) items5G.get(position);

            if (!selectedSSID.equals(doNotApplyLabel)) {
                if (selectedSSID.equals(ssid)) {
                    bandFlag |= 0x04;
                }
                else {
                    bandFlag |= 0x08;
                }
            }

            Log.d("k99", "Band flag : " + bandFlag);
            json.put("VPN_WIFI_SSID", ssid);
            json.put("VPN_WIFI_KEY", wifiKey);

            AiHomeEngine.getInstance().isCancelled = true;
            progressDialog = DialogManager.showProgressDialog(activity, getString(R.string.content_loading));
            // bandFlag is reassigned above, so the lambda captures this final copy.
            final int flag = bandFlag;
            // The future's result array and any exception both reach onSetupResult.
            VPNWiFiFeature.enableVPNWiFi(AiHomeEngine.getInstance().currentDevice, shareLink, json, bandFlag).whenComplete((result, ex) -> onSetupResult(flag, result, ex));
        }
        catch (JSONException e) {
            Log.d("AiHome", "VPNWiFiBandConflictFragment - setupVPNWiFi - exception.", e);
        }
    }

    /**
     * The argument keys must match the ones onCreate reads.
     */
    public static VPNWiFiBandConflictFragment newInstance(String shareLink, String ssid, String key) {
        VPNWiFiBandConflictFragment fragment = new VPNWiFiBandConflictFragment();
        Bundle args = new Bundle();
        args.putString("share_link", shareLink);
        args.putString("ssid", ssid);
        args.putString("wifi_key", key);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Examples: 2.4 GHz "Do Not Apply" with 5 GHz new SSID enables Apply. Both set to "Do Not
     * Apply" disables it. A band whose checked row was tapped off has index < 0, which also
     * disables it.
     */
    private void prepareApplyBtn() {
        boolean original24G = false;
        boolean original5G = false;
        boolean isOK = true;

        int index24 = checked24G.indexOfValue(true);
        if (index24 >= 0) {
            int position = checked24G.keyAt(index24);
            // Despite its name, original24G is true when "Do Not Apply" is the chosen row.
            original24G = ((String)items24G.get(position)).equals(doNotApplyLabel);
            Log.d("k99", "24G HAS CHECKED : " + (String)items24G.get(position));
            Log.d("k99", "chooseDoNotApply24G : " + original24G);
        }

        int index5 = checked5G.indexOfValue(true);
        if (index5 >= 0) {
            int position = checked5G.keyAt(index5);
            original5G = ((String)items5G.get(position)).equals(doNotApplyLabel);
            Log.d("k99", "5G HAS CHECKED : " + (String)items5G.get(position));
            Log.d("k99", "chooseDoNotApply5G : " + original5G);
        }

        // Both bands need a choice, and not both may be "Do Not Apply"
        if (index24 < 0 || index5 < 0 || (original24G && original5G)) {
            isOK = false;
        }
        Log.d("k99", "isOKToApply : " + isOK);

        // applyButton must already be assigned, so initApplyButton has to run before the first
        // call.
        applyButton.setEnabled(isOK);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ssid and wifiKey default to "" when their keys are absent. They stay null if there are
        // no arguments at all.
        if (getArguments() != null) {
            shareLink = getArguments().getString("share_link");
            Log.d("AiHome", "VPNWiFiBandConflictFragment - mSLinkUri : " + shareLink);

            ssid = getArguments().getString("ssid" ,"");
            wifiKey = getArguments().getString("wifi_key" ,"");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vpn_wifi_band_conflict, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(toolbar != null) {
            TextView tv = view.findViewById(R.id.toolbar_title);
            if (tv!= null) {
                tv.setText(R.string.vpn_wifi_name);
            } else {
                toolbar.setTitle(R.string.vpn_wifi_name);
            }
        }

        // This must come before the init calls, which append the label and compare against it.
        doNotApplyLabel = getString(R.string.btn_do_not_apply);
        TextView back = view.findViewById(R.id.imageView_back);
        back.setOnClickListener(v -> popBackStack());

        // The lists and the button must exist before prepareApplyBtn reads checked24G, checked5G
        // and applyButton.
        init24GGuestNetworkView(view);
        init5GGuestNetworkView(view);
        initApplyButton(view);
        prepareApplyBtn();
    }

    /**
     * Single-choice list whose selection can also be cleared. It writes the caller's
     * SparseBooleanArray, and selectedPosition is the checked row or -1 when none is checked.
     */
    public class ItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List items;
        private final SparseBooleanArray checkedStates;
        private int selectedPosition;

        public ItemListAdapter(List ssids, SparseBooleanArray states) {
            this.items = ssids;
            this.checkedStates = states;

            selectedPosition = 0;
            // Preselects the first row, which is the new SSID.
            states.put(0, true);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }


        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RouterViewHolder vh = (RouterViewHolder)holder;
            String item = (String)items.get(position);

            vh.ssidText.setText(item);
            vh.checkBox.setCheck(checkedStates.get(position, false));

            // Rows are labelled "New" for the new SSID, "Original" for the guest SSID, and get no
            // label for "Do Not Apply".
            if(item.equals(ssid)) {
                vh.statusText.setText("New");
                vh.statusText.setVisibility(View.VISIBLE);
            }
            else if(item.equals(doNotApplyLabel)) {
                vh.statusText.setVisibility(View.GONE);
            }
            else {
                vh.statusText.setText("Original");
                vh.statusText.setVisibility(View.VISIBLE);
            }
        }

        // Create new views (invoked by the layout manager)
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.band_radiobox_content_listitem, parent, false);
            // Tapping the checked row deletes its entry and leaves the band without a choice.
            // Tapping another row stores false for the old one and true for the new one. Example:
            // row 0 is checked and row 2 is tapped, so put(0,false) and put(2,true) run and both
            // rows rebind. This keeps at most one true value, which is what indexOfValue relies
            // on.
            RouterViewHolder vh = new RouterViewHolder(v, (view, pos) -> {
                if (checkedStates.get(pos, false)) {
                    selectedPosition = -1;
                    checkedStates.delete(pos);
                    notifyItemChanged(pos);
                }
                else {
                    if(selectedPosition != -1){
                        checkedStates.put(selectedPosition, false);
                        notifyItemChanged(selectedPosition);
                    }

                    selectedPosition = pos;
                    checkedStates.put(pos, true);
                    notifyItemChanged(selectedPosition);

                    Log.d("k99", "Click SSID : " + (String)items.get(pos));
                }

                prepareApplyBtn();
            });

            return vh;
        }


        private class RouterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView ssidText;
            private TextView statusText;
            private SelectedItemCheckBox checkBox;
            private ListItemHelper.OnClickListener clickListener;

            private RouterViewHolder(View v, ListItemHelper.OnClickListener clickListener) {
                super(v);
                ssidText = v.findViewById(R.id.ssid_text);
                statusText = v.findViewById(R.id.status_text);
                checkBox = v.findViewById(R.id.icon);

                this.clickListener = clickListener;
                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // The layout position is passed so the click handler can index into items and
                // checkedStates.
                clickListener.onClick(view, this.getLayoutPosition());
            }
        }
    }
}
