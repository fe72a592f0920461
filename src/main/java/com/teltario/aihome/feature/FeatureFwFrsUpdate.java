package com.teltario.aihome.feature;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.teltario.aihome.util.DeviceListUtils;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.DUTUtil.DUTUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Checks a router's firmware through the FRS query, caches the result per device for 24 hours, and
 * downloads, verifies and uploads newer firmware.
 */
public class FeatureFwFrsUpdate {

    private static final String TAG = "AiHome";

    /**
     * Download progress is reported roughly as 2 to 10, and upload progress then continues at 11
     * to 15.
     */
    public interface DownloadCallBack {
        void onDownloadResult(boolean success);

        void onProgress(int progress);

        void onReleaseNoteReady(boolean needUpdate, String latestVersion, String releaseNote);

        void onError();

        void onUploadFinished(boolean success);
    }

    private Context context;
    private ASDevice device;
    private JSONObject fwInfo;
    private String baseDir;
    private DownloadCallBack downloadCallBack;
    private ASCommit frsCommit;
    private ASCommit uploadCommit;

    private boolean fetchWithFw = false;

    private Thread downloadThread;

    private boolean hasLocalFile(String fileName) {
        File file = new File(localPath(fileName));
        if (file.exists()) {
            return true;
        }
        return false;
    }


    private void loadFromPreference() {
        Log.d(TAG, "FeatureFwFrsUpdate loadFromPreference");

        SharedPreferences settings = context.getSharedPreferences("fw_frs", Context.MODE_PRIVATE);
        String jsonString = settings.getString("check_fw_info_from_frs_" + device.labelMac, "");


        try {
            // An empty or malformed saved value throws here. fwInfo then keeps its previous value,
            // and handling is skipped only if that value is null.
            fwInfo = new JSONObject(jsonString);

        } catch (Exception e) {
            e.printStackTrace();
        }


        if (fwInfo == null) {
            return;
        }
        Log.d("CCC", "jsonObj:" + fwInfo);
        handleFwInfo(fwInfo);
    }

    private String buildFileName(JSONObject jsonObject, int type) {

        StringBuilder result = new StringBuilder();
        try {
            String model_name = "";
            if (jsonObject.has("model_name")) {
                model_name = jsonObject.getString("model_name");
            }
            // "+" is spelled out as "plus" in the file name.
            model_name = model_name.replace("+", "plus");
            String firmver = "";
            if (jsonObject.has("firmver")) {
                firmver = jsonObject.getString("firmver");
            }
            String buildno = "";
            if (jsonObject.has("buildno")) {
                buildno = jsonObject.getString("buildno");
            }
            String lextendno = "";
            if (jsonObject.has("lextendno")) {
                lextendno = jsonObject.getString("lextendno");
            }
            String commit_num = "";
            if (jsonObject.has("commit_num")) {
                commit_num = jsonObject.getString("commit_num");
            }
            String sdk_lextendno = "";
            if (jsonObject.has("sdk_lextendno")) {
                sdk_lextendno = jsonObject.getString("sdk_lextendno");
            }
            String sdk_commit_num = "";
            if (jsonObject.has("sdk_commit_num")) {
                sdk_commit_num = jsonObject.getString("sdk_commit_num");
            }

            String suffix = "";
            switch (type) {
                case 0:
                    suffix = "_US_note.zip";
                    break;
                case 1: {   //FW file
                    // DSL models use the "_un.zip" name for the firmware file.
                    if (DeviceListUtils.isDslModelSupported(device.modelName))
                        suffix = "_un.zip";
                    else
                        suffix = ".zip";
                    break;
                }
                case 2:
                    suffix = "_rsa.zip";
                    break;
            }

            result.append(model_name);  //model name
            result.append("_");
            result.append(firmver);
            // An empty part is left out together with its separator.
            if (!buildno.isEmpty()) {
                result.append("_");
                result.append(buildno);
            }
            if (!lextendno.isEmpty()) {
                result.append("_");
                result.append(lextendno);
            }
            if (!commit_num.isEmpty()) {
                result.append("-");
                result.append(commit_num);
            }
            if (!sdk_lextendno.isEmpty()) {
                result.append("_");
                result.append(sdk_lextendno);
            }
            if (!sdk_commit_num.isEmpty()) {
                result.append("-");
                result.append(sdk_commit_num);
            }
            result.append(suffix);    // file suffix
            Log.d("CCC", result.toString());
        } catch (Exception e) {
            // On an exception the partly built name is returned. If jsonObject is null, the first
            // has() throws and the name is empty, which the download callers treat as nothing to
            // fetch.
            Log.d(TAG, e.getMessage());
        }
        return result.toString();
    }

    private String readFileText(String fileName) {
        String pathName = localPath(fileName);

        StringBuilder result = new StringBuilder();
        try {
            FileInputStream fis = new FileInputStream(new File(pathName));

            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String line;
            while ((line = br.readLine()) != null) {
                result.append(line).append("\n");
            }
            br.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A missing or unreadable file yields an empty string.
            return "";
        }
        return result.toString();
    }

    private void saveFwInfo(String jsonString) {
        SharedPreferences settings = context.getSharedPreferences("fw_frs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Cache and query time are keyed by labelMac, so each router keeps its own result and
        // 24-hour window.
        editor.putString("check_fw_info_from_frs_" + device.labelMac, jsonString);
        editor.putLong("frs_query_time_" + device.labelMac, System.currentTimeMillis() / 1000);

        editor.commit();
    }

    private void sendFwFrsRequest() {
        Log.d(TAG, "FeatureFwFrsUpdate sendFwFrsRequest");

        // Without a productId no query is sent, and the callback is told there is no update.
        if (device.productId.length() == 0) {
            Log.d(TAG, "FeatureFwFrsUpdate sendFwFrsRequest skip by empty productid");
            if (downloadCallBack != null) {
                downloadCallBack.onReleaseNoteReady(false, "", "");
            }
            return;
        }


        // The CA file must be written before the request, because ca_file_path below points at the
        // copy made here.
        copyCaCert();

        JSONObject send = new JSONObject();

        String t_code = device.territoryCode;
        // An empty territory code falls back to "US/01".
        if (t_code.length() == 0) {
            t_code = "US/01";
        }

        try {
            send.put("connect_timeout_sec", "15");
            send.put("label_mac", device.labelMac);
            send.put("test_mode", "0");
            send.put("ISP_ctrl", "");
            send.put("odmpid", device.modelVariant);
            send.put("t_code", t_code);
            send.put("trigger_from", "ARA_Android");

            send.put("ca_file_path", baseDir + "/DUTUtil_cacert.pem");

            send.put("model_name", device.productId);
            send.put("fw_ver", device.firmwareVersion);

            send.put("ISPCtrl_Desc", ASStringTool.decodeHtmlEntitiesKeepQuote(device.ispCtrlDesc));

            send.put("isp_prefix", device.ispPrefix);

            // sqMode also switches the download base URL in buildDownloadUrl.
            if (device.sqMode.equals("1")) {
                send.put("sq_mode", "1");
            } else {
                send.put("sq_mode", "0");
            }

            frsCommit = device.queryFrsFwInfo(send);
        } catch (Exception e) {
            Log.d("FeatureFWUpdate", e.toString());
        }
    }


    private void uploadFirmware() {

        String fileName = buildFileName(fwInfo, 1);

        if (fileName.length() == 0)
            return;


        // The firmware is stored under the .trx name by downloadFwToApp, so the upload path must
        // use the same rename.
        fileName = fileName.replace(".zip", ".trx");

        try {
            JSONObject json = new JSONObject();
            json.put("path", localPath(fileName));

            // The stage restarts at 1 before every upload so thresholds begin again at 20.
            progressStage = 1;
            uploadCommit = device.uploadFirmware(json, uploadProgressListener);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    int progressStage = 1;
    DUTUtil.OnFirmwareUploadProgressListener
            uploadProgressListener = new DUTUtil.OnFirmwareUploadProgressListener() {
        @Override
        public void onFirmwareUploadProgress(double numBytes, double totalBytes, Object currentSliceStartPos) {

            int progress = (int) (((float) totalBytes / (float) numBytes) * 100);

            try {
                Log.d("CCC", "progress:" + progress);

                // Each time progress reaches the next multiple of 20 (20, 40, 60, 80, 100), the
                // stage advances. The stage sends 10 + stage to onProgress, so upload reports 11
                // to 15.
                if (progress >= 20 * progressStage) {
                    if (downloadCallBack != null) {
                        downloadCallBack.onProgress(10 + progressStage);
                    }

                    progressStage++;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long now) {

            // state 2: commit finished, marked as handled with 3; result 1: success
            if (frsCommit != null && frsCommit.state == 2) {
                // Setting state 3 marks the finished commit as handled, so later updateUI ticks
                // skip it.
                frsCommit.state = 3;

                if (frsCommit.result == 1) {

                    // fwInfo is replaced before handleFwInfo runs because the later download steps
                    // build file names from the fwInfo field, not from the argument passed in.
                    fwInfo = device.frsFwInfo;
                    saveFwInfo(device.frsFwInfo.toString());
                    handleFwInfo(device.frsFwInfo);
                } else {
                    if (downloadCallBack != null) {
                        downloadCallBack.onError();
                    }
                    return false;
                }
            }

            if (uploadCommit != null && uploadCommit.state == 2) {
                uploadCommit.state = 3;
                if (uploadCommit.result == 1) {


                    if (downloadCallBack != null) {
                        downloadCallBack.onUploadFinished(true);
                    }

                    // Resetting after success lets a later upload report its stages from the
                    // start.
                    progressStage = 1;
                } else {
                    if (uploadCommit.result == -1007) {
                        // A -1007 result still counts as success once progressStage is at least 5.
                        // That means four stage reports have already been sent, with progress
                        // having reached 80.
                        if (downloadCallBack != null && progressStage >= 5) {
                            downloadCallBack.onUploadFinished(true);
                        }

                    } else if (device.modelName.equalsIgnoreCase("RT-N19") || device.modelName.equalsIgnoreCase("RT-ACRH13")) {

                        // For these two models any failed result is treated the same way: success
                        // when progressStage reached 5, failure otherwise.
                        if (downloadCallBack != null && progressStage >= 5) {
                            downloadCallBack.onUploadFinished(true);
                        }else {
                            downloadCallBack.onUploadFinished(false);
                        }
                    } else {
                        if (downloadCallBack != null) {
                            downloadCallBack.onUploadFinished(false);
                        }

                    }

                    return false;
                }
            }

            return true;
        }
    };

    public FeatureFwFrsUpdate(Context context) {
        this.context = context;

        baseDir = AiHomeEngine.getInstance().filesDirPath;
        // The engine callback is registered here and stays registered until release() is called.
        AiHomeEngine.getInstance().addCallback(engineCallback);
    }


    /**
     * Only devices in territory JP/01 are considered. The result is true when the listed build is
     * newer than the device's, i.e. the device runs an older build than the one named for its
     * model. Unlisted models give false.
     */
    public boolean needsJpUpdate(ASDevice dev) {

        String country = "JP/01";

        if (!dev.territoryCode.equalsIgnoreCase(country)) {
            return false;
        }

        switch (dev.modelName) {
            case "RT-AX86U":
            case "RT-AX86U_PRO":
            case "GT-AX6000":
            case "GT-AX11000":
            case "GT-AX11000_PRO":
            case "TUF-AX5400":
            case "RT-AX82U_V2":
            case "RT-AX82U":
                return isNewerFw(dev, "3.0.0.4", "388", "23285", "");

            case "RT-AX58U":
            case "RT-AX58U_V2":
                return isNewerFw(dev, "3.0.0.4", "388", "23403", "");

            case "RT-AX92U":
                return isNewerFw(dev, "3.0.0.4", "388", "23630", "");


            case "RT-AX3000N":
                return isNewerFw(dev, "3.0.0.4", "386", "51665", "");

            case "RT-AX55":
                return isNewerFw(dev, "3.0.0.4", "386", "51598", "");


            case "RT-AX5400":
                return isNewerFw(dev, "3.0.0.4", "388", "23145", "");

            case "RT-AX59U":
                return isNewerFw(dev, "3.0.0.4", "388", "31948", "");

        }

        return false;
    }

    public void setFetchWithFw(boolean fetchWithFw) {
        this.fetchWithFw = fetchWithFw;
    }

    public void setDownloadCallBack(DownloadCallBack target) {
        downloadCallBack = target;
    }

    public void setDevice(ASDevice device) {
        this.device = device;
    }

    public void checkFwByFrs() {
        Log.d(TAG, "FeatureFwFrsUpdate checkFwByFrs");
        //if it has queried in 24 hours, skip
        SharedPreferences settings = context.getSharedPreferences("fw_frs", Context.MODE_PRIVATE);
        long queryTime = settings.getLong("frs_query_time_" + device.labelMac, 0);

        // The interval is 24 hours in seconds (86400), matching the seconds stored by saveFwInfo.
        // A device never queried reads 0, so its first check always goes to the server.
        if ((System.currentTimeMillis() / 1000) - queryTime > (3600 * 24)) {
            sendFwFrsRequest();
        } else {
            loadFromPreference();
        }
    }


    public boolean isNewerFw(ASDevice dev,
                             String firmver, String buildno, String lextendno, String sdk_lextendno) {
        if (dev == null) {
            return false;
        }

        Log.d("AiHome", "Fw info:" + firmver + "," + buildno + "," + lextendno + ", Router fw info:"
                + dev.firmVer + "," + dev.buildNo + "," + dev.extendNo
        );
        try {
            String[] firmverSplit = firmver.split("\\.");
            String[] fwSplit = dev.firmVer.split("\\.");

            // Versions with a different number of dotted parts are never reported as newer.
            if (firmverSplit.length != fwSplit.length) {
                return false;
            }

            // The first dotted part is never compared, because the loop starts at index 1. A
            // higher part decides "newer", a lower one decides "not newer", and equal parts fall
            // through to buildno.
            for (int i = 1; i < firmverSplit.length; i++) {
                if (Integer.parseInt(firmverSplit[i]) > Integer.parseInt(fwSplit[i]))
                    return true;
                else if (Integer.parseInt(firmverSplit[i]) < Integer.parseInt(fwSplit[i]))
                    return false;
            }

            // compare buildno
            if (
                    (dev.buildNo.isEmpty() && !buildno.isEmpty())
                            || (!dev.buildNo.isEmpty() && buildno.isEmpty())
            ) {
                // A buildno present on only one side means not newer.
                return false;
            }

            if (!dev.buildNo.isEmpty() && !buildno.isEmpty()) {
                if (Integer.parseInt(dev.buildNo) > Integer.parseInt(buildno))
                    return false;
                else if (Integer.parseInt(dev.buildNo) < Integer.parseInt(buildno))
                    return true;
            }

            // compare lextendno
            if (!dev.extendNo.isEmpty() && !lextendno.isEmpty()) {
                // Only the number before the first "-" of the device extendNo is compared; for
                // example, "23285-xyz" gives 23285.
                String[] sp = dev.extendNo.split("-");

                if (Integer.parseInt(sp[0]) > Integer.parseInt(lextendno))
                    return false;
                else if (Integer.parseInt(sp[0]) < Integer.parseInt(lextendno))
                    return true;
            }


            // compare sdk_lextendno
            Pattern pattern = Pattern.compile("(\\d+)-(\\w+)_(\\d+)-(.+)");
            // This is reached only when firmver, buildno and lextendno are all equal. For example,
            // a device extendNo of "23285-abc_51-def" yields 51 from group 3, and the result is
            // newer only if sdk_lextendno is greater.
            Matcher matcher = pattern.matcher(dev.extendNo);

            if (matcher.find()) {
                String num = matcher.group(3);
                int sdk_lextendno_bk = Integer.parseInt(num);

                if (!sdk_lextendno.isEmpty() && Integer.parseInt(sdk_lextendno) > sdk_lextendno_bk)
                    return true;
            }
            // Equal versions, or a device extendNo without the SDK pattern, count as not newer.
            return false;
        } catch (Exception e) {
            // Non-numeric parts throw NumberFormatException and end up as not newer.
            e.printStackTrace();
        }

        return false;
    }

    public boolean isNewerThanDevice(String firmver, String buildno, String lextendno, String sdk_lextendno) {
        return isNewerFw(device, firmver, buildno, lextendno, sdk_lextendno);
    }


    public void deleteOldFiles() {

        String fileName = buildFileName(fwInfo, 1);
        fileName = fileName.replace(".zip", ".trx");

        String rsaFileName = buildFileName(fwInfo, 2);
        rsaFileName = rsaFileName.replace(".zip", ".cert");

        // Files are deleted only when the frs_fw directory already exists.
        File file = new File(localPath(""));
        if (file.exists()) {
            file = new File(localPath(fileName));
            if (file.exists()) {
                file.delete();
            }

            file = new File(localPath(rsaFileName));
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public void downloadFwAndUpload() {

        Runnable networkTask = new Runnable() {
            @Override
            public void run() {


                // Upload starts only after the download and signature check succeed.
                if (!downloadFwToApp() && downloadCallBack != null) {
                    Log.d("CCC", "downloadFwAndUpload fail");
                    downloadCallBack.onDownloadResult(false);
                    return;
                }
                Log.d(TAG, "start upload");
                uploadFirmware();

            }
        };

        downloadThread = new Thread(networkTask);
        downloadThread.start();

    }

    /**
     * Unregisters the engine callback and interrupts a running download thread.
     */
    public void release() {
        AiHomeEngine.getInstance().removeCallback(engineCallback);
        if (downloadThread != null && downloadThread.isAlive()) {
            downloadThread.interrupt();
            downloadThread = null;
        }
    }

    private void copyCaCert() {
        InputStream fis = this.getClass().getResourceAsStream("/assets/DUTUtil_cacert.pem");

        try {
            OutputStream fos = new FileOutputStream(baseDir + "/DUTUtil_cacert.pem");
            int len = 0;
            byte[] buffer = new byte[1024];
            while ((len = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            fos.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downloadFile(String fileString, String pathName, int type) {
        Log.d(TAG, "FRS fw fileUrl:" + fileString);
        Log.d(TAG, "downloadFileName:" + pathName);
        try {
            URL fileUrl = new URL(fileString);
            HttpURLConnection httpURLConnection = (HttpURLConnection) fileUrl
                    .openConnection();
            httpURLConnection.setConnectTimeout(2 * 60 * 1000);
            httpURLConnection.setReadTimeout(3 * 60 * 1000);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.connect();
            int length = httpURLConnection.getContentLength();
            Log.d(TAG, "file length ---->" + length);
            int responseCode = httpURLConnection.getResponseCode();
            Log.d(TAG, "httpURLConnection response:" + responseCode);

            // Any other response code writes no file. The caller then sees the failure only
            // through a missing file or the RSA check.
            if (responseCode == 200) {

                InputStream is = new BufferedInputStream(
                        httpURLConnection.getInputStream());

                File file = new File(localPath(pathName));
                // The frs_fw directory is created on the first download into it.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                OutputStream os = new FileOutputStream(file);
                int len = 0;
                byte[] buffer = new byte[1024];
                int total = 0;
                // The file is reported in tenths. For example, 5,000,000 bytes gives an interval
                // of 500,000, and each time total passes interval * offset, offset rises by one
                // and is reported (2, 3, ...). If getContentLength returns -1, the interval is 0
                // and offset rises on every chunk.
                int interval = length / 10;
                int offset = 1;
                while ((len = is.read(buffer)) != -1) {
                    total += len;
                    os.write(buffer, 0, len);

                    if (type == 1) {
                        if (total > interval * offset) {
                            offset++;
                            downloadCallBack.onProgress(offset);
                        }
                    }
                }

                is.close();
                os.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "download fw exception:" + e.toString());
        }
    }

    private boolean downloadFwToApp() {

        Log.d("CCC", "downloadFwToApp");
        String fileName = buildFileName(fwInfo, 1);
        String rsaFileName = buildFileName(fwInfo, 2);

        if (fileName.length() == 0 || rsaFileName.length() == 0) {
            return false;
        }

        boolean result = false;

        String fileUrl = buildDownloadUrl(fileName);
        String rsaFileUrl = buildDownloadUrl(rsaFileName);

        // The URLs were built from the .zip names above. The files are stored locally under .trx
        // and .cert names, so local lookups and RsaCheck must use these renamed names.
        fileName = fileName.replace(".zip", ".trx");
        rsaFileName = rsaFileName.replace(".zip", ".cert");

        // Cached files are reused only when both exist and the signature verifies. Otherwise both
        // are deleted and fetched again.
        if (hasLocalFile(rsaFileName) && hasLocalFile(fileName)) {
            RsaCheck rsaCheck = new RsaCheck(fileName, rsaFileName);

            boolean verified = false;
            try {
                verified = rsaCheck.verifySignature();
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }

            if (verified) {
                Log.d(TAG, "RSA check verified, no need to download fw again");
                return true;
            } else {    //if cert exist but rsa check fail, trx could not be used, delete it
                deleteOldFiles();
            }
        }

        // The cert is downloaded first and reports no progress (type 2). Only the firmware
        // download (type 1) drives onProgress.
        downloadFile(rsaFileUrl, rsaFileName, 2);
        downloadFile(fileUrl, fileName, 1);

        RsaCheck rsaCheck = new RsaCheck(fileName, rsaFileName);

        try {
            result = rsaCheck.verifySignature();
            Log.d(TAG, "Rsa check data: " + result);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Rsa check exception: " + e.getMessage());
        }


        Log.d("CCC", "Rsa check data:" + result);


        return result;
    }

    private String localPath(String fileName) {
        return baseDir + File.separatorChar + "frs_fw/" + fileName;
    }

    private String buildDownloadUrl(String fileName) {

        String url = "https://dl.vendor.example/pub/wireless/firmware/";

        if (device.sqMode.equals("1")) {
            url = "https://dl.vendor.example/pub/LiveUpdate/Release/Wireless_SQ/";
        }

        return url + fileName;
    }

    private void downloadReleaseNote(String latestVersion) {
        Log.d("CCC", "downloadReleaseNote");
        String fileName = buildFileName(fwInfo, 0);

        Log.d(TAG, "getReleaseNote fileName :" + fileName);
        if (fileName.length() == 0) {
            downloadCallBack.onReleaseNoteReady(false, "", "");
            return;
        }

        String noteFileName = fileName.replace(".zip", ".txt");

        // A release note already on disk is reported without downloading again.
        if (hasLocalFile(noteFileName)) {

            downloadCallBack.onReleaseNoteReady(
                    true,
                    latestVersion,
                    readFileText(noteFileName)
            );
            return;
        }

        String fileUrl = buildDownloadUrl(fileName);

        downloadFile(fileUrl, noteFileName, 0);

        String releaseNote = readFileText(noteFileName);

        downloadCallBack.onReleaseNoteReady(
                true,
                latestVersion,
                readFileText(noteFileName)
        );
    }

    private void fetchReleaseNoteAndFw(String latestVersion) {
        Log.d("CCC", "getReleaseNoteAndFw");
        String fileName = buildFileName(fwInfo, 0);
        if (fileName.length() == 0) {
            downloadCallBack.onReleaseNoteReady(false, "", "");
            return;
        }

        String noteFileName = fileName.replace(".zip", ".txt");

        // The note is fetched only if missing, then the firmware is downloaded and verified before
        // the note is reported.
        if (!hasLocalFile(noteFileName)) {
            String fileUrl = buildDownloadUrl(fileName);
            downloadFile(fileUrl, noteFileName, 0);
        }

        boolean downloadFw = downloadFwToApp();
        String releaseNote = readFileText(noteFileName);

        downloadCallBack.onReleaseNoteReady(
                true,
                latestVersion,
                readFileText(noteFileName)
        );
    }

    private void handleFwInfo(JSONObject jsonObject) {

        Log.d(TAG, "handleFwInfo jsonObject:" + jsonObject);
        try {
            String firmver = "";
            String buildno = "";
            String lextendno = "";
            String orig_firmver = "";
            String sdk_lextendno = "";
            String force_lvl = "";

            if (jsonObject.has("firmver")) {
                firmver = jsonObject.getString("firmver");
            }
            if (jsonObject.has("buildno")) {
                buildno = jsonObject.getString("buildno");
            }
            if (jsonObject.has("lextendno")) {
                lextendno = jsonObject.getString("lextendno");
            }
            if (jsonObject.has("orig_firmver")) {
                orig_firmver = jsonObject.getString("orig_firmver");
            }

            sdk_lextendno = jsonObject.optString("sdk_lextendno", "");
            force_lvl = jsonObject.optString("force_lvl", "");

            String latestVersion = orig_firmver + "." + buildno + "_" + lextendno;
            if (!sdk_lextendno.isEmpty()) {
                latestVersion = latestVersion + "_" + sdk_lextendno;
            }

            // The device is compared against orig_firmver, while file names use firmver.
            boolean newerThanFw = isNewerThanDevice(orig_firmver, buildno, lextendno, sdk_lextendno);

            final String version = latestVersion;

            if (newerThanFw) {
                // Release note and firmware downloads run on a new thread, so callbacks from them
                // arrive on that thread, not the caller's.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        if (fetchWithFw) {
                            fetchReleaseNoteAndFw(version);
                        } else {
                            downloadReleaseNote(version);
                        }
                    }
                }).start();
            } else {
                Log.d(TAG, "no new firmware available");
                if (downloadCallBack != null) {
                    downloadCallBack.onReleaseNoteReady(false, "", "");
                }
            }
        } catch (Exception e) {

            Log.e(TAG, Log.getStackTraceString(e));

            Log.d(TAG, "handleFwInfo exception:" + e.getMessage());
            if (downloadCallBack != null) {
                downloadCallBack.onError();
            }
        }
    }


}
