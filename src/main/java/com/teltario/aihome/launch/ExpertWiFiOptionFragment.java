/*
 * Entry screen that offers two paths: discovering devices and signing into one, or launching the
 * setup wizard activity; an account icon, shown only when the engine has an account, opens account
 * options. Discovery either navigates at once from the engine's current visible devices or starts
 * an engine discovery, shows a progress dialog and waits for engineCallback to see that commit
 * finish. engineCallback is registered in onResume and removed in onPause. After discovery, one
 * device goes straight to sign-in with that device selected, and several go to the discover list.
 * The wizard's result finishes the launch activity on success or may route to sign-in.
 */
package com.teltario.aihome.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.teltario.aihome.commonui.AccountOptionBaseFragment;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.util.DeviceListUtils;
import com.teltario.aihome.util.DialogManager;
import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.engine.ASAccount;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.AiWizardMainActivity;
import com.valvibex.aiwizard.wifirouter.WiFiRouterUtils;
import com.valvibex.aiwizardlibrary.R;

import java.util.List;

public class ExpertWiFiOptionFragment extends Fragment {
    private AiHomeEngine        engine;
    /**
     * Visible devices from the latest check; navigateAfterDiscovery reads it, so it must be filled
     * before that call.
     */
    private List                discoveredList;
    /**
     * Commit of the discovery started from this screen; non-null only while waiting for it, and
     * reset to null once engineCallback has handled its completion.
     */
    private ASCommit            discoverCommit;
    /**
     * Progress dialog shown during that discovery; engineCallback dismisses it and clears the
     * field.
     */
    private CommonProgressDialog2 progressDialog;

    public static ExpertWiFiOptionFragment newInstance(int sectionNumber) {
        ExpertWiFiOptionFragment fragment = new ExpertWiFiOptionFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = AiHomeEngine.getInstance();
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(2131558809, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initAccountView(view);
        initDiscoverEntry(view);
        initAiWizardEntry(view);

        // Same view that initAccountView fills; it gets the top system-bar inset as a margin.
        View account_container = view.findViewById(2131361871);
        SystemBarsUtils.applyTopInsetsMargin(account_container);
    }

    @Override
    public void onResume() {
        super.onResume();

        ((LaunchMainActivity) requireActivity()).setToolbarHidden(true);
        ((LaunchMainActivity) requireActivity()).setToolbarTitle("");
        // Listening only while resumed means a discovery that finishes while paused is handled by
        // the next updateUI after resume, since discoverCommit stays set until then.
        engine.addCallback(engineCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
        engine.removeCallback(engineCallback);
    }

    /**
     * Click handler for the discovery entry; the view argument is unused.
     */
    private void startDeviceDiscovery(View v) {
        ASCommit commit = (ASCommit) engine.commitMap.get(AiHomeEngine.Action.DeviceDiscover);
        // A discovery that is still running: only tell the user to wait
        if (commit != null && commit.state < 2) {
            String msg = getString(2132019150) + "\n" + getString(2132019912);
            Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show();
            return;
        }
        // Devices already visible are used directly; a new discovery starts only when that list is
        // empty.
        discoveredList = DeviceListUtils.getVisibleDevices(AiHomeEngine.getInstance());
        if (discoveredList.size() == 0) {
            // Keeping the commit lets engineCallback tell when this discovery is done and whether
            // it came from this screen.
            discoverCommit = engine.startDeviceDiscover();
            String message = getString(2132019150)
                    + "\n" + getString(2132019912);
            progressDialog = DialogManager.showProgressDialog(requireActivity(), message);
        } else {
            navigateAfterDiscovery();
        }
    }

    /**
     * Section number 2 is passed to the wizard, and its result is delivered to activityLauncher.
     */
    private void launchAiWizard() {
        Intent intent = new Intent(requireContext(), AiWizardMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("section_number", 2);
        intent.putExtras(bundle);
        activityLauncher.launch(intent);
    }

    /**
     * Exactly one device is selected in the engine with loginMode 1 before sign-in; any other
     * count goes to the discover list. Both callers handle an empty list first, so only counts of
     * 1 or more arrive here.
     */
    private void navigateAfterDiscovery() {
        if (discoveredList.size() == 1) {
            engine.selectedDevice = (ASDevice) discoveredList.get(0);
            ASLog.d("ASUSExpertWiFi", "ExpertWiFiOptionFragment - Sign In : " + engine.selectedDevice.deviceName);
            engine.selectedDevice.loginMode = 1;
            ((LaunchMainActivity) requireActivity()).goNextFragment(
                    LaunchSignInFragment.newInstance(1),
                    LaunchSignInFragment.class.getName());
        } else {
            ((LaunchMainActivity) requireActivity()).goNextFragment(
                    LaunchDiscoverListFragment.newInstance(1),
                    LaunchDiscoverListFragment.class.getName());
        }
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created.
     */
    private final ActivityResultLauncher<Intent> activityLauncher =
            registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Log.d("AiHome",
                        "ExpertWiFiOptionFragment - onActivityResult - result : " + result.getResultCode());
                // RESULT_OK means the wizard completed, so the whole launch activity finishes with
                // success.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    ((LaunchMainActivity)requireActivity()).finishWithSuccess();
                } else {
                    Log.d("k99", "ExpertWiFiOptionFragment - QIS intent failed!");
                    // Another result leads to sign-in only when the wizard returned extras with
                    // NEED_LOGIN true; no data, no extras, a missing key (read as false) or false
                    // all leave the user on this screen.
                    Intent data = result.getData();
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            boolean needLogin = bundle.getBoolean("NEED_LOGIN");
                            Log.d("AiHome",
                                    "ExpertWiFiOptionFragment - Default encryption. Need login : "
                                            + needLogin);
                            if (needLogin) {
                                ((LaunchMainActivity) requireActivity()).goNextFragment(
                                        LaunchSignInFragment.newInstance(1),
                                        LaunchSignInFragment.class.getName());
                            }
                        }
                    }
                }
            }
    );

    /**
     * Fills the shared entry layout (icon, title, summary) for discovery; initAiWizardEntry does
     * the same with its own resources and click handler.
     */
    private void initDiscoverEntry(View parent) {
        View view = parent.findViewById(2131363599);
        ImageView background = view.findViewById(R.id.icon);
        background.setImageResource(2131232866);
        TextView title = view.findViewById(2131363594);
        title.setText(2132019340);
        TextView summary = view.findViewById(2131364596);
        summary.setText(2132019372);
        view.setOnClickListener(this::startDeviceDiscovery);
    }

    private void initAiWizardEntry(View parent) {
        View view = parent.findViewById(2131364186);
        ImageView background = view.findViewById(R.id.icon);
        background.setImageResource(2131232867);
        TextView title = view.findViewById(2131363594);
        title.setText(2132020579);
        TextView summary = view.findViewById(2131364596);
        summary.setText(2132019375);
        view.setOnClickListener(this::onAiWizardEntryClick);
    }

    /**
     * The icon reflects the account's authType and opens account options; without an account it is
     * gone and not clickable.
     */
    private void initAccountView(View parent) {
        ImageView accountView = parent.findViewById(2131361871);
        if (AiHomeEngine.getInstance().hasAccount()) {
            ASAccount account = AiHomeEngine.getInstance().account;
            accountView.setVisibility(View.VISIBLE);
            accountView.setImageResource(WiFiRouterUtils.getSocialNetworkIcon(account.authType));
            accountView.setOnClickListener(this::openAccountOptions);
        } else {
            accountView.setVisibility(View.GONE);
        }
    }

    private void openAccountOptions(View v) {
        ((LaunchMainActivity) requireActivity()).goNextFragment(
                AccountOptionBaseFragment.newInstance(1),
                AccountOptionBaseFragment.class.getName());
    }

    private void onAiWizardEntryClick(View v) {
        launchAiWizard();
    }

    /**
     * Called on each engine UI update; it handles the network-update commit and this screen's
     * discovery commit independently.
     */
    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long mask) {
            ASCommit commit = (ASCommit) engine.commitMap.get(AiHomeEngine.Action.NetworkUpdateEvent);
            if (commit != null) {
                // State 2 marks a finished network update; setting 3 consumes it so it is handled
                // once. If discoverState is 1 it becomes 2 and discovery restarts, so only one
                // restart happens until discoverState is set back to 1 elsewhere.
                if (commit.state == 2) {
                    commit.state = 3;
                    Log.d("ASUSExpertWiFi", "ExpertWiFiOptionFragment - NetworkUpdateEvent");
                    if (engine.discoverState == 1) {
                        engine.discoverState = 2;
                        Log.d("ASUSExpertWiFi", "ExpertWiFiOptionFragment - discover again.");
                        engine.startDeviceDiscover();
                    }
                }
            }

            // Discovery started from this screen has finished
            if (discoverCommit != null && discoverCommit.state >= 2) {
                // Setting state 3 marks the completion as consumed.
                discoverCommit.state = 3;

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // Re-reads visible devices, because the list taken before discovery was empty.
                discoveredList = DeviceListUtils.getVisibleDevices(AiHomeEngine.getInstance());
                Log.d("k8", "ExpertWiFiOptionFragment - mDiscoverCommit - mDiscoveredList"
                        + " size : " + discoveredList.size());
                // No devices found: a toast is shown and the user stays here to try again.
                if (discoveredList.size() == 0) {
                    Toast.makeText(requireContext(), 2132019134, Toast.LENGTH_SHORT).show();
                } else {
                    navigateAfterDiscovery();
                }
                // Clearing the commit stops later updates from handling the same discovery again.
                discoverCommit = null;
            }

            return true;
        }
    };
}
