/*
 * Shows a dialog that cannot be cancelled and adds or edits a manual IP binding (MAC to fixed IP)
 * on the engine's current device, in a mode chosen by the section number argument. Mode 0 lists
 * online, unblocked clients without a binding on the first flipper page, and tapping one fills in
 * its IP and moves to the second page. Mode 2 edits the binding of the MAC passed through
 * setMacAndName, and any other mode asks for the MAC by hand; both open straight on the second
 * page. Next validates the input, sends an update rule through setManuallyAssignIP and keeps the
 * returned commit. The engine callback polls that commit while the dialog is resumed, then reports
 * a failure or calls onDone, and dismisses.
 */
package com.teltario.aihome.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.custom.MacAddressTextWatcher;
import com.teltario.aihome.util.DeviceIconUtils;
import com.teltario.aihome.util.ImageUtils;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.DUTUtil.DUTUtil;
import com.valvibex.aiwizardlibrary.R;

import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callers build it with newInstance and may set a Callback. For mode 2 they must call
 * setMacAndName before the view is created, because onCreateView looks up the current IP by that
 * MAC.
 */
public class AddIPBindingDialog extends ThemeBaseDialog {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private int sectionNumber;
    private Context context;
    private ASDevice device;
    private AiHomeEngine engine;
    private LinkedList items;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private ViewFlipper flipper;
    private TextView summaryText;
    private EditText macInput, ipInput;
    private ProgressBar progressBar;
    private Button cancelButton, nextButton;
    private Callback callback;
    /**
     * Pending request from setManuallyAssignIP; it is non-null only between a Next submit and the
     * updateUI tick that handles its completion.
     */
    private ASCommit commit = null;
    private ListItem selectedItem;//user selected item
    /**
     * Set by setMacAndName and used only in mode 2, where ip is then replaced by the device's
     * current binding for mac.
     */
    private String mac = "", name = "", ip = "";
    private AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {

        @Override
        public boolean updateUI(long interval) {
            // state 2: commit in progress, state 3: commit handled; result 1: success
            if(commit != null && commit.state == 2){
                // Marking state 3 first means a later tick that still sees this object will not
                // handle it again.
                commit.state = 3;
                if(commit.result != 1) {
                    Toast.makeText(getActivity(), R.string.asus_management_add_device_to_homemesh_error_text, Toast.LENGTH_SHORT).show();
                }else{
                    if (callback != null) {
                        callback.onDone();
                        // Cleared so that onDone fires at most once.
                        callback = null;
                    }
                }
                dismissAllowingStateLoss();
                commit = null;
            }
            return true;
        }
    };

    public static AddIPBindingDialog newInstance(int sectionNumber) {
        AddIPBindingDialog fragment = new AddIPBindingDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }


    public void setCallback(AddIPBindingDialog.Callback callback) {
        this.callback = callback;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the same key as ARG_SECTION_NUMBER, so the dialog needs the arguments set by
        // newInstance.
        sectionNumber = getArguments().getInt("section_number");
        context = getActivity();

        engine = AiHomeEngine.getInstance();
        device  = engine.currentDevice;

        items = new LinkedList();

        //init data
        if(sectionNumber == 0){
            for(Object object: device.clientList){
                ASClient client = (ASClient) object;
                // Clients that already have a binding, are blocked or are offline are left out, so
                // every listed entry can take a new binding.
                if(!device.manuallyAssignedIpMap.containsKey(client.mac) && !client.blocked && client.online){
                    ListItem item = new ListItem();
                    item.client = client;
                    item.selected = false;
                    items.offer(item);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_add_ip_binding, container, false);

        TextView title = rootView.findViewById(R.id.title);
        title.setText(R.string.driver_window);

        // Back presses and outside taps cannot close the dialog, so it ends only through Cancel or
        // a handled commit.
        setCancelable(false);

        flipper = rootView.findViewById(R.id.viewFlipper);
        flipper.setInAnimation(getActivity(), R.anim.slide_in_right);
        flipper.setOutAnimation(getActivity(), R.anim.slide_out_left);


        recyclerView = rootView.findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        adapter = new AddIPBindingAdapter(items);
        recyclerView.setAdapter(adapter);

        progressBar = rootView.findViewById(R.id.progress);

        TextView macTitle = rootView.findViewById(R.id.macAddress);
        macInput = rootView.findViewById(R.id.macAddressInput);
        macInput.addTextChangedListener(new MacAddressTextWatcher(macInput));
        
        summaryText = rootView.findViewById(R.id.deviceId);

        TextView IpTitle = rootView.findViewById(R.id.ipAddress);
        ipInput = rootView.findViewById(R.id.ipAddressInput);
        // The DHCP start address is shown as the hint, the lowest address the range check below
        // accepts.
        ipInput.setHint(device.dhcpStart);

        TextView message = rootView.findViewById(R.id.message);
        message.setText(this.getString(R.string.if_you_activate_you_ip_binding_device_may_be_on) + "\n" + this.getString(R.string.press_to_reboot));


        cancelButton = rootView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (callback != null) {
                    callback.onCancel();
                }
                }
            });

        nextButton = rootView.findViewById(R.id.next);
        // Stays off in mode 0 until a client is picked from the list; the other modes enable it in
        // the switch below.
        nextButton.setEnabled(false);

        nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only the input page submits; on the list page the button is disabled.
                    if(flipper.getDisplayedChild() == 1){
                        //check all input and show error message
                        String ip = ipInput.getText().toString().trim();

                        if(!ASStringTool.isIpAddress(ip)){
                            Toast.makeText(context, R.string.check_ip, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The range check is skipped when either DHCP bound is empty; otherwise
                        // both ends are inclusive, so dhcpStart and dhcpEnd themselves are
                        // accepted.
                        if(!device.dhcpStart.isEmpty() && !device.dhcpEnd.isEmpty()){
                            long start = DUTUtil.inetAtoN(device.dhcpStart);
                            long end = DUTUtil.inetAtoN(device.dhcpEnd);

                            long ipValue = DUTUtil.inetAtoN(ip);

                            if(ipValue < start ||ipValue > end){
                                String s = device.dhcpStart;
                                String e = device.dhcpEnd;
                                String message = "IP address need to assign in the range of " + s + " to " + e;
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        // The MAC comes from the picked client in mode 0, from setMacAndName in
                        // mode 2 and from the text field otherwise.
                        String mac = "";
                        if(sectionNumber == 0){
                            mac = selectedItem.client.mac;
                        }else if(sectionNumber == 2){
                            mac = AddIPBindingDialog.this.mac;
                        }else {
                            mac = macInput.getText().toString().trim();
                        }

                        if(!ASStringTool.isMacAddressLoose(mac)){
                            Toast.makeText(context, R.string.invalid_mac, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        String value;

                        // Compares against every existing binding, ignoring case. Mode 2 skips the
                        // MAC test because the edited MAC is expected to be in the map already,
                        // while an IP held by any entry is refused in all modes.
                        for (Object object : device.manuallyAssignedIpMap.entrySet()) {
                            Map.Entry entry = (Map.Entry) object;
                            value = (String) entry.getValue();
                            String key = (String) entry.getKey();

                            if(sectionNumber != 2 && mac.equalsIgnoreCase(key)){
                                Toast.makeText(context, R.string.already_mac_address, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            if(ip.equalsIgnoreCase(value)){
                                Toast.makeText(context, R.string.already_ip_address, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        // Inputs are locked while the request runs; updateUI dismisses the dialog
                        // when the commit ends.
                        nextButton.setEnabled(false);
                        cancelButton.setEnabled(false);
                        progressBar.setVisibility(View.VISIBLE);

                        try{
                            // Builds a rule of the form
                            // {"command":"update","clients":[{"mac":...,"ip":...}]} with a single
                            // client entry.
                            JSONObject rule = new JSONObject();
                            rule.put("command", "update");
                            JSONArray clientList = new JSONArray();

                            String ipInputString = ipInput.getText().toString();

                            JSONObject o = new JSONObject();
                            o.put("mac", mac);
                            o.put("ip", ipInputString);

                            clientList.put(o);
                            rule.put("clients", clientList);
                            // Storing the commit is what lets updateUI notice its completion.
                            commit = device.setManuallyAssignIP(rule);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }
            });


        // Mode 0 shows the summary and starts on the list page. Mode 2 hides the MAC field and
        // fills the summary and IP from the existing binding. Any other value shows the MAC input
        // and jumps to the input page. The default label placed before case 2 still leaves case 2
        // to its own branch.
        switch (sectionNumber) {
        case 0:
            macTitle.setVisibility(View.GONE);
            macInput.setVisibility(View.GONE);
            IpTitle.setVisibility(View.GONE);
            summaryText.setVisibility(View.VISIBLE);
            break;
        default:
            macTitle.setVisibility(View.VISIBLE);
            macInput.setVisibility(View.VISIBLE);
            IpTitle.setVisibility(View.VISIBLE);
            summaryText.setVisibility(View.GONE);
            flipper.setDisplayedChild(1);
            nextButton.setEnabled(true);
            break;
        case 2:
            macTitle.setVisibility(View.GONE);
            macInput.setVisibility(View.GONE);
            IpTitle.setVisibility(View.GONE);
            summaryText.setVisibility(View.VISIBLE);

            // Looks up the bound IP by the MAC given to setMacAndName, so that call has to come
            // before the view is built.
            ip = (String) device.manuallyAssignedIpMap.get(mac);
            flipper.setDisplayedChild(1);
            nextButton.setEnabled(true);

            // The summary names the device by the name passed to setMacAndName.
            String text = String.format(this.getString(R.string.ask_add_ip_binding_with_device), name);

            summaryText.setText(text);
            ipInput.setText(ip);
            break;
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // The engine calls updateUI only between onResume and onPause, so the commit is checked
        // only while the dialog is resumed.
        engine.removeCallback(this.engineCallback);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        engine.addCallback(this.engineCallback);
    }

    /**
     * Takes the name first and then the MAC; for mode 2 it has to be called before onCreateView.
     */
    public void setMacAndName(String name, String mac){
        this.name = name;
        this.mac = mac;
    }
    
    /**
     * One row of the mode 0 list; selected is set to false when the row is made and is not read
     * elsewhere in this file.
     */
    static class ListItem {
        public ASClient client;
        public boolean selected;
    }

    /**
     * Shows the candidate clients and, on a tap, moves the dialog to the input page preloaded with
     * that client's IP.
     */
    class AddIPBindingAdapter extends RecyclerView.Adapter<AddIPBindingAdapter.ViewHolder> {

        private LinkedList items;
        private int iconSize;

        public AddIPBindingAdapter(LinkedList items) {
            this.items = items;
            // Icon size in pixels, used when loading user icons.
            iconSize = getResources().getDimensionPixelSize(R.dimen.device_icon_size);
        }

        @Override
        public AddIPBindingAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_device, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(view, new ViewHolderClickCallback() {
                @Override
                public void onItemClick(View view, int position) {

                    ListItem item = (ListItem) items.get(position);
                    // Remembered for Next, which takes the MAC from it in mode 0.
                    selectedItem = item;

                    String text = String.format(getString(R.string.ask_add_ip_binding_with_device), selectedItem.client.deviceName);
                    summaryText.setText(text);

                    ipInput.setText(selectedItem.client.ip);
                    // Advances from the list page (child 0) to the input page (child 1).
                    flipper.showNext();
                    nextButton.setEnabled(true);
                }
            });
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(AddIPBindingAdapter.ViewHolder viewHolder, int i) {
            ListItem item = (ListItem) items.get(i);
            ASClient client = item.client;
            String text = "";
            String name = client.deviceName;
            String note = client.ip;
            // Falls back to the IP as the title when the device name is null or empty, so such a
            // row shows the IP on both lines.
            text = (name != null && name.length() > 0) ? name : note;

            viewHolder.nameView.setText(text);
            viewHolder.infoView.setText(note);

            if (item.client.isManaged) {
                // A managed client's custom icon is loaded once from its userIcon URI and cached
                // on the client object, so later binds reuse the bitmap.
                if (item.client.iconBitmap == null) {
                    Uri iconUri = Uri.parse(item.client.userIcon);
                    item.client.iconBitmap = ImageUtils.loadBitmap(context, iconUri, iconSize);
                }
                if (item.client.iconBitmap != null) {
                    viewHolder.icon.setImageBitmap(item.client.iconBitmap);
                }
            } else {
                // Unmanaged clients get their icon from DeviceIconUtils instead.
                Drawable deviceIcon = DeviceIconUtils.getDeviceIcon(context, item.client, true);
                viewHolder.icon.setImageDrawable(deviceIcon);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView icon;
            private TextView nameView;
            private TextView infoView;
            private ViewHolderClickCallback clickCallback;

            public ViewHolder(View itemView, ViewHolderClickCallback callback) {
                super(itemView);

                icon = itemView.findViewById(R.id.icon);
                nameView = itemView.findViewById(R.id.title);
                infoView = itemView.findViewById(R.id.info);
                clickCallback = callback;

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Passes the row's position in the current layout, which the adapter uses as an
                // index into items.
                clickCallback.onItemClick(v, getLayoutPosition());
            }
        }
    }

    /**
     * Links a row's ViewHolder back to the adapter, which holds the selection logic.
     */
    interface ViewHolderClickCallback {
        void onItemClick(View view, int position);
    }


    /**
     * onCancel runs after the Cancel button closes the dialog; onDone runs only when the commit
     * reports result 1.
     */
    public interface Callback {
        void onCancel();
        void onDone();
    }
}
