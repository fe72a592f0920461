/*
 * Runs a sign-in and out-of-memory check sequence on a repeater device, using a second, main
 * device for permission and remote-connection checks. Both devices are held in LiveData and must
 * be set, on the main thread, before runReFlow. The flow signs in to the repeater, re-queries its
 * OOM status when that status is 0, 1 or -1, and only then tries the fix. It ends by posting true
 * or false to operationResult.
 */
package com.teltario.aihome.viewmodel;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;

import java9.util.concurrent.CompletableFuture;
import java9.util.concurrent.CompletionStage;

public class ReViewModel extends ViewModel {
    private final MutableLiveData<ASDevice> reDevice = new MutableLiveData<>();
    private final MutableLiveData<ASDevice> capDevice = new MutableLiveData<>();

    private final MutableLiveData<Boolean> operationResult = new MutableLiveData<>();

    public MutableLiveData<Boolean> getOperationResult() {
        return operationResult;
    }

    public void referenceASDevice(ASDevice router) {
        reDevice.setValue(router);
    }

    public void setCapDevice(ASDevice cap) {
        capDevice.setValue(cap);
    }

    @NonNull
    private CompletableFuture<Boolean> checkOomIssueFuture() {
        Log.i("AiHome", "ReViewModel: checkOomIssue20230516Future.");
        return CompletableFuture.supplyAsync(this::checkOomIssue);
    }

    private CompletableFuture<Void> fixOomIssueFuture(boolean requiresFix) {
        Log.i("AiHome", "ReViewModel: fixOomIssueFuture : " + requiresFix);
        // Receives checkOomIssue's result: false (status outside the rechecked values, or a failed
        // query) skips the fix with an already completed future.
        return requiresFix
                ? CompletableFuture.supplyAsync(this::fixOomIssue)
                : CompletableFuture.completedFuture(null);
    }

    @NonNull
    private Boolean checkOomIssue() {
        ASDevice router = reDevice.getValue();
        if (router == null) {
            throw new RuntimeException("RE ASDevice object is null");
        }

        // The int literal 0xffffffff widens to -1L in the comparison below, so the third test
        // matches a status of -1.
        long oomIssue = router.oomIssueStatus;

        // If the OOM issue status is 0, 1 or -1 then query the RE's OOM issue again.
        boolean isSuccessful = false;
        if ((oomIssue == 1) || (oomIssue == 0) ||
                (oomIssue == 0xffffffff)) {
            Log.i("AiHome", "ReViewModel: Re check OOM issue.");
            ASCommit commit = new ASCommit();
            isSuccessful = router.getOomIssue(commit);
            if (!isSuccessful) {
                Log.d("AiHome", "ReViewModel: getOomIssue failed");
            }
        }

        return isSuccessful;
    }

    private Void fixOomIssue() {
        ASDevice router = reDevice.getValue();
        if (router == null) {
            throw new RuntimeException("RE ASDevice object is null");
        }

        ASDevice cap = capDevice.getValue();
        if (cap == null) {
            throw new RuntimeException("Cap ASDevice object is null");
        }

        Log.i("AiHome", "ReViewModel: User agree status : " + cap.runFixOomIssueUserAgree);
        // The fix runs only when the main device records user agreement as 1 and the repeater's
        // fix status is 1; otherwise the step does nothing and still succeeds.
        if ((cap.runFixOomIssueUserAgree == 1) && (router.oomIssueFixStatus == 1)) {
            Log.i("AiHome", "ReViewModel: Try to fix OOM issue");

            // The fix status is set to 2 before the request is sent, so it stays 2 even when
            // setOomIssue fails.
            router.oomIssueFixStatus = 2;
            ASCommit commit = new ASCommit();

            if (!router.setOomIssue(commit)) {
                Log.d("AiHome", "ReViewModel: setOomIssue failed");
            }
            // Set whether or not setOomIssue succeeded.
            cap.oomIssueStep = 12;
        }

        return null;
    }

    @NonNull
    private CompletionStage<Boolean> checkOomIssueStep(Void prev) {
        return checkOomIssueFuture();
    }

    public void runReFlow() {
        signInFuture()
                .thenCompose(this::checkOomIssueStep)
                .thenCompose(this::fixOomIssueFuture)
                .whenComplete(this::onReFlowDone);
    }

    private void onReFlowDone(
            Void prev,
            Throwable ex
    ) {
        // Only exceptions give false; a skipped fix or a failed setOomIssue still completes
        // normally and posts true.
        if (ex != null) {
            Log.e("AiHome", "ReViewModel: Error : " + ex.getMessage());
            operationResult.postValue(false);
        } else {
            operationResult.postValue(true);
        }
    }

    private Void signInRe() {
        ASDevice router = reDevice.getValue();
        if (router == null) {
            throw new RuntimeException("RE ASDevice object is null");
        }

        ASDevice cap = capDevice.getValue();
        if (cap == null) {
            throw new RuntimeException("Cap ASDevice object is null");
        }

        // Throwing here ends the whole flow in onReFlowDone with false rather than skipping only
        // the sign-in.
        if (cap.isRemote) {
            // Case for remote master.
            throw new RuntimeException("Cap use remote connection, skip RE sign in.");
        }

        boolean isSuccessful;

        router.loginToken = "";
        router.loginToken = "";
        router.loginToken = "";

        ASCommit commit = new ASCommit();
        isSuccessful = router.signIn(commit);

        // A failed sign-in throws, so the OOM check and fix are never attempted.
        if (!isSuccessful) {
            throw new RuntimeException("RE sign in failed");
        }

        return null;
    }

    @NonNull
    private CompletableFuture<Void> signInFuture() {
        Log.i("AiHome", "ReViewModel: signInFuture.");
        return CompletableFuture.supplyAsync(this::signInRe);
    }
}
