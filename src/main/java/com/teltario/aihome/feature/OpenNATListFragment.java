/*
 * Shows the device's open NAT rules as a list where tapping a row toggles its selection, and lets
 * the user add rules through the game profile list or delete the selected ones. All device work
 * runs through commit objects kept in fields. The engine callback is registered only between
 * onResume and onPause; it polls those commits, handles each one once it reaches state 2, marks it
 * 3 and clears the field. Deleting chains three steps: a delete commit, then an apply-settings
 * commit, then a fresh list fetch with a status update, and the progress dialog closes when that
 * status commit ends or when either earlier step fails. The fragment and the adapter share one
 * items list, so reloading it and notifying the adapter keep the rows and the toolbar's selection
 * state in step.
 */
package com.teltario.aihome.feature;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.settings.GameProfileListFragment;
import com.teltario.aihome.util.GameProfileUtils;
import com.teltario.aihome.util.ImageUtils;
import com.teltario.aihome.util.ListItemHelper;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASPortForwarding;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenNATListFragment extends ToolbarFragment {

    /**
     * Created in onViewCreated around the same items instance that loadItems refills, so
     * notifyDataSetChanged is enough after a reload.
     */
    private OpenNATAdapter adapter;
    private View emptyView;
    private AiHomeEngine engine;
    private ASDevice device;

    /**
     * Pending status request; when it finishes the engine callback closes the progress dialog,
     * whatever the result.
     */
    private ASCommit statusCommit;
    /**
     * Pending rule-list fetch; a result of 1 makes the callback rebuild items from the device's
     * rule list.
     */
    private ASCommit listCommit;
    private ASCommit deleteCommit;
    private ASCommit applyCommit;

    private ProgressDialog progressDialog;

    private SwipeRefreshLayout swipeRefresh;

    /**
     * Holds ListItem wrappers in reverse device order and is shared with the adapter by reference.
     */
    private ArrayList items;
    /**
     * The Add action refuses to open the profile list once items reach this count.
     */
    private final int maxItems = 32;

    /**
     * Selection state last applied to the toolbar; prepareOptionsMenu compares against it so the
     * delete item and the colour animation change only on a transition.
     */
    private boolean hasSelection = false;
    private int transparentColor, highlightColor;

    /**
     * Pairs a rule with per-row UI flags: selected feeds deletion and the toolbar, expanded shows
     * the detail section; both start false because loadItems builds new wrappers each time.
     */
    private class ListItem {
        public ASPortForwarding forwarding;
        boolean selected;
        boolean expanded;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.engine = AiHomeEngine.getInstance();
        this.device = this.engine.currentDevice;

        // These two colours are the endpoints of the toolbar background animation in
        // prepareOptionsMenu.
        this.transparentColor = getResources().getColor(android.R.color.transparent);
        this.highlightColor = getResources().getColor(2131099791);

        this.items = new ArrayList();

        // The fetch starts before the view exists; onViewCreated shows a blocking dialog if it is
        // still below state 2 by then.
        this.listCommit = device.getOpenNatRules();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        return inflater.inflate(2131558931, parent, false);
    }

    /**
     * Each block checks one commit, sets its state to 3 so a later poll cannot handle it twice,
     * then nulls the field; the callback always returns true.
     */
    private AiHomeEngine.Callback engineCallback =
        new AiHomeEngine.Callback() {

            public boolean updateUI(long timestamp) {

                if (listCommit != null && listCommit.state == 2) {

                    listCommit.state = 3;

                    // The refresh spinner stops whenever the list commit ends, even on failure,
                    // but the list is rebuilt only when result is 1.
                    if (swipeRefresh.isRefreshing())
                        swipeRefresh.setRefreshing(false);

                    if (listCommit.result == 1) {
                        loadItems();
                        adapter.notifyDataSetChanged();

                        // The toolbar menu is touched only while the fragment is attached.
                        if (isAdded())
                            prepareOptionsMenu();
                    }

                    listCommit = null;
                }

                // Uses >= 2 rather than == 2, so any finishing state closes the dialog opened for
                // the initial load or for a delete.
                if (statusCommit != null && statusCommit.state >= 2) {

                    statusCommit.state = 3;

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    statusCommit = null;
                }

                if (deleteCommit != null && deleteCommit.state == 2) {

                    deleteCommit.state = 3;

                    // On success the progress dialog stays open; it is closed later by the status
                    // commit that follows a successful apply.
                    if (deleteCommit.result == 1) {

                        // Applies the stored settings with no extra JSON, so the deletion takes
                        // effect before the list is fetched again.
                        applyCommit = device.applySettings((JSONObject) null);

                    } else {

                        Toast.makeText(activity, 2132019819, Toast.LENGTH_SHORT).show();

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }

                    deleteCommit = null;
                }

                if (applyCommit != null && applyCommit.state == 2) {

                    applyCommit.state = 3;

                    if (applyCommit.result == 1) {

                        //OpenNAT list refresh
                        listCommit = device.getOpenNatRules();
                        // The new statusCommit is handled by the block above on a later poll,
                        // which is what finally dismisses the delete dialog.
                        statusCommit = device.requestStatusUpdate();
                        //Wait for 5 secs
                        device.setCommitDelay(5000);


                    } else {
                        Toast.makeText(activity, 2132019819, Toast.LENGTH_SHORT).show();

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }

                    applyCommit = null;
                }

                return true;
            }
    };

    @Override
    public void onPause() {

        super.onPause();
        // Commits that finish while paused keep state 2 and stay in their fields, so the callback
        // handles them after onResume adds it back.
        this.engine.removeCallback(this.engineCallback);
    }

    @Override
    public void onResume() {

        super.onResume();
        this.engine.addCallback(this.engineCallback);
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Must be looked up before loadItems, which sets its visibility.
        this.emptyView = view.findViewById(R.id.empty_view);

        // Fills the list from whatever rules the device already holds, so rows can appear before
        // the fetch from onCreate finishes.
        this.loadItems();

        RecyclerView list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(activity));

        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The variable ends up holding the top pixel offset of the child at index 0; with
                // no children it stays 0.
                int firstVisibleItemPosition = 0;

                if (recyclerView != null && recyclerView.getChildCount() != 0)
                {
                    View firstChildView = recyclerView.getChildAt(firstVisibleItemPosition);
                    firstVisibleItemPosition = firstChildView.getTop();
                }

                // Pull-to-refresh works only while that top is at or below the list edge, e.g. a
                // top of -40 after scrolling disables it.
                swipeRefresh.setEnabled(firstVisibleItemPosition >= 0);
            }
        });

        this.adapter = new OpenNATAdapter(items);
        list.setAdapter(this.adapter);

        if (this.toolbar != null) {
            this.toolbar.setTitle(this.getString(2132019942));
            this.toolbar.setNavigationIcon(2131232127);

            this.toolbar.setNavigationContentDescription(2132019530);
            this.toolbar.inflateMenu(2131689515);

            this.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    int itemId = item.getItemId();

                    if (itemId == R.id.menu_add) {
                            // With 32 or more rules a dialog explains the limit, its "%@"
                            // placeholder replaced by the count, and no profile screen opens.
                            if (items.size() >= maxItems) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                                builder.setTitle(2132019653);
                                builder.setMessage(getString(2132020433).replaceAll("%@",String.valueOf(maxItems)));
                                builder.setPositiveButton(2132017620, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();

                            } else {
                                // Replaces this fragment in the content frame and adds the change
                                // to the back stack, so Back returns to the rule list.
                                activity.getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(
                                                R.id.content_frame,
                                                GameProfileListFragment.newInstance(),
                                                GameProfileListFragment.class.getName())
                                        .addToBackStack(GameProfileListFragment.class.getName())
                                        .commit();

                            }

                    } else if (itemId == R.id.menu_delete) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                            builder.setTitle(2132019930);
                            builder.setMessage(2132019929);

                            builder.setPositiveButton(2132017620, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {

                                    // Builds a request like
                                    // {"command":"delete","profile":[{"port_range":...}]} with one
                                    // entry per selected row, identified only by its port range.
                                    try {
                                        JSONObject json = new JSONObject();
                                        json.put("command", "delete");

                                        JSONArray array = new JSONArray();

                                        Iterator it1 = items.iterator();

                                        while(it1.hasNext()) {
                                            OpenNATListFragment.ListItem item = (ListItem) it1.next();

                                            if (item.selected) {
                                                JSONObject profile = new JSONObject();
                                                profile.put("port_range", item.forwarding.portRange);

                                                array.put(profile);
                                            }
                                        }

                                        json.put("profile", array);

                                        deleteCommit = device.setOpenNatRules(json);

                                    } catch (Exception e) {}

                                    // The dialog is closed by the engine callback when the delete
                                    // or apply fails, or when the status update after a successful
                                    // apply ends.
                                    progressDialog = new ProgressDialog(activity);
                                    progressDialog.setTitle(getResources().getString(2132017906));
                                    progressDialog.setMessage(getResources().getString(2132019912) + "...");
                                    progressDialog.show();
                                }
                            });

                            builder.setNegativeButton(2132017613, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            builder.show();
                    }

                    return false;
                }
                });
        }

        // Runs after the menu is inflated; the title and Add item follow the current selection,
        // while Delete and the background change only if the selection differs from the field,
        // which starts false.
        this.prepareOptionsMenu();

        this.swipeRefresh = view.findViewById(R.id.swipe_refresh);
        this.swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The spinner started by the gesture is stopped by the callback when this
                        // list commit finishes.
                        listCommit = device.getOpenNatRules();
                        statusCommit = device.requestStatusUpdate();
                    }
                }
        );

        swipeRefresh.setColorSchemeResources(2131099880);

        float descBottomMargin = getResources().getDimension(2131165314);
        // Adds extra space under the last row only; see BottomOffsetDecoration.
        list.addItemDecoration(new BottomOffsetDecoration((int) descBottomMargin));

        // Only when the fetch from onCreate is still below state 2; cancelling the dialog leaves
        // the screen instead of waiting.
        if (this.listCommit != null && this.listCommit.state < 2) {

            // The status commit, not the list commit, is the one whose completion dismisses this
            // dialog.
            this.statusCommit = this.device.requestStatusUpdate();

            this.progressDialog = new ProgressDialog(this.activity);
            this.progressDialog.setMessage(this.getString(2132017619));
            this.progressDialog.setOnCancelListener(
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            navigateBack();
                        }
                    });
            this.progressDialog.show();
        }
    }

    /**
     * Rebuilds the wrappers from the device's rule list, so all selections and expanded rows are
     * cleared; after reversal a device list [A, B, C] shows as C, B, A.
     */
    private void loadItems() {

        this.items.clear();

        ArrayList profiles = this.device.getOpenNatRuleList();

        int i = 0, size = profiles.size();

        while (i < size) {
            ASPortForwarding forwarding = (ASPortForwarding) profiles.get(i);
            ++i;

            ListItem item = new ListItem();
            item.forwarding = forwarding;
            item.selected = false;

            this.items.add(item);
        }

        Collections.reverse(this.items);
        // The empty view is shown exactly when no rules were loaded.
        this.emptyView.setVisibility(this.items.isEmpty()?View.VISIBLE:View.GONE);
    }

    /**
     * Counts selected rows and updates the toolbar from that count: three selected rows turn the
     * title into "3", none restores the screen title, and Add is hidden while any row is selected.
     */
    private void prepareOptionsMenu() {

        if (this.toolbar != null) {

            Menu menu = this.toolbar.getMenu();

            MenuItem delete = menu.findItem(R.id.menu_delete);
            MenuItem add = menu.findItem(R.id.menu_add);

            boolean hasSelection = false;
            int selectionCount = 0;

            Iterator it = this.items.iterator();

            while (it.hasNext()) {

                ListItem item = (ListItem) it.next();

                if (item.selected) {

                    if (!hasSelection)
                        hasSelection = true;

                    ++selectionCount;
                }
            }

            if (delete != null) {

                // Delete visibility and the 500 ms colour fade run only when the selection flips
                // between none and some, not on every count change.
                if (this.hasSelection != hasSelection) {

                    this.hasSelection = hasSelection;
                    delete.setVisible(this.hasSelection);

                    // Animates the toolbar's BackgroundColor property from transparent to
                    // highlight when a selection starts, and back when it ends; ArgbEvaluator
                    // blends the colours per channel.
                    ObjectAnimator bgAnimation = ObjectAnimator.ofInt(
                            this.toolbar,
                            "BackgroundColor",
                            hasSelection ? this.transparentColor : this.highlightColor,
                            hasSelection ? this.highlightColor : this.transparentColor);

                    bgAnimation.setEvaluator(new ArgbEvaluator());
                    bgAnimation.setDuration(500L).start();
                }

                this.toolbar.setTitle(hasSelection ? String.valueOf(selectionCount) : this.getString(2132019942));
            }

            if (add != null)
                add.setVisible(selectionCount == 0);
        }
    }

    /**
     * Binds each ListItem to a row with name, port, address, protocol, an icon and an expandable
     * detail section.
     */
    private class OpenNATAdapter extends RecyclerView.Adapter<OpenNATAdapter.ViewHolder> {

        private ArrayList items;

        /**
         * Loaded once in the constructor and used as prefixes such as "label : value" in every
         * bind.
         */
        private String portLabel;
        private String addressLabel;
        private String protocolLabel;

        /**
         * 80% of one drawable's intrinsic width, passed as the size for game profile icons.
         */
        private float iconSize;

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private TextView addressView;
            private TextView nameView;
            private TextView portView;
            private TextView protocolView;

            private ImageView iconView;
            private ImageView expandButton;
            private View detailsView;

            public ListItemHelper.OnClickListener clickListener;

            /**
             * Clicks on the whole row are forwarded to the listener with the row's layout
             * position.
             */
            public ViewHolder(View itemView, ListItemHelper.OnClickListener listener) {
                super(itemView);

                this.iconView = itemView.findViewById(R.id.icon);
                this.nameView = itemView.findViewById(R.id.profile_name);
                this.portView = itemView.findViewById(R.id.port_range);

                this.addressView = itemView.findViewById(R.id.address);
                this.protocolView = itemView.findViewById(R.id.protocol);

                this.detailsView = itemView.findViewById(R.id.expandable);
                this.expandButton = itemView.findViewById(R.id.expand);

                this.clickListener = listener;
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                this.clickListener.onClick(v, this.getLayoutPosition());
            }
        }

        public OpenNATAdapter(ArrayList list) {

            this.items = list;

            this.portLabel = getString(2132019943);
            this.addressLabel = getString(2132019940);
            this.protocolLabel = getString(2132019944);

            int diameter = ContextCompat.getDrawable(activity, 2131232203).getIntrinsicWidth();
            this.iconSize = diameter * 0.8f;
        }

        /**
         * Returns the first client whose IP matches case-insensitively and has a non-empty name; a
         * match with an empty name is skipped and the search goes on, and null means no named
         * client.
         */
        private String findClientName(String address) {

            List<ASClient> clients = device.clientList;
            for (int i = 0, size = clients.size(); i < size; i++) {
                ASClient client = clients.get(i);

                if (client.ip.equalsIgnoreCase(address))
                    if (client.deviceName.length() > 0)
                        return client.deviceName;
            }

            return null;
        }

        /**
         * A profile matches only when both its title and port equal the rule's service name and
         * port range, ignoring case; its unique key picks the profile icon.
         */
        private String findProfileName(String name, String port) {

            for (GameProfileUtils.GameProfile profile : (LinkedList<GameProfileUtils.GameProfile>) GameProfileUtils.getInstance().getProfiles())
                if (profile.title.equalsIgnoreCase(name) && profile.port.equalsIgnoreCase(port))
                    return profile.uniqueKey;

            return null;
        }

        @Override
        public OpenNATAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    2131559364,
                    parent,
                    false);

            // A tap flips the row's selection, rebinds that row so its icon changes, and refreshes
            // the toolbar.
            return new OpenNATAdapter.ViewHolder(view, new ListItemHelper.OnClickListener() {
                @Override
                public void onClick(View v, int position) {

                    ListItem item = (ListItem) items.get(position);
                    item.selected = !item.selected;
                    notifyItemChanged(position);

                    prepareOptionsMenu();
                }
            });
        }

        @Override
        public void onBindViewHolder(OpenNATAdapter.ViewHolder holder, int position) {

            final ListItem item = (ListItem) this.items.get(position);
            Drawable background;

            // Rules without a service name are titled by their port range.
            String name = item.forwarding.serviceName;

            if (name.length() == 0)
                name = item.forwarding.portRange;

            holder.nameView.setText(name);

            String port = this.portLabel + " : " + item.forwarding.portRange;
            holder.portView.setText(port);


            String address = this.addressLabel + " : " + item.forwarding.localIp;

            // A named client with the rule's local IP is shown after the address in parentheses.
            String clientName = this.findClientName(item.forwarding.localIp);
            if (clientName != null)
                address += " (" + clientName + ")";

            holder.addressView.setText(address);

            String protocol = this.protocolLabel + " : " + item.forwarding.protocol;

            // The value BOTH gets a note that it covers TCP and UDP.
            if (item.forwarding.protocol.equalsIgnoreCase("BOTH"))
                protocol += " (TCP & UDP)";

            holder.protocolView.setText(protocol);

            // Selected rows get a layered icon; engine.pendingCount equal to 2 swaps the drawable
            // used here and in the unselected branch.
            if (item.selected) {

                int foregroundIcon = 2131232201;

                if (engine.pendingCount == 2)
                    foregroundIcon = 2131232203;

                int iconPadding = getResources().getDimensionPixelSize(2131165321);

                background = ImageUtils.createLayeredIcon(
                        activity,
                        foregroundIcon,
                        2131232172,
                        iconPadding);

            } else {

                ASPortForwarding forwarding = item.forwarding;
                String profile = this.findProfileName(forwarding.serviceName, forwarding.portRange);

                int backgroundIcon, backgroundColor;

                if (engine.pendingCount == 2) {
                    backgroundIcon = 2131232203;
                    backgroundColor = getResources().getColor(2131100675);

                } else {
                    backgroundIcon = 2131232201;
                    backgroundColor = getResources().getColor(2131100668);
                }

                // A rule matching a game profile gets that profile's icon; otherwise a text icon
                // shows the first character of the displayed name, e.g. "8" for a rule titled by
                // port range "8080".
                if (profile != null) {
                    background = ImageUtils.createProfileIcon(
                            activity,
                            backgroundIcon, profile,
                            backgroundColor, this.iconSize);

                } else {

                    CharSequence text = "";

                    if (name != null && name.length() > 0)
                        text = name.subSequence(0, 1);

                    background = ImageUtils.createTextIcon(
                        activity,
                        backgroundIcon,
                        text,
                        backgroundColor);
                }
            }

            holder.iconView.setImageDrawable(background);
            // Expansion is stored on the ListItem, so a recycled view shows the right state when
            // it is bound again.
            holder.detailsView.setVisibility(item.expanded ? View.VISIBLE : View.GONE);
            holder.expandButton.setImageResource(item.expanded ? 2131232235 : 2131232234);

            // Toggles only this row's detail section and rebinds it to swap the arrow icon.
            holder.expandButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    item.expanded = !item.expanded;
                    notifyItemChanged(position);
                }
            });
        }

        @Override
        public int getItemCount() {

            return this.items.size();
        }
    }

    /**
     * Gives the last adapter item extra bottom space so the final row can scroll clear of the
     * screen edge.
     */
    public class BottomOffsetDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public BottomOffsetDecoration(int bottomOffset) {
            this.spacing = bottomOffset;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // With 5 items only position 4 gets the spacing; a view with no adapter position (-1)
            // never matches and gets none.
            int dataSize = state.getItemCount();
            int position = parent.getChildAdapterPosition(view);

            if (dataSize > 0 && position == dataSize - 1) {

                outRect.set(0, 0, 0, this.spacing);

            } else {

                outRect.set(0, 0, 0, 0);
            }
        }
    }
}
