/*
 * Lets the user pick one online, unblocked client and opens the chosen game's ports to it on the
 * current device. The game title, protocol, port and platform arrive as fragment arguments. The
 * list shows a header row and then the eligible clients, and the toolbar's apply item is enabled
 * only while a client is selected. Applying sends an update command, and the engine callback,
 * registered only between onResume and onPause, then walks three commits in order: set rules,
 * restart the service, read the rules back. When that chain ends, or its first step fails, the
 * progress dialog is closed and the back stack is popped to the open-NAT feature screen.
 */
package com.teltario.aihome.settings;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.commonui.SelectedItemCheckBox;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.util.ClientUtil;
import com.teltario.aihome.util.DialogManager;
import com.teltario.aihome.util.GameProfileUtils;
import com.teltario.aihome.util.ImageUtils;
import com.teltario.aihome.util.ListItemHelper;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASCommit;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameOpenNATSetupFragment extends ToolbarFragment {
    private ClientListAdapter adapter;
    /**
     * Keys are adapter positions, which equal indexes into clientList because both have the header
     * at index 0; at most one key holds true at a time.
     */
    private SparseBooleanArray selectedItems;
    /**
     * Holds the "Msg" header string at index 0 followed by ASClient objects; the adapter reads
     * this same list.
     */
    private LinkedList clientList;
    /**
     * Set when a rules update is sent and cleared by whichever callback path dismisses it.
     */
    private CommonProgressDialog2 progressDialog22;

    private String gameTitle;
    private String protocol;
    private String port;
    private String platform;
    /**
     * Each commit field is non-null only while its step is in flight; the engine callback starts
     * the next step when the previous one reaches state 2 and then nulls the old field.
     */
    private ASCommit setRulesCommit;
    private ASCommit restartCommit;
    private ASCommit openNatRulesCommit;

    /**
     * Packs the four game values under the keys onCreate reads back; the fragment gets its game
     * data only through these arguments.
     */
    public static GameOpenNATSetupFragment newInstance(String gameTitle, String protocol, String port, String platform) {
        GameOpenNATSetupFragment fragment = new GameOpenNATSetupFragment();

        Bundle args = new Bundle();
        args.putString("game_title", gameTitle);
        args.putString("game_protocol", protocol);
        args.putString("game_port", port);
        args.putString("game_platform",platform);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * With flag 0, pops every back-stack entry above the one named "FeatureOpenNATFragment" and
     * leaves that named entry on top.
     */
    private void finish() {
        activity.getSupportFragmentManager().popBackStackImmediate("FeatureOpenNATFragment", 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The header placeholder at index 0 makes client rows start at position 1, so adapter
        // positions can index this list directly.
        clientList = new LinkedList();
        clientList.offer("Msg");

        ArrayList clients = AiHomeEngine.getInstance().currentDevice.clientList;
        for (Object o : clients) {
            ASClient client = (ASClient) o;
            // Blocked or offline clients are never offered as targets.
            if (!client.blocked && client.online)
                clientList.offer(client);
        }

        Bundle args = getArguments();

        // Missing arguments become empty strings, which applyRules rejects for title, protocol and
        // port; platform is not checked.
        gameTitle = args.getString("game_title", "");
        protocol = args.getString("game_protocol", "");
        port = args.getString("game_port", "");
        platform = args.getString("game_platform","");

        selectedItems = new SparseBooleanArray();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131558835, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the callback here pauses the commit chain while the fragment is not resumed;
        // onResume adds it back so the chain continues.
        AiHomeEngine.getInstance().removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(engineCallback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (toolbar != null) {
            toolbar.setNavigationIcon(2131232127);
            toolbar.setNavigationContentDescription(2132019530);
            toolbar.inflateMenu(com.teltario.aihome.R.menu.open_nat_setup_menu);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Returning false leaves the click unconsumed; applyRules runs only for the
                    // apply item, which prepareOptionsMenu keeps disabled until a client is
                    // selected.
                    if (item.getItemId() == R.id.enabled)
                        applyRules();
                    return false;
                }
            });

            toolbar.setTitle(2132017440);
        }

        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        adapter = new ClientListAdapter(clientList);
        recyclerView.setAdapter(adapter);

        // Runs after the menu is inflated so the apply item starts disabled when nothing is
        // selected.
        prepareOptionsMenu();
    }

    private void prepareOptionsMenu() {
        if (toolbar != null) {
            MenuItem item = toolbar.getMenu().findItem(R.id.enabled);
            if (item != null) {
                // indexOfValue(true) is -1 when no entry is true, which covers a row deleted on
                // deselect and a previous row set to false.
                item.setEnabled(selectedItems.indexOfValue(true) >= 0);
            }
        }
    }

    private void applyRules() {
        // If any required value is empty, the user gets a toast and is sent back, and no command
        // is sent.
        if (gameTitle.isEmpty() || port.isEmpty() || protocol.isEmpty()) {
            Toast.makeText(activity, 2132020641, Toast.LENGTH_SHORT).show();
            navigateBack();
            return;
        }

        // Example: after tapping rows 2 and then 3, selectedItems holds {2:false, 3:true},
        // indexOfValue(true) returns 1, keyAt(1) returns 3, and clientList.get(3) is the third
        // client. This depends on the menu being enabled only while a true entry exists.
        int pos = selectedItems.indexOfValue(true);
        int index = selectedItems.keyAt(pos);
        Object object = clientList.get(index);
        if (object instanceof ASClient) {
            ASClient device = (ASClient) object;

            GameProfileUtils profileUtils = GameProfileUtils.getInstance();
            // If a rule already exists for this game, client IP, port and platform, an information
            // dialog is shown and nothing is sent.
            if (profileUtils.hasPortForwardingRule(gameTitle, device.ip, port, platform)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(2132019653);
                builder.setMessage(2132019815);
                builder.setPositiveButton(2132017620, null);
                builder.show();
                return;
            }

            try {
                // Builds {"command":"update","profile":[{...}]} with a single profile, whose
                // service name joins title and platform with "@"; for example, "Game" and "PC"
                // give "Game@PC".
                JSONObject jsonCommand = new JSONObject();
                jsonCommand.put("command", "update");
                JSONArray profiles = new JSONArray();
                JSONObject profile = new JSONObject();
                profile.put("service_name", gameTitle + "@" + platform);
                profile.put("port_range", port);
                // The local IP is taken from client.ip, the same text each row shows as its info
                // line.
                profile.put("local_ip", device.ip);
                profile.put("protocol", protocol);
                profiles.put(profile);
                jsonCommand.put("profile", profiles);

                // This only starts the commit; engineCallback picks up its result later and chains
                // the restart and read-back steps.
                setRulesCommit = AiHomeEngine.getInstance().currentDevice.setOpenNatRules(jsonCommand);
                // The dialog is shown after the commit is created, so if building the command
                // throws, no dialog is left open.
                progressDialog22 = DialogManager.showProgressDialog(activity, getString(2132019912));
            } catch (Exception e) {
                Log.d("AiHome","GameOpenNATSetupFragment - setOpenNATRulesInThread exception." ,e);
            }
        } else {
            Log.d("AiHome","GameOpenNATSetupFragment - apply - Class cast exception!");
        }
    }

    // Commit state 2 = finished, 3 = handled; result 1 = success
    private AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long milliseconds) {
            // Polled on every updateUI call; setting state to 3 marks the finished commit as
            // handled so later polls skip it.
            if (setRulesCommit != null && setRulesCommit.state == 2) {
                setRulesCommit.state = 3;

                if (setRulesCommit.result == 1) {
                    // Only a successful rules update leads to a service restart; a failure closes
                    // the dialog and leaves the screen.
                    restartCommit = AiHomeEngine.getInstance().currentDevice.restartService((JSONObject) null);
                } else {
                    Log.d("AiHome","GameOpenNATSetupFragment - mSetOpenNATRulesCommit failed!");
                    Toast.makeText(activity, 2132019819, Toast.LENGTH_SHORT).show();
                    if (progressDialog22 != null) {
                        progressDialog22.dismiss();
                        progressDialog22 = null;
                    }
                    finish();
                }
                setRulesCommit = null;
            }

            if (restartCommit != null && restartCommit.state == 2) {
                restartCommit.state = 3;
                // A failed restart is only logged; the rules are still read back, so the chain
                // still reaches its last step.
                if (restartCommit.result != 1) {
                    Log.d("AiHome","GameOpenNATSetupFragment - mRestartServiceCommit failed!");
                }
                // Reading the rules back is the last step, and its completion below closes the
                // dialog.
                openNatRulesCommit = AiHomeEngine.getInstance().currentDevice.getOpenNatRules();
                restartCommit = null;
            }

            if (openNatRulesCommit != null && openNatRulesCommit.state == 2) {
                openNatRulesCommit.state = 3;
                if (progressDialog22 != null) {
                    progressDialog22.dismiss();
                    progressDialog22 = null;
                }
                if (openNatRulesCommit.result != 1) {
                    Log.d("AiHome","GameOpenNATSetupFragment - mGetOpenNATRulesCommit failed!");
                }
                // The screen is left whether or not the read-back succeeded.
                finish();
                openNatRulesCommit = null;
            }
            // Returns true on every poll, whatever the commit states.
            return true;
        }
    };

    public class ClientListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LinkedList items;
        /**
         * Adapter position of the row currently marked true, or -1 when none; it is kept so that a
         * new tap can clear the old row.
         */
        private int selectedPosition = -1;

        private int itemSpacing;

        public ClientListAdapter(LinkedList items) {
            Resources res = getResources();

            this.items = items;
            itemSpacing = res.getDimensionPixelSize(2131166273);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        // 2 = client row, 1 = header message
        @Override
        public int getItemViewType(int position) {
            Object object = items.get(position);
            if (object instanceof ASClient)
                return 2;
            else
                return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ClientViewHolder) {
                ClientViewHolder h = (ClientViewHolder) holder;

                ASClient client = (ASClient) items.get(position);

                h.title.setText(ClientUtil.getClientDisplayName(getContext(), client));
                ImageUtils.setClientIcon(activity, h.icon, client);
                h.info.setText(client.ip);

                // The checkbox state comes from selectedItems, so a rebind after notifyItemChanged
                // shows the current selection.
                h.checkBox.setCheck(selectedItems.get(position, false));
            } else {
                MessageViewHolder h = (MessageViewHolder) holder;

                // The header row ignores its list value and always shows one fixed string
                // resource.
                String msg = getString(2132019945);
                h.titleView.setText(msg);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == 2) {
                View view = LayoutInflater.from(parent.getContext()).inflate(2131559202, parent, false);
                holder = new ClientViewHolder(view, new ListItemHelper.OnClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // Tapping the selected row deselects it by deleting its key; tapping
                        // another row first sets the old row to false, so only one row is selected
                        // at a time.
                        if (selectedItems.get(position, false)) {
                            selectedPosition = -1;
                            selectedItems.delete(position);
                            notifyItemChanged(position);
                        } else {
                            if (selectedPosition != -1) {
                                selectedItems.put(selectedPosition, false);
                                notifyItemChanged(selectedPosition);
                            }

                            selectedPosition = position;
                            selectedItems.put(position, true);
                            notifyItemChanged(selectedPosition);
                        }
                        // Refreshes the apply item after every tap so its enabled state follows
                        // whether a row is selected.
                        prepareOptionsMenu();
                    }
                });
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(2131559254, parent, false);
                holder = new MessageViewHolder(view);
            }
            return holder;
        }

        public class ClientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private SelectedItemCheckBox checkBox;
            private ImageView icon;
            private TextView title;
            private TextView info;

            private ListItemHelper.OnClickListener clickListener;

            public ClientViewHolder(View itemView, ListItemHelper.OnClickListener clickListener) {
                super(itemView);

                checkBox = itemView.findViewById(R.id.checkbox);
                icon = itemView.findViewById(R.id.icon);
                title = itemView.findViewById(R.id.title);
                info = itemView.findViewById(R.id.info);

                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // The layout position indexes both selectedItems and clientList, because both
                // count the header as position 0.
                clickListener.onClick(view, getLayoutPosition());
            }
        }

        private class MessageViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;

            private MessageViewHolder(View itemView) {
                super(itemView);

                titleView = itemView.findViewById(R.id.title);
            }
        }
    }
}
