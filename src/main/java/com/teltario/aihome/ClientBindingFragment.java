package com.teltario.aihome;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.util.ImageUtils;
import com.teltario.aihome.util.ListItemHelper;
import com.teltario.aihome.util.LocationUtils;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for choosing one target row for a single client, then sending the binding through the
 * current router. At most one row is checked at a time.
 */
public class ClientBindingFragment extends MainActivityBaseFragment {
    private AiHomeEngine engine;

    private ASDevice router;
    private ASClient client;
    @Nullable
    private ASDevice selectedDevice;

    private LinkedList listItems;
    private DeviceListAdapter adapter;
    private SparseBooleanArray checkedPositions;

    public ClientBindingFragment() {
    }

    /**
     * The MAC stored here is read back in onCreate, where a missing key becomes "".
     */
    public static ClientBindingFragment newInstance(int sectionNumber, String selectedClientMacAddress) {
        ClientBindingFragment fragment = new ClientBindingFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putString("client_mac_address", selectedClientMacAddress);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is not null-checked, so the fragment must be created through newInstance.
        String clientMac = getArguments().getString("client_mac_address", "");

        // Engine
        engine = AiHomeEngine.getInstance();
        // router must be non-null: its clientList and nodeList are read without checks.
        router = engine.currentDevice;

        // Member initialization
        listItems = new LinkedList<>();
        checkedPositions = new SparseBooleanArray();

        // Find client
        for (int i = 0; i < router.clientList.size(); i++) {
            ASClient client = (ASClient) router.clientList.get(i);
            if (client.mac.equalsIgnoreCase(clientMac)) {
                this.client = client;
                break;
            }
        }

        // With no match, a client is created from the MAC. This gives bindPap and the message row
        // an object to read uuid, ssid and mac from.
        if (client == null) {
            client = router.createClient(clientMac);
            Log.d("AiHome", "Client data is null in client bind page. Create an empty client object");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_client_binding, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is rebuilt on every resume. The adapter already exists here, because
        // onViewCreated runs before onResume.
        loadDeviceList();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this.activity));
        // The adapter shares this listItems instance, so the in-place clear/add in loadDeviceList
        // shows up after notifyDataSetChanged. Assigning a new list to listItems would leave the
        // adapter showing the old one.
        adapter = new DeviceListAdapter(listItems);
        list.setAdapter(adapter);

        if (toolbar != null) {
            // Update toolbar
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.inflateMenu(R.menu.menu_toolbar_client_binding);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_bind:
                            bindPap();
                            break;
                    }
                    return false;
                }
            });
            toolbar.setTitle(R.string.app_name);

            // Sets the Bind item's starting state: it stays disabled until a row is checked.
            prepareOptionsMenu();
        }
    }

    /**
     * The payload sends client.mac as CLIENT_MAC, client.apMac as ROUTER_MAC, and the checked
     * device's MAC, product id and location. selectedDevice is dereferenced without a check.
     */
    private void bindPap() {
        JSONObject rootObject = new JSONObject();
        try {
            rootObject.put("CLIENT_MAC", client.mac);
            rootObject.put("ROUTER_MAC", client.apMac);
            JSONObject objPap = new JSONObject();
            objPap.put("MAC", selectedDevice.macAddress);
            objPap.put("PRODUCT_ID", selectedDevice.productId);
            objPap.put("LOCATION", selectedDevice.location);
            rootObject.put("TARGET_PAP_OBJECT", objPap);

            engine.isCancelled = true;
            ASCommit commit = this.router.applyClientBinding(rootObject);
            // Without a callback the commit is created but never passed on.
            if (actionCallback != null) {
                actionCallback.onAction(commit);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Row order is fixed: message at 0, router at 1, then bindable nodes in nodeList order.
     * checkedPositions is keyed by position and is not cleared here. If the node list changes, a
     * check stays on the same index.
     */
    private void loadDeviceList() {
        // Update PAP list
        listItems.clear();

        listItems.add("Msg");
        listItems.add(this.router);

        int listSize = router.nodeList.size();
        for (int i = 0; i < listSize; i++) {
            ASDevice dev = router.nodeList.get(i);
            if (dev.bindable) {
                listItems.add(dev);
            }
        }
    }

    /**
     * Row kinds: 2 for ASDevice, 3 for the String "UNBIND", 1 for any other String.
     */
    public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LinkedList items;
        /**
         * -1 means nothing is selected.
         */
        private int selectedPosition = -1;

        public DeviceListAdapter(LinkedList items) {
            this.items = items;
        }

        private class MessageViewHolder extends RecyclerView.ViewHolder {
            private TextView messageView;

            private MessageViewHolder(View itemView) {
                super(itemView);

                messageView = itemView.findViewById(com.valvibex.aiwizardlibrary.R.id.title);
            }
        }

        private class BindViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView nameView;
            private TextView locationView;
            private ImageView iconView;

            private ListItemHelper.OnClickListener clickListener;

            private BindViewHolder(View itemView, ListItemHelper.OnClickListener onClickListener) {
                super(itemView);

                nameView = itemView.findViewById(R.id.name);
                locationView = itemView.findViewById(R.id.location);
                iconView = itemView.findViewById(com.valvibex.aiwizardlibrary.R.id.icon);

                this.clickListener = onClickListener;
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                int currentPosition = getLayoutPosition();
                clickListener.onClick(view, currentPosition);
            }
        }

        private class UnbindViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView titleView;
            private ImageView iconView;

            private ListItemHelper.OnClickListener clickListener;

            private UnbindViewHolder(View itemView, ListItemHelper.OnClickListener onClickListener) {
                super(itemView);

                titleView = itemView.findViewById(com.valvibex.aiwizardlibrary.R.id.title);
                iconView = itemView.findViewById(com.valvibex.aiwizardlibrary.R.id.icon);

                this.clickListener = onClickListener;
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                int currentPosition = getLayoutPosition();
                clickListener.onClick(view, currentPosition);
            }
        }

        @Override
        public int getItemViewType(int position) {
            int itemViewType = 1;
            // Any item that is not an ASDevice must be a String, or the cast throws.
            Object obj = items.get(position);
            if(obj instanceof ASDevice) {
                itemViewType = 2;
            } else if(((String) obj).equals("UNBIND")) {
                itemViewType = 3;
            }
            return itemViewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            if(viewType == 2) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_bind_client, parent, false);
                return new BindViewHolder(view, new ListItemHelper.OnClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        DeviceListAdapter.this.handleItemClick(view, position);
                    }
                });
            } else if(viewType == 3){
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_unbind_client, parent, false);
                return new UnbindViewHolder(view, new ListItemHelper.OnClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        DeviceListAdapter.this.handleItemClick(view, position);
                    }
                });
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_client_binding_message, parent, false);

            return new MessageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // icon stays null for message rows, so they get no radio drawable.
            ImageView icon = null;
            if(holder instanceof BindViewHolder) {
                ASDevice obj = (ASDevice) this.items.get(position);
                BindViewHolder bvh = (BindViewHolder) holder;

                String nameText = ASProductDatabase.getDisplayName(obj.productId, obj.deviceName);
                bvh.nameView.setText(nameText);
                bvh.locationView.setText(LocationUtils.getRoomDisplayName(activity, obj.location));
                int signalStrength = -1;
                // connectionType 1 reads primaryRssi and 2 reads secondaryRssi. An unparsable
                // value leaves -1.
                if (obj.backhaulBand == 1) {
                    try {
                        signalStrength = Integer.parseInt(obj.rssi2g);
                    } catch (Exception ex) {
                        Log.d("ASDevice", "Device list RSSI exception!");
                    }
                } else if (obj.backhaulBand == 2) {
                    try {
                        signalStrength = Integer.parseInt(obj.band2Rssi);
                    } catch (Exception ex) {
                        Log.d("ASDevice", "Device list RSSI exception!");
                    }
                }

                icon = bvh.iconView;
            } else if(holder instanceof UnbindViewHolder) {
                UnbindViewHolder uvh = (UnbindViewHolder) holder;
                uvh.titleView.setText("UnBind");
                icon = uvh.iconView;
            } else {
                MessageViewHolder mvh = (MessageViewHolder) holder;
                String nameTextFormat = getString(R.string.client_binding_description_text_format);
                // replaceFirst treats both arguments as regex/replacement text. A '$' or '\' in
                // client.mac would be interpreted rather than copied.
                String nameText = nameTextFormat.replaceFirst("%@", client.mac);
                mvh.messageView.setText(nameText);
            }

            if (icon != null) {
                // The check state comes from checkedPositions on every bind, so recycled views
                // never keep a stale icon.
                icon.setImageDrawable(checkedPositions.get(position, false) ? ImageUtils.createLayeredDrawable(activity, R.drawable.ic_circle_ripple, R.drawable.ic_check_white_24px) : activity.getDrawable(R.drawable.ic_radio_button_unchecked_gray_24dp));
            }
        }

        /**
         * The Bind item's enabled state is refreshed after every toggle.
         */
        private void handleItemClick(View view, int position) {
            // Do toggle
            toggleSelection(view, position);
            updateOptionsMenu();
        }

        private void toggleSelection(View view, int position) {
            // The clicked row's icon is set directly on its view. Only the previously selected row
            // is redrawn through notifyItemChanged.
            ImageView iconImageView = view.findViewById(com.valvibex.aiwizardlibrary.R.id.icon);

            // Clear the selection first if we have already selected one device
            boolean selected = checkedPositions.get(position, false);
            // Tapping the checked row unchecks it and leaves nothing selected.
            if (selected) {
                // Clear previous selected PAP
                selectedPosition = -1;
                checkedPositions.delete(position);
                iconImageView.setImageResource(R.drawable.ic_radio_button_unchecked_gray_24dp);
                selectedDevice = null;
            } else {
                if (selectedPosition != -1) {
                    // The old entry is set to false rather than deleted. prepareOptionsMenu looks
                    // for a true value, so false entries keep Bind disabled.
                    checkedPositions.put(selectedPosition, false);
                    DeviceListAdapter.this.notifyItemChanged(selectedPosition);
                }

                selectedPosition = position;
                checkedPositions.put(position, true);
                iconImageView.setImageDrawable(ImageUtils.createLayeredDrawable(activity, R.drawable.ic_circle_ripple, R.drawable.ic_check_white_24px));

                // The UNBIND row counts as checked but leaves selectedDevice null.
                if(getItemViewType(position) == 3)
                    selectedDevice = null;
                else
                    selectedDevice = (ASDevice) items.get(position);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private void updateOptionsMenu() {
        prepareOptionsMenu();
    }

    /**
     * toolbar is dereferenced unchecked. Bind is enabled exactly when some position maps to true.
     */
    private void prepareOptionsMenu() {
        MenuItem bindMenuItem = toolbar.getMenu().findItem(R.id.action_bind);
        if (bindMenuItem != null) {
            boolean enableBind = checkedPositions.indexOfValue(true) >= 0;
            bindMenuItem.setEnabled(enableBind);
        }

        if (selectedDevice != null) {
            Log.d("AiHome", "Binding PAP Mac : " + selectedDevice.macAddress);
        }
    }
}
