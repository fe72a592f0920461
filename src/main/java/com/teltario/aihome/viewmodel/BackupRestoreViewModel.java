/*
 * Backs up and restores router configuration files for a screen that observes LiveData.
 * referenceASDevice must set the device before startBackup or startRestore. Each of these runs its
 * blocking device call on a background thread through CompletableFuture and posts true or false to
 * its own result. A successful backup also reloads the local file list into backupFiles. A restore
 * uploads the file, asks for a reboot, then waits before reporting. resetData uses setValue, so it
 * must be called on the main thread.
 */
package com.teltario.aihome.viewmodel;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import java9.util.concurrent.CompletableFuture;

public class BackupRestoreViewModel extends AndroidViewModel {
    private ASDevice device;
    private final MutableLiveData<List<File>> backupFiles = new MutableLiveData<>();
    private final MutableLiveData<Boolean> backupResult = new MutableLiveData<>();
    private final MutableLiveData<Boolean> restoreResult = new MutableLiveData<>();
    /**
     * Read once from the engine singleton when the view model is built; loadBackupFiles lists this
     * directory.
     */
    private final String backupDir = AiHomeEngine.getInstance().configDir;

    public BackupRestoreViewModel(@NonNull Application application) {
        super(application);
    }

    public static String getConfigFileName(ASDevice device) {
        // The pattern gives a 14-digit local timestamp with seconds, so names for the same model
        // sort in time order.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss"); // Date-Time of seconds
        Date date = new Date(System.currentTimeMillis()); // Now
        return "Settings_" + ASProductDatabase.getDisplayName(device.modelName, device.productId) + "_" + dateFormat.format(date) + ".CFG";
    }

    private CompletableFuture<Boolean> backupFuture() {
        return CompletableFuture.supplyAsync(() -> {
            ASCommit commit = new ASCommit();
            // A false return is turned into an exception, so whenComplete receives a non-null
            // Throwable and reports failure.
            if (!device.backupConfigFile(commit, getConfigFileName(device))) {
                throw new RuntimeException("Backup failed due to router error.");
            }
            return true;
        });
    }

    /**
     * Runs on the thread that completed the future, so results are posted with postValue.
     * loadBackupFiles posts the new list before true is posted, so observers of the result can
     * read the refreshed list.
     */
    private void onBackupComplete(Boolean isSuccess, Throwable exception) {
        if (exception != null) {
            backupResult.postValue(false);
        } else {
            loadBackupFiles();
            backupResult.postValue(true);
        }
    }

    public void startBackup() {
        backupFuture().whenComplete(this::onBackupComplete);
    }

    public MutableLiveData<List<File>> getBackupFiles() {
        return backupFiles;
    }

    public MutableLiveData<Boolean> getBackupResult() {
        return backupResult;
    }

    public MutableLiveData<Boolean> getRestoreResult() {
        return restoreResult;
    }

    public void loadBackupFiles() {
        List<File> files = new ArrayList<>();
        File dir = new File(backupDir);
        // listFiles returns null when the directory is missing or unreadable, which leaves the
        // list empty. Subdirectories are excluded.
        File[] fileArray = dir.listFiles();
        if (fileArray != null) {
            for (File file : fileArray) {
                if (file.isFile()) {
                    files.add(file);
                }
            }
        }
        // Oldest first, ordered by last-modified time.
        files.sort(Comparator.comparingLong(File::lastModified));
        backupFiles.postValue(files);
    }

    private CompletableFuture<Boolean> restoreFuture(String filePath) {
        return CompletableFuture.supplyAsync(() -> {
            // A failed upload throws before any reboot is attempted. The reboot result is only
            // logged and does not change the outcome.
            boolean result = device.restoreConfigFile(new ASCommit(), filePath);
            Log.d("AiWizard", "BackupRestoreViewModel - restoreConfigFile result : " + result);
            if (!result) {
                throw new RuntimeException("restoreConfigFile exception");
            }

            result = device.reboot(new ASCommit());
            Log.d("AiWizard", "BackupRestoreViewModel - reboot result : " + result);

            // wait for router reboot
            Log.d("AiWizard", "BackupRestoreViewModel - wait for router restore");
            try {
                // Blocks the worker thread for 120 seconds while the router restarts. An interrupt
                // ends the wait early, and the restore is still reported as successful.
                TimeUnit.SECONDS.sleep(120);
            } catch (InterruptedException e) {
                Log.d("AiWizard", "BackupRestoreViewModel - sleep exception", e);
            }

            return true;
        });
    }

    private void onRestoreComplete(Boolean isSuccess, Throwable exception) {
        if (exception != null) {
            restoreResult.postValue(false);
        } else {
            restoreResult.postValue(true);
        }
    }

    public void startRestore(String filePath) {
        restoreFuture(filePath).whenComplete(this::onRestoreComplete);
    }

    public void referenceASDevice(ASDevice routerDevice) {
        device = routerDevice;
    }

    public void resetData() {
        backupResult.setValue(null);
        restoreResult.setValue(null);
    }
}
