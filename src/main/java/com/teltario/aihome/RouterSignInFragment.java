/*
 * Signs in to engine.selectedDevice. Models whose name contains "CM-" get only a dialog offering
 * to open the device's web page; every other model uses ManualSignInFeature, which takes the view
 * and reports back through the callback. The callback switches between the sign-in and success
 * groups. On success it re-adds and saves the current device, restarts discovery and refreshes the
 * activity. The feature's engine callback is registered only between onResume and onPause, and the
 * feature is released in onDestroyView.
 */
package com.teltario.aihome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.dialog.SignInLockDialog;
import com.teltario.aihome.util.AppUtil;
import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.aihome.wizard.ManualSignInFeature;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.Utils;

public class RouterSignInFragment extends MainActivityBaseFragment {
    private AiHomeEngine engine;
    private ManualSignInFeature signInFeature;
    private Group successGroup;
    private Group signInGroup;
    private Group advancedGroup;
    private SwitchCompat advancedCheckBox;
    private int sectionNumber;

    /**
     * Opens the device host over plain http in an external viewer, then removes this screen.
     */
    private void onOpenWebPage(DialogInterface dialog, int which) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + Utils.getDeviceHost(engine.selectedDevice))));
        popBackStack();
    }

    private void onCancelClicked(DialogInterface dialog, int which) {
        popBackStack();
    }

    public static RouterSignInFragment newInstance(int sectionNumber) {
        RouterSignInFragment fragment = new RouterSignInFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * true shows the success group and hides the sign-in and advanced groups. false does the
     * opposite but only shows the advanced group when its switch is on, and never hides it here.
     */
    private void refreshView(boolean result) {
        successGroup.setVisibility(result ? View.VISIBLE : View.GONE);
        signInGroup.setVisibility(result ? View.GONE : View.VISIBLE);

        if (result) {
            advancedGroup.setVisibility(View.GONE);
        } else {
            if (advancedCheckBox.isChecked()) {
                advancedGroup.setVisibility(View.VISIBLE);
            }
        }
    }

    private final ManualSignInFeature.SignInFeatureCallback callback = new ManualSignInFeature.SignInFeatureCallback() {
        @Override
        public void onLoginSuccess() {
            // Removing before adding keeps a single entry for the current device in the saved
            // router list.
            engine.devices.remove(engine.currentDevice);
            engine.devices.add(engine.currentDevice);
            engine.saveRouterList();

            engine.currentDevice.loginStatus = 0;

            engine.startDeviceDiscover();

            activity.refreshDeviceList();
            activity.refreshDashboard();
            activity.showDefaultHomePage();

            // Requests wireless config only if no GetWirelessConfig commit is already recorded on
            // the device.
            if (engine.currentDevice.actionCommits.get(ASDevice.Action.GetWirelessConfig) == null) {
                engine.currentDevice.getWirelessConfig();
            }
        }

        @Override
        public void onRouterMismatch(String appURL) {
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment, GuideUseOtherAppFragment.newInstanceForModel(appURL))
                    .addToBackStack(GuideUseOtherAppFragment.class.getSimpleName())
                    .commit();
        }

        @Override
        public void onLoginFailed() {
            refreshView(false);
        }

        @Override
        public void onLoginLocked() {
            // Any earlier lock dialog found by the tag is removed in the same transaction, so only
            // one is shown. When that dialog's callback fires, the sign-in group is shown again.
            successGroup.setVisibility(View.GONE);
            final FragmentManager fm = activity.getSupportFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            String LOCK_TAG = "sign_in_lock_fragment_tag";
            Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(LOCK_TAG);
            if (prev != null) {
                ft.remove(prev);
            }

            ft.addToBackStack(null);
            SignInLockDialog lockDialogFragment = SignInLockDialog.newInstance(2);
            lockDialogFragment.setCallback(() -> showSignInGroup());
            lockDialogFragment.show(ft, LOCK_TAG);
        }

        @Override
        public void onLoginStarted() {
            // A started login shows the same success layout as refreshView(true).
            refreshView(true);
        }

        private void showSignInGroup() {
            refreshView(false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = AiHomeEngine.getInstance();
        // Assumes arguments exist, as newInstance sets them. A value of 1 later makes the feature
        // log in to a new router.
        sectionNumber = getArguments().getInt("section_number");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_router_sign_in, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released and cleared so that later onPause or onResume calls skip it.
        if (signInFeature != null) {
            signInFeature.release();
            signInFeature = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // signInFeature is null on the "CM-" path, so nothing is registered or removed there.
        if (signInFeature != null) {
            engine.removeCallback(signInFeature.getEngineCallback());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (signInFeature != null) {
            engine.addCallback(signInFeature.getEngineCallback());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setTitle(ASProductDatabase.getDisplayName(engine.selectedDevice.productId, engine.selectedDevice.edition));
        signInGroup = view.findViewById(R.id.sign_in_group);

        String modelName = engine.selectedDevice.modelName;
        // This path returns early, so signInFeature and the success and advanced views are never
        // set up.
        if (modelName.contains("CM-")) {
            signInGroup.setVisibility(View.GONE);
            String message = getString(R.string.cs_old_modem).replace("%@", AppUtil.getAppName(getContext()));

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.AS_HINT);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.open_http, this::onOpenWebPage);
            builder.setNegativeButton(R.string.Cancel, this::onCancelClicked);
            builder.show();

            return;
        }

        // The feature binds to this view before the callback is attached and the connection check
        // starts.
        signInFeature = new ManualSignInFeature(activity, engine.selectedDevice);
        signInFeature.setLoginNewRouter(sectionNumber == 1);
        signInFeature.initViews(view);
        signInFeature.setCallback(callback);
        signInFeature.checkConnectionState();

        successGroup = view.findViewById(R.id.success_group);
        advancedGroup = view.findViewById(R.id.advanced_group);
        advancedCheckBox = view.findViewById(R.id.advanced_check);

        SystemBarsUtils.applyTopInsetsMargin(view.findViewById(R.id.router_sign_in_appbar));
    }
}
