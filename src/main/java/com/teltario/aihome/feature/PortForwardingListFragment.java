/*
 * Shows the current device's port-forwarding rules in a selectable list and lets the user add,
 * edit or bulk-delete them through the toolbar menu. Rules are copied from the device's list into
 * wrapper items that the adapter shares by reference, so reloading them and calling
 * notifyDataSetChanged redraws the list. Device work runs as asynchronous commits (refresh, apply,
 * restart), which the engine callback polls while the fragment is resumed. A successful apply
 * starts a refresh and a delayed service restart. The shared progress dialog is dismissed once the
 * last stage ends, whether it succeeds or fails.
 */
package com.teltario.aihome.feature;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltario.aihome.dialog.AddPortForwardingDialog;
import com.teltario.aihome.util.ImageUtils;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASPortForwarding;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class PortForwardingListFragment extends Fragment implements AddPortForwardingDialog.Callback {

    /**
     * Wraps one device rule with the list-only selection flag, so toggling selection never touches
     * the device's own objects.
     */
    private class PortForwardingItem {
        public ASPortForwarding forwarding;
        boolean selected;
    }

    /**
     * Renders the fragment's item list, which it holds by reference rather than as a copy, so
     * changes made by loadPortForwardings are seen after a notify call.
     */
    private class PortForwardingAdapter extends RecyclerView.Adapter<PortForwardingAdapter.ViewHolder> {
        private ArrayList items;

        /**
         * Holds the row's views and forwards row clicks, with the adapter position, to the
         * listener given by onCreateViewHolder.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public OnListItemClickListener clickListener;
            private ImageView iconView;
            private TextView titleView;
            private TextView infoView;

            public ViewHolder(View itemView, OnListItemClickListener listener) {
                super(itemView);
                iconView = itemView.findViewById(R.id.icon);
                titleView = itemView.findViewById(R.id.title);
                infoView = itemView.findViewById(R.id.info);
                clickListener = listener;
                itemView.setOnClickListener(this);
            }

            /**
             * getLayoutPosition is read at click time, so the index matches the row's current
             * place in the list rather than the one it was bound at.
             */
            public void onClick(View view) {
                clickListener.onClick(view, getLayoutPosition());
            }
        }

        public PortForwardingAdapter(ArrayList a) {
            items = a;
        }

        public PortForwardingAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.aihome_list_item, parent, false);

            // A tap toggles the row's selected flag, rebinds only that row so its icon swaps, then
            // recomputes the toolbar from all selections.
            return new PortForwardingAdapter.ViewHolder(v, new OnListItemClickListener() {
                @Override
                public void onClick(View view, int pos) {
                    PortForwardingItem item = (PortForwardingItem) items.get(pos);
                    item.selected = !item.selected;
                    PortForwardingAdapter.this.notifyItemChanged(pos);
                    prepareOptionsMenu();
                }
            });
        }

        @Override
        public void onBindViewHolder(final PortForwardingAdapter.ViewHolder viewHolder, int pos) {
            // Positions outside the list are ignored, so a stale bind after the list shrinks draws
            // nothing instead of throwing.
            if (pos < 0 || pos > items.size() - 1) return;

            PortForwardingItem item = (PortForwardingItem) items.get(pos);
            String title = item.forwarding.serviceName;
            // Rules with an empty service name fall back to the external port range as their
            // title, e.g. a rule "" with range "8080" shows "8080".
            if (0 == title.length()) {
                title = item.forwarding.portRange;
            }

            String info = getString(R.string.str_External_Port) + " : " + item.forwarding.portRange;
            info += "  " + getString(R.string.string_internal_port) + " : " + item.forwarding.localPort;

            viewHolder.titleView.setText(title);
            viewHolder.infoView.setText(info);

            Drawable d;
            // Selected rows show a check icon on the shared icon background, which makes the
            // selection visible without a separate checkbox.
            if (item.selected) { // Checked icon
                d = ImageUtils.getCheckedDrawable(hostActivity, R.drawable.aihome_add_checked, R.drawable.aihome_icon_background);
            }
            else {
                // For unselected rows the icon letter is the title's first character, or an empty
                // string when the title is empty.
                CharSequence text = (title != null && title.length() > 0) ? title.subSequence(0, 1) : "";

                // Icon showing the first character of the title
                d = ImageUtils.getTextDrawable(
                    hostActivity,
                    engine.pendingCount == 2 ?
                        R.drawable.aihome_fire_wall_pending : 2131232543, text, 0);
            }

            viewHolder.iconView.setImageDrawable(d);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Lets the adapter's row handler reach the item list and the fragment's prepareOptionsMenu
     * while the view holder only reports a view and position.
     */
    interface OnListItemClickListener {
        void onClick(View view, int pos);
    }

    /**
     * Upper bound on rules checked before the add menu opens; at 32 or more entries an alert is
     * shown instead of the add choices.
     */
    private final int maxPortForwardings = 32;
    private FragmentActivity hostActivity;
    private View rootView;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private SwipeRefreshLayout refreshLayout;
    // for DimensionPixel
    private int contentPadding;
    private AiHomeEngine engine = null;
    private ASDevice device = null;
    private ArrayList items = new ArrayList();
    private RecyclerView.Adapter listAdapter = null;
    private RecyclerView.LayoutManager layoutManager = null;
    private View emptyView;
    private ProgressDialog progressDialog;
    private boolean hasSelection = false;
    private int transparentColor;
    private int accentColor;
    /**
     * The last selected item in list order, set by prepareOptionsMenu; the edit action relies on
     * it when exactly one row is selected.
     */
    private PortForwardingItem selectedItem;
    /**
     * Three independent commits, each cleared to null by the engine callback once its finished
     * state has been handled.
     */
    private ASCommit applyCommit = null;
    private ASCommit restartCommit = null;
    private ASCommit refreshCommit = null;

    /**
     * Consumes the back key's down event and pops the fragment on the following up event, so a
     * single press leaves the screen once and returns false so the key still propagates.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) return true;
                popBack();
            }
            return false;
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        onAttachToContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Called when the fragment attaches to the context
     */
    protected void onAttachToContext(Context context) {
        hostActivity = (FragmentActivity)context;
    }

    /**
     * Drops the key listener and focus first, so a later back event cannot reach this view again
     * during the pop.
     */
    public boolean popBack() {
        rootView.setFocusableInTouchMode(false);
        rootView.setOnKeyListener(null);

        getActivity().getSupportFragmentManager().popBackStack();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        engine = AiHomeEngine.getInstance();
        device = engine.currentDevice;
        contentPadding = getResources().getDimensionPixelSize(R.dimen.content_padding);
        transparentColor = getResources().getColor(android.R.color.transparent);
        accentColor = getResources().getColor(R.color.c26_aihome);
    }

    private void prepareOptionsMenu() {
        // Count the selected items and remember the last selected one.
        boolean selected = false;
        int selectedCount = 0;

        Menu menu = toolbar.getMenu();
        MenuItem deleteItem = menu.findItem(R.id.aihome_add_frient_done);
        MenuItem editItem = menu.findItem(R.id.aihome_add_frient_edit);
        MenuItem addItem = menu.findItem(R.id.aihome_friendlist_add_frient);

        for (Object item : items) {
            if (((PortForwardingItem)item).selected) {
                if (!selected) {
                    selected = true;
                }

                ++selectedCount;
                selectedItem = (PortForwardingItem)item;
            }
        }

        if (deleteItem != null) {
            // The colour animation runs only when selection turns on or off, not on every toggle,
            // so adding a second selection does not restart the fade.
            if (hasSelection != selected) {
                hasSelection = selected;

                deleteItem.setVisible(selected);

                // Animates the toolbar background between transparent and the accent colour over
                // 500 ms; ArgbEvaluator is needed because plain int interpolation would blend the
                // packed colour channels wrongly.
                ObjectAnimator anim = ObjectAnimator.ofInt(
                    toolbar, "BackgroundColor",
                    hasSelection ? transparentColor : accentColor,
                    hasSelection ? accentColor : transparentColor);
                anim.setEvaluator(new ArgbEvaluator());
                anim.setDuration(500).start();
            }

            // While anything is selected the title becomes the count, e.g. three ticked rules show
            // "3"; otherwise the normal screen title returns.
            toolbar.setTitle(
                selected ? String.valueOf(selectedCount) : getString(R.string.aihome_port_forwarding_setting_title));
        }

        if (editItem != null) {
            // Editing only makes sense for a single rule, and adding is hidden while any selection
            // exists, so each action appears only in its own selection state.
            editItem.setVisible(selectedCount == 1);
        }

        if (addItem != null) {
            addItem.setVisible(selectedCount == 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.new_aihome_port_forwarding_fragment, container, false);
        rootView = view;

        // Focus in touch mode is needed for the root view to receive the back key through
        // keyListener.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(keyListener);

        emptyView = view.findViewById(R.id.empty_view);

        // Runs before the adapter is built and after emptyView is found, because loading both
        // fills items and toggles the empty view.
        loadPortForwardings();

        recyclerView = view.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(hostActivity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Pull-to-refresh is enabled only while the first child's top is at or below the
                // list edge, i.e. the list is scrolled to the start; an empty list counts as top
                // 0.
                int top = (rv != null && rv.getChildCount() != 0) ? rv.getChildAt(0).getTop() : 0;
                refreshLayout.setEnabled(top >= 0);
            }
        });

        listAdapter = new PortForwardingAdapter(items);
        recyclerView.setAdapter(listAdapter);

        /** Setup toolbar */
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.aihome_port_forwarding_setting_title));
        toolbar.setNavigationIcon(R.drawable.aihome_ic_arrow_back_white);
        toolbar.setNavigationContentDescription(R.string.abc_action_bar_up_description);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBack();
            }
        });

        toolbar.inflateMenu(R.menu.aihome_port_forwarding_menu);
        // Called right after the menu is inflated so the delete, edit and add items start in the
        // no-selection state.
        prepareOptionsMenu();
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.aihome_add_frient_done:
                    {
                        // Confirmation dialog for bulk delete; work only starts on the positive
                        // button.
                        AlertDialog.Builder builder =
                            new AlertDialog.Builder(hostActivity);
                        builder.setTitle(R.string.aihome_port_forwarding_bulk_delete_dialog_title);
                        builder.setMessage(R.string.aihome_port_forwarding_bulk_delete_dialog_message);
                        builder.setPositiveButton(R.string.aihome_general_yes,
                            new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (device == null) {
                                        return;
                                    }

                                    try {
                                        // Builds a request of the form
                                        // {"command":"delete","profile":[{"portRange":...}]}, one
                                        // profile per selected row, identified only by its port
                                        // range.
                                        JSONObject setPortForwardingPD = new JSONObject();
                                        setPortForwardingPD.put("command", "delete");

                                        JSONArray profileArray = new JSONArray();

                                        for (Object item : items) {
                                            PortForwardingItem pfItem = (PortForwardingItem) item;

                                            if (pfItem.selected) {
                                                JSONObject profile = new JSONObject();
                                                profile.put( "portRange", pfItem.forwarding.portRange);
                                                profileArray.put(profile);
                                            }
                                        }

                                        setPortForwardingPD.put("profile", profileArray);
                                        // Keeps the commit so the engine callback can react when
                                        // it finishes and then start the refresh and restart
                                        // stages.
                                        applyCommit = device.setPortForwarding(
                                            setPortForwardingPD);
                                    }
                                    catch (Exception e) {
                                        Log.d("AiHome", "Set port forwarding json exception.");
                                    }

                                    // Shown here and dismissed by the callback when the apply
                                    // fails or when the restart finishes.
                                    progressDialog = new ProgressDialog(hostActivity);
                                    progressDialog.setTitle(getResources().getString(R.string.str_Please_wait_));
                                    progressDialog.setMessage(getResources().getString(R.string.string_processing_message)+"...");
                                    progressDialog.show();
                                }
                            }
                        );
                        builder.setNegativeButton(R.string.aihome_general_nn, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                        break;
                    }
                    case R.id.aihome_add_frient_edit: {
                        // Looks the rule up in the device's list, not in items, because items is
                        // reversed; the index passed to the dialog is therefore a device-list
                        // position, and -1 (not found) opens nothing.
                        int itemIndex = device.portForwardings.indexOf(selectedItem.forwarding);
                        if (itemIndex != -1) {
                            showPortForwardingDialog(4, "", itemIndex);
                        }
                        break;
                    }
                    case R.id.aihome_friendlist_add_frient: {
                        if (items.size() >= maxPortForwardings) {
                            AlertDialog.Builder builder =
                                new AlertDialog.Builder(hostActivity);
                            builder.setTitle(R.string.app_Add_button);
                            // Inserts the limit into the message by replacing every "%@"
                            // placeholder with 32.
                            builder.setMessage(getString(R.string.str_15_rules_can_be_added).replaceAll("%@", String.valueOf(maxPortForwardings)));
                            builder.setPositiveButton(R.string.aihome_general_yes, new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();

                        }
                        else {
                            AlertDialog.Builder builder =
                                new AlertDialog.Builder(hostActivity);

                            String msg = getString(R.string.port_forwarding_dialog_title);
                            SpannableString spanMsg = new SpannableString(msg);
                            // Local accent colour taken from the theme attribute, shadowing the
                            // field read from a colour resource, so the dialog title follows the
                            // active theme.
                            int accentColor = ThemeUtil.getThemeAttributeValue(getContext(), R.attr.colorAccent); // for theme color

                            spanMsg.setSpan(
                                new ForegroundColorSpan(accentColor),
                                0, msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            builder.setTitle(spanMsg);

                            final ArrayAdapter adapter = new ArrayAdapter(
                                hostActivity,
                                android.R.layout.simple_list_item_1);
                            adapter.add(getString(R.string.str_Custom));
                            adapter.add(getString(R.string.string_lan_to_usb));

                            // Choices are matched from the end of the adapter: the last entry
                            // opens dialog type 2 and the one before it type 1, both with no
                            // position since they add a new rule.
                            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int item) {
                                    final int count = adapter.getCount();
                                    if (item == count - 1) {
                                        showPortForwardingDialog(2, "", -1);
                                    }
                                    else if (item == count - 2) {
                                        showPortForwardingDialog(1, "", -1);
                                    }
                                }
                            });
                            builder.show();
                        }
                        break;
                    }
                }
                // Returning false leaves the menu event unconsumed after the action has already
                // run.
                return false;
            }
        });

        refreshLayout = view.findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // A manual pull both refetches the rules and asks for a device status update; the
            // spinner is stopped by the engine callback.
            public void onRefresh() {
                refreshCommit = device.getPortForwarding();
                device.requestStatusUpdate();
            }
        });
        refreshLayout.setColorSchemeResources(R.color.aihome_timpanis_color_scheme);

        // Reuses a GetPortForwarding commit already in flight; a new fetch plus a blocking loading
        // dialog starts only when none exists or the existing one has reached state 2 or beyond.
        refreshCommit = (ASCommit)device.commitMap.get(ASDevice.Action.GetPortForwarding);
        if (refreshCommit == null || refreshCommit.state >= 2) {
            refreshCommit = device.getPortForwarding();

            progressDialog = new ProgressDialog(hostActivity);
            progressDialog.setMessage(getString(R.string.wait_for_loading));
            // Cancelling the initial load leaves the screen, since there is no data to show yet.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    popBack();
                }
            });
            progressDialog.show();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Dismisses any showing dialog so it does not outlive the view it belongs to.
        super.onDestroyView();

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hostActivity = null;
    }

    @Override
    public void onDone() {
        refreshCommit = device.getPortForwarding();
        device.setCommitDelay(2000L);
        restartCommit = device.restartService((JSONObject) null);
    }

    @Override
    public void onPause() {
        super.onPause();
        engine.removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides the host's advanced toolbar while this screen, with its own toolbar, is showing;
        // onStop makes it visible again.
        View appBar = hostActivity.findViewById(R.id.aihome_advanced_toolbar);
        appBar.setVisibility(View.GONE);
        engine.addCallback(engineCallback);
    }

    @Override
    public void onStop() {
        super.onStop();

        Toolbar appBar = hostActivity.findViewById(R.id.aihome_advanced_toolbar);
        appBar.setVisibility(View.VISIBLE);
    }

    /**
     * Polls the pending commits on each engine update. State 2 marks a finished commit that has
     * not been handled yet; setting 3 ensures each is handled only once. A result of 1 counts as
     * success.
     */
    private AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        public boolean updateUI(long hint) {
            if (refreshCommit != null && refreshCommit.state == 2) {
                refreshCommit.state = 3;
                // The spinner stops on any finished refresh, but the list and menu reload only on
                // success, so a failed refresh leaves the old rules on screen.
                if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);

                if (refreshCommit.result == 1) {
                    loadPortForwardings();
                    listAdapter.notifyDataSetChanged();

                    // prepareOptionsMenu uses resources through getString, so it is skipped when
                    // the fragment is no longer attached.
                    if (isAdded()) prepareOptionsMenu();
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                refreshCommit = null;
            }

            if (applyCommit != null && applyCommit.state == 2) {
                applyCommit.state = 3;
                // A successful apply does not close the dialog here; it moves on to refresh and
                // restart, and the restart stage closes it.
                if (applyCommit.result == 1) {
                    onDone();
                }
                else {
                    Toast.makeText(hostActivity, R.string.str_Lan_to_Usb_toas_failed, Toast.LENGTH_SHORT).show();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
                applyCommit = null;
            }

            // The restart is the last stage, so its completion closes the progress dialog whatever
            // the result; a failure is only logged.
            if (restartCommit != null && restartCommit.state == 2) {
                restartCommit.state = 3;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (restartCommit.result != 1) {
                    Log.d("ASDevice", "Port forwarding restart service failed");
                }
                restartCommit = null;
            }

            // Always reports the update as handled, regardless of whether any commit changed
            // state.
            return true;
        }
    };

    /**
     * Opens the add/edit dialog as a back-stack transaction, so back closes the dialog first; this
     * fragment is registered as its done callback.
     */
    void showPortForwardingDialog(final int type, final String name, final int pos) {
        FragmentTransaction ft = hostActivity.getSupportFragmentManager().beginTransaction();

        Fragment prev =
            hostActivity.getSupportFragmentManager().findFragmentByTag("add_ipbinding_list_dialog_fragment_tag");
        // Removes an earlier dialog found under this lookup tag before adding the new one.
        if (prev != null) ft.remove(prev);
        ft.addToBackStack(null);

        AddPortForwardingDialog newFragment = AddPortForwardingDialog.newInstance(type, name, pos);
        newFragment.setDoneCallback(this);
        newFragment.show(ft, "add_port_forwarding_list_dialog_fragment_tag");
    }

    private void loadPortForwardings() {
        // Without a device the items keep their previous contents and the empty view is left
        // unchanged.
        if (device == null) return;
        items.clear();

        ASLog.d("PortForwardingListFragment", "mPortForwardings " + device.portForwardings.size());

        // Every reload rebuilds the wrappers, so all selections are cleared after a refresh.
        for (Object item : device.portForwardings) {
            PortForwardingItem pfItem = new PortForwardingItem();
            pfItem.forwarding = (ASPortForwarding)item;
            pfItem.selected = false;
            items.add(pfItem);
        }

        // Reversed so the device list's last rule appears at the top of the screen; this is why
        // edit positions must be looked up in the device list.
        Collections.reverse(items);
        emptyView.setVisibility((items.isEmpty()) ? View.VISIBLE : View.GONE);
    }
}
