/*
 * Screen where the user picks a problem description for the chosen type, and then views or edits
 * one follow-up detail for certain descriptions. Selections are written into the shared
 * FeedbackFragment.summary. Wireless speed or connection descriptions open FeedbackBandFragment,
 * and unstable connection opens FeedbackWifiWanFragment. Router reboots may start an asynchronous
 * schedule-reboot fetch, and anything else returns. The fetch is kept in commit and finished by
 * the engine callback, which is registered only between onResume and onPause.
 */
package com.teltario.aihome.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.ListOneLineAdapter;
import com.teltario.aihome.feature.ScheduleRebootFragment;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

public class FeedbackProblemDescFragment extends FeedbackMoreOptionFragment implements ListOneLineAdapter.OnItemClickListener, View.OnClickListener {
    /**
     * The pending schedule-reboot fetch started in onItemClick; null until the user picks the
     * reboot description on a device that supports it.
     */
    private ASCommit commit;

    /**
     * The engine calls this with an id it ignores. It acts only on a commit in state 2 and moves
     * it to state 3 first, so later calls skip the same commit and the dialog or navigation
     * happens once. Returns true in every case.
     */
    AiHomeEngine.Callback callback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long id) {
            if (commit != null && commit.state == 2) {
                commit.state = 3;
                dismissProgressDialog();
                // Any result other than 1 simply returns. With result 1, the device's
                // scheduleRebootState decides: a value of 1 shows the reboot dialog and any other
                // value returns.
                if (commit.result != 1) {
                    navigateBack();
                } else {
                    ASDevice currentDevice = AiHomeEngine.getInstance().currentDevice;
                    if (currentDevice.scheduleRebootState == 1){
                        showRebootDialog();
                    } else {
                        navigateBack();
                    }
                }
            }
            return true;
        }
    };

    /**
     * Fills the summary row at the top. It stays visible and clickable only when the chosen
     * description has a follow-up value already recorded; otherwise it is hidden.
     */
    private void bindSelectedSummary(View view) {

        View itemView = view.findViewById(R.id.selected_summary);
        FeedbackFragment.FeedbackItem problemDesc = FeedbackFragment.summary.problemDesc;
        if (problemDesc == null){
            itemView.setVisibility(View.GONE);
            return;
        }
        String item = problemDesc.label;
        TextView titleText = itemView.findViewById(R.id.detail);
        // The detail view receives the heading string and the title view receives the selected
        // value's resource id.
        TextView selectedSummary = itemView.findViewById(R.id.title);
        // Example: with problemDesc labelled Unstable connection problem and wifiOrWan set, the
        // row shows that wifiOrWan entry. With wifiOrWan null, the row is hidden.
        if (item.equals(FeedbackProblemDescData.unstableConnection)){
            if(FeedbackFragment.summary.wifiOrWan != null) {
                titleText.setText(2132018788);
                selectedSummary.setText(FeedbackFragment.summary.wifiOrWan.resId);
                // The click listener is attached only here and in the band case, after the
                // follow-up value was checked non-null. onClick relies on this when it reads the
                // value's label.
                itemView.setOnClickListener(this);
            } else {
                itemView.setVisibility(View.GONE);
            }
        } else if(item.equals(FeedbackProblemDescData.slowWirelessSpeed)
                || item.equals(FeedbackProblemDescData.unableToConnectWireless)){
            if(FeedbackFragment.summary.band != null) {
                titleText.setText(2132018698);
                selectedSummary.setText(FeedbackFragment.summary.band.resId);
                itemView.setOnClickListener(this);
            } else {
                itemView.setVisibility(View.GONE);
            }
        } else {
            itemView.setVisibility(View.GONE);
        }
    }

    public static FeedbackProblemDescFragment newInstance() {
        FeedbackProblemDescFragment frag = new FeedbackProblemDescFragment();
        return frag;
    }

    @Override
    public int getLayoutId() {
        return 2131558831;
    }

    @Override
    public void initItems() {
        // A new data object per call keeps buildItems from appending onto an earlier list.
        FeedbackProblemDescData data = new FeedbackProblemDescData();
        if (FeedbackFragment.summary.problemType != null) {
            items = data.buildItems(FeedbackFragment.summary.problemType.label);
        } else {
            // With no type chosen yet, every category is listed.
            items = data.buildItems(FeedbackProblemDescData.all);
        }
    }

    @Override
    public void onClick(View v) {
        // Reopens the follow-up screen for the current description, passing the recorded label
        // under selectedValueKey. Any other description does nothing.
        FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        /* Move to other screen based on item clicked */
        if(FeedbackFragment.summary.problemDesc.label.equals(FeedbackProblemDescData.slowWirelessSpeed)
                || FeedbackFragment.summary.problemDesc.label.equals(FeedbackProblemDescData.unableToConnectWireless)){
            FeedbackBandFragment fragment = FeedbackBandFragment.newInstance();
            bundle.putString(selectedValueKey, FeedbackFragment.summary.band.label);
            fragment.setArguments(bundle);
            // commitAllowingStateLoss lets the transaction run even after the activity has saved
            // its state, instead of throwing.
            trans.replace(R.id.content_view, fragment, FeedbackBandFragment.class.getName()).addToBackStack(null).commitAllowingStateLoss();
        } else if(FeedbackFragment.summary.problemDesc.label.equals(FeedbackProblemDescData.unstableConnection)){
            FeedbackWifiWanFragment fragment = FeedbackWifiWanFragment.newInstance();
            bundle.putString(selectedValueKey, FeedbackFragment.summary.wifiOrWan.label);
            fragment.setArguments(bundle);
            trans.replace(R.id.content_view, fragment, FeedbackWifiWanFragment.class.getName()).addToBackStack(null).commitAllowingStateLoss();
        } else {
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding happens after the base class has inflated the view, because the summary row
        // lives in that layout.
        bindSelectedSummary(view);
        return view;
    }

    @Override
    public void onItemClick(int position) {
        // Clears key handling on this view so further key events stop reaching this screen once a
        // choice is made.
        if (getView() != null) {
            getView().setFocusableInTouchMode(false);
            getView().setOnKeyListener(null);
        }

        FeedbackFragment.summary.problemDesc = (FeedbackFragment.FeedbackItem) items.get(position);
        // The band and wifiOrWan values belong to the previous description, so they are cleared;
        // otherwise a stale follow-up value could show in the summary row.
        FeedbackFragment.summary.band = null;
        FeedbackFragment.summary.wifiOrWan = null;

        FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();

        if(FeedbackFragment.summary.problemDesc.label.equals(FeedbackProblemDescData.routerRebootsAutomatically)) {
            ASDevice current = AiHomeEngine.getInstance().currentDevice;
            // Without schedule-reboot support there is nothing to check, so the screen returns at
            // once. With support, the progress dialog stays up until the callback sees the commit
            // reach state 2.
            if(current.supportsScheduleReboot) {
                showProgressDialog();
                commit = current.fetchScheduleRebootState();
            } else {
                navigateBack();
            }
            // Returning here keeps any of the screen transitions below from also running.
            return;
        } else if (FeedbackFragment.summary.problemDesc.label.equals(FeedbackProblemDescData.slowWirelessSpeed)
                || FeedbackFragment.summary.problemDesc.label.equals(FeedbackProblemDescData.unableToConnectWireless)){
            trans.replace(R.id.content_view, FeedbackBandFragment.newInstance(), FeedbackBandFragment.class.getName()).addToBackStack(null).commitAllowingStateLoss();
        } else if(FeedbackFragment.summary.problemDesc.label.equals(FeedbackProblemDescData.unstableConnection)){
            trans.replace(R.id.content_view, FeedbackWifiWanFragment.newInstance(), FeedbackWifiWanFragment.class.getName()).addToBackStack(null).commitAllowingStateLoss();
        } else {
            navigateBack();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so the callback never
        // outlives the visible screen.
        AiHomeEngine.getInstance().removeCallback(callback);
    }

    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(callback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setTitle(getString(2132018716));
    }

    /**
     * Offers to set up a scheduled reboot. The negative button returns; the positive button
     * replaces the content with ScheduleRebootFragment and adds it to the back stack, so back
     * comes to this screen.
     */
    private void showRebootDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(getString(2132019653));
        dialog.setMessage(getString(2132018776));
        dialog.setNegativeButton(2132017613, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                navigateBack();
            }
        });
        dialog.setPositiveButton(2132018544, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FragmentManager fm = FeedbackProblemDescFragment.this.getActivity().getSupportFragmentManager();
                FragmentTransaction trans = fm.beginTransaction();
                ScheduleRebootFragment fragment = ScheduleRebootFragment.newInstance();
                trans.replace(R.id.content_view, fragment, ScheduleRebootFragment.class.getName()).addToBackStack(null).commitAllowingStateLoss();
            }
        });
        AlertDialog dialog1 = dialog.create();
        dialog1.show();
    }
}
