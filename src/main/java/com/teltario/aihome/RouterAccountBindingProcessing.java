/*
 * Runs the account-to-router binding while showing a progress screen, then returns to the home
 * fragment with a success or failure toast. On first creation only, it calls exchangeAndBindDevice
 * asynchronously. After that call succeeds, it installs the account in the engine and refreshes
 * the account's device list. It then requires the current device's id to appear in the cloud
 * device list. The progress bar animation is purely visual and runs independently of the binding
 * result.
 */
package com.teltario.aihome;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.teltario.aihome.wizard.AccountBindingFeature;
import com.teltario.engine.ASAccount;
import com.teltario.engine.ASCommit;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;
import java.util.HashMap;

import java9.util.function.BiConsumer;

public class RouterAccountBindingProcessing extends MainActivityBaseFragment {
    private ProgressBar progressBar;

    /**
     * Packs the section number, the serializable account and the token into the arguments bundle,
     * which onViewCreated reads back.
     */
    public static RouterAccountBindingProcessing newInstance(int sectionNumber, ASAccount account, String token) {
        RouterAccountBindingProcessing vController = new RouterAccountBindingProcessing();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putSerializable("account", account);
        args.putString("token", token);
        vController.setArguments(args);
        return vController;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.router_account_binding_processing, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.processingBar);
        progressBar.setMax(100);

	    // Skipped when the fragment is recreated from saved state, so the binding request is not
	    // sent twice.
	    if (savedInstanceState == null) {
            ASAccount account = (ASAccount) getArguments().getSerializable("account");
    	    String token = getArguments().getString("token", "");

            // Set true before the binding starts and reset to false in whenComplete, whatever the
            // outcome.
            AiHomeEngine.getInstance().isCancelled = true;

            // thenRun runs only if the exchange completes normally; if it fails, the exception
            // goes straight to whenComplete.
            AccountBindingFeature.exchangeAndBindDevice(account, AiHomeEngine.getInstance().currentDevice, account.userId, token).thenRun(new Runnable() {
            	@Override
            	public void run() {
					AiHomeEngine.getInstance().account = account;

					Log.d("k99", "RouterAccountBindingProcessing - updateAccountDevices result : " + AiHomeEngine.getInstance().updateAccountDevices(new ASCommit()));
					Log.d("k99", "AccountBindingFeature - AAEDeviceID : " + AiHomeEngine.getInstance().currentDevice.deviceId);
					final ArrayList devices = AiHomeEngine.getInstance().account.cloudDevices;
					// Entries without a "deviceid" are skipped. For example, with entries for "A"
					// and "B" and a current device id of "B", the loop returns on the second
					// entry.
					for(Object object : devices) {
					    HashMap d = (HashMap) object;
					    String id = (String)d.get("deviceid");
				    if ( id == null ) continue;
				    if ( id.equals(AiHomeEngine.getInstance().currentDevice.deviceId) ) {
					Log.d("k99", "AccountBindingFeature - Device found");
					return;
				    }
					}
					// Throwing here turns a device missing from the cloud list into a failed
					// future, so whenComplete shows the failure toast.
					throw new RuntimeException("updateAccountDevices exception");
				}
            }).whenComplete(new BiConsumer<Void, Throwable>() {
				@Override
				public void accept(Void aVoid, Throwable throwable) {
					// This may run off the main thread, so both toasts and the navigation go
					// through runOnUiThread.
					if (throwable != null) {
						Log.d("k99","RouterAccountBindingProcessing - " + throwable);
						activity.runOnUiThread(() -> showFailureToast());
					} else {
						activity.runOnUiThread(() -> showSuccessToast());
					}
					AiHomeEngine.getInstance().isCancelled = false;
				}

				private void showSuccessToast() {
					Toast.makeText(activity, R.string.amazon_account_binding_successful, Toast.LENGTH_SHORT).show();
					activity.showHomeFragment();
				}

				private void showFailureToast() {
					Toast.makeText(activity, R.string.amazon_account_binding_failure, Toast.LENGTH_SHORT).show();
					activity.showHomeFragment();
				}
			});

            ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", new int[] {progressBar.getProgress(), 100});
            // The bar moves from its current value to 100 over 90,000 ms (90 seconds), whether or
            // not binding has finished.
            animation.setDuration(90000);
            animation.start();
        }
    }
}
