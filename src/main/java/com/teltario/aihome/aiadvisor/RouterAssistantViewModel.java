/*
 * Runs router requests off the main thread and reports their results through LiveData for the
 * assistant fragment. Each public request method builds a fresh ASCommit, calls the referenced
 * ASDevice inside CompletableFuture.supplyAsync and handles the outcome in whenComplete, which
 * runs on a worker thread and therefore uses postValue. referenceASDevice must be called first;
 * without a device each request fails with RouterNullException and the error path is taken.
 * Reboot, system status and uptime all report into the one status LiveData, while model detection
 * and question answers each have their own.
 */
package com.teltario.aihome.aiadvisor;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.teltario.aihome.RouterNullException;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;

import java.util.List;

import java9.util.concurrent.CompletableFuture;

import org.json.JSONArray;
import org.json.JSONObject;

public class RouterAssistantViewModel extends ViewModel {
    /**
     * Holds the fragment's copied message list; it is set with setValue, so saveHistory must run
     * on the main thread.
     */
    private final MutableLiveData historyLiveData = new MutableLiveData<>();
    /**
     * Shared by reboot, system status and uptime, so an observer cannot tell which call a value
     * belongs to; null is posted when a call threw.
     */
    private MutableLiveData<Boolean> statusLiveData = new MutableLiveData<>(null);
    private MutableLiveData<Integer> slmModelLiveData = new MutableLiveData<>(null);
    private MutableLiveData<Event> qaEvents = new MutableLiveData<>(null);
    private ASDevice aiDevice;

    public void referenceASDevice(ASDevice asDevice) {

        this.aiDevice = asDevice;
    }

    ////////////////
    // QA History //
    ////////////////

    public void saveHistory(List mes) {
        historyLiveData.setValue(mes);
    }

    public MutableLiveData getHistoryLiveData() {

        return historyLiveData;
    }

    ////////////
    // Reboot //
    ////////////

    private Boolean requestReboot(ASCommit commit) {
        if (aiDevice == null) {
            // Thrown inside the async task, so it reaches onRebootResult as the throwable with a
            // null result.
            throw new RouterNullException();
        }
        return aiDevice.reboot(commit);
    }

    private void onRebootResult(Boolean isSuccessful, Throwable throwable) {
        if (throwable != null) {
            Log.e("AiHome", "reboot", throwable);
        }

        // Null after a failure, otherwise the device's own result.
        statusLiveData.postValue(isSuccessful);
    }

    public void reboot() {
        // Each call gets its own commit, which carries that call's request and response.
        ASCommit commit = new ASCommit();
        CompletableFuture.supplyAsync(() -> requestReboot(commit))
            .whenComplete((result, throwable) -> onRebootResult(result, throwable));
    }

    public MutableLiveData<Boolean> getStatusLiveData() {

        return statusLiveData;
    }

    //////////
    // Info //
    //////////

    private Boolean requestSystemStatus(ASCommit commit) {
        if (aiDevice == null) {
            throw new RouterNullException();
        }
        return aiDevice.getSystemStatus(commit);
    }

    private void onSystemStatusResult(Boolean isSuccessful, Throwable throwable) {
        if (throwable != null) {
            Log.e("AiHome", "getSystemStatus", throwable);
        }

        statusLiveData.postValue(isSuccessful);
    }

    public void fetchSystemStatus() {
        ASCommit commit = new ASCommit();
        CompletableFuture.supplyAsync(() -> requestSystemStatus(commit))
                .whenComplete((result, throwable) -> onSystemStatusResult(result, throwable));
    }

    private Boolean requestUpTime(ASCommit commit) {
        if (aiDevice == null) {
            throw new RouterNullException();
        }
        return aiDevice.getUpTime(commit);
    }

    private void onUpTimeResult(Boolean isSuccessful, Throwable throwable) {
        if (throwable != null) {
            Log.e("AiHome", "getUpTime", throwable);
        }

        statusLiveData.postValue(isSuccessful);
    }

    public void fetchUpTime() {
        ASCommit commit = new ASCommit();
        CompletableFuture.supplyAsync(() -> requestUpTime(commit))
                .whenComplete((result, throwable) -> onUpTimeResult(result, throwable));
    }

    ///////////
    // Model //
    ///////////

    private Boolean requestSlmModel(ASCommit commit) {
        if (aiDevice == null) {
            throw new RouterNullException();
        }
        // The container list lands in commit.response, which onSlmModelResult parses.
        return aiDevice.getAiDockerContainer(commit);
    }

    private void onSlmModelResult(ASCommit commit, Boolean isSuccessful, Throwable throwable) {
        // Exception
        if (throwable != null) {
            Log.e("AiHome", "getSlmModel", throwable);
            slmModelLiveData.postValue(0); // 0: none, 1: slm-asus, 2: slm-cn-asus
            return;
        }

        // Response is useless
        if (!isSuccessful) {
            // A false result from the device is treated as no running model.
            slmModelLiveData.postValue(0);
            return;
        }

        // Get model state from JSON response
        try {
            // A null response becomes the text "null", which fails to parse and ends in the 0
            // posted below.
            JSONObject jsonResult = new JSONObject(String.valueOf(commit.response));
            JSONArray dockerArray = jsonResult.optJSONArray("get_ai_docker_container");
            // No container list in the response
            if (dockerArray == null) {
                slmModelLiveData.postValue(0);
                return;
            }
            // Get result
            for (int i = 0; i < dockerArray.length(); i++) {
                JSONObject ownedApp = dockerArray.getJSONObject(i);
                String name = ownedApp.optString("name", "").toLowerCase();
                String status = ownedApp.optString("status", "").toLowerCase();
                // The status match is case-insensitive and partial, so a value like "Up 3 hours"
                // counts as running.
                boolean isRun = status.contains("up");
                if (isRun) {
                    // The first running container with a known name decides; running containers
                    // with other names are skipped.
                    if (name.equals("slm-asus")) {
                        slmModelLiveData.postValue(1);
                        return;
                    } else if (name.equals("slm-cn-asus")) {
                        slmModelLiveData.postValue(2);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            // Parse errors are logged and fall through to posting 0.
            Log.e("AiHome", "getSlmModel", e);
        }

        // No running model found
        slmModelLiveData.postValue(0);
    }

    public MutableLiveData<Integer> getSlmModelLiveData() {

        return slmModelLiveData;
    }

    public void fetchSlmModel() {
        // The same commit is passed to the callback so the response written by the device call can
        // be read there.
        ASCommit commit = new ASCommit();
        CompletableFuture.supplyAsync(() -> requestSlmModel(commit))
                .whenComplete((result, throwable) -> onSlmModelResult(commit, result, throwable));
    }

    ////////
    // QA //
    ////////

    private Boolean sendQuestion(ASCommit commit) {
        if (aiDevice == null) {
            throw new RouterNullException();
        }
        return aiDevice.sendQaRequest(commit);
    }

    /**
     * An event is posted on every outcome, so the fragment re-enables its send button; failures
     * arrive as an empty answer.
     */
    private void onQuestionResult(ASCommit commit, Boolean isSuccessful, Throwable throwable) {
        // Exception
        if (throwable != null) {
            Log.e("AiHome", "sendQaRequest", throwable);
        }

        // Get answer response
        String answer = "";
        // Boolean.TRUE.equals also covers the null result of a failed call.
        if (Boolean.TRUE.equals(isSuccessful)) {
            JSONObject resultObject = commit.response;
            // Valid QA result
            if (resultObject != null) {
                // A missing data field yields an empty answer.
                answer = resultObject.optString("data", "");
            }
        }

        // Send event to QA fragment
        qaEvents.postValue(new Event(answer));
    }

    public MutableLiveData<Event> getQaEvents() {

        return qaEvents;
    }

    public void askQuestion(String question) {
        ASCommit commit = new ASCommit();
        JSONObject params = new JSONObject();
        try {
            params.put("question", question);
            // If building the JSON fails, request is left unset and the call is still sent.
            commit.request = params;
        } catch (Exception e) {
            Log.e("AiHome", "Failed to construct JSON for sendQaRequest", e);
        }

        CompletableFuture.supplyAsync(() -> sendQuestion(commit))
                .whenComplete((result, throwable) -> onQuestionResult(commit, result, throwable));
    }
}
