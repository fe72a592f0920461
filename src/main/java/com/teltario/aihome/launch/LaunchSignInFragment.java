/*
 * Sign-in screen for the router in engine.selectedDevice. ManualSignInFeature handles credential
 * entry and login, and its callbacks switch the view groups and pick the next step. A default
 * login leads to the change-sign-in screen. An SDN-capable router has its wireless config loaded,
 * and the result picks between the reboot screen and finishing. Other routers finish by moving the
 * current device to the end of the router list and saving it. Models whose name contains "CM-"
 * skip sign-in and offer the router's web page or going back.
 */
package com.teltario.aihome.launch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.GuideUseOtherAppFragment;
import com.teltario.aihome.R;
import com.teltario.aihome.dialog.FeedbackEULADialog;
import com.teltario.aihome.dialog.SignInLockDialog;
import com.teltario.aihome.sdn.SdnView;
import com.teltario.aihome.settings.FeedbackFragment;
import com.teltario.aihome.util.AppUtil;
import com.teltario.aihome.viewmodel.LaunchLoginViewModel;
import com.teltario.aihome.wizard.ManualSignInFeature;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.Utils;

public class LaunchSignInFragment extends Fragment {
    private ManualSignInFeature signInFeature;

    private FragmentActivity activity;

    private AiHomeEngine engine;

    private Group defaultGroup;
    private Group lockedGroup;
    private Group optionGroup;

    private SwitchCompat rememberSwitch;
    private TextView feedbackLink;

    private LaunchLoginViewModel loginViewModel;

    /**
     * The host is stored here and cleared in onDetach; code that uses it casts it to
     * LaunchMainActivity, so the fragment only works inside that activity.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }
    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
    }
    protected void onAttachToContext(@NonNull Context context) {
        this.activity = (FragmentActivity) context;
    }

    public LaunchSignInFragment(){

    }

    /**
     * section_number is stored in the arguments but never read in this class.
     */
    public static LaunchSignInFragment newInstance(int sectionNumber){
        LaunchSignInFragment fragment = new LaunchSignInFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("section_number", sectionNumber);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        engine = AiHomeEngine.getInstance();

        // Scoped to the activity, so the login result survives recreation of this fragment's view.
        loginViewModel = new ViewModelProvider(requireActivity()).get(LaunchLoginViewModel.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        defaultGroup = view.findViewById(R.id.default_group);

        // In this branch signInFeature and the other view fields stay null. onResume, onPause and
        // onDestroyView check signInFeature, and refreshView is reached only through
        // signInCallback, which is never registered here.
        if (engine.selectedDevice.modelName.contains("CM-")) {
            defaultGroup.setVisibility(View.GONE);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.dialog_confirm);
            // The "%@" placeholder in the warning text is replaced with the app name.
            builder.setMessage(getString(R.string.networkmap_login_warning).replace("%@", AppUtil.getAppName(getContext())));
            builder.setCancelable(false);
            // The positive button opens the router's web page, and the negative button goes back.
            builder.setPositiveButton(R.string.common_cancel, this::openWebsite);
            builder.setNegativeButton(R.string.common_skip, this::goBack);
            builder.show();
            return;
        }

        // The views are bound before the callback is set and the connection check starts, so the
        // check's outcome can reach signInCallback.
        signInFeature = new ManualSignInFeature(activity, engine.selectedDevice);
        signInFeature.setLoginNewRouter(true);
        signInFeature.initViews(view);
        signInFeature.setCallback(signInCallback);
        signInFeature.checkConnectionState();

        lockedGroup = view.findViewById(R.id.locked_group);

        optionGroup = view.findViewById(R.id.option_group);
        rememberSwitch = view.findViewById(R.id.remember_switch);

        feedbackLink = view.findViewById(R.id.feedback_link);
        feedbackLink.setPaintFlags(feedbackLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The feedback EULA dialog opens first, and only its callback opens FeedbackFragment with
        // FB_FROM_SIGN_IN set to true.
        feedbackLink.setOnClickListener((v) -> {
            final FeedbackEULADialog dlg = FeedbackEULADialog.newInstance();
            AppUtil.showDialogOnce(requireActivity(), dlg);
            dlg.setCallback(() -> {
                Fragment frag = FeedbackFragment.newInstance();
                Bundle args = new Bundle();
                args.putBoolean("FB_FROM_SIGN_IN", true);
                frag.setArguments(args);
                AppUtil.showFragment(activity, frag);
            });
        });
        // A null result is ignored. True with an empty SDN device list opens the reboot screen;
        // any other value, for example false, finishes sign-in.
        loginViewModel.getLoginResult().observe(getViewLifecycleOwner(), result -> {
            if(result != null) {
                Log.i("AiHome", "LaunchSignInFragment: getWirelessConfig result : " + result);
                if(result && SdnView.getDeviceList(engine.currentDevice).isEmpty()) {
                    // No main fronthaul configuration found: the router needs a reboot for the SDN conversion.
                    Log.i("AiHome", "LaunchSignInFragment: No Main FH config, we need to reboot the router for SDN conversion.");
                    ((LaunchMainActivity) activity).goNextFragment(LaunchRebootFragment.newInstance(), LaunchRebootFragment.class.getName());
                } else {
                    finish();
                }
            }
        });
    }

    private void openWebsite(DialogInterface dialog, int which) {
        // The URL is built as plain http from the device host, and the screen then goes back.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + Utils.getDeviceHost(engine.selectedDevice)));
        startActivity(intent);
        ((LaunchMainActivity) activity).onBackPressed();
    }

    /**
     * Moves the current device to the end of the router list, saves the list and returns RESULT_OK
     * through the host.
     */
    private void finish() {
        Log.i("AiHome", "LaunchSignInFragment: finish.");

        engine.devices.remove(engine.currentDevice);
        engine.devices.add(engine.currentDevice);

        engine.saveRouterList();
        ((LaunchMainActivity) activity).finishWithSuccess();
    }
    private void goBack(DialogInterface dialog, int which) {
        ((LaunchMainActivity) activity).onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_launch_signin, container, false);
    }

    @Override
    public void onResume(){
        super.onResume();

        // The toolbar hidden by the activity's onCreate is shown again here, titled with the
        // router's display name.
        if(activity != null) {
            ((LaunchMainActivity) activity).setToolbarHidden(false);
            String deviceName = ASProductDatabase.getDisplayName(engine.selectedDevice.productId, engine.selectedDevice.edition);
            ((LaunchMainActivity) activity).setToolbarTitle(deviceName);
        }

        // The engine callback is registered only while the fragment is resumed and removed in
        // onPause.
        if (signInFeature != null)
            engine.addCallback(signInFeature.getEngineCallback());
    }

    @Override
    public void onPause(){
        super.onPause();

        if(signInFeature != null)
            engine.removeCallback(signInFeature.getEngineCallback());
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();

        // Releasing and nulling the feature makes later onResume and onPause calls skip callback
        // registration.
        if(signInFeature != null){
            signInFeature.release();
            signInFeature = null;
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    /**
     * isLocked true, sent while a login is in progress, shows only the locked group; false
     * restores the default group and the feedback link. The option group is shown again only when
     * the remember switch is on; otherwise it keeps its current visibility.
     */
    private void refreshView(boolean isLocked){
        lockedGroup.setVisibility(isLocked ? View.VISIBLE : View.GONE);
        defaultGroup.setVisibility(isLocked ? View.GONE : View.VISIBLE);
        if(isLocked) {
            optionGroup.setVisibility(View.GONE);
        } else {
            if(rememberSwitch.isChecked()) optionGroup.setVisibility(View.VISIBLE);
        }
        feedbackLink.setVisibility(isLocked ? View.GONE : View.VISIBLE);
    }

    private final ManualSignInFeature.SignInFeatureCallback signInCallback = new ManualSignInFeature.SignInFeatureCallback(){

        @Override
        public void onLoginSuccess() {
            // A default-credential login sets loginState to 2 and sends the user to the
            // change-sign-in screen instead of finishing.
            boolean isDefaultLogin = false;
            if (engine.currentDevice.isDefaultLogin()) {
                isDefaultLogin = true;
                engine.currentDevice.loginState = 2;
            }

            Log.d("AiHome", "LaunchSignInFragment - mFlagIsDefaultLogin : " + isDefaultLogin);

            if (isDefaultLogin) {
                ((LaunchMainActivity) activity).goNextFragment(LaunchChangeSignInACFragment.newInstance(1),
                        LaunchChangeSignInACFragment.class.getName());
            } else {
                // For SDN-capable routers the device is passed to the view model, and the wireless
                // config result is handled by the observer in onViewCreated.
                if (SdnView.isSdnSupported(engine.currentDevice)) {
                    Log.i("AiHome", "LaunchSignInFragment: Router support SDN, get wireless config.");
                    loginViewModel.referenceASDevice(engine.currentDevice);
                    loginViewModel.loadWirelessConfig();
                } else {
                    finish();
                }
            }
        }

        @Override
        public void onRouterMismatch(String referModel) {
            ((LaunchMainActivity) activity).goNextFragment(GuideUseOtherAppFragment.newInstanceForModel(referModel), GuideUseOtherAppFragment.class.getName());
        }

        @Override
        public void onLoginFailed(){
            refreshView(false);
        }

        @Override
        public void onLoginLocked(){
            // Any earlier lock dialog under the same tag is removed before the new one is shown
            // with a back stack entry; its callback restores the default view.
            lockedGroup.setVisibility(View.GONE);
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("sign_in_lock_fragment_tag");
            if (prev != null)
                ft.remove(prev);
            ft.addToBackStack(null);
            SignInLockDialog dig = SignInLockDialog.newInstance(2);
            dig.setCallback(() -> restoreView());
            dig.show(ft, "sign_in_lock_fragment_tag");
        }

        @Override
        public void onLoginStarted() {
            refreshView(true);
        }

        private void restoreView() {
            refreshView(false);
        }
    };
}
