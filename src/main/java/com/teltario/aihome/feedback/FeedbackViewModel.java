/*
 * Gathers diagnostics for a user feedback report and uploads them with a native mail call to a
 * feedback server. sendFeedback runs a chain of asynchronous stages in a fixed order: it clears
 * old files, gets router logs, writes the issue text, saves the app logcat and a summary,
 * compresses the attached photos, zips the listed files, copies a CA certificate and then sends.
 * The stages share the engine's feedbackFileList, which the first stage clears and later stages
 * append to before the zip reads it. A stage's Boolean result does not stop the chain. Only an
 * exception skips the remaining stages, and the outcome is posted to sendResult.
 */
package com.teltario.aihome.feedback;

import android.app.Application;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.teltario.aihome.util.AppUtil;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.LogUtils;
import com.valvibex.DUTUtil.DUTUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import java9.util.concurrent.CompletableFuture;
import java9.util.concurrent.CompletionStage;
import java9.util.concurrent.ForkJoinPool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackViewModel extends AndroidViewModel {

    private static final String TAG = "AiHome";

    /**
     * Set through referenceASDevice. It is null-checked in sendRouterLogFuture, and its
     * frsLogSupport picks how router logs are obtained.
     */
    private final MutableLiveData<ASDevice> selectedDevice = new MutableLiveData<>();
    /**
     * Parsed in sendFeedback into the request sent with the router's push-to-server command.
     */
    private final MutableLiveData<String> feedbackJson = new MutableLiveData<>();
    private final MutableLiveData<String> issueTracking = new MutableLiveData<>();
    private final MutableLiveData<List<Uri>> photoUris = new MutableLiveData<>();
    /**
     * JSON text for the mail call. If it is unset, sendFeedback passes an empty string and the
     * final stage completes with false without sending.
     */
    private final MutableLiveData<String> sendPayload = new MutableLiveData<>();
    /**
     * Written only with postValue, because it is set from the background thread that finishes the
     * chain.
     */
    private final MutableLiveData<Boolean> sendResult = new MutableLiveData<>();

    /**
     * dataDir is read once from the engine when the view model is built. The issue file, zip and
     * CA file go to dataDir. Photos, the router logs and the summary log go to logDir, its "log"
     * folder, where the app log is saved and which compressLogs zips.
     */
    private final String dataDir;
    private final String logDir;

    public FeedbackViewModel(@NonNull Application application) {
        super(application);
        // Read once at construction, so a later change to feedbackPath in the engine does not move
        // this instance's files.
        dataDir = AiHomeEngine.getInstance().feedbackPath;
        logDir = dataDir + "/log";
    }

    /**
     * Observers receive false on any failure of the chain and the send call's own result
     * otherwise.
     */
    public MutableLiveData<Boolean> getSendResult() {
        return sendResult;
    }

    //Method start
    private void deleteFile(String path) {
        // A missing file is a no-op, and the result of delete is ignored.
        File deleteFile = new File(path);
        if (deleteFile.exists()) {
            deleteFile.delete();
        }
    }

    private void deletePreDefineFiles(){
        ASLog.info(TAG, "deletePreDefineFile");
        //Initial upload data array
        AiHomeEngine.getInstance().feedbackFileList.clear();
        //Deal with DUTUtil default upload file : router_log.tgz
        deleteFile(dataDir + "/" + "router_log.tgz");
        deleteFile(dataDir + "/" + "app_log.zip");
        deleteFile(dataDir + "/" + "xdslissuestracking");

        // The same folder as logDir.
        File folder = new File(dataDir + "/log");
        if (folder.isDirectory()) {
            // List all files within the directory
            String[] files = folder.list();
            if (files != null) {
                for (String file_name : files) {
                    // Any name containing this substring is kept, so the rotated ".1" and ".2"
                    // copies named by getAppLog are kept as well.
                    if (!file_name.contains("app_connection_log.txt")) {
                        ASLog.info(TAG, "delete file " + file_name);
                        File file = new File(folder, file_name);
                        file.delete();
                    }
                }
            }else{
                ASLog.info(TAG, "Directory listing failed or directory does not exist.");
            }
        }
    }

    private CompletableFuture<Boolean> deletePreDefineFilesFuture(){
        Log.i(TAG, "deletePreDefineFileFuture");
        // Completes with true unless deletePreDefineFiles throws.
        return CompletableFuture
                .supplyAsync(this::runDeletePreDefineFiles);
    }

    private CompletableFuture<Boolean> genAppLogFuture() {
        Log.i(TAG, "genAPPLogFuture");
        // saveSummaryLog does not read the logcat result and always returns true, so a failed
        // logcat save does not change this future's value.
        return CompletableFuture
                .supplyAsync(this::getAppLog)
                .thenApply(this::saveSummaryLog);
    }

    private CompletableFuture<Boolean> genPreDefineFileFuture(@NonNull String issueTracking) {
        Log.i(TAG, "genPreDefineFileFuture");
        return CompletableFuture
                .supplyAsync(() -> genPreDefineFile(issueTracking));
    }

    private CompletableFuture<Boolean> getRouterLogFuture(ASDevice master) {
        Log.i(TAG, "getRouterLogFuture: Pid: " + master.productId);
        Log.i(TAG, "getRouterLogFuture: Mac: " + master.macAddress);
        return CompletableFuture
                .supplyAsync(() -> {
                    // A device whose status is already "Connected" skips sign-in and counts as
                    // logged in.
                    boolean bool_login = true;
                    if (!"Connected".equals(master.connectionStatus)) {
                        // Clears the stored token, session and status so that signIn starts a
                        // fresh session.
                        master.loginToken = "";
                        master.sessionId = "";
                        master.connectionStatus = "";
                        bool_login = master.signIn(new ASCommit());
                    }
                    return bool_login;
                })
                .thenApply(post_login -> fetchRouterLog(master, post_login));
    }

    /**
     * Photos are named by position, so the first URI becomes 1.jpg. The name is added to
     * feedbackFileList before decoding, so it is listed even when no file is written. Errors are
     * caught per photo, and the method always returns true.
     */
    private Boolean attachPhotos(@NonNull List<Uri> photoUriList) {
        for (int index = 0; index < photoUriList.size(); ++index) {
            AiHomeEngine.getInstance().feedbackFileList.add((index+1) + ".jpg");
            Uri imageUri = photoUriList.get(index);
            try(ByteArrayOutputStream output = new ByteArrayOutputStream();) {

                ContentResolver resolver = getApplication().getContentResolver();
                InputStream inputStream = resolver.openInputStream(imageUri);
                // decodeStream returns null for data it cannot decode, and such a photo is
                // skipped.
                Bitmap inputBitmap = BitmapFactory.decodeStream(inputStream);

                if(inputBitmap!=null){
                    // Starts at JPEG quality 80. compressBitmap lowers it until the result fits.
                    compressBitmap(inputBitmap, output,80);
                    File outputFile = new File(logDir + File.separatorChar + (index + 1) +".jpg");
                    try(FileOutputStream outputStream = new FileOutputStream(outputFile);){
                        output.writeTo(outputStream);
                        outputStream.flush();
                    }

                    inputBitmap.recycle(); //release bitmap memory
                }
            } catch (Exception e) {
                Log.e(TAG, "attachPhotoFuture exception: ", e);
            }
        }
        return true;
    }

    private Boolean compressLogFiles(){
        // The zip is written to dataDir, outside logDir, next to the files that sendFeedbackMail
        // attaches.
        String zipFile = dataDir + "/app_log.zip";
        boolean compressLogs = LogUtils.compressLogs(dataDir, zipFile,
                AiHomeEngine.getInstance().feedbackFileList);
        if (!compressLogs){
            // Throwing makes the chain complete exceptionally, so the mail is never sent and
            // onSendFeedbackDone posts false.
            throw new RuntimeException("compressLogFilesFuture failed");
        }
        // Shared engine state that holds the path of the latest zip.
        AiHomeEngine.getInstance().feedbackZipPath = zipFile;
        return true;
    }

    private Boolean runDeletePreDefineFiles(){
        deletePreDefineFiles();
        return true;
    }

    @NonNull
    private Boolean getAppLog() {
        // The base name and two rotated names are listed whether or not the logcat save creates
        // them.
        AiHomeEngine.getInstance().feedbackFileList.add("app_connection_log.txt");
        AiHomeEngine.getInstance().feedbackFileList.add("app_connection_log.txt" + ".1");
        AiHomeEngine.getInstance().feedbackFileList.add("app_connection_log.txt" + ".2");
        // Standard logcat filter specs in "tag:priority" form, where D keeps debug level and above
        // for each listed tag.
        final String filter =
                "ASUSExpertWiFi:D IGNetwork:D InstantGuard:D AiHome:D AiHomeEngine:D ASDevice:D AiWizard:D AppGlobalNatnlInstance:D AAEWebAPI:D NatnlHelper:D";
        boolean result = LogUtils.saveLogcat(filter, dataDir,
                "app_connection_log.txt", true);
        Log.i(TAG, "getAPPLogFuture result: " + result);
        return result;
    }

    private Boolean saveSummaryLog(Boolean result) {
        // Listed before writing, so the name is in the zip list even if the write below fails.
        AiHomeEngine.getInstance().feedbackFileList.add("app_summary_log.txt");
        try (Writer summary_out = new OutputStreamWriter(
                new FileOutputStream(logDir + "/app_summary_log.txt"))) {
            summary_out.write("=== App Summary Log Begin ===\n");
            // Iterates over a copy of the engine's summary lines rather than the engine's own
            // list.
            List<String> log_files = new ArrayList<>(AiHomeEngine.getInstance().getSummaryLog());
            for (int i = 0; i < log_files.size(); i++) {
                summary_out.write(log_files.get(i) + "\n");
            }
            summary_out.write("== App Summary Log End ==\n");
        } catch (Exception e) {
            ASLog.infoWithThrowable(TAG, "feedbackSaveSummaryLog exception", e);
        }
        return true;
    }

    /**
     * Writes the raw issue text to dataDir, not logDir. The file is passed to the mail call as
     * feedback_file instead of going into the zip. A write error is logged and true is still
     * returned.
     */
    private Boolean genPreDefineFile(@NonNull String issueTracking){
        File feedbackFolder = new File(dataDir);
        if (!feedbackFolder.exists()) {
            // The first stage removes files but not folders, so dataDir may be missing on a first
            // run.
            feedbackFolder.mkdirs();
        }
        File issueTrackingFile = new File(feedbackFolder, "xdslissuestracking");

        try (Writer xdsl_out = new OutputStreamWriter(new FileOutputStream(issueTrackingFile))) {
            xdsl_out.write(issueTracking);
        }catch (Exception e){
            Log.e(TAG, "genPreDefineFile exception: ", e);
        }

        return true;
    }

    /**
     * Returns false when login failed or when exportSystemLog reports failure. The export writes
     * into logDir so the zip can pick it up.
     */
    private Boolean fetchRouterLog(ASDevice master, Boolean post_login){
        boolean bool_master = false;
        ASCommit commit;
        if (post_login) {
            Log.i(TAG, "getRouterLogFuture: Login success, try to get log");
            commit = new ASCommit();
            bool_master = master.exportSystemLog(commit, logDir);
        }
        return bool_master;
    }
    //Method end

    //Method Future start
    private CompletableFuture<Boolean> sendFeedbackFuture(String jsonString){
        Log.i(TAG, "sendFeedbackFuture");
        // Completes with false at once, skipping the CA copy and the send, which is the outcome
        // when no payload was set.
        if (jsonString.isEmpty()) {
            Log.i(TAG, "sendFeedbackFuture jsonString is empty. Skip");
            return CompletableFuture.completedFuture(false);
        }

        return CompletableFuture
                .supplyAsync(this::createCaFile)
                .thenApply(copyCaFile -> sendFeedbackMail(jsonString, copyCaFile));
    }

    private CompletableFuture<Boolean> sendRouterLogFuture(JSONObject jsonObject) {
        Log.i(TAG, "sendRouterLogFuture");
        ASDevice master = selectedDevice.getValue();
        if (master == null) {
            Log.i(TAG, "sendRouterLogFuture master is null. Skip");
            return CompletableFuture.completedFuture(false);
        } else if (master.frsLogSupport >= 1) {
            Log.i(TAG, "sendRouterLogFuture: Trigger router to send log to FRS server");
            return CompletableFuture
                    .supplyAsync(() -> {
                        ASCommit commit = new ASCommit();
                        commit.request = jsonObject;
                        return master.sendRouterLogToFrs(commit);
                    })
                    .thenApply(trigger_send -> this.downloadRouterLog(master, trigger_send));
        } else {//Get all router logs via API
            Log.i(TAG, "sendRouterLogFuture: Get router log by API");

            // This branch uses the engine's currentDevice and its meshNodes, not selectedDevice. A
            // master with two nodes gives three devices.
            List<ASDevice> allDevices = new ArrayList<>();
            allDevices.add(AiHomeEngine.getInstance().currentDevice); // Add master
            allDevices.addAll(AiHomeEngine.getInstance().currentDevice.meshNodes); // Add all nodes

            Log.i(TAG, "sendRouterLogFuture parallelism: " + ForkJoinPool.commonPool().getParallelism());

            // Create an array to hold our futures
            List<CompletableFuture<Boolean>> futures = new ArrayList<>();

            // Create and add futures for each node
            for (ASDevice device : allDevices) {
                // Each device signs in if needed and exports its log to logDir concurrently on the
                // async pool.
                CompletableFuture<Boolean> future = getRouterLogFuture(device);
                futures.add(future);
            }

            return (CompletableFuture<Boolean>) CompletableFuture
                    .allOf(futures.toArray(new CompletableFuture[0]))
                    .thenApply(v -> {
                        Log.i(TAG, "sendRouterLogFuture allFutures completed");
                        // join does not block here because allOf has already completed. allMatch
                        // is true only if every device returned true, so results true, false, true
                        // give false. If any future threw, this function is skipped and the
                        // exception passes down the chain.
                        boolean result = futures.stream()
                                .map(CompletableFuture::join)
                                .allMatch(bool -> bool);
                        return result;
                    });
        }
    }

    private CompletableFuture<Boolean> attachPhotoFuture() {
        Log.i(TAG, "attachPhotoFuture");
        // With no photos the stage completes with true at once and adds no names to the file list.
        List<Uri> photoUriList = photoUris.getValue();
        if(photoUriList == null || photoUriList.isEmpty()) {
            Log.i(TAG, "attachPhotoFuture photoUriList is null or empty. Skip");
            return CompletableFuture.completedFuture(true);
        }

        return CompletableFuture
                .supplyAsync( () -> attachPhotos(photoUriList));
    }

    private void compressBitmap(@NonNull Bitmap inputBitmap, @NonNull ByteArrayOutputStream output,
                                int compressSize){
        // If the encoded size is above 100 KiB, quality drops by 20 and the bitmap is re-encoded.
        // Starting from 80, it can try 60, 40 and 20, then stops at 20 even if the output is still
        // larger. That is at most four encodes.
        inputBitmap.compress(Bitmap.CompressFormat.JPEG, compressSize, output);
        while (output.size() > (100*1024) &&  compressSize > 20) {
            output.reset();
            compressSize -= 20;
            inputBitmap.compress(Bitmap.CompressFormat.JPEG, compressSize, output);
        }
    }

    private CompletableFuture<Boolean> compressLogFilesFuture(){
        Log.i(TAG, "compressLogFilesFuture");
        return CompletableFuture
                .supplyAsync(this::compressLogFiles);
    }
    //Method Future end

    //Future Stage start
    private CompletionStage<Boolean> sendRouterLogStage(JSONObject jsonObject, Boolean post_re){
        // The stage adapters discard the previous Boolean. Each one runs only after the stage
        // before it completes normally.
        return sendRouterLogFuture(jsonObject);
    }

    private CompletionStage<Boolean> genPreDefineFileStage(@NonNull String issueTracking,
                                                           Boolean post_re){
        return genPreDefineFileFuture(issueTracking);
    }

    private CompletionStage<Boolean> genAppLogStage(Boolean post_re){
        return genAppLogFuture();
    }

    private CompletionStage<Boolean> attachPhotoStage(Boolean post_re){
        return attachPhotoFuture();
    }

    private CompletionStage<Boolean> compressLogFilesStage(Boolean post_re){
        return compressLogFilesFuture();
    }

    private CompletionStage<Boolean> sendFeedbackStage(String jsonString, Boolean post_re){
        return sendFeedbackFuture(jsonString);
    }
    //Future Stage end

    private Boolean createCaFile() {
        // The certificate is read as a classpath resource. If it is missing, the stream is null,
        // the read throws, and the catch turns that into the RuntimeException below, which ends
        // the chain.
        try (InputStream certStream = getClass().getResourceAsStream("/assets/DUTUtil_cacert.pem");
             OutputStream copyCaFile = new FileOutputStream(dataDir + "/DUTUtil_cacert.pem");){
            Log.i(TAG, "Create CA file");
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop.
            while ((length = certStream.read(buffer)) > 0) {
                copyCaFile.write(buffer, 0, length);
            }
        } catch (Exception e) {
            throw new RuntimeException("Create CA file exception", e);
        }
        return true;
    }

    /**
     * bool_ca is not used. An exception in createCaFile already prevents this method from running.
     */
    private Boolean sendFeedbackMail(String jsonString, Boolean bool_ca){
        //Deal with user input mail json
        try {
            Log.i(TAG, "Try to send feedback");
            JSONObject jsonObject = new JSONObject(jsonString);
            // Adds the timeout, the CA path, the model name and the file paths to the caller's
            // JSON before handing it to the native call.
            jsonObject.put("connect_timeout_sec", "60");
            jsonObject.put("ca_file_path", dataDir + "/DUTUtil_cacert.pem");
            // The model name depends on whether the app runs in debug mode.
            if(AppUtil.isDebugMode()) {
                jsonObject.put("model_name", "Android_ASUS_ExpertWiFi");
            }else {
                jsonObject.put("model_name", "Android_ASUS_Router");
            }
            jsonObject.put("feedback_file", dataDir + "/xdslissuestracking");
            JSONArray jsonArray = new JSONArray();
            // The app zip is always the first attachment. router_log.tgz is second, and only when
            // a download wrote it to dataDir.
            jsonArray.put(0, dataDir + "/" + "app_log.zip");
            File attachFile = new File(dataDir + "/" + "router_log.tgz");
            if (attachFile.exists()){
                jsonArray.put(1, dataDir + "/" + "router_log.tgz");
            }
            jsonObject.put("attached_files", jsonArray);
            // A return value of 0 means success. Any other code is turned into a message by
            // strError for the log, and the method returns false.
            int send_rt = DUTUtil.RT_sendFeedbackMailToFRS(jsonObject.toString());
            Log.i(TAG, "RT_SendFeedbackMailToFRS = " + send_rt);

            if(send_rt != 0) {
                String err_msg = DUTUtil.strError(send_rt);
                Log.e(TAG, "RT_SendFeedbackMailToFRS = " + send_rt);
                Log.e(TAG, "RT_SendFeedbackMailToFRS = " + err_msg);
                return false;
            }
        } catch (JSONException e) {
            // A payload that is not valid JSON becomes an exception, so onSendFeedbackDone posts
            // false.
            throw new RuntimeException(e);
        }
        return true;
    }

    /**
     * Returns true without downloading when the push trigger succeeded. Otherwise it returns the
     * download result.
     */
    private Boolean downloadRouterLog(ASDevice master, Boolean trigger_send){
        boolean bool_get = true;
        if(!trigger_send) {
            Log.i(TAG, "sendRouterLogFuture: Trigger router to send log to FRS server failed. Try to download log from router");
            String filePath = dataDir + "/" + "router_log.tgz";
            ASCommit getRouterLog = new ASCommit();
            bool_get = master.downloadRouterLog(getRouterLog, filePath);
        }
        return bool_get;
    }

    /**
     * Receives either a final Boolean or the first exception from any stage.
     */
    private void onSendFeedbackDone(Boolean result, Throwable throwable){
        if(throwable != null) {
            Log.e(TAG, "sendFeedback exception: ", throwable);
            sendResult.postValue(false);
            return;
        }
        sendResult.postValue(result);
    }

    /**
     * Reads the LiveData inputs on the calling thread and copies them into final locals for the
     * asynchronous lambdas. An unset issue text or payload becomes an empty string.
     */
    public void sendFeedback() {
        String issueTrackingFile = "";
        if(issueTracking.getValue() != null)
            issueTrackingFile = issueTracking.getValue();
        String jsonString = "";
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(feedbackJson.getValue());
        } catch (JSONException e) {
            // If parsing fails, jsonObject stays null and the push request is sent with a null
            // request.
            Log.e(TAG, "sendFeedback exception: ", e);
        }
        if(sendPayload.getValue() != null)
            jsonString = sendPayload.getValue();

        final JSONObject routerLogRequest = jsonObject;
        final String issueTrackingText = issueTrackingFile;
        final String feedbackPayload = jsonString;

        // The order matters. Deletion must come first because it clears feedbackFileList and old
        // files. The log, issue, summary and photo stages must all finish before compression reads
        // the list, and sending needs the zip that compression writes.
        deletePreDefineFilesFuture()
                .thenCompose(post_re -> sendRouterLogStage(routerLogRequest, post_re))
                .thenCompose(post_re -> genPreDefineFileStage(issueTrackingText, post_re))
                .thenCompose(this::genAppLogStage)
                .thenCompose(this::attachPhotoStage)
                .thenCompose(this::compressLogFilesStage)
                .thenCompose(post_re -> sendFeedbackStage(feedbackPayload, post_re))
                .whenComplete(this::onSendFeedbackDone);
    }

    /**
     * These setters use setValue, so they must be called on the main thread, and before
     * sendFeedback reads the values.
     */
    public void setSendPayload(String payload){
        sendPayload.setValue(payload);
    }

    public void setFeedbackJson(String jsonString){
        feedbackJson.setValue(jsonString);
    }

    public void setPhotoUris(List<Uri> photo){
        photoUris.setValue(photo);
    }

    public void setIssueTracking(String issue){
        issueTracking.setValue(issue);
    }

    /**
     * This device decides whether router logs are pushed or pulled, and it gets the "master is
     * null" skip when unset.
     */
    public void referenceASDevice(ASDevice master){
        selectedDevice.setValue(master);
    }
}
