/*
 * Changes the router login account and reads related router data into LiveData. startSetupAccount
 * runs a three-step chain: after a 2-second delay it sends the new credentials, then calls
 * restartService, then after a further 5 seconds signs in again, and the outcome is posted to
 * setupResult. The engine's isCancelled flag is held true while the chain runs and reset when it
 * ends, whether it succeeded or failed. fetchPSetting and fetchSambaList each load one value on
 * their own. referenceASDevice must be called first, because each future throws a RuntimeException
 * when no device is set.
 */
package com.teltario.aihome.viewmodel;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import java.util.concurrent.TimeUnit;

import java9.util.concurrent.CompletableFuture;
import java9.util.concurrent.CompletionStage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeAccountViewModel extends ViewModel {
    private ASDevice device;
    private final MutableLiveData<Boolean> setupResult = new MutableLiveData<>();
    private final MutableLiveData<JSONArray> sambaList = new MutableLiveData<>();
    private final MutableLiveData<String> pSetting = new MutableLiveData<>();

    /**
     * Runs on delayedExecutor, so the request starts 2 seconds after the call.
     * authAccountSupported decides both whether current_password is sent and whether
     * setAuthAccount or setAccount is used. A false result becomes an exception, so the restart
     * and sign-in steps never run.
     */
    private CompletableFuture<Boolean> setupAccountFuture(String username, String password, String currentPassword) {
        return CompletableFuture.supplyAsync(() -> {
            if (device == null) {
                Log.d("AiHome", "ChangeAccountViewModel: getSignInFuture - router is null");
                throw new RuntimeException("router is null");
            }

            JSONObject request = new JSONObject();
            try {
                request.put("username", username);
                request.put("password", password);
                if (device.authAccountSupported) {
                    request.put("current_password", currentPassword);
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

            ASCommit commit = new ASCommit();
            commit.request = request;

            boolean result = false;
            if (device.authAccountSupported) {
                Log.i("AiHome", "QISWiFiViewModel: setLoginAccountFuture - Set Auth Account");
                result = device.setAuthAccount(commit);
            } else {
                Log.i("AiHome", "QISWiFiViewModel: setLoginAccountFuture - Set Account");
                result = device.setAccount(commit);
            }

            if (!result) {
                throw new RuntimeException("setup local account failed");
            }

            return true;
        }, CompletableFuture.delayedExecutor(2, TimeUnit.SECONDS));
    }

    private CompletableFuture<Boolean> restartServiceFuture() {
        return CompletableFuture.supplyAsync(() -> {
            if (device == null) {
                Log.d("AiHome", "ChangeAccountViewModel: restartServiceFuture - router is null");
                throw new RuntimeException("router is null");
            }
            // The boolean result is passed to the next step, which does not use it; only a thrown
            // exception stops the chain.
            return device.restartService(new ASCommit());
        });
    }

    private CompletableFuture<Boolean> getSignInFuture() {
        return CompletableFuture.supplyAsync(() -> {
            if (device == null) {
                Log.d("AiHome", "ChangeAccountViewModel: getSignInFuture - router is null");
                throw new RuntimeException("router is null");
            }

            if (!device.signIn(new ASCommit())) {
                Log.d("AiHome", "TAG_AIHOME: getSignInFuture - signIn failed");
            }

            // A failed sign-in is only logged
            return true;
        });
    }

    /**
     * The argument is the previous step's result and is ignored; the new future is created only
     * after that step completes normally.
     */
    private CompletionStage<Boolean> chainRestartService(Boolean isLoginSuccess) {
        return restartServiceFuture();
    }

    private CompletionStage<Boolean> chainSignIn(Boolean isRestartSuccess) {
        return getSignInFuture();
    }

    private void onSetupComplete(Boolean isSuccess, Throwable exception) {
        if (exception != null) {
            Log.d("AiHome", "ChangeAccountViewModel: setupNewAccount - exception : " + exception.getMessage());
            setupResult.postValue(false);
        } else {
            Log.d("AiHome", "ChangeAccountViewModel: setupNewAccount - success");
            setupResult.postValue(true);
        }

        AiHomeEngine.getInstance().isCancelled = false;
    }

    public void startSetupAccount(String username, String password, String currentPassword) {
        // Set before the chain starts and cleared in onSetupComplete, so it stays true for the
        // whole account change.
        AiHomeEngine.getInstance().isCancelled = true;

        // thenComposeAsync with a 5-second delayedExecutor starts the sign-in step 5 seconds after
        // the restart step finishes.
        setupAccountFuture(username, password, currentPassword)
                .thenCompose(this::chainRestartService)
                .thenComposeAsync(this::chainSignIn, CompletableFuture.delayedExecutor(5, TimeUnit.SECONDS))
                .whenComplete(this::onSetupComplete);
    }

    private CompletableFuture<String> pSettingFuture() {
        return CompletableFuture.supplyAsync(() -> {
            if (device == null) {
                Log.d("AiHome", "ChangeAccountViewModel: getPSettingFuture - router is null");
                throw new RuntimeException("router is null");
            }

            ASCommit commit = new ASCommit();
            if (device.getPSetting(commit)) {
                // On success the value is the message the device left in the commit. A failed read
                // yields an empty string, the same value onPSettingFetched posts after an
                // exception.
                return commit.message;
            } else {
                Log.d("AiHome", "TAG_AIHOME: getPSettingFuture - getPSetting failed");
                return "";
            }
        });
    }

    private void onPSettingFetched(String value, Throwable t) {
        if (t != null) {
            Log.d("AiHome", "ChangeAccountViewModel: fetchPSetting - exception : " + t.getMessage());
            pSetting.postValue("");
        } else {
            Log.d("AiHome", "ChangeAccountViewModel: fetchPSetting - success");
            pSetting.postValue(value);
        }
    }

    public void fetchPSetting() {
        pSettingFuture().whenComplete(this::onPSettingFetched);
    }

    private CompletableFuture<Boolean> sambaListFuture() {
        return CompletableFuture.supplyAsync(() -> {
            if (device == null) {
                Log.d("AiHome", "ChangeAccountViewModel: getSambaListFuture - router is null");
                throw new RuntimeException("router is null");
            }

            ASCommit commit = new ASCommit();
            if (!device.getSambaList(commit)) {
                Log.d("AiHome", "TAG_AIHOME: getSambaListFuture - getSambaList failed");
            }
            return true;
        });
    }

    private void onSambaListFetched(Boolean value, Throwable t) {
        if (t != null) {
            Log.d("AiHome", "ChangeAccountViewModel: fetchSambaList - exception : " + t.getMessage());
        } else {
            Log.d("AiHome", "ChangeAccountViewModel: fetchSambaList - success");
        }
        // device.sambaList is posted whether the fetch succeeded, failed or threw, so observers
        // get whatever list the device object currently holds.
        sambaList.postValue(device.sambaList);
    }

    public void fetchSambaList() {
        sambaListFuture().whenComplete(this::onSambaListFetched);
    }

    public MutableLiveData<String> getPSettingData() {
        return pSetting;
    }

    /**
     * Returns at most the first length characters; for example truncate(3, "abcdef") gives "abc",
     * and a shorter string is returned whole. A negative length makes substring throw.
     */
    public static String truncate(int length, String s) {
        return s.substring(0, Math.min(s.length(), length));
    }

    public void referenceASDevice(ASDevice routerDevice) {
        device = routerDevice;
    }

    /**
     * Compares each entry with equals, one by one. An entry that getString rejects is logged and
     * skipped instead of ending the search. A null array, or one with only one element, gives
     * false.
     */
    public static boolean sambaContains(JSONArray jsonArray, String folder) {
        if (jsonArray != null) {
            // the first element is skipped
            for (int i = 1; i < jsonArray.length(); i++) {
                try {
                    String value = jsonArray.getString(i);
                    if (value.equals(folder)) {
                        return true;
                    }
                } catch (Exception e) {
                    Log.e("AiHome", "Error parsing Samba list", e);
                }
            }
        }
        return false;
    }

    public MutableLiveData<JSONArray> getSambaListData() {
        return sambaList;
    }

    public MutableLiveData<Boolean> getSetupResult() {
        return setupResult;
    }
}
