/*
 * Lets the user replace the current device's sign-in name and password, then takes the device
 * through applying that change. A submit click checks the three fields, sends the account as JSON
 * and switches to an animated loading view. engineCallback is registered only between onResume and
 * onPause. It watches accountCommit first, and after that succeeds it watches the wirelessCommit
 * created by applySettings. A failed account commit brings back the form, and a failed apply pops
 * this fragment. After a successful apply, devices without SDN support finish at once; the others
 * load wireless config through the shared view model, whose login result then chooses either a
 * reboot screen or finish.
 */
package com.teltario.aihome.launch;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.R;
import com.teltario.aihome.sdn.SdnView;
import com.teltario.aihome.settings.PwdChecker;
import com.teltario.aihome.viewmodel.LaunchLoginViewModel;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.Common.EdgeToEdgeUtils;

import org.json.JSONObject;

public class LaunchChangeSignInACFragment extends Fragment {
    private Button submitButton;
    private FragmentActivity activity;
    /**
     * Commit for the account change; it is set on submit and cleared once engineCallback has
     * handled its answer.
     */
    private ASCommit accountCommit;
    /**
     * Commit returned by applySettings after the account change succeeds; it is null until then
     * and null again once its answer is handled.
     */
    private ASCommit wirelessCommit;
    private AiHomeEngine engine;
    private EditText usernameInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private LaunchLoginViewModel loginViewModel;
    private ProgressBar progressBar;
    private int sectionNumber;
    private View formView;
    private View loadingView;

    /**
     * The engine calls this with a command id, which is ignored, and the method returns true in
     * every case. Each call checks both commits, so a call can create wirelessCommit in the
     * account block and the wireless block acts on it once its state reaches 2.
     */
    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long cmdID) {
            // state 2: commit answered, 3: handled; result 1: success
            if (accountCommit != null && accountCommit.state == 2) {
                accountCommit.state = 3;
                if(accountCommit.result == 1){
                    // The device's commit delay is set to 3000 before applySettings is called, so
                    // the apply commit is created under that delay.
                    engine.currentDevice.setCommitDelay(3000L);
                    wirelessCommit = engine.currentDevice.applySettings();
                }
                else {
                    Toast.makeText(activity, com.valvibex.aiwizard.R.string.err_cmd_fail, Toast.LENGTH_SHORT).show();
                    // Brings back the form with the entered text still in place, so the user can
                    // submit again.
                    refreshView(false);
                }
                // Clearing the field makes later calls skip this block until a new submit sets it
                // again.
                accountCommit = null;
            }
            if(wirelessCommit != null && wirelessCommit.state == 2) {
                wirelessCommit.state = 3;
                if(wirelessCommit.result == 1) {
                    // Only SDN-capable routers have their wireless config loaded; the login-result
                    // observer set up in onViewCreated then decides the next step.
                    if(SdnView.isSdnSupported(engine.currentDevice)) {
                        Log.i("AiHome", "LaunchChangeSignInACFragment: Router support SDN, get wireless config.");
                        loginViewModel.referenceASDevice(engine.currentDevice);
                        loginViewModel.loadWirelessConfig();
                    } else {
                        finish();
                    }
                }else{
                    Toast.makeText(activity, com.valvibex.aiwizard.R.string.err_cmd_fail, Toast.LENGTH_SHORT).show();
                    ((LaunchMainActivity) activity).popFragment(null);
                }
                wirelessCommit = null;
            }
            return true;
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /** @deprecated */
    @Deprecated
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Removes the current device and adds it back, so a device already in the list is not added
     * twice. It then saves the router list and tells the activity the flow succeeded.
     */
    private void finish() {
        Log.i("AiHome", "LaunchChangeSignInACFragment: finish.");
        engine.devices.remove(engine.currentDevice);
        engine.devices.add(engine.currentDevice);
        engine.saveRouterList();
        ((LaunchMainActivity) activity).finishWithSuccess();
    }

    /**
     * Puts the section number in the arguments bundle, which onCreate reads back; the fragment
     * must be built through this method or be given the same argument.
     */
    public static LaunchChangeSignInACFragment newInstance( int sectionNumber) {
        LaunchChangeSignInACFragment fragment = new LaunchChangeSignInACFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Switches between the loading view and the form with its submit button; the two are always
     * shown in opposite states.
     */
    private void refreshView(boolean isLoading){
        loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        formView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        submitButton.setVisibility(isLoading ? View.GONE : View.VISIBLE);

        if(isLoading){
            // Progress updater
            ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100);
            progressAnimator.setDuration(4000L);
            progressAnimator.start();
        } else {
            // Setting the bar back to 0 means the next submit starts the animation from an empty
            // bar.
            progressBar.setProgress(0);
        }
    }

    /**
     * Casts the context, so the host must be a FragmentActivity; the later callbacks cast it
     * further to LaunchMainActivity.
     */
    protected void onAttachToContext(Context ctx) {
        activity = (FragmentActivity) ctx;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only when the fragment was made by newInstance or had its
        // arguments set the same way.
        sectionNumber = getArguments().getInt("section_number");
        engine = AiHomeEngine.getInstance();
        // The view model is scoped to the activity, so it and its login result are shared with the
        // activity's other fragments.
        loginViewModel = new ViewModelProvider(requireActivity()).get(LaunchLoginViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_launch_change_sign_in_ac, container, false);
        loadingView = rootView.findViewById(R.id.progress_bar);
        formView = rootView.findViewById(R.id.perform_action_view);
        progressBar = rootView.findViewById(R.id.horizontal_progress_bar);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        usernameInput = rootView.findViewById(R.id.edit);
        passwordInput = rootView.findViewById(R.id.passwd);
        confirmPasswordInput = rootView.findViewById(R.id.passwd_confirm);

        submitButton = rootView.findViewById(R.id.setup_button);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: username length, then the password against the
                // username, then the confirmation. Each returns an empty string when valid, and
                // the first non-empty message is shown as a long toast and stops the submit.
                String username = usernameInput.getText().toString();
                String password = passwordInput.getText().toString();
                String passwordConfirm = confirmPasswordInput.getText().toString();
                PwdChecker pwdCheck = new PwdChecker(activity);
                String error;
                error = pwdCheck.validateLength(username);
                if(!error.isEmpty()){
                    Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                    return;
                }

                error = pwdCheck.validatePassword(password, username);
                if(!error.isEmpty()){
                    Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                    return;
                }

                error = pwdCheck.checkConfirmation(password, passwordConfirm);
                if(!error.isEmpty()){
                    Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                    return;
                }

                try {
                    JSONObject accountInfo = new JSONObject();
                    accountInfo.put("username", username);
                    accountInfo.put("password", password);

                    // The device flag chooses which account API sends the same JSON; either way,
                    // the returned commit is the one engineCallback waits for.
                    if (engine.currentDevice.useAlternateAccountApi) {
                        accountCommit = engine.currentDevice.setAccountAlternate(accountInfo);
                    } else {
                        accountCommit = engine.currentDevice.setAccount(accountInfo);
                    }
                    engine.currentDevice.updateLoginCache(null);
                    refreshView(true);
                } catch (Exception e) {
                    Log.e("AiHome", "LaunchChangeSignInACFragment: set account failed", e);
                }
            }
        });

        EdgeToEdgeUtils.applyBottomInsetMargin(submitButton);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a detached activity; onResume checks it
        // for null.
        activity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Commit answers are handled only while the fragment is resumed. A commit left at state 2
        // is picked up by the first callback after onResume registers it again.
        engine.removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the toolbar, titled with the current device's display name built from its model
        // name and product id.
        if(activity != null){
            ((LaunchMainActivity) activity).setToolbarHidden(false);
            ((LaunchMainActivity) activity).setToolbarTitle(ASProductDatabase.getDisplayName(engine.currentDevice.modelName, engine.currentDevice.productId));
        }

        engine.addCallback(engineCallback);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The observer is tied to the view's lifecycle owner, so it is removed when the view is
        // destroyed.
        loginViewModel.getLoginResult().observe(
                getViewLifecycleOwner(),
                result -> {
                    // A null result is ignored. For example, true with an empty SDN device list
                    // opens the reboot screen, while true with devices, or false, both end in
                    // finish().
                    if (result != null) {
                        Log.i("AiHome", "LaunchChangeSignInACFragment: getWirelessConfig result : " + result);
                        if(result && SdnView.getDeviceList(engine.currentDevice).isEmpty()) {
                            Log.i("AiHome", "LaunchChangeSignInACFragment: No Main FH config, we need to reboot the router for SDN conversion.");
                            LaunchMainActivity parentActivity = ((LaunchMainActivity) activity);
                            parentActivity.goNextFragment(
                                    LaunchRebootFragment.newInstance(),
                                    LaunchRebootFragment.class.getName()
                            );
                            return;
                        }
                        finish();
                    }
                });
    }

}
