/*
 * Runs the account-binding step of the router wizard and shows a 90-second progress animation
 * while it works. On a fresh view it builds a chain off the main thread on AiHomeEngine's current
 * device: an optional EULA acceptance with a service restart, a bind call, and a refresh of the
 * account's device list. It then checks that the device appears in account.cloudDevices. The
 * result is handled on the UI thread: success shows a toast and opens the final page, and a
 * failure opens the binding error page with a trimmed message. AiHomeEngine.isCancelled is set
 * true for the whole chain and reset when it ends.
 */
package com.valvibex.aiwizard.wifirouter;

import com.valvibex.aiwizard.R;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teltario.aihome.wizard.AccountBindingFeature;
import com.teltario.engine.ASAccount;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.QISBaseActivity;

import java.util.HashMap;

import java9.util.concurrent.CompletableFuture;

import org.json.JSONObject;

public class WiFiRouterAccountBindingProcessing extends Fragment {

    public static final String FRAGMENT_TAG = "RouterAccountBindingProcessing";

    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_ACCOUNT = "account";
    private static final String ARG_TOKEN = "token";

    private int mSectionNum;

    //Progressbar Attributes
    private ProgressBar mPB;

    /**
     * Hands control to the wizard's final page; the cast assumes the host activity is
     * WiFiRouterMainActivity.
     */
    private void goToFinalPage() {
        ((WiFiRouterMainActivity) requireActivity()).goNextFragment(WiFiRouterFinalFragment.newInstance(1), WiFiRouterFinalFragment.class.getName());
    }

    public WiFiRouterAccountBindingProcessing() {
    }

    /**
     * Packs the section number, the serializable account and the token into the arguments. In
     * onViewCreated, section 2 selects direct binding and any other value selects the token
     * exchange path.
     */
    @SuppressWarnings("SameParameterValue")
    public static WiFiRouterAccountBindingProcessing newInstance(int sectionNumber, @NonNull ASAccount account, String token) {
        WiFiRouterAccountBindingProcessing fragment = new WiFiRouterAccountBindingProcessing();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putSerializable(ARG_ACCOUNT, account);
        args.putString(ARG_TOKEN, token);

        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wifi_router_account_binding_processing, container, false);
        return rootView;
    }

    /**
     * The toolbar title is switched while this page is visible and set back to the account binding
     * title in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((QISBaseActivity) requireActivity()).setToolbarTitle(getString(R.string.connect_social_media_account_title));
    }

    @Override
    public void onStop() {
        super.onStop();
        ((QISBaseActivity) requireActivity()).setToolbarTitle(getString(R.string.title_account_binding_fragment));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPB = view.findViewById(R.id.progressBar);
        mPB.setMax(100);

        // The chain starts only on a fresh creation; a view recreated from saved state starts no
        // binding and no animation.
        if (savedInstanceState == null) {
            mSectionNum = getArguments().getInt(ARG_SECTION_NUMBER, 1);
            ASAccount account = (ASAccount) getArguments().getSerializable(ARG_ACCOUNT);
            String token = getArguments().getString(ARG_TOKEN, "");

            // isCancelled stays true until the whenComplete handler below resets it, whether the
            // chain succeeds or fails.
            AiHomeEngine.getInstance().isCancelled = true;

            // Accept the ASUS EULA first if the device has not done so yet
            CompletableFuture<Boolean> future = CompletableFuture.supplyAsync(() -> {
                // Stays true when no EULA step is needed. It becomes false if setAsusEula returns
                // false or throws, and then restartService is skipped and false is returned.
                Boolean ret = true;
                ASDevice device = AiHomeEngine.getInstance().currentDevice;
                // The EULA step is taken when support is nonzero and either the accepted flag is
                // "0" or no agree time is recorded.
                if (device.asusEulaSupport != 0 && (device.asusEulaAccepted.equals("0") || device.asusEulaAgreeTime.equals(""))) {
                    ret = false;
                    try {
                        JSONObject request = new JSONObject();
                        request.put("asusEulaValue", "1");
                        ASCommit commit = new ASCommit();
                        commit.request = request;
                        ret = AiHomeEngine.getInstance().currentDevice.setAsusEula(commit);
                        Log.d("AiWizard", "WiFiRouterAccountBindingProcessing - setASUSEULA result : " + ret);
                    } catch (Exception e) {
                        Log.d("AiWizard", "WiFiRouterAccountBindingFragment - setASUSEULA exception", e);
                    }

                    if (ret == false) {
                        return Boolean.FALSE;
                    } else {
                        ret = AiHomeEngine.getInstance().currentDevice.restartService(new ASCommit());
                        Log.d("AiWizard", "WiFiRouterAccountBindingProcessing - restartService result : " + ret);
                    }
                }

                return ret;
            });

            CompletableFuture<Void> bindFuture;
            // Both paths bind, fetch the account's device list, and then look for the current
            // device id in account.cloudDevices.
            if (mSectionNum == 2) {
                // Section 2 binds the current device straight to the account, without using the
                // token.
                bindFuture = future.thenCompose((ret) -> {
                    return AccountBindingFeature.bindDeviceToAccount(account, AiHomeEngine.getInstance().currentDevice);
                }).thenCompose((ret) -> {
                    return AccountBindingFeature.loginDMAndListProfile(account);
                }).thenRun(() -> {
                    boolean found = false;
                    // On this path a missing device only goes unlogged, and the stage still
                    // completes normally.
                    for (HashMap<String, String> item : account.cloudDevices) {
                        String deviceid = item.get("deviceid");
                        if (deviceid != null && deviceid.equals(AiHomeEngine.getInstance().currentDevice.deviceId)) {
                            found = true;
                            break;
                        }
                    }

                    if (found) {
                        Log.d("AiWizard", "WiFiRouterAccountBindingProcessing - Device found");
                    }
                });
            } else {
                // Any other section exchanges the token and binds in one call, with an empty
                // string as the last argument.
                bindFuture = future.thenCompose((ret) -> {
                    return AccountBindingFeature.exchangeAndBindDevice(account, AiHomeEngine.getInstance().currentDevice, token, "");
                }).thenCompose((ret) -> {
                    return AccountBindingFeature.loginDMAndListProfile(account);
                }).thenRun(() -> {
                    boolean found = false;
                    for (HashMap<String, String> item : account.cloudDevices) {
                        String deviceid = item.get("deviceid");
                        if (deviceid != null && deviceid.equals(AiHomeEngine.getInstance().currentDevice.deviceId)) {
                            found = true;
                            break;
                        }
                    }

                    if (found) {
                        Log.d("AiWizard", "WiFiRouterAccountBindingProcessing - Device found");
                    } else {
                        // Device not found.
                        AiHomeEngine.getInstance().account = null;
                        throw new RuntimeException("Device not found");
                    }
                });
            }

            // The activity is taken now, as the page may be left before the chain ends.
            final Activity activity = requireActivity();
            // Runs on success or failure of any stage; an exception in an earlier stage skips the
            // later ones and arrives here as thr.
            bindFuture.whenComplete(((ret, thr) -> {
                activity.runOnUiThread(() -> {
                    // A page left meanwhile has nothing to show the result on; the flag is still
                    // reset.
                    if (!isAdded()) {
                        AiHomeEngine.getInstance().isCancelled = false;
                        return;
                    }
                    if (thr != null) {
                        // The greedy pattern removes everything up to the last ": ". For example,
                        // "java.util.concurrent.CompletionException: java.lang.RuntimeException:
                        // Device not found" becomes "Device not found".
                        String err = thr.getMessage().replaceAll(".*: ", "");
                        Log.d("AiWizard", "WiFiRouterAccountBindingProcessing - Account binding failed! Error : " + err);

                        ((WiFiRouterMainActivity) requireActivity()).goNextFragment(WiFiRouterACBindingErrorFragment.newInstance(1, err), WiFiRouterACBindingErrorFragment.class.getName());
                    } else {
                        Toast.makeText(requireContext(), R.string.wizrd_aimesh_sign_in_success, Toast.LENGTH_SHORT).show();

                        goToFinalPage();
                    }
                    AiHomeEngine.getInstance().isCancelled = false;
                });
            }));

            // set the animation
            ObjectAnimator animation = ObjectAnimator.ofInt(mPB, "progress", mPB.getProgress(), 100);
            // 90秒
            animation.setDuration(90000);
            // The bar fills from its current value to 100 over 90 seconds, independent of when
            // bindFuture finishes; completion does not stop it.
            animation.start();
        }
    }
}
