/*
 * Lets the user pick the 6 GHz channel width of the engine's current device and save it. refreshUI
 * fills the list from AfcUtil's width list and pre-checks the current width. Picking a different
 * entry enables the save item, which sends the matching key from the device's channelWidthOptions.
 * onResume and the save handler issue commits, and engineCallback, registered only between
 * onResume and onPause, reacts on each updateUI as they complete. After a successful save it
 * issues secondary, restart and status commits, and the status result closes the progress dialog.
 * An empty width list at start gets one retry.
 */
package com.teltario.aihome.feature;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.util.AfcUtil;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;

import org.json.JSONObject;

public class FeatureAfcBandwidthFragment extends ToolbarFragment {
    private static String TAG = "FeatureAfcBandwidthFragment";
    private ListView listView = null;
    /**
     * Display strings that each refreshUI replaces. Their positions are assumed to line up with
     * device.channelWidthOptions.
     */
    private ArrayList bandwidthOptions = new ArrayList();
    private String selectedOption = "";
    private MenuItem menuItem;
    private AiHomeEngine engine = null;
    private ASDevice device = null;
    /**
     * Text of the device's current width, compared by prefix against the list entries to find the
     * current one.
     */
    private String currentBandwidth = "";
    /**
     * Each of these commits is checked by engineCallback, which reacts once when the commit
     * reaches state 2.
     */
    private ASCommit afcCommit = null;
    private ASCommit bandwidthCommit = null;
    private ASCommit restartCommit = null;
    private ASCommit afcStatusCommit = null;
    private ASCommit refreshCommit = null;
    /**
     * Limits the empty-info retry to one. Once it is set, onResume also stops issuing its initial
     * status request.
     */
    private int retryCount = 0;

    private ProgressBar progressBar = null;
    /**
     * Only one progress dialog exists at a time, because showProgressDialog dismisses any earlier
     * one first.
     */
    private Dialog progressDialog4 = null;

    /**
     * Assumes option positions line up with channelWidthOptions. If nothing matches, position
     * 0 is used. Example: option 2 sends channelWidthOptions.get(2); a position past the
     * list's end gives an empty key and a failure toast, with no commit.
     */
    private boolean handleMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            try {
                int position = 0;
                for (int i = 0; i < bandwidthOptions.size(); i++) {
                    // The entry is found by a case-insensitive exact match on the selected display
                    // string.
                    if (((String) bandwidthOptions.get(i)).equalsIgnoreCase(selectedOption)) {
                        position = i;
                        break;
                    }
                }

                String selectedKey = "";
                if (position < device.channelWidthOptions.size())
                    selectedKey = (String) device.channelWidthOptions.get(position);

                ASLog.d(TAG, "setOnMenuItemClickListener selectedKey = " + selectedKey);

                if (selectedKey.isEmpty()) {
                    Toast.makeText(getContext(), R.string.get_failed, Toast.LENGTH_SHORT).show();
                    return false;
                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("6g1", selectedKey);

                // The commit is kept so that updateUI can react when it completes. The dialog
                // shown next is closed from there.
                bandwidthCommit = device.setWirelessBandwidth6G(jsonObject);
                showProgressDialog();
                return true;
            } catch (Exception e) {
                Toast.makeText(getContext(), R.string.get_failed, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return false;
    }

    private void onBandwidthItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedOption = (String) bandwidthOptions.get(position);
        ASLog.d(TAG, "setOnItemClickListener currentBandwidth = " + currentBandwidth);
        ASLog.d(TAG, "setOnItemClickListener selectedOption = " + selectedOption);

        if (menuItem != null) {
            // This is a prefix match. If currentBandwidth is empty, every entry starts with it and
            // save stays disabled.
            boolean isCurrentBandwidth = selectedOption.startsWith(currentBandwidth);
            menuItem.setEnabled(!isCurrentBandwidth);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.dialog_fragment_listview_choice, container, false);

        engine = AiHomeEngine.getInstance();
        device = engine.currentDevice;
        progressBar = fragmentView.findViewById(R.id.ProgressBar);
        listView = fragmentView.findViewById(R.id.list);
        // Renders whatever options the device already holds. refreshUI returns early if the list
        // is still empty.
        refreshUI();

        TextView summary = fragmentView.findViewById(R.id.title);
        summary.setText(getString(R.string.wireless_bandwidth_description));

        return fragmentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The callback is active only while resumed, so commit results are handled only then.
        engine.removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        engine.addCallback(engineCallback);

        // The first status request is made only for API level 2 or higher, with no width options
        // yet and no retry used.
        if(device.apiLevel >= 2 && device.channelWidthOptions.isEmpty() && retryCount == 0) {
            refreshCommit = AfcUtil.getStatusCommit(device);
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
        }

        // When no bandwidth commit is returned, getSecondaryCommit is issued instead. The progress bar
        // shows until refreshUI hides it.
        afcCommit = AfcUtil.getWirelessBandwidthCommit(device);
        if (afcCommit == null) {
            afcCommit = AfcUtil.getSecondaryCommit(device);

            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (toolbar != null) {
            String title = AfcUtil.get6GText(getContext(), device);
            toolbar.setTitle(title);
            toolbar.inflateMenu(R.menu.menu_toolbar_save);
            menuItem = toolbar.getMenu().findItem(R.id.action_save);
            // Save starts disabled and is enabled only when the user picks an entry that does not
            // match the current width.
            menuItem.setEnabled(false);
            toolbar.setOnMenuItemClickListener(item -> handleMenuItemClick(item));
        }
    }

    @Override
    public void showProgressDialog() {
        if (progressDialog4 != null)
            progressDialog4.dismiss();

        // The dialog is indeterminate and not cancelable, so it stays up until
        // dismissProgressDialog2 runs.
        progressDialog4 = ProgressDialog.show(getActivity(), getString(R.string.profile_display_waiting_title), getString(R.string.accept_confirm_detail), true, false);
    }

    public void dismissProgressDialog2() {
        if (progressDialog4 != null) {
            progressDialog4.dismiss();
            progressDialog4 = null;
        }
    }

    public void refreshUI(){
        ASLog.d(TAG, "refreshUI");

        // onCreateView calls this before the callback is registered; a null device or list makes
        // it return at once.
        if (device == null || listView == null) return;

        ASLog.d(TAG, "refreshUI selectedChannelWidth = " + device.selectedChannelWidth);
        ASLog.d(TAG, "refreshUI channelWidthOptions = " + device.channelWidthOptions.size());

        bandwidthOptions = AfcUtil.getChannelWidthList(getContext(), device);

        // With no options, the old adapter stays in place and the progress bar stays visible.
        if (bandwidthOptions.isEmpty()) return;

        ArrayAdapter<String> bandwidthAdapter = new ArrayAdapter<>(
                requireContext(),
                android.R.layout.simple_list_item_single_choice,
                bandwidthOptions
        );
        listView.setAdapter(bandwidthAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        currentBandwidth = AfcUtil.getBandwidthText(getContext(), device);
        ASLog.d(TAG, "refreshUI currentBandwidth = " + currentBandwidth);

        // Falls back to the first entry when no entry starts with the current width text.
        int position = 0;
        for (int i = 0; i < bandwidthOptions.size(); i++) {
            if (((String) bandwidthOptions.get(i)).startsWith(currentBandwidth)) {
                position = i;
                break;
            }
        }

        listView.setItemChecked(position, true);
        // Resets the selection to the checked entry, so a later save without a tap sends the
        // current width.
        selectedOption = (String) bandwidthOptions.get(position);
        ASLog.d(TAG, "refreshUI selectedOption = " + selectedOption);

        listView.setOnItemClickListener((parentView, clickedView, pos, id) -> onBandwidthItemClick(parentView, clickedView, pos, id));

        // INVISIBLE rather than GONE keeps the bar's layout space.
        if (progressBar != null)
            progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Each block fires when its commit is at state 2 and first sets it to 3, so later polls skip
     * it. The blocks are independent, so several can run in one call.
     */
    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long now) {
            if (bandwidthCommit != null && bandwidthCommit.state == 2) {
                bandwidthCommit.state = 3;

                // On success the dialog stays up. The secondary status, restart and status commits are issued
                // together.
                if (bandwidthCommit.result == 1) {
                    afcCommit = AfcUtil.getSecondaryCommit(device);
                    restartCommit = device.restartSingleServiceInThread("restart_bcm_afc");
                    afcStatusCommit = device.requestStatus();
                } else {
                    dismissProgressDialog2();
                    Toast.makeText(getContext(), R.string.get_failed, Toast.LENGTH_SHORT).show();
                }
            }

            // This handles the status commit issued after a successful save. Save is disabled
            // again until another entry is picked, and any result other than 1 also shows the
            // failure toast.
            if (afcStatusCommit != null && afcStatusCommit.state == 2) {
                afcStatusCommit.state = 3;

                dismissProgressDialog2();
                currentBandwidth = AfcUtil.getBandwidthText(getContext(), device);
                menuItem.setEnabled(false);

                if(afcStatusCommit.result != 1)
                    Toast.makeText(getContext(), R.string.get_failed, Toast.LENGTH_SHORT).show();
            }

            if (refreshCommit != null && refreshCommit.state == 2) {
                refreshCommit.state = 3;

                // Any result other than 1 shows the failure toast and leaves the list as it is.
                if(refreshCommit.result == 1) {
                    // While AFC info is empty: one more getAfcInfoCommit, setCommitDelay(200L), and
                    // a new status commit. A second empty result renders whatever list exists.
                    if (device.channelWidthOptions.isEmpty()) {
                        // Retry once while the AFC info is still empty
                        if (retryCount == 0) {
                            // The increment ensures that a second empty result goes to refreshUI
                            // instead of retrying again.
                            retryCount++;

                            AfcUtil.getAfcInfoCommit(device);
                            device.setCommitDelay(200L);
                            refreshCommit = AfcUtil.getStatusCommit(device);

                            if (progressBar != null)
                                progressBar.setVisibility(View.VISIBLE);
                        }
                        else
                            refreshUI();
                    }
                    else
                        refreshUI();
                }
                else
                    Toast.makeText(getActivity(), R.string.get_failed, Toast.LENGTH_SHORT).show();
            }

            // afcCommit comes from onResume or from a successful save. Its completion re-renders
            // the list whatever its result.
            if(afcCommit != null && afcCommit.state == 2){
                afcCommit.state = 3;
                refreshUI();
            }

            if(restartCommit != null && restartCommit.state == 2){
                // The restart commit is only marked as seen and does not change the UI.
                restartCommit.state = 3;
            }
            return true;
        }
    };
}
