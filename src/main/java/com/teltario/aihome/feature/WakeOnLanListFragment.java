/*
 * Shows the Wake-on-LAN profile of the engine's current device, sends a wake request for one
 * entry, and removes entries by selecting them and saving. The list is requested on each resume
 * and on swipe. The refresh, wake and save commits are all checked by one engine callback, which
 * fills the adapter from buildClientItems, shows a dialog or toast, and after a successful save
 * starts a fresh load. The mode field switches both the toolbar menu and every row's layout
 * between a plain list with a per-row wake button and a checkbox list used for removal. In
 * selection mode, back clears the selection instead of leaving the page.
 */
package com.teltario.aihome.feature;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.util.ClientUtil;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WakeOnLanListFragment extends ToolbarFragment implements Toolbar.OnMenuItemClickListener {

    private RecyclerView recyclerView;
    private WakeOnLanAdapter adapter;
    private ASDevice device;
    /**
     * Each holds the request in flight, null when none; engineCallback clears each one after
     * handling its result.
     */
    private ASCommit refreshCommit, wakeCommit, saveProfileCommit;
    private SwipeRefreshLayout swipeRefresh;
    // 0: list mode, 1: edit (selection) mode
    private int mode = 0;

    public static WakeOnLanListFragment newInstance() {
        WakeOnLanListFragment fragment = new WakeOnLanListFragment();
        return fragment;
    }

    private void enterEditMode() {
        mode = 1;
        // The toolbar changes first; then every row is rebound so that getItemViewType yields the
        // checkbox layout.
        updateToolbar(mode);
        adapter.notifyDataSetChanged();
    }

    private void showInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String message = getResources().getString(R.string.wol_message_sent);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void refreshClients(boolean show) {
        // show is false for a swipe, whose own spinner shows progress, and true on resume.
        if(show) {
            showProgressDialog();
        }
        // Only starts the request; the list is rebuilt when engineCallback sees this commit reach
        // state 2.
        refreshCommit = device.requestWakeOnLanList();
    }

    private void showAddDeviceScreen() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // over this page in its own frame: coming back makes its view again, which reads the list anew
        ft.replace(getId(), WolAddDeviceFragment.newInstance(), "WolAddDeviceFragment");
        ft.addToBackStack("WolAddDeviceFragment");
        ft.commit();
    }

    private void updateToolbar(int mode) {
        // Clearing first keeps the two menus from piling up, since inflateMenu adds to the items
        // already there.
        toolbar.getMenu().clear();
        // Set again on each call so this fragment handles the items of both menus.
        toolbar.setOnMenuItemClickListener(this);
        if(mode == 0) {
            toolbar.inflateMenu(R.menu.wol_list_menu);
            MenuItem editMenu = toolbar.getMenu().findItem(R.id.action_edit);
            // Hides the edit item only when a loaded list is empty; while items is still null, it
            // stays shown.
            if(adapter.items != null && adapter.items.size() == 0) {
                editMenu.setEnabled(false);
                editMenu.setVisible(false);

            } else {
                editMenu.setEnabled(true);
                editMenu.setVisible(true);
            }

        } else if(mode == 1) {
            toolbar.inflateMenu(R.menu.save_menu);
            MenuItem saveMenu = toolbar.getMenu().findItem(R.id.save);
            // Save starts disabled; CheckViewHolder enables it once any row is checked.
            saveMenu.setEnabled(false);
        }
    }

    // Saves the profile with the selected entries removed
    private void sendProfileUpdate() {
        // Mode returns to 0 before the request, so the toolbar shows the list menu while the save
        // runs.
        mode = 0;
        updateToolbar(mode);
        JSONObject params = new JSONObject();
        try {
            params.put("command", "update");
            JSONArray cmd = new JSONArray();

            // Only unselected entries go into the profile; for example, with three entries and the
            // second checked, the array holds the first and the third.
            for (ListItem item : (List<ListItem>) adapter.items) {
                if (!item.selected) {
                    JSONObject object = new JSONObject();
                    object.put("name", item.client.deviceName);
                    object.put("mac", item.client.mac);
                    cmd.put(object);
                }
            }
            params.put("profile", cmd);
            ASDevice device = AiHomeEngine.getInstance().currentDevice;
            saveProfileCommit = device.setWakeOnLanProfile(params);
            // The dialog stays up through the save and the load after it; engineCallback dismisses
            // it on a failed save or once that load is handled.
            showProgressDialog();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void confirmSaveProfile() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.wol_confirm_save));
        builder.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendProfileUpdate();
            }
        });
        builder.show();
    }

    private List buildClientItems() {
        List items = new ArrayList();
        ASDevice device = AiHomeEngine.getInstance().currentDevice;
        // The loop below sets deviceName on the very objects this returns, and an entry with no
        // matching MAC keeps the name it came with.
        List<ASClient> profileClients = device.getWakeOnLanClients();
        for (ASClient profileClient : profileClients) {
            // Take the name from the known client with the same MAC address
            for (ASClient client : (List<ASClient>) device.clientList) {
                if (profileClient.mac.equals(client.mac)) {
                    profileClient.deviceName = client.deviceName;
                    break;
                }
            }
            // Every profile entry gets a row in profile order, matched or not, and each starts
            // unselected.
            items.add(new ListItem(profileClient));
        }
        return items;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used for refresh and wake requests, while sendProfileUpdate and buildClientItems read
        // currentDevice again.
        device = AiHomeEngine.getInstance().currentDevice;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wol_list_fragment, container, false);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView = view.findViewById(R.id.wol_list);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with no items, so it shows zero rows until the first successful load.
        adapter = new WakeOnLanAdapter();
        recyclerView.setAdapter(adapter);

        swipeRefresh = view.findViewById(R.id.wol_list_swiperefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
               refreshClients(false);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setTitle(getString(R.string.wol_title));
        // No click listener is set here; updateToolbar attaches it after the first successful
        // load.
        toolbar.inflateMenu(R.menu.wol_list_menu);

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if(item.getItemId() == R.id.add_device) {
            showAddDeviceScreen();

        } else if(item.getItemId() == R.id.save) {
            confirmSaveProfile();

        } else if(item.getItemId() == R.id.action_edit) {
            enterEditMode();
        }

        // Returning false reports the click as not consumed.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        AiHomeEngine.getInstance().removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(engineCallback);
        // Each resume reloads the list with the progress dialog, which also covers coming back
        // from the add screen.
        refreshClients(true);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean navigateBack() {
        // In selection mode, back only leaves selection: every mark is cleared so a later save
        // starts fresh, and true reports the back press as used.
        if(mode == 1) {
            mode = 0;
            for(ListItem item : (List<ListItem>) adapter.items) {
                item.selected = false;
            }
            updateToolbar(mode);
            adapter.notifyDataSetChanged();

            return true;
        }

        return super.navigateBack();
    }

    class WakeOnLanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public List items;

        public WakeOnLanAdapter() {
        }

        public void setItems(List items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // items stays null until the first successful load.
            return items != null ? items.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the current mode as its type, so all rows switch layout together.
            return mode;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            View itemView = null;
            // Type 1 is the checkbox row used for removal, and 0 is the row with the wake button.
            if(viewType == 1) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wol_list_item, parent, false);
                holder = new CheckViewHolder(itemView);

            } else if(viewType == 0) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wol_list_menu_item, parent, false);
                holder = new ListViewHolder(itemView);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ListItem item = (ListItem)items.get(position);
            String name = ClientUtil.getClientDisplayName(getContext(), item.client);
            Drawable icon = DeviceAdapter.getClientIcon(getContext(), item.client);

            // Only the checkbox row shows the selected flag; the list row ignores it.
            if(holder instanceof CheckViewHolder) {
                ((CheckViewHolder) holder).titleView.setText(name);
                ((CheckViewHolder) holder).macView.setText(item.client.mac);
                ((CheckViewHolder) holder).iconView.setImageDrawable(icon);
                ((CheckViewHolder) holder).checkBox.setChecked(item.selected);

            } else if(holder instanceof ListViewHolder) {
                ((ListViewHolder) holder).titleView.setText(name);
                ((ListViewHolder) holder).macView.setText(item.client.mac);
                ((ListViewHolder) holder).iconView.setImageDrawable(icon);
            }
        }

        public class CheckViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {

            private ImageView iconView;
            private TextView titleView, macView;
            private CheckBox checkBox;

            public CheckViewHolder(View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.icon);
                titleView = itemView.findViewById(R.id.title);
                macView = itemView.findViewById(R.id.mac);
                checkBox = itemView.findViewById(R.id.view_checkbox);
                if(checkBox != null) {
                    checkBox.setOnCheckedChangeListener(this);
                }
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
                // getLayoutPosition maps the row back to its entry in items.
                ListItem item = (ListItem)items.get(getLayoutPosition());
                item.selected = isCheck;

                // Saving is possible only while at least one entry is selected
                boolean enable = false;
                for(ListItem i : (List<ListItem>) items) {
                    if(i.selected) {
                        enable = true;
                        break;
                    }
                }

                // The null check covers a menu that has no save item.
                MenuItem menuItem = toolbar.getMenu().findItem(R.id.save);
                if(menuItem != null) {
                    menuItem.setEnabled(enable);
                }
            }
        }

        public class ListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ImageView iconView, menuButton;
            private TextView titleView, macView;

            public ListViewHolder(View view) {
                super(view);
                iconView = view.findViewById(R.id.icon);
                titleView = view.findViewById(R.id.title);
                macView = view.findViewById(R.id.mac);
                menuButton = view.findViewById(R.id.menu_button);
                if(menuButton != null) {
                    menuButton.setOnClickListener(this);
                }
            }

            @Override
            public void onClick(View v) {
                if(v.getId() == R.id.menu_button) {
                    ListItem item = (ListItem) items.get(getLayoutPosition());
                    String mac = item.client.mac;
                    // engineCallback shows the sent-message dialog when this succeeds; a tap while
                    // an earlier wake is pending replaces the watched commit.
                    wakeCommit = device.sendWakeOnLan(mac);
                }
            }
        }
    }

    public class ListItem {
        ASClient client;
        /**
         * Marks the entry for removal at the next save; navigateBack clears it.
         */
        boolean selected;

        ListItem(ASClient client) {
            this.client = client;
            selected = false;
        }
    }

    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long flag) {
            // state 2: response received, 3: handled; result 1: success
            if (refreshCommit != null && refreshCommit.state == 2) {
                // Set to 3 before acting so the same response is not handled again on the next
                // updateUI.
                refreshCommit.state = 3;
                dismissProgressDialog();

                if (refreshCommit.result == 1) {
                    adapter.setItems(buildClientItems());
                    adapter.notifyDataSetChanged();
                    // Rebuilds the list menu so the edit item follows the new list's size.
                    updateToolbar(0);

                } else {
                    Toast.makeText(getContext(), R.string.general_data_load_error, Toast.LENGTH_SHORT).show();
                }

                refreshCommit = null;
                // The swipe spinner stops on success and on failure alike.
                if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }

            if (saveProfileCommit != null && saveProfileCommit.state == 2) {
                saveProfileCommit.state = 3;
                if (saveProfileCommit.result == 1) {
                    // No new dialog is shown; the one from sendProfileUpdate stays up until this
                    // load is handled.
                    refreshClients(false);

                } else {
                    Toast.makeText(getContext(), R.string.general_data_load_error, Toast.LENGTH_SHORT).show();
                    dismissProgressDialog();
                }
                saveProfileCommit = null;
            }

            if (wakeCommit != null && wakeCommit.state == 2) {
                wakeCommit.state = 3;
                if (wakeCommit.result == 1) {
                    // The dialog says the message was sent.
                    showInfoDialog();

                } else {
                    Toast.makeText(getContext(), R.string.general_data_load_error, Toast.LENGTH_SHORT).show();
                }
                wakeCommit = null;
            }

            // Returns true on every call, whether or not any commit was handled.
            return true;
        }
    };
}
