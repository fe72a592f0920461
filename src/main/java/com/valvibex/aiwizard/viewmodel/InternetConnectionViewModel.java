/*
 * Asks a router first for its internet link status and then for the link detail, running each
 * query on a background future. Both answers are published together in one WANStatus. initialize
 * must supply the router first; without it the first future completes exceptionally. A failed
 * router call yields "". The WANStatus is posted even when a stage fails, holding only the fields
 * filled before the failure.
 */
package com.valvibex.aiwizard.viewmodel;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.valvibex.aiwizard.newble.WANStatus;

import java9.util.concurrent.CompletableFuture;

public class InternetConnectionViewModel extends ViewModel {

    /**
     * Null until initialize is called; both futures check it on their worker thread.
     */
    private ASDevice router;
    private final MutableLiveData<WANStatus> wanConnectionStatusLivedata = new MutableLiveData<>();

    /**
     * Completes exceptionally if initialize was not called, and with "" when the router call
     * fails. The detail is read from router.linkInternetDetail, not from commit.message.
     */
    private CompletableFuture<String> getLinkInternetDetailFuture() {
        return CompletableFuture.supplyAsync(() -> {
            if (router == null) {
                throw new RuntimeException("ASDeviceLiveData is null");
            }
            ASCommit commit = new ASCommit();
            if (!router.getLinkInternetDetailStatus(commit)) {
                Log.d("AiWizard", "WanDetectFeature - getLinkInternetDetailStatus failed.");
                return "";
            } else {
                String detailResult = router.linkInternetDetail;
                Log.d("AiWizard", "WanDetectFeature - Link internet status : " + detailResult);
                return detailResult;
            }
        });
    }

    private CompletableFuture<String> getLinkInternetStatusFuture() {
        return CompletableFuture.supplyAsync(() -> {
            if (router == null) {
                throw new RuntimeException("ASDeviceLiveData is null");
            }
            // Get Link Internet Status.
            ASCommit commit = new ASCommit();
            if (!router.getLinkInternetStatus(commit)) {
                Log.d("AiWizard", "WanDetectFeature - getLinkInternetStatus failed.");
                return "";
            } else {
                // The status text comes from commit.message, while the detail comes from a router
                // field.
                String linkInternetStatusResult = commit.message;
                Log.d("AiWizard", "WanDetectFeature - Link internet status : " + linkInternetStatusResult);
                return linkInternetStatusResult;
            }

        });
    }

    public void checkInternetConnection() {
        Log.i("AiWizard", "InternetConnectionViewModel: Checking internet connection (one-time check)");
        // Clears the previous result on the calling thread (setValue requires the main thread), so
        // observers see null before the new status arrives.
        wanConnectionStatusLivedata.setValue(null);
        // One WANStatus is shared by the stages: each stage sets one field, and whenComplete posts
        // the object.
        WANStatus wanStatus = new WANStatus();
        // thenAccept yields Void, so the next stage ignores its argument and starts the detail
        // query only after the status is stored. If this future fails, both later stages are
        // skipped.
        getLinkInternetStatusFuture().thenAccept(linkInternetStatus -> {
            wanStatus.wanLinkInternet = linkInternetStatus;
        }).thenCompose(linkInternetStatusResult -> getLinkInternetDetailFuture())
            .thenAccept(linkInternetDetailStatus -> {
                wanStatus.wanLinkInternetDetail = linkInternetDetailStatus;
            }).whenComplete((detailStatusResult, throwable) -> {
                if (throwable != null) {
                    Log.e("AiWizard", "InternetConnectionViewModel: Error checking connection", throwable);
                }
                // Posted on both success and failure.
                wanConnectionStatusLivedata.postValue(wanStatus);
            });
    }

    public MutableLiveData<WANStatus> getWanConnectionStatusLivedata() {
        return wanConnectionStatusLivedata;
    }

    public void initialize(ASDevice router) {
        this.router = router;
    }
}
