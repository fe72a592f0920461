/*
 * Runs device content-filter work off the main thread and publishes each outcome through one of
 * two LiveData fields. submitCommit queries ark content once, while setContentFilter sets the
 * filter and then applies settings in a second async step. Both paths need referenceASDevice
 * first, and both post null when a step throws.
 */
package com.teltario.aihome.family;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.teltario.aihome.RouterNullException;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

public class ContentArkViewModel extends ViewModel {
    private final MutableLiveData<Boolean> commitResult = new MutableLiveData<>();
    private final MutableLiveData<Boolean> filterResult = new MutableLiveData<>();
    private ASDevice device;

    private CompletableFuture<Boolean> commitAsync() {
        return CompletableFuture.supplyAsync(this::commit);
    }

    private void onCommitComplete(Boolean result, Throwable e) {
        if (e != null) {
            Log.e("AiHome", ContentArkViewModel.class.getSimpleName(), e);
        }

        // postValue is used because this callback runs on a worker thread; on failure the result
        // is null, so observers see null rather than false.
        commitResult.postValue(result);
    }

    private Boolean commit() {
        if (device == null) {
            throw new RouterNullException();
        }

        ASCommit commit = new ASCommit();
        return device.queryArkContent(commit);
    }

    public MutableLiveData<Boolean> getCommitResult() {
        return commitResult;
    }

    public void submitCommit() {
        // supplyAsync without an executor runs commit on the common fork-join pool.
        commitAsync().whenComplete(this::onCommitComplete);
    }

    private Boolean applyFilter(ASCommit commit, String input) {
        if (device == null) {
            throw new RouterNullException();
        }

        return device.setArkContentFilter(commit, input);
    }

    private CompletionStage<Boolean> commitFilterAsync(Boolean result) {
        // Chained by thenCompose, so it starts only after applyFilter succeeds; if the filter step
        // throws, this stage is skipped and onFilterComplete receives the exception.
        return CompletableFuture.supplyAsync(() -> commitAfterFilter(result));
    }

    private Boolean commitAfterFilter(Boolean result) {
        ASCommit commit = new ASCommit();
        device.applySettings(commit);

        // Returns the filter step's result unchanged, so filterResult reflects setArkContentFilter
        // rather than applySettings.
        return result;
    }

    private void onFilterComplete(Boolean result, Throwable e) {
        if (e != null) {
            Log.e("AiHome", ContentArkViewModel.class.getSimpleName(), e);
        }

        filterResult.postValue(result);
    }

    public MutableLiveData<Boolean> getFilterResult() {
        return filterResult;
    }

    public void referenceASDevice(ASDevice obj) {
        this.device = obj;
    }

    public void setContentFilter(String input) {
        Log.d(FamilyContentBlockArkFragment.TAG, "setArkContentFilter input = " + input);

        ASCommit commit = new ASCommit();
        CompletableFuture.supplyAsync(() -> applyFilter(commit, input)).thenCompose(this::commitFilterAsync).whenComplete(this::onFilterComplete);
    }
}
