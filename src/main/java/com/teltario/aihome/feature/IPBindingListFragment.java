/*
 * Shows the device's manually assigned IP bindings as a selectable list and lets the user add,
 * edit or delete them. loadItems fills the shared items list from device.manuallyAssignedIpMap and
 * device.clientList, and the adapter reads that same list. Row taps flip a checked flag, and
 * prepareOptionsMenu turns the checked rows into the toolbar's actions, title and colour. Each
 * device request returns an ASCommit kept in a field, and the engine callback, registered only
 * between onResume and onPause, polls those commits and handles each one once when it finishes. A
 * successful delete chains into onDone, which refetches the list and restarts the service, after
 * which a local connection rejoins the saved Wi-Fi network.
 */
package com.teltario.aihome.feature;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltario.aihome.dialog.AddIPBindingDialog;
import com.teltario.aihome.util.ImageUtils;
import com.teltario.aihome.util.ListItemHelper;
import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IPBindingListFragment extends Fragment implements AddIPBindingDialog.Callback {

    /**
     * One row of the list: the binding's key and address, the name shown as the title, and whether
     * the row is currently selected.
     */
    static class ListItem {
        String mac;
        String ipAddress;
        String displayName;
        boolean checked;
    }

    /**
     * Binds the fragment's items list by reference, so loadItems and the selection code change
     * what it shows without handing it a new list; callers must still notify it of changes.
     */
    class IPBindingAdapter extends RecyclerView.Adapter<IPBindingAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ListItemHelper.OnClickListener clickListener;
            private ImageView icon;
            private TextView info;
            private TextView title;

            public ViewHolder(View itemView, ListItemHelper.OnClickListener clickListener) {
                super(itemView);

                this.icon = itemView.findViewById(R.id.image);
                this.title = itemView.findViewById(R.id.title);
                this.info = itemView.findViewById(R.id.info);
                this.clickListener = clickListener;

                itemView.setOnClickListener(this);
            }

            /**
             * Forwards the tap with the row's layout position, which the listener uses to index
             * straight into items.
             */
            public void onClick(View view) {
                this.clickListener.onClick(view, getLayoutPosition());
            }
        }

        /**
         * Raw list whose elements are always ListItem instances; every read casts them back.
         */
        private LinkedList items;

        public IPBindingAdapter(LinkedList items) {
            this.items = items;
        }

        public int getItemCount() {
            return items.size();
        }

        public void onBindViewHolder(ViewHolder holder, int position) {
            ListItem item = (ListItem) items.get(position);

            String title = item.displayName;
            holder.title.setText(title);

            String subtitle = item.ipAddress + " & " + item.mac;
            holder.info.setText(subtitle);

            Drawable icon;

            // A selected row shows a tick over an accent circle in place of the letter avatar, so
            // the selection is visible without other markers.
            if (item.checked) {
                icon = ImageUtils.createLayeredDrawable(
                        fragmentActivity,
                        R.drawable.ic_vd_done_white,
                        R.drawable.shape_circle_accent);
            } else {
                // The avatar is the title's first character, for example "P" for "Phone"; a null
                // or empty title leaves it blank rather than failing on subSequence.
                CharSequence avatarText = "";

                if (title != null && title.length() > 0) {
                    avatarText = title.subSequence(0, 1);
                }

                icon = ImageUtils.createTextDrawable(
                        fragmentActivity,
                        R.drawable.ic_vd_device,
                        avatarText,
                        Color.TRANSPARENT);
            }

            holder.icon.setImageDrawable(icon);
        }

        /**
         * Each holder gets its own listener that toggles selection for whatever position is
         * tapped, so a recycled holder still acts on the right row.
         */
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_mac_icon, parent, false);

            return new ViewHolder(v, new ListItemHelper.OnClickListener(){
                @Override
                public void onClick(View view, int position) {
                    // Selection lives on the ListItem, not the view, so it survives recycling and
                    // is what prepareOptionsMenu and the delete request read.
                    ListItem source = (ListItem) items.get(position);
                    source.checked = !source.checked;

                    notifyItemChanged(position);

                    // Runs after every toggle so the delete, edit and add actions and the count in
                    // the title always match the current selection.
                    prepareOptionsMenu();
                }
            });
        }
    }

    /**
     * Set in onAttach and cleared in onDetach; onCreate relies on onAttach having run first.
     */
    private FragmentActivity fragmentActivity;

    private AiHomeEngine engine = null;
    private ASDevice device = null;
    /**
     * Saved from the engine in onCreate so the network can be rejoined after the service restart
     * drops the connection.
     */
    private String wifiSsid = "";
    /**
     * Stays -1 until onCreate copies the engine's network id.
     */
    private int wifiNetworkId = -1;
    private View rootView;
    private LinkedList items;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter = null;
    private RecyclerView.LayoutManager layoutManager = null;
    private Toolbar toolbar;
    /**
     * Remembers the last state so the toolbar colour animation runs only when selection starts or
     * ends, not on every toggle.
     */
    private boolean selectionMode = false;
    private int transparentColor;
    private int accentColor;
    private ProgressDialog progressDialog = null;
    /**
     * Each of these four commits is non-null only while a request is pending or its result is not
     * yet handled; updateUI sets it back to null after handling.
     */
    private ASCommit deleteCommit = null;
    private ASCommit restartCommit = null;
    private ASCommit listCommit = null;
    private ASCommit dhcpCommit = null;
    private int dialogMinWidth;
    /**
     * Upper bound on bindings; the add action refuses to open the add dialog once the list holds
     * this many.
     */
    private final int maxClientCount = 64;
    /**
     * Set by prepareOptionsMenu to the last checked row; edit is offered only when exactly one row
     * is checked, so then it is that row.
     */
    private ListItem selectedItem;
    /**
     * The key-down is consumed and the key-up triggers goBack, so one back press navigates once.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            if(keyCode == KeyEvent.KEYCODE_BACK) {
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }

                goBack();
            }

            return false;
        }
    };
    private View emptyView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Polls the pending commits from the engine and acts on each finished one; the four checks are
     * independent, so several can be handled in one call.
     */
    private AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {

        // Returns true after every pass, whether or not any commit finished.
        public boolean updateUI(long time) {

            // status 2 means the commit has finished; 3 marks it as handled
            if (listCommit != null && listCommit.state == 2) {
                listCommit.state = 3;

                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                // A result of 1 leads to rebuilding the rows; any other result only stops the
                // spinner and the dialog, so the old rows stay.
                if (listCommit.result == 1) {
                    loadItems();

                    adapter.notifyDataSetChanged();

                    // The toolbar menu is touched only while the fragment is still attached.
                    if (isAdded())
                    {prepareOptionsMenu();}
                }

                // Closes whichever dialog is open here, either the initial loading dialog or the
                // one shown for a delete.
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // Clearing the field lets a later refresh or onDone start a fresh list request.
                listCommit = null;
            }

            if(deleteCommit != null && deleteCommit.state == 2) {
                deleteCommit.state = 3;

                // On success the progress dialog stays open; onDone starts the list and restart
                // requests, and their handlers close it.
                if(deleteCommit.result == 1) {
                    onDone();
                } else {
                    // On failure the rows stay selected, so the user can retry the delete.
                    Toast.makeText(fragmentActivity, R.string.fail_insuff_saving, Toast.LENGTH_SHORT).show();

                    if(progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }

                deleteCommit = null;
            }

            if(restartCommit != null && restartCommit.state == 2) {
                restartCommit.state = 3;

                // The dialog is closed before any reconnect, because the reconnect below waits ten
                // seconds first.
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // A failed restart is only logged; no reconnect is tried.
                if(restartCommit.result != 1) {
                    Log.d("ASDevice", "IP Binding restart service failed");
                } else {
                    // reconnect wifi if needed
                    if(!device.isRemote) {
                        // Only a local connection is rejoined; a remote one skips this block.
                        try {
                            ASLog.d("AiHome", "wifiConnect " + wifiSsid + " " + wifiNetworkId);
                            JSONObject jData = new JSONObject();
                            jData.put("wifiSSID", wifiSsid);
                            // The engine takes the timeout and network id as strings, so the int
                            // id is turned into text by concatenation.
                            jData.put("wifiConnectTimeout", "180");
                            jData.put("wifiNetworkId", "" + wifiNetworkId);
                            // Waits ten seconds before reconnecting.
                            engine.sleepWorker(10000L);
                            engine.connectWifi(jData);

                        } catch(Exception e) {
                            e.printStackTrace();
                            Log.d("ASDevice", "IP Binding re-connect wifi exception");
                        }
                    }

                }
                restartCommit = null;
            }

            // Loads the DHCP pool bounds into the device object, falling back to a guess built
            // from the LAN address when the query fails.
            if(dhcpCommit != null && dhcpCommit.state == 2) {
                dhcpCommit.state = 3;

                if(dhcpCommit.result == 1) {
                    if(null != dhcpCommit.response) {
                        try {
                            JSONObject jData = dhcpCommit.response;
                            // Both keys must be in the response; if either is missing, getString
                            // throws and the device values are left unchanged.
                            String dhcpStart = jData.getString("dhcp_start");
                            String dhcpEnd = jData.getString("dhcp_end");
                            device.dhcpStart = dhcpStart;
                            device.dhcpEnd = dhcpEnd;
                            Log.d("ASDevice", "DHCP start : " + device.dhcpStart);
                            Log.d("ASDevice", "DHCP end : " + device.dhcpEnd);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Fallback: the pool is assumed to start just after the router's own address
                    // and to span 253 addresses.
                    String ipAddress[] = device.lanIpAddress.split("\\.");
                    String lastDigit = ipAddress[ipAddress.length-1];
                    int startNumber = 0;
                    int lastNumber = 0;

                    try {
                        startNumber = Integer.parseInt(lastDigit);
                        lastNumber = startNumber + 253;
                        startNumber++;

                        StringBuilder sbIp = new StringBuilder();
                        // Rebuilds the first three octets with their dots, "192.168.1." in the
                        // example, and appends each bound to it.
                        for(int i = 0; i < 3; ++i) {
                            sbIp.append(ipAddress[i]).append(".");
                        }

                        device.dhcpStart = sbIp.toString() + String.valueOf(startNumber);
                        device.dhcpEnd = sbIp.toString() + String.valueOf(lastNumber);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("ASDevice", "Convert IP string to integer failed");
                    }

                    // A last octet above 1 pushes the end past 255, for example 5 gives 258, so
                    // both bounds go through this check and are cleared together if either fails
                    // it.
                    if(!ASStringTool.isIpAddress(device.dhcpStart) || !ASStringTool.isIpAddress(device.dhcpEnd)) {
                        device.dhcpEnd = "";
                        device.dhcpStart = "";
                        Log.d("ASDevice", "DHCP start/end is invalid IP address");
                    }

                    Log.d("ASDevice", "Get dhcp pool settings commit failed.");
                }

                dhcpCommit = null;
            }

            return true;
        }
    };

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public IPBindingListFragment() {
    }

    /**
     * Stores the section number in the arguments under "section_number" so it outlives recreation.
     */
    public static IPBindingListFragment newInstance(int sectionNumber) {
        IPBindingListFragment fragIPBindingList = new IPBindingListFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragIPBindingList.setArguments(args);
        return fragIPBindingList;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Both onAttach overloads exist; this one captures the host activity.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        this.onAttachToContext(context);
    }

    /**
     * Casts the context to FragmentActivity, so the host must be one or attaching throws.
     */
    protected void onAttachToContext(Context context) {
        this.fragmentActivity = (FragmentActivity) context;
    }

    /**
     * Called back by AddIPBindingDialog; clears every selection and refreshes the toolbar and the
     * rows.
     */
    public void onCancel() {
        Iterator iterator = this.items.iterator();

        while (iterator.hasNext()) {
            ListItem item = (ListItem) iterator.next();
            item.checked = false;
        }

        prepareOptionsMenu();
        adapter.notifyDataSetChanged();
    }

    /**
     * Copies the engine's current device and Wi-Fi details once, so the fragment works on the
     * device that was current when it was created.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.engine = AiHomeEngine.getInstance();
        this.device = this.engine.currentDevice;
        this.wifiSsid = this.engine.wifiSsid;
        this.wifiNetworkId = this.engine.networkId;
        this.items = new LinkedList();
        // Reads resources through fragmentActivity, which onAttach has already set.
        this.dialogMinWidth = this.fragmentActivity.getResources().getDimensionPixelSize(R.dimen.dialog_min_width);
        this.transparentColor = this.getResources().getColor(android.R.color.transparent);
        this.accentColor = this.getResources().getColor(R.color.accent);
    }

    /**
     * Builds the list and toolbar, then starts the DHCP query and, unless one is already running,
     * the binding list request.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_home_asaphone_ipbinding, container, false);
        // Focus lets the root view receive the back key through keyListener.
        this.rootView.setFocusableInTouchMode(true);
        this.rootView.requestFocus();
        this.rootView.setOnKeyListener(this.keyListener);

        this.recyclerView = this.rootView.findViewById(R.id.recycler_view_ipbinding);

        this.layoutManager = new LinearLayoutManager(fragmentActivity);

        this.recyclerView.setLayoutManager(this.layoutManager);

        // The adapter gets the same list object that loadItems fills.
        this.adapter = new IPBindingAdapter(this.items);
        this.recyclerView.setAdapter(this.adapter);

        this.toolbar = this.rootView.findViewById(R.id.toolbar);

        this.toolbar.setTitle(this.getString(R.string.ip_binding_title));
        this.toolbar.setNavigationIcon(R.drawable.ic_vd_arrow_left_white);
        this.toolbar.setNavigationContentDescription(R.string.abc_action_bar_up_description);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                goBack();
            }
        });
        this.toolbar.inflateMenu(R.menu.actionbar_ipbindinglist);
        // Called once here so the toolbar starts in its unselected state before any row is tapped.
        prepareOptionsMenu();
        this.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                int itemId = item.getItemId();

                if (itemId == R.id.action_add) {
                        // At 64 entries only an alert is shown; its message replaces "%@" with the
                        // limit, giving "64".
                        if(items.size() >= maxClientCount) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
                            builder.setTitle(R.string.delete_network_title);
                            builder.setMessage(getString(R.string.ip_binding_limit).replaceAll("%@", "" + maxClientCount));
                            builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        } else {
                            // Asks a yes/no question whose answer picks the mode of the add
                            // dialog.
                            AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
                            String title = getString(R.string.ip_binding_add_title);
                            SpannableString titleText = new SpannableString(title);
                            int color = ThemeUtil.getThemeAttributeValue(getContext(), R.attr.asus_app_accent_default);
                            titleText.setSpan(new ForegroundColorSpan(color), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            builder.setTitle(titleText);

                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(fragmentActivity, android.R.layout.simple_list_item_1);
                            arrayAdapter.add(getString(R.string.button_text_yes));
                            arrayAdapter.add(getString(R.string.button_text_no));

                            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // "Yes" (index 0) opens the dialog in mode 0 and "No" in mode
                                    // 1; edit uses mode 2.
                                    int mode = (which==0) ? 0 : 1;

                                    FragmentManager fm = fragmentActivity.getSupportFragmentManager();
                                    FragmentTransaction transaction = fm.beginTransaction();
                                    // Any earlier dialog with the same tag is removed in the same
                                    // transaction, so at most one of these dialogs is shown.
                                    Fragment prev = fm.findFragmentByTag("add_ipbinding_list_dialog_fragment_tag");
                                    if(prev != null) {
                                        transaction.remove(prev);
                                    }

                                    // Adding the transaction to the back stack lets the back key
                                    // close the dialog.
                                    transaction.addToBackStack(null);

                                    AddIPBindingDialog dialog1 = AddIPBindingDialog.newInstance(mode);
                                    dialog1.setCallback(IPBindingListFragment.this);
                                    dialog1.show(transaction, "add_ipbinding_list_dialog_fragment_tag");
                                }
                            });
                            builder.show();
                        }

                } else if (itemId == R.id.action_edit) {
                        // Edit is visible only when exactly one row is checked, so selectedItem
                        // points at that row here.
                        FragmentManager fm = fragmentActivity.getSupportFragmentManager();
                        FragmentTransaction transaction = fm.beginTransaction();
                        Fragment prev = fm.findFragmentByTag("add_ipbinding_list_dialog_fragment_tag");
                        if(prev != null) {
                            transaction.remove(prev);
                        }

                        transaction.addToBackStack(null);

                        AddIPBindingDialog dialog = AddIPBindingDialog.newInstance(2);
                        dialog.setCallback(IPBindingListFragment.this);
                        // Pre-fills the dialog from the selected row's title and key.
                        dialog.setMacAndName(selectedItem.displayName, selectedItem.mac);
                        dialog.show(transaction, "add_ipbinding_list_dialog_fragment_tag");

                } else if (itemId == R.id.action_delete) {
                        // The confirmation's OK button sends the delete; No only closes it.
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(fragmentActivity);
                        builder2.setTitle(R.string.delete_network_title);
                        builder2.setMessage(getString(R.string.delete_ip_confirmation) + "\n" + getString(R.string.mac_format_hit));
                        builder2.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                try {
                                    // The request has the shape
                                    // {"command":"delete","clients":[{"mac":...}, ...]} with one
                                    // entry per checked row.
                                    JSONObject jRoot = new JSONObject();
                                    jRoot.put("command", "delete");
                                    JSONArray jClients = new JSONArray();
                                    Iterator iterator = items.iterator();

                                    while(iterator.hasNext()) {
                                        ListItem item = (ListItem)iterator.next();
                                        if(item.checked) {
                                            JSONObject jClient = new JSONObject();
                                            jClient.put("mac", item.mac);
                                            jClients.put(jClient);
                                        }
                                    }

                                    jRoot.put("clients", jClients);

                                    // The returned commit is handled by updateUI, which calls
                                    // onDone when its result is 1.
                                    deleteCommit = device.setManuallyAssignIP(jRoot);
                                } catch(Exception e) {

                                }

                                // The dialog may outlive the attachment, so the activity is looked
                                // up again if onDetach has cleared it.
                                if(fragmentActivity == null) {
                                    fragmentActivity = getActivity();
                                }

                                // Stays open until updateUI handles the delete result or the
                                // follow-up list or restart result.
                                progressDialog = new ProgressDialog(fragmentActivity);
                                progressDialog.setTitle(getString(R.string.progress_dialog_title));
                                progressDialog.setMessage(getString(R.string.settings_apply_progressMessage));
                                progressDialog.show();
                            }
                        });
                        builder2.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder2.show();
                }

                return false;
            }
        });

        emptyView = rootView.findViewById(R.id.empty_state);

        // Fills the rows from whatever the device already holds, so cached bindings show while the
        // fresh request runs.
        loadItems();

        this.swipeRefreshLayout = this.rootView.findViewById(R.id.swipe_refresh_layout);
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh fetches the bindings and the client list; updateUI then stops
                // the spinner and rebuilds the rows.
                listCommit = device.getManuallyAssignIP();
                device.refreshClientList();
            }
        });
        this.swipeRefreshLayout.setColorSchemeResources(R.color.primary_dark);

        // check dhcp start/end
        dhcpCommit = device.getNvramValues("dhcp_start;dhcp_end");

        // Reuses a list request that the device already has running, so opening the screen twice
        // does not send it twice.
        listCommit = (ASCommit)device.commitMap.get(ASDevice.Action.GetManuallyAssignIP);

        // A new request, with a blocking loading dialog, starts only when none exists or the
        // existing one has reached state 2 or beyond.
        if(listCommit == null || listCommit.state >= 2) {
            listCommit = device.getManuallyAssignIP();

            progressDialog = new ProgressDialog(fragmentActivity);
            progressDialog.setMessage(getString(R.string.asyn_loading));
            // Cancelling the loading dialog leaves the screen, not just the dialog.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    goBack();
                }
            });
            progressDialog.show();
        }


        return this.rootView;
    }

    /**
     * Closes any open progress dialog along with the view, so it is not left showing without its
     * screen.
     */
    public void onDestroyView() {
        super.onDestroyView();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Clears the activity reference; the delete handler looks it up again if it is needed later.
     */
    public void onDetach() {
        super.onDetach();
        this.fragmentActivity = null;
    }

    /**
     * Called back by AddIPBindingDialog and after a successful delete: it refetches the bindings
     * and then restarts the service.
     */
    public void onDone() {
        listCommit = device.getManuallyAssignIP();
        // The two second delay is set before the restart request is issued.
        device.setCommitDelay(2000L);
        restartCommit = device.restartService((JSONObject) null);
    }

    /**
     * Removing the callback stops commit handling while paused; commits that finish then are
     * handled after onResume registers it again.
     */
    public void onPause() {
        super.onPause();
        engine.removeCallback(this.engineCallback);
    }

    /**
     * Hides the activity's own toolbar while this screen, with its own toolbar, is visible; onStop
     * shows it again.
     */
    public void onResume() {
        super.onResume();

        fragmentActivity.findViewById(R.id.toolbar).setVisibility(View.GONE);

        this.engine.addCallback(this.engineCallback);
    }

    /**
     * Looks the toolbar up through fragmentActivity, which is still set at this point since
     * onDetach comes later.
     */
    public void onStop() {
        super.onStop();

        Toolbar toolbar_main = fragmentActivity.findViewById(R.id.toolbar);
        toolbar_main.setVisibility(View.VISIBLE);
    }

    /**
     * Applies the vertical system-bar insets as margins on the content view so the list clears the
     * status and navigation bars.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        SystemBarsUtils.applyVerticalInsetsMargin(view.findViewById(R.id.content));
    }

    /**
     * Removes the key listener before popping, so a later back key event cannot call goBack again.
     */
    public boolean goBack() {
        this.rootView.setFocusableInTouchMode(false);
        this.rootView.setOnKeyListener(null);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.popBackStack();

        return true;
    }

    /**
     * Derives the toolbar state from the checked rows: delete when any row is checked, edit only
     * for exactly one, add only for none.
     */
    private void prepareOptionsMenu() {
        Menu menu = toolbar.getMenu();

        MenuItem miDelete = menu.findItem(R.id.action_delete);
        MenuItem miEdit = menu.findItem(R.id.action_edit);
        MenuItem miAdd = menu.findItem(R.id.action_add);

        int count = 0;

        boolean blChecked = false;

        // Counts checked rows; selectedItem ends up as the last checked row in list order.
        Iterator iterator = this.items.iterator();

        while (iterator.hasNext()) {
            ListItem item = (ListItem) iterator.next();

            if (item.checked) {
                if (!blChecked) {
                    blChecked = true;
                }

                ++count;
                selectedItem = item;
            }
        }

        if (miDelete != null) {
            // Runs only when the selection turns on or off: it shows or hides delete and fades the
            // toolbar between transparent and accent over 500 ms.
            if(selectionMode != blChecked) {
                selectionMode = blChecked;
                miDelete.setVisible(blChecked);

                // The property name "BackgroundColor" makes the animator call the toolbar's
                // setBackgroundColor, and ArgbEvaluator blends the two colours channel by channel.
                ObjectAnimator anim = ObjectAnimator.ofInt(toolbar, "BackgroundColor",
                        selectionMode ? transparentColor : accentColor ,
                        selectionMode ? accentColor : transparentColor);
                anim.setEvaluator(new ArgbEvaluator());
                anim.setDuration(500).start();
            }

            // With rows checked the title shows their count, for example "2"; otherwise it shows
            // the screen title.
            toolbar.setTitle(blChecked ? String.valueOf(count) : getString(R.string.ip_binding_title));
        }

        if(miEdit != null) {
            miEdit.setVisible(count == 1);
        }

        // With one row checked, only edit and delete show; with two or more, only delete.
        if(miAdd != null) {
            miAdd.setVisible(count == 0);
        }
    }

    /**
     * Rebuilds items from device.manuallyAssignedIpMap, naming each entry from the client list
     * when a match is found.
     */
    private void loadItems() {

        // Without a device the rows and the empty view are left as they are.
        if(device == null) {
            return;
        }

        // Clearing the list drops every selection, since new ListItems start unchecked.
        items.clear();

        Iterator entryIterator = device.manuallyAssignedIpMap.entrySet().iterator();

        String mac_string;
        while (entryIterator.hasNext()) {
            // Each map key is the binding's key and each value its IP address.
            Map.Entry<String, String> entry = (Map.Entry<String, String>) entryIterator.next();
            String ip = (String) entry.getValue();
            String mac = (String) entry.getKey();
            String mac_name;

            mac_name = "";

            // Finds the first client whose uuid equals the key; its mac becomes the title, or its
            // uuid when the mac is empty.
            Iterator clientIterator = device.clientList.iterator();
            while (clientIterator.hasNext()) {
                ASClient client = (ASClient) clientIterator.next();
                String client_uuid = client.uuid;
                if (client_uuid.equals(mac)) {
                    mac_string = client.mac;
                    if (!mac_string.equals(""))
                        mac_name = mac_string;
                    else
                        mac_name = client_uuid;
                    break;
                }
            }

            // With no matching client, the key itself becomes the title, so the title is never
            // empty.
            if (mac_name.isEmpty())
                mac_name = mac;

            ListItem item = new ListItem();

            item.mac = mac;
            item.ipAddress = ip;
            item.displayName = mac_name;
            item.checked = false;

            // offer appends at the tail, so the list first follows the map's iteration order.
            items.offer(item);
        }

        // Reversing shows the entries in the opposite of the map's iteration order.
        Collections.reverse(items);

        // The empty view shows only when there are no rows, and this runs on every reload.
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
