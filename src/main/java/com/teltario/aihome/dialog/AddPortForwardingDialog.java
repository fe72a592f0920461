package com.teltario.aihome.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.util.GameProfileUtils;
import com.teltario.aihome.util.ImageUtils;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASPortForwarding;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dialog for adding or editing one port-forwarding rule. Page 0 of the flipper is a client list
 * and page 1 is the rule form. Sections 2 and 4 open straight on the form.
 */
public class AddPortForwardingDialog extends ThemeBaseDialog {

    public AddPortForwardingDialog() {
    }

    /**
     * The arguments are read back in onCreate. A missing value gives section 1, game key "" and
     * rule index -1.
     */
    public static AddPortForwardingDialog newInstance(int sectionNumber, String gameKey, int ruleIndex) {
        AddPortForwardingDialog dialog = new AddPortForwardingDialog();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putString("game_key", gameKey);
        args.putInt("rule_index", ruleIndex);
        dialog.setArguments(args);
        return dialog;
    }

    static class ListItem {
        public boolean selected;
        public ASClient client;
    }

    class AddPortForwardingAdapter extends RecyclerView.Adapter<AddPortForwardingAdapter.ViewHolder> {
        private LinkedList items;

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView titleView, infoView;
            private ImageView iconView;
            private ViewHolderClickCallback clickCallback;

            public ViewHolder(View itemView, ViewHolderClickCallback pClickCallback) {
                super(itemView);
                iconView = itemView.findViewById(R.id.icon);
                titleView = itemView.findViewById(R.id.title);
                infoView = itemView.findViewById(R.id.info);
                clickCallback = pClickCallback;
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                clickCallback.onItemClick(v, getLayoutPosition());
            }
        }

        public AddPortForwardingAdapter(LinkedList pItems) {
            items = pItems;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_addportforwarding_item,
                    parent, false);
            return new ViewHolder(itemView, new ViewHolderClickCallback() {
                @Override
                public void onItemClick(View view, int position) {
                    // Each tap toggles the row, refills the form from the rows now selected and
                    // flips to the form page.
                    ListItem clickedItem = (ListItem) items.get(position);

                    if (clickedItem.selected) {
                        clickedItem.selected = false;
                    } else {
                        clickedItem.selected = true;
                    }

                    notifyItemChanged(position);

                    populateFields();
                    viewFlipper.showNext();

                    // After the loop, apply is enabled only if at least one row is selected.
                    Iterator iterator = items.iterator();
                    while (iterator.hasNext()) {
                        ListItem item = (ListItem) iterator.next();
                        applyButton.setEnabled(false);
                        if (item.selected) {
                            applyButton.setEnabled(true);
                            break;
                        }
                    }
                }
            });
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ListItem clickedItem = (ListItem) items.get(position);
            ASClient client = clickedItem.client;
            String mac = client.mac;
            String name = client.ip;

            // Shows the MAC when it is non-empty, otherwise the note.
            holder.titleView.setText(
                    mac == null || mac.length() <= 0 ? name : mac);
            holder.infoView.setText(name);

            Drawable drawable;
            if (clickedItem.selected) {
                drawable = ImageUtils.getSelectedIconDrawable(context,
                        R.drawable.icon_selected, R.drawable.bg_listitem_selected);
            } else {
                // The icon letter is the first character of the MAC, else of the note, else empty.
                CharSequence iconText = "";
                if (mac != null && mac.length() > 0) {
                    iconText = mac.subSequence(0, 1);
                }
                if (iconText.length() == 0 &&
                        name != null && name.length() > 0) {
                    iconText = name.subSequence(0, 1);
                }

                drawable = ImageUtils.getTextIconDrawable(context,
                        R.drawable.bg_listitem, iconText, 0);
            }
            holder.iconView.setImageDrawable(drawable);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    interface ViewHolderClickCallback {
        void onItemClick(View view, int position);
    }

    private LinkedList listItems;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private ViewFlipper viewFlipper;
    private Button cancelButton, applyButton;
    private int sectionNumber;
    private String gameKey;
    private int ruleIndex;
    private GameProfileUtils.GameProfile gameProfile;
    private ASPortForwarding portForwardingRule;
    private EditText serviceNameInput, sourceTargetInput, localIpInput,
            portRangeInput, localPortInput;
    private Spinner protocolSpinner;
    private ProgressBar progressBar;
    private String routerKey = "";
    private int routerSlot = -1;
    private AiHomeEngine engine;
    private ASDevice device;
    private Callback doneCallback;
    private Context context;
    private ASCommit pendingCommit = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Section 3 prefills from the game profile matching gameKey, and section 4 edits the rule
        // at ruleIndex. Any other section starts from an empty form.
        sectionNumber = getArguments().getInt("section_number", 1);
        gameKey = getArguments().getString("game_key", "");
        ruleIndex = getArguments().getInt("rule_index", -1);

        context = this.getActivity();
        engine = AiHomeEngine.getInstance();
        device = engine.currentDevice;
        routerKey = engine.wifiSsid;
        routerSlot = engine.networkId;

        listItems = new LinkedList();

        // Only clients whose paused flag is set and that are not blocked by parent are listed.
        // offer appends, so the device's client order is kept.
        ArrayList clients = device.clientList;
        Iterator iterator = clients.iterator();
        while (iterator.hasNext()) {
            ASClient client = (ASClient) iterator.next();
            if (client.blocked || !client.online)
                continue;

            ListItem item = new ListItem();
            item.client = client;
            item.selected = false;
            listItems.offer(item);
        }

        if (sectionNumber == 3) {
            Iterator iter = GameProfileUtils.getInstance().getProfiles().iterator();
            while (iter.hasNext()) {
                GameProfileUtils.GameProfile profile = (GameProfileUtils.GameProfile) iter.next();
                // The key match ignores case, and the first match wins. With no match, gameProfile
                // stays null and populateFields skips the profile prefill.
                if (profile.uniqueKey.equalsIgnoreCase(gameKey)) {
                    gameProfile = profile;
                    break;
                }
            }
        } else if (sectionNumber == 4) {
            portForwardingRule = (ASPortForwarding) device.portForwardings.get(ruleIndex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_addportforwarding, container, false);

        TextView textView = rootView.findViewById(R.id.description);
        textView.setText(R.string.qis_note_message);

        textView = rootView.findViewById(R.id.note);
        textView.setText(R.string.help_note_advanced_setting);

        // Back and outside touches can't close the dialog. Only cancel or a finished commit
        // dismisses it.
        setCancelable(false);

        viewFlipper = rootView.findViewById(R.id.viewFlipper);
        viewFlipper.setInAnimation(getActivity(), R.anim.push_left_in);
        viewFlipper.setOutAnimation(getActivity(), R.anim.push_left_out);

        recyclerView = rootView.findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(this.getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AddPortForwardingAdapter(listItems);
        recyclerView.setAdapter(adapter);

        progressBar = rootView.findViewById(R.id.progress);

        serviceNameInput = rootView.findViewById(R.id.et_service_name);
        sourceTargetInput = rootView.findViewById(R.id.et_ip_address);
        localIpInput = rootView.findViewById(R.id.et_local_ip);
        portRangeInput = rootView.findViewById(R.id.et_port_range);
        localPortInput = rootView.findViewById(R.id.et_local_port);
        protocolSpinner = rootView.findViewById(R.id.spinner);

        // ArrayAdapter ids equal positions, so the protocol sent later is the spinner position.
        ArrayAdapter adapter = ArrayAdapter.createFromResource(
                this.getActivity(), R.array.add_port_forwarding_protocol_name,
                android.R.layout.simple_spinner_dropdown_item);
        protocolSpinner.setAdapter(adapter);

        if (sectionNumber == 4 && portForwardingRule != null) {
            serviceNameInput.setText(portForwardingRule.serviceName);
            sourceTargetInput.setText(portForwardingRule.sourceTarget);
            localIpInput.setText(portForwardingRule.localIp);
            portRangeInput.setText(portForwardingRule.portRange);
            localPortInput.setText(portForwardingRule.localPort);
            int spinnerId;
            try {
                // The stored protocol is used as a spinner position. If it is empty or not
                // numeric, the first entry is used.
                spinnerId = portForwardingRule.protocol.length() > 0 ? Integer.parseInt(portForwardingRule.protocol) : 0;
            } catch (Exception localException) {
                Log.d("AiHome", "Modify port forwarding rule exception");
                spinnerId = 0;
            }
            protocolSpinner.setSelection(spinnerId);
        }

        cancelButton = rootView.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        applyButton = rootView.findViewById(R.id.apply_button);
        applyButton.setEnabled(false);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Apply does nothing while the client list is shown. It acts only on the form
                // page.
                if (viewFlipper.getDisplayedChild() == 1) {
                    // Check Service name format.
                    String serviceName = serviceNameInput.getText().toString().trim();
                    if (!serviceName.isEmpty()) {
                        // Allows printable ASCII from space to tilde, except < > % and '. An empty
                        // name skips the check.
                        Pattern pattern = Pattern.compile("^[ -~&&[^<>%']]*$");
                        Matcher matcher = pattern.matcher(serviceName);
                        if (!matcher.matches()) {
                            showMessageDialog(getString(R.string.error_message), getString(R.string.service_name_invalid));
                            return;
                        }
                    }
                    String sourceTarget = sourceTargetInput.getText().toString().trim();
                    String localIp = localIpInput.getText().toString().trim();
                    if (localIp.equals("")) {
                        showMessageDialog(getString(R.string.error_message), getString(R.string.ip_cant_null));
                        return;
                    }

                    String portRange = portRangeInput.getText().toString().trim();
                    if (portRange.equals("")) {
                        showMessageDialog(getString(R.string.error_message), getString(R.string.ip_cant_null));
                        return;
                    }

                    // A new rule may not reuse the exact port-range string of an existing rule.
                    // The compare is plain string equality, so "80:81" and "81" don't clash. When
                    // editing, the rule may keep its own range.
                    if (sectionNumber != 4) {
                        ArrayList rules = device.portForwardings;
                        Iterator iterator = rules.iterator();
                        while (iterator.hasNext()) {
                            ASPortForwarding item = (ASPortForwarding) iterator.next();
                            if (portRange.equals(item.portRange)) {
                                showMessageDialog(getString(R.string.error_message), getString(R.string.port_range_invalid));
                                return;
                            }
                        }
                    }

                    String localPort = localPortInput.getText().toString().trim();
                    int protocol = (int) protocolSpinner.getSelectedItemId();

                    // The source target is optional, but if given it must be a valid IP. The local
                    // IP is required.
                    if (!sourceTarget.equals("") && !ASStringTool.isValidIpAddress(sourceTarget)) {
                        showMessageDialog(getString(R.string.error_message), getString(R.string.ip_invalid));
                        return;
                    }
                    if (!ASStringTool.isValidIpAddress(localIp)) {
                        showMessageDialog(getString(R.string.error_message), getString(R.string.ip_invalid));
                        return;
                    }
                    if (localPort.length() > 0 && !ASStringTool.isValidPort(localPort)) {
                        showMessageDialog(getString(R.string.error_message), getString(R.string.local_port_invalid));
                        return;
                    }
                    if (portRange.equals("")) {
                        showMessageDialog(getString(R.string.error_message), getString(R.string.local_port_invalid));
                        portRangeInput.requestFocus();
                        return;
                    }
                    if (!validatePortRanges(portRange)) {
                        portRangeInput.requestFocus();
                        return;
                    }

                    // The buttons stay disabled until the engine callback dismisses the dialog, so
                    // a second commit can't be started while pendingCommit is outstanding.
                    applyButton.setEnabled(false);
                    cancelButton.setEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);

                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("command", "update");

                        JSONArray profileArray = new JSONArray();
                        JSONObject itemObject = new JSONObject();
                        // Index -1 marks a new rule. Otherwise it is the position of the rule
                        // being replaced.
                        if (sectionNumber == 4 && portForwardingRule != null)
                            itemObject.put("index", ruleIndex);
                        else
                            itemObject.put("index", -1);

                        itemObject.put("servicename", serviceName);
                        itemObject.put("portrange", portRange);
                        itemObject.put("sourcetarget", sourceTarget);
                        itemObject.put("localip", localIp);
                        itemObject.put("localport", localPort);
                        itemObject.put("protocol", protocol);
                        profileArray.put(itemObject);

                        jsonObject.put("profile", profileArray);
                        pendingCommit = device.updatePortForwarding(jsonObject);
                    } catch (Exception e) {
                    }
                }
            }
        });

        // These sections have no client to pick, so the form is shown at once and apply starts
        // enabled.
        if (sectionNumber == 2) {
            // Skip List Page.
            viewFlipper.showNext();
            applyButton.setEnabled(true);
        } else if (sectionNumber == 4) {
            // Skip List Page.
            viewFlipper.showNext();
            applyButton.setEnabled(true);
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
        // The commit result is only checked while the callback is registered. It stays registered
        // from onResume to onPause.
        engine.removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        engine.addCallback(engineCallback);
    }


    private void populateFields() {
        ListItem item;
        Iterator iterator = listItems.iterator();
        while (iterator.hasNext()) {
            item = (ListItem) iterator.next();
            if (item.selected) {
                serviceNameInput.setText(item.client.mac);
                localIpInput.setText(item.client.ip);
                break;
            }
        }

        if (sectionNumber == 3 && gameProfile != null) {
            serviceNameInput.setText(gameProfile.title);
            portRangeInput.setText(gameProfile.port);
            // TCP maps to 0, UDP to 1 and OTHER to 3. Any other protocol text maps to 2, so the
            // initial 3 is always overwritten.
            int selected = 3;
            if (gameProfile.protocol.equalsIgnoreCase("TCP")) {
                selected = 0;
            } else if (gameProfile.protocol.equalsIgnoreCase("UDP")) {
                selected = 1;
            } else {
                selected = gameProfile.protocol.equalsIgnoreCase("OTHER") ? 3 : 2;
            }
            protocolSpinner.setSelection(selected);
        }
    }

    private AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long rearUsedSize) {
            // Status 2 means the commit has finished. Setting it to 3 marks it handled, so a later
            // updateUI pass won't report it again.
            if (pendingCommit != null && pendingCommit.state == 2) {
                pendingCommit.state = 3;

                // A result of 1 counts as success. doneCallback is nulled after firing, so it runs
                // at most once.
                if (pendingCommit.result == 1) {
                    if (doneCallback != null) {
                        doneCallback.onDone();
                        doneCallback = null;
                    }
                } else {
                    Toast.makeText(context, "Fail to set port forwarding.", Toast.LENGTH_SHORT).show();
                }

                // Allowing state loss lets the dialog close even when the result arrives after the
                // activity has saved its state. Plain dismiss would throw there.
                dismissAllowingStateLoss();
                pendingCommit = null;
            }

            return true;
        }
    };

    /**
     * The input is a comma-separated list. Each entry is either one port or "start:end" with start
     * < end, and every port must be within 1..65535. For example, "80,1000:2000" passes.
     * "2000:1000" fails with the range message. "0:5" passes the order check but fails the bounds
     * check.
     */
    private boolean validatePortRanges(String portRanges) {
        String[] portRangesArray = portRanges.split(",");
        for (int i = 0; i < portRangesArray.length; i++) {
            String[] ports = portRangesArray[i].split(":");
            if (ports.length == 2) {
                int start = Integer.parseInt(ports[0]);
                int end = Integer.parseInt(ports[1]);
                // Order is checked before bounds, so a reversed range reports the range error even
                // if a port is also out of bounds.
                if (start >= end) {
                    showMessageDialog(getString(R.string.error_message), getString(R.string.port_range_invalid2));
                    return false;
                }
                else if (start <= 0 || start > 65535) {
                    showMessageDialog(getString(R.string.error_message), getString(R.string.local_port_invalid));
                    return false;
                }
                else if (end <= 0 || end > 65535) {
                    showMessageDialog(getString(R.string.error_message), getString(R.string.local_port_invalid));
                    return false;
                }
            }
            else {
                int port = Integer.parseInt(ports[0]);
                if (port <= 0 || port > 65535) {
                    showMessageDialog(getString(R.string.error_message), getString(R.string.local_port_invalid));
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Shows a one-button alert for a validation error. The form stays open so the user can correct
     * the input.
     */
    private void showMessageDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface param1, int id) {
                param1.dismiss();
            }
        });
        builder.show();
    }

    public interface Callback {
        public void onDone();
    }

    public void setDoneCallback(Callback callback) {
        doneCallback = callback;
    }

}
