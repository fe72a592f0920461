/*
 * Gate and loading fragment for the family page. onCreateView shows a cancellable progress dialog
 * and asks the current ASDevice for its operation mode, its client list and several client-list
 * data sets, reusing any request that is already in the device's commitMap. While the fragment is
 * resumed, the engine calls callback.updateUI. Once both the operation-mode and client-list
 * commits reach state 2 or higher, the dialog closes and this fragment is replaced by a family
 * page chosen in showFamilyPage or by FeatureNotSupportFragment. Cancelling the dialog sends the
 * user to the default home page instead.
 */
package com.teltario.aihome.family;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.TabHomeFragment;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

public class FamilyPageControlFragment extends TabHomeFragment {
    private ASDevice device;
    private ProgressDialog progressDialog;
    /**
     * Set once the two commits have been acted on, so later updateUI ticks cannot replace the
     * fragment a second time.
     */
    private boolean handled = false;
    /**
     * These are the two commits this fragment waits for; the other data requests in onCreateView
     * are started but not awaited.
     */
    private ASCommit operationModeCommit;
    private ASCommit clientListCommit;

    public static FamilyPageControlFragment newInstance()
    {
        FamilyPageControlFragment fragment = new FamilyPageControlFragment();
        return fragment;
    }

    /**
     * True only when the current device has featureRestriction 0 and familyEnabled set; if either
     * check fails, the page is not offered.
     */
    public static boolean canShowFamilyPage() {
        if (AiHomeEngine.getInstance().currentDevice.featureRestriction != 0) return false;
        if (!AiHomeEngine.getInstance().currentDevice.familyEnabled) return false;
        return true;
    }

    AiHomeEngine.Callback callback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long milliSecond) {
            // Runs on every engine tick but acts only once, and only after both commits exist and
            // each has state 2 or higher; until then it just returns true.
            if (handled == false && operationModeCommit != null && operationModeCommit.state >= 2 && clientListCommit != null && clientListCommit.state >= 2) {
                handled = true;
                // Both commits are moved to state 3 once their results have been consumed here.
                operationModeCommit.state = 3;
                clientListCommit.state = 3;
                progressDialog.dismiss();

                // Both requests must report result 1; any other result shows the not-supported
                // page, titled with the device status text.
                if (operationModeCommit.result == 1 && clientListCommit.result == 1) {
                    showFamilyPage();
                } else {
                    Fragment fragment = FeatureNotSupportFragment.newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", FamilyUtil.getDeviceStatusText(getContext(), device));
                    fragment.setArguments(bundle);

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.container, fragment, FeatureNotSupportFragment.class.getSimpleName());
                    // commitAllowingStateLoss lets the replace go through even if it lands after
                    // the activity has saved its state; this transaction gets no back-stack entry.
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }

            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu,menuInflater);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null) return;
        // The title is the device status text, which needs device as set in onCreateView; the
        // method returns early when the fragment is detached.
        activity.getSupportActionBar().setTitle(FamilyUtil.getDeviceStatusText(getContext(), device));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.as_fragment_linear_progress, container, false);
        // The layout is only a blank backdrop; its own progress bar is hidden because the modal
        // dialog shows progress.
        rootView.findViewById(R.id.progress_bar_wrapper).setVisibility(View.GONE);

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.network_busy));
        progressDialog.show();
        // Cancelling the dialog, for example with the back key, leaves the loading state and opens
        // the default home page, but only while still attached to an activity.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.showDefaultHomePage();
                }
            }
        });

        device = AiHomeEngine.getInstance().currentDevice;

        // An existing commit in commitMap is reused, so revisiting the tab does not resend a
        // request already made; only when none exists is the operation mode reset and fetched
        // again.
        operationModeCommit = (ASCommit) device.commitMap.get(ASDevice.Action.GetOperationMode);
        if (operationModeCommit == null) {
            device.resetOperationMode();
            operationModeCommit = device.getOperationMode();
        }

        // Each of these data sets is requested only if commitMap holds no commit for it yet.
        if (device.commitMap.get(ASDevice.Action.GetClientListCustomData) == null) {
            device.requestClientListCustomData();
        }
        if (device.commitMap.get(ASDevice.Action.GetClientListScheduleBlockData) == null) {
            device.doGetClientListScheduleBlockData();
        }
        // Devices passing FamilyUtil.isContentArkSupported fetch the Ark content filter instead of
        // the client content block data.
        if (FamilyUtil.isContentArkSupported(device)) {
            if (device.commitMap.get(ASDevice.Action.GetArkContentFilter) == null) {
                device.requestContentArkData();
            }
        } else {
            if (device.commitMap.get(ASDevice.Action.GetClientListContentBlockData) == null) {
                device.requestClientListContentBlockData();
            }
        }
        if (device.commitMap.get(ASDevice.Action.GetClientListNetworkMapData) == null) {
            device.requestClientListNetworkMapData();
        }

        // As with the operation mode, the client-list commit is reused if present; otherwise
        // requestClientGroups starts it, and its commit is kept for updateUI.
        clientListCommit = (ASCommit) device.commitMap.get(ASDevice.Action.GetClientList);
        if (clientListCommit == null) {
            clientListCommit = device.requestClientGroups();
        }

        // Lets onCreateOptionsMenu run so that the action bar title gets set.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here stops updateUI from running while the fragment is paused; the dialog
        // is also dismissed, and onResume does not show it again.
        AiHomeEngine.getInstance().removeCallback(callback);
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling only happens while the fragment is resumed; if both commits have already
        // finished, the first tick handles them at once.
        AiHomeEngine.getInstance().addCallback(callback);
    }

    private void showFamilyPage() {
        // featureRestriction is checked again because it can be nonzero even when both requests
        // succeeded; the not-supported page then replaces this fragment without a back-stack
        // entry.
        if (device.featureRestriction != 0) {
            // not supported
            Fragment fragment = FeatureNotSupportFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putString("title", FamilyUtil.getDeviceStatusText(getContext(), device));
            fragment.setArguments(bundle);

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, fragment, FeatureNotSupportFragment.class.getSimpleName());
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            TabHomeFragment fragment;
            String tag;

            // Picks the page as follows. Any client groups lead to FamilyCardFragment. No groups
            // and FamilyUtil.isSupportedDevice false lead to FamilyAddFragment. No groups on a
            // supported device lead to ScenarioExplorerFragment, so a supported device with zero
            // groups lands on the scenario explorer.
            if (device.clientGroups.size() > 0) {
                fragment = FamilyCardFragment.newInstance();
                tag = "FamilyCardFragment";
            } else if (!FamilyUtil.isSupportedDevice(device)) {
                fragment = FamilyAddFragment.newInstance();
                tag = "FamilyAddFragment";
            } else {
                fragment = ScenarioExplorerFragment.newInstance();
                tag = "ScenarioExplorerFragment";
            }

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Unlike the not-supported path, this uses commit and adds the page to the back stack
            // under its tag.
            fragmentTransaction.replace(R.id.container, fragment, tag).addToBackStack(tag).commit();
        }
    }
}
