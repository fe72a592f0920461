package com.teltario.aihome.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.util.ClientUtil;
import com.teltario.aihome.util.DeviceIconUtils;
import com.teltario.aihome.util.GameProfileUtils;
import com.teltario.aihome.util.ImageUtils;
import com.teltario.aihome.util.ListItemHelper;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASPortForwarding;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Two-step picker: first a game profile, then a client; submits one port forwarding "update"
 * request for that pair.
 */
public class GameListDialog extends ThemeBaseDialog {
    private ASDevice device;
    private int sectionNumber;

    private Context context;

    public interface Callback {
        void onSubmit(JSONObject params);
    }

    private Callback callback;

    private LinkedList shownItems;

    private LinkedList gameProfiles;
    private LinkedList eligibleClients;

    private TextView headerView;
    private GameListAdapter adapter;

    private GameProfileUtils.GameProfile selectedProfile;

    /**
     * True only when service name, port range and local IP all match one existing rule, each
     * ignoring case.
     */
    private boolean hasPortForwarding(String service, String lanIP, String portRange) {
        ArrayList pfs = device.getPortForwardingList();

        for (Object pfObj : pfs) {
            ASPortForwarding pf = (ASPortForwarding) pfObj;

            if (pf.serviceName.equalsIgnoreCase(service)) {
                if (pf.portRange.equalsIgnoreCase(portRange)) {
                    if (pf.localIp.equalsIgnoreCase(lanIP)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        device = AiHomeEngine.getInstance().currentDevice;
        sectionNumber = getArguments().getInt("section_number");
        context = getActivity();

        shownItems = new LinkedList();

        gameProfiles = new LinkedList();
        gameProfiles.addAll(GameProfileUtils.getInstance().getProfiles());

        eligibleClients = new LinkedList();

        ArrayList clients = device.clientList;

        for (Object clientObj : clients) {
            ASClient client = (ASClient) clientObj;

            // Only clients that are paused and not blocked by a parent are offered.
            if (!client.blocked && client.online) {
                eligibleClients.offer(client);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.game_list_dialog, container, false);

        TextView titleView = dialogView.findViewById(R.id.title);
        titleView.setText(R.string.select_game_to_play);

        headerView = dialogView.findViewById(R.id.text_view_header);
        headerView.setText(R.string.game_to_play);

        RecyclerView recyclerView = dialogView.findViewById(R.id.gameList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets this same list, so clearing and refilling shownItems later changes what
        // the adapter shows.
        shownItems.addAll(gameProfiles);
        adapter = new GameListAdapter(shownItems);
        recyclerView.setAdapter(adapter);

        Button closeButton = dialogView.findViewById(R.id.cancel_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialogView;
    }

    class GameListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LinkedList items;
        private int padding;
        private float iconSize;

        public GameListAdapter(LinkedList items) {
            this.items = items;

            padding = getResources().getDimensionPixelSize(R.dimen.game_control_icon_padding);

            Drawable drawable = getResources().getDrawable(R.drawable.asus_ui_game_control_game_icon_drawable);
            iconSize = drawable.getIntrinsicWidth();

            // Platform icons are drawn at 80% of the base icon width, e.g. 100 px becomes 80 px.
            iconSize *= 0.8f;
        }

        public class GameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView iconView;
            private TextView nameView;
            private TextView infoView;

            private ListItemHelper.OnClickListener clickListener;

            public GameViewHolder(@NonNull View itemView, ListItemHelper.OnClickListener clickListener) {
                super(itemView);

                iconView = itemView.findViewById(R.id.icon);
                nameView = itemView.findViewById(R.id.name);
                infoView = itemView.findViewById(R.id.info);

                this.clickListener = clickListener;

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                clickListener.onClick(v, getLayoutPosition());
            }
        }

        public class ClientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView iconView;
            private TextView nameView;
            private TextView infoView;

            private ListItemHelper.OnClickListener clickListener;

            public ClientViewHolder(@NonNull View itemView, ListItemHelper.OnClickListener clickListener) {
                super(itemView);

                iconView = itemView.findViewById(2131362719);
                nameView = itemView.findViewById(R.id.name);
                infoView = itemView.findViewById(R.id.info);

                this.clickListener = clickListener;

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                clickListener.onClick(v, getLayoutPosition());
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
            if (holder instanceof GameViewHolder) {
                GameProfileUtils.GameProfile gameProfile = (GameProfileUtils.GameProfile) items.get(i);
                GameViewHolder gameViewHolder = (GameViewHolder) holder;
                gameViewHolder.nameView.setText(gameProfile.title);

                Drawable drawable;

                String platform = gameProfile.platform;

                // An empty platform falls back to the first letter of the title, so the title must
                // then have at least one character.
                if (!platform.isEmpty()) {
                    drawable = ImageUtils.createPlatformIcon(context, R.drawable.asus_ui_game_control_game_icon_drawable, platform, Color.TRANSPARENT, iconSize);
                } else {
                    CharSequence text = gameProfile.title.subSequence(0, 1);
                    drawable = ImageUtils.createLetterIcon(context, R.drawable.asus_ui_game_control_game_icon_drawable, text, Color.TRANSPARENT);
                }

                gameViewHolder.iconView.setImageDrawable(drawable);
            } else {
                ASClient client = (ASClient) items.get(i);
                ClientViewHolder clientViewHolder = (ClientViewHolder) holder;
                String displayName = ClientUtil.getClientDisplayName(getContext(), client);
                clientViewHolder.nameView.setText(displayName);

                if (client.isManaged) {
                    // The loaded bitmap is cached on the client so later binds reuse it; a null
                    // load is tried again on the next bind.
                    if (client.iconBitmap == null) {
                        Uri uri = Uri.parse(client.userIcon);
                        client.iconBitmap = ImageUtils.loadBitmap(context, uri, padding);
                    }

                    if (client.iconBitmap != null) {
                        clientViewHolder.iconView.setImageBitmap(client.iconBitmap);
                    }
                } else {
                    Drawable drawable = DeviceIconUtils.getDeviceIcon(context, client, true);
                    clientViewHolder.iconView.setImageDrawable(drawable);
                }

                clientViewHolder.infoView.setText(client.ip);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // View type 0 comes from getItemViewType for game profiles; every other item is a
            // client.
            if (i == 0) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_layout_small, viewGroup, false);
                return new GameViewHolder(view, new ListItemHelper.OnClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // The chosen profile is kept for the client step, and the same list
                        // switches to eligible clients in place.
                        selectedProfile = (GameProfileUtils.GameProfile) items.get(position);
                        headerView.setText(R.string.client_to_use);
                        shownItems.clear();
                        shownItems.addAll(eligibleClients);
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.client_list_item_layout, viewGroup, false);
                return new ClientViewHolder(view, new ListItemHelper.OnClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        ASClient client = (ASClient) items.get(position);

                        // The client's note is used as its LAN IP, both for the duplicate check
                        // and for local_ip below.
                        if (hasPortForwarding(selectedProfile.title, client.ip, selectedProfile.port)) {
                            Toast.makeText(context, R.string.duplicated_service, Toast.LENGTH_SHORT).show();

                            // A duplicate rule closes the dialog without submitting anything.
                            dismiss();

                            return;
                        }

                        JSONObject obj = null;

                        try {
                            obj = new JSONObject();

                            obj.put("command", "update");

                            JSONArray profileArray = new JSONArray();
                            JSONObject profileObj = new JSONObject();
                            profileObj.put("service_name", selectedProfile.title);
                            profileObj.put("port_range", selectedProfile.port);
                            profileObj.put("local_ip", client.ip);
                            profileObj.put("protocol", selectedProfile.protocol);
                            profileArray.put(profileObj);
                            obj.put("profile", profileArray);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        dismiss();

                        // Nothing is submitted when no callback is set or building the request
                        // failed before obj was created.
                        if (callback != null && obj != null) {
                            callback.onSubmit(obj);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Must agree with onCreateViewHolder and onBindViewHolder, which tell holders apart by
            // this value.
            if (items.get(position) instanceof GameProfileUtils.GameProfile) {
                return 0;
            }

            return 1;
        }
    }
}
