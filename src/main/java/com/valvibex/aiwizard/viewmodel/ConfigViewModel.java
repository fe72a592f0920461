/*
 * Loads router settings backups from the engine's config directory, decodes selected keys from
 * each into RouterConfigModel entries, and restores a chosen backup to the router, optionally
 * followed by sign-in and a DDNS and account setup chain. Router and file work runs in
 * CompletableFuture chains off the main thread. Results reach the UI only through MutableLiveData
 * fields: the futures use postValue, while the UI-side setters use setValue. The router is held in
 * mRouter, set by referenceASDevice before sign-in or restore, and selectedConfig, set by the UI,
 * feeds the DDNS step. A same-model restore first writes a rewritten copy of the backup to the
 * temp directory and deletes it when the restore ends.
 */
package com.valvibex.aiwizard.viewmodel;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.teltario.aihome.sdn.SdnView;
import com.teltario.aihome.util.EulaUtil;
import com.teltario.aihome.wizard.AccountBindingFeature;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.SDNUtils;
import com.valvibex.DUTUtil.DUTUtil;
import com.valvibex.aiwizard.model.RouterConfigModel;
import com.google.gson.Gson;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import java9.util.concurrent.CompletableFuture;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AndroidViewModel so the LiveData state survives configuration changes and the
 * Application is available to the base class.
 */
public class ConfigViewModel extends AndroidViewModel {

    /**
     * Prefix and extension are used only by getConfigFileName; backup listing applies no name
     * filter, so any regular file in the directory is treated as a backup.
     */
    private static final String FILE_PREFIX = "Settings_";

    private static final String FILE_EXTENSION = ".CFG";

    /**
     * Raw files found by loadBackupFiles, oldest first, posted before they are parsed.
     */
    private final MutableLiveData<List<File>> backupFiles = new MutableLiveData<>();

    /**
     * One model per file that decoded successfully; a file failing any parse step is left out, so
     * this list can be shorter than backupFiles.
     */
    private final MutableLiveData<List<RouterConfigModel>> routerConfigList = new MutableLiveData<>();

    /**
     * Chosen backup; getDDNSSetupFuture reads its old DDNS values and setupDDNS reads its cloud
     * id.
     */
    private final MutableLiveData<RouterConfigModel> selectedConfig = new MutableLiveData<>(null);

    /**
     * Starts false; changed only through setNeedToSetupDDNS and resetData, which sets it to null
     * rather than false.
     */
    private final MutableLiveData<Boolean> needToSetupDDNS = new MutableLiveData<>(false);

    /**
     * Has no initial value, so an observer sees nothing until a restore posts true or false.
     */
    private final MutableLiveData<Boolean> restoreConfigResult = new MutableLiveData<>();

    /**
     * Has no initial value; signInRouter posts true or false.
     */
    private final MutableLiveData<Boolean> signInResult = new MutableLiveData<>();

    /**
     * Has no initial value; setupDDNS posts the chain's result ten seconds after it completes.
     */
    private final MutableLiveData<Boolean> setupDDNSResult = new MutableLiveData<>();

    /**
     * Read once from the engine when the ViewModel is built, so a later change to the engine's
     * configDir is not seen here.
     */
    private final String path = AiHomeEngine.getInstance().configDir;

    private final Gson gson = new Gson();

    /**
     * Router that the futures act on; set by referenceASDevice, or filled from the engine's
     * current device by the DDNS step when still null. Sign-in, restore and file modification
     * complete exceptionally if it is null.
     */
    private ASDevice mRouter;

    /**
     * Modified copy written by modifyConfigSettingsFuture; restoreConfigBySameModel deletes it and
     * sets this back to null when the restore ends, whether it succeeded or failed.
     */
    private File tempConfigFile;

    public ConfigViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Create JSON object from key list
     * { "key_array": ["key1", "key2", "key3"] }
     *
     * @param keys list of keys
     * @return json object
     */
    private JSONObject createRequestJson(List<String> keys) {
        // Returns null only if JSONObject.put throws, and every caller treats null as a reason to
        // skip. An empty key list still yields an object with an empty key_array.
        JSONObject json = new JSONObject();
        JSONArray keyArray = new JSONArray();
        for (String key : keys) {
            keyArray.put(key);
        }
        try {
            json.put("key_array", keyArray);
        } catch (JSONException e) {
            Log.e("AiWizard", "Error creating JSON object", e);
            return null;
        }
        return json;
    }

    /**
     * Find all backup files in the directory
     *
     * @return CompletableFuture containing the list of files
     */
    private CompletableFuture<List<File>> getBackupFileFuture() {
        // Runs on the default async executor. listFiles returns null when the directory is missing
        // or unreadable, which yields an empty list rather than an error; subdirectories are
        // skipped.
        return CompletableFuture.supplyAsync(() -> {
            List<File> backupFileList = new ArrayList<>();
            File folder = new File(path);
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        backupFileList.add(file);
                    }
                }
            }
            // Sort the files by last modified time (oldest first)
            backupFileList.sort(Comparator.comparingLong(File::lastModified));
            return backupFileList;
        });
    }

    /**
     * Produces a name such as Settings_<display name>_<14-digit timestamp>.CFG from the current
     * local time; a new SimpleDateFormat is made per call because that class is not thread-safe.
     */
    public static String getConfigFileName(ASDevice asDevice) {
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(System.currentTimeMillis());
        String displayName = ASProductDatabase.getDisplayName(asDevice.modelName, asDevice.edition);
        return FILE_PREFIX + displayName + "_" + dateFormat.format(date) + FILE_EXTENSION;
    }

    /**
     * Set up DDNS after restoring config file
     *
     * @return CompletableFuture containing true if successful
     */
    private CompletableFuture<Boolean> getDDNSSetupFuture() {
        // Completes false when no config is selected or the DDNS write fails, otherwise with the
        // service restart result; an exception thrown by a device call completes it exceptionally.
        return CompletableFuture.supplyAsync(() -> {
            Log.d("AiWizard", "WiFiRouterBindingAfterRestoreFragment - Need to restore DDNS setup.");

            // Check config
            RouterConfigModel config = getSelectedConfig().getValue();
            if (config == null) {
                Log.d("AiWizard", "WiFiRouterBindingAfterRestoreFragment - config is null");
                return false;
            }

            // Falls back to the engine's current device and stores it in mRouter, so later calls
            // reuse it.
            if (mRouter == null) {
                Log.i("AiWizard", "WiFiRouterBindingAfterRestoreFragment - mRouter reference is null");
                mRouter = AiHomeEngine.getInstance().currentDevice;
            }

            // Turns DDNS on and copies the old hostname, server and replace status saved in the
            // backup onto the device object before setDdnsConfig is called.
            mRouter.ddnsEnable = "1";
            mRouter.ddnsHostnameOld = config.getDdnsHostnameOld();
            mRouter.ddnsServerXOld = config.getDdnsServerXOld();
            mRouter.ddnsReplaceStatus = config.getDdnsReplaceStatus();

            // Set DDNS Configuration
            boolean ddnsConfig = mRouter.setDdnsConfig(new ASCommit());
            if (!ddnsConfig) {
                Log.d("AiWizard", "WiFiRouterBindingAfterRestoreFragment - setDDNSConfig failed");
                return false;
            }

            // Restart service
            boolean result = AiHomeEngine.getInstance().currentDevice.restartService(new ASCommit());
            if (!result) {
                Log.d("AiWizard", "WiFiRouterBindingAfterRestoreFragment - restartService failed");
            }
            return result;
        });
    }

    /**
     * Restore config file to the router
     *
     * @param filePath file path
     * @return CompletableFuture containing the result of the restore operation
     */
    private CompletableFuture<Boolean> getRestoreConfigFileFuture(String filePath) {
        // Failures are thrown as RuntimeException so the future completes exceptionally; both
        // restore callers turn that into a posted false.
        return CompletableFuture.supplyAsync(() -> {
            if (mRouter == null) {
                Log.d("AiWizard", "ConfigViewModel - router is null");
                throw new RuntimeException("ConfigViewModel: router is null");
            }

            boolean result = mRouter.restoreConfigFile(new ASCommit(), filePath);
            Log.d("AiWizard", "ConfigViewModel - restoreConfigFile result : " + result);

            if (!result) { // Restore failed
                throw new RuntimeException("ConfigViewModel restoreConfigFile failed");
            }

            // Reboot router
            boolean reboot = mRouter.reboot(new ASCommit());
            Log.d("AiWizard", "ConfigViewModel - reboot result : " + reboot);

            // Wait for the router to reboot
            Log.d("AiWizard", "ConfigViewModel - wait for router restore");

            try {
                // Blocks an executor thread for the whole wait. An interrupt cuts the wait short
                // but is swallowed, and the future still completes true.
                TimeUnit.SECONDS.sleep(140); // 140sec
            } catch (InterruptedException e) {
                Log.d("AiWizard", "ConfigViewModel - sleep exception", e);
            }

            return true;
        });
    }

    /**
     * Parse the backup files and get the list of RouterConfigModel
     *
     * @param files list of backup files
     * @return CompletableFuture containing the list of RouterConfigModel
     */
    private CompletableFuture<List<RouterConfigModel>> getRouterConfigListFuture(List<File> files) {
        // Each file is decoded twice: a small first request reads the band list and sdn_rl, which
        // decide which wl or apm keys the full second request must ask for. A file is skipped
        // whenever a request cannot be built or decoded.
        return CompletableFuture.supplyAsync(() -> {
            List<RouterConfigModel> resultConfigList = new ArrayList<>();

            for (File file : files) {
                Log.d("AiWizard", "Start parsing file: " + file.getName());

                // Read sdn_rl from the file first
                JSONObject requestJson = createRequestJson(Arrays.asList("wlnband_list", "sdn_rl"));
                if (requestJson == null) {
                    continue;
                }

                JSONObject resultJson = parseBackupFile(file, requestJson);
                if (resultJson == null) {
                    continue;
                }

                Log.d("AiWizard", "sdn_rl JSON String : " + resultJson);

                // Get APM names if SDN RLs are found
                String sdnRlJsonString = resultJson.optString("sdn_rl", "");
                ArrayList<String> apmKeyList = new ArrayList<>();
                List<String> sdnMainIdxList = new ArrayList<>();

                if (!sdnRlJsonString.isEmpty()) {
                    // Each MAINFH index adds three keys; for example, index 1 gives apm1_ssid,
                    // apm1_security and apm1_dut_list.
                    sdnMainIdxList = SDNUtils.getApgIdxByType(sdnRlJsonString, "MAINFH");
                    for (String idx : sdnMainIdxList) {
                        Log.d("AiWizard", "Found MAINFH idx: " + idx);
                        apmKeyList.add("apm" + idx + "_ssid");
                        apmKeyList.add("apm" + idx + "_security");
                        apmKeyList.add("apm" + idx + "_dut_list");
                    }
                }

                // Whether any MAINFH index was found decides below whether Wi-Fi credentials come
                // from the apm keys or from the wl keys.
                boolean hasSdnMainFh = !apmKeyList.isEmpty();
                boolean needWl = false;
                List<String> wlKeyList = new ArrayList<>();
                String wlnbandList = resultJson.optString("wlnband_list", "");
                // When the file has no band list, the default three-band list is used, and needWl
                // marks that the model must be given it because the file supplied none.
                if (wlnbandList.isEmpty()) {
                    Log.d("AiWizard", "wlnband_list is empty");
                    needWl = true;
                    wlnbandList = "2g1<5g1<5g2";
                }
                String[] bands = wlnbandList.split("<");
                // The wl keys follow band positions: "2g1<5g1<5g2" splits into three bands, giving
                // wl0_ssid and wl0_wpa_psk through wl2_ssid and wl2_wpa_psk.
                for (int index = 0; index < bands.length; index++) {
                    wlKeyList.add("wl" + index + "_ssid");
                    wlKeyList.add("wl" + index + "_wpa_psk");
                }

                // Twenty fixed keys are read from every file; the band-dependent wl and apm keys
                // are appended after them.
                List<String> keys = new ArrayList<>(Arrays.asList(
                        "productid", "odmpid", "label_mac", "lan_hwaddr",
                        "CoBrand", "territory_code", "http_username", "http_passwd",
                        "wlnband_list", "ddns_hostname_x", "ddns_enable_x", "ddns_hostname_old",
                        "ddns_server_x_old", "oauth_dm_cusid", "ddns_replace_status", "wan0_proto",
                        "wan0_pppoe_passwd", "wan0_pppoe_username", "smart_connect_x", "smart_connect_selif_x"
                ));
                keys.addAll(wlKeyList);
                keys.addAll(apmKeyList);

                // Read the keys from the file
                Log.d("AiWizard", "keys : " + keys);

                requestJson = createRequestJson(keys);
                if (requestJson == null) {
                    continue;
                }

                resultJson = parseBackupFile(file, requestJson);
                if (resultJson == null) {
                    continue;
                }
                Log.d("AiWizard", "resultJson2 : " + resultJson.names());

                // Parse the JSON object to RouterConfigModel
                String resultJsonStr = resultJson.toString();
                // Gson maps the decoded key-value JSON onto the model; the wl and apm values are
                // read separately below from resultJson.
                RouterConfigModel config = gson.fromJson(resultJsonStr, RouterConfigModel.class);
                Log.d("AiWizard", "RouterConfigModel : " + config.getOdmPid());
                if (needWl) {
                    config.setWlnBandList(wlnbandList);
                }

                // Filter out the SSIDs with band info
                Map<String, Pair<String, String>> resultWlMap = new HashMap<>();
                // SDN path: for each band, the first MAINFH entry, in the order getApgIdxByType
                // returned, whose DUT bitmask overlaps the band's main-network bitmask supplies
                // that band's SSID and key.
                if (hasSdnMainFh) {
                    Map<String, String> apmMap = new HashMap<>();
                    for (String key : apmKeyList) {
                        String value = resultJson.optString(key, "");
                        Log.d("AiWizard", "APM : " + key);
                        apmMap.put(key, value);
                    }
                    for (String band : bands) {
                        int mainNetworkBand = SDNUtils.getSdnMainNetworkBandBitwise(wlnbandList, band);
                        Log.d("AiWizard", "Band : " + band + " / " + mainNetworkBand);
                        for (String idx : sdnMainIdxList) {
                            // Check each APM whether it contains the band info
                            String dutListKey = "apm" + idx + "_dut_list";
                            String dutList = apmMap.get(dutListKey);
                            if (dutList != null) {
                                Log.d("AiWizard", "APM DUT List : " + dutListKey + " / " + dutList);
                                int wlnBand = SDNUtils.getDutWifiBitwise(dutList);
                                // An entry serves the band when the two masks share any bit; for
                                // example, 0b011 and 0b010 match, while 0b100 and 0b010 do not.
                                if ((mainNetworkBand & wlnBand) != 0) {
                                    // Found the APM with main AP for the band
                                    String ssid = apmMap.get("apm" + idx + "_ssid");
                                    if (ssid == null) {
                                        ssid = "";
                                    }
                                    String security = apmMap.get("apm" + idx + "_security");
                                    String psk = "";
                                    if (security != null) {
                                        psk = SDNUtils.getSdnPsk(security);
                                    }
                                    // A band is recorded only when both the SSID and the key are
                                    // non-empty.
                                    if (!psk.isEmpty() && !ssid.isEmpty()) {
                                        resultWlMap.put(band, new Pair<>(ssid, psk));
                                    }
                                    // The search stops at the first matching entry even if it gave
                                    // no usable SSID or key, so a later entry is never tried for
                                    // the same band.
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // Non-SDN path: wl index i is paired with the i-th band of the list, so the
                    // order of wlnband_list decides which band each SSID belongs to.
                    for (int index = 0; index < bands.length; index++) {
                        String band = bands[index];
                        String ssid = resultJson.optString("wl" + index + "_ssid", "");
                        String psk = resultJson.optString("wl" + index + "_wpa_psk", "");
                        if (!psk.isEmpty() && !ssid.isEmpty()) {
                            resultWlMap.put(band, new Pair<>(ssid, psk));
                        }
                    }
                }

                config.setWiFiConfigs(resultWlMap);
                // The file path is kept so the restore calls can pass it back to
                // getRestoreConfigFileFuture or modifyConfigSettingsFuture.
                config.setFilePath(file.getPath());
                resultConfigList.add(config);
            }

            return resultConfigList;
        });
    }

    /**
     * Sign in to the router
     *
     * @return CompletableFuture containing true if successful
     */
    private CompletableFuture<Boolean> getSignInFuture() {
        // Completes exceptionally when mRouter is null or signIn fails; a failed wireless read is
        // only logged, and the future still completes true.
        return CompletableFuture.supplyAsync(() -> {
            if (mRouter == null) {
                Log.d("AiWizard", "ConfigViewModel: getSignInFuture - router is null");
                throw new RuntimeException("router is null");
            }

            boolean signInResult = mRouter.signIn(new ASCommit());
            if (!signInResult) {
                throw new RuntimeException("Sign in failed.");
            }

            // Get Wireless SSID if get router sign in successfully
            boolean getWirelessConfig = mRouter.getWirelessConfig(new ASCommit());
            if (!getWirelessConfig) {
                Log.d("AiWizard", "ConfigViewModel: - getWirelessConfig failed");
            }

            return true;
        });
    }

    /**
     * Modify the config settings
     *
     * @return CompletableFuture containing the modified file path
     */
    private CompletableFuture<String> modifyConfigSettingsFuture(String filePath) {
        // Returns the path of a rewritten copy, or null when no rewrite is needed or any step
        // fails; restoreConfigBySameModel then restores the original file instead of failing.
        return CompletableFuture.supplyAsync(() -> {
            // Precheck
            if (mRouter == null) {
                Log.d("AiWizard", "ConfigViewModel - router is null");
                throw new RuntimeException("ConfigViewModel: router is null");
            }
            // Check if sdn is supported
            if (!SdnView.isSdnSupported(mRouter)) {
                Log.i("AiWizard", "ConfigViewModel - No need to modify SDN settings.");
                return null;
            }
            // Get NVRAM dut list count
            int dutListCount = mRouter.nvramDutListCount;
            Log.i("AiWizard", "ConfigViewModel - NVRAM dut list count : " + dutListCount);

            // Request JSON
            List<String> dutList = new ArrayList<>();
            // Requests one key per DUT list slot: a count of 3 requests apg0_dut_list,
            // apg1_dut_list and apg2_dut_list, and a count of 0 requests an empty key array.
            for (int i = 0; i < dutListCount; i++) {
                dutList.add("apg" + i + "_dut_list");
            }

            JSONObject requestJsonDutList = createRequestJson(dutList);
            if (requestJsonDutList == null) {
                Log.e("AiWizard", "ConfigViewModel - createRequestJson returned null");
                return null;
            }

            File configFile = new File(filePath);
            JSONObject resultJsonBefore = parseBackupFile(configFile, requestJsonDutList);
            if (resultJsonBefore == null) {
                Log.e("AiWizard", "ConfigViewModel - parseBackupFile returned null");
                return null;
            }

            String beforeData = resultJsonBefore.toString();
            Log.i("AiWizard", "ConfigViewModel - beforeData : " + beforeData);

            // The copy goes to the engine's temp directory under the original name plus _mod; for
            // example, X.CFG becomes X.CFG_mod.
            String newFile = AiHomeEngine.getInstance().configTmpDir + File.separatorChar + configFile.getName() + "_mod";

            String afterData = ASStringTool.replaceMacAddress(beforeData, mRouter.macAddress);
            int resultRTConfigModifyData = DUTUtil.RT_Config_modifyData(filePath, newFile, afterData);
            Log.d("AiWizard", "RT_Config_modifyData result: " + resultRTConfigModifyData);

            // A non-zero result from RT_Config_modifyData counts as failure, and no temp file is
            // recorded.
            if (resultRTConfigModifyData != 0) {
                Log.d("AiWizard", "ConfigViewModel - modify config file failed");
                return null;
            }

            // store new config file
            tempConfigFile = new File(newFile);

            // check config setting after modification
            JSONObject resultJsonAfter = parseBackupFile(tempConfigFile, requestJsonDutList);
            if (resultJsonAfter == null) {
                Log.e("AiWizard", "Failed to parse modified file");
                return null;
            }
            Log.i("AiWizard", "ConfigViewModel - afterData : " + resultJsonAfter.toString());
            return newFile;
        });
    }

    /**
     * Parse the backup file, and get the key-value map
     *
     * @param file        file to parse
     * @param requestJson json object for requesting the keys
     * @return json object containing the key-value map
     */
    private JSONObject parseBackupFile(File file, JSONObject requestJson) {
        // Returns the decoded key-value JSON, or null when the file is missing, lies outside the
        // size limits in ASDevice, fails to decode or yields invalid JSON. Only the keys listed in
        // requestJson's key_array are requested.
        try {
            // Check file
            if (file == null || !file.exists()) {
                Log.e("AiWizard", "parseBackupFile file does not exist " + file.getPath());
                return null;
            }

            // Check file size range
            long fileSize = file.length();
            if (fileSize < ASDevice.MIN_BACKUP_FILE_SIZE || fileSize > ASDevice.MAX_BACKUP_FILE_SIZE) {
                Log.e("AiWizard", "parseBackupFile file size abnormal " + fileSize);
                return null;
            }

            // Decode the file
            StringBuilder decodedData = new StringBuilder();
            // The decoder fills decodedData in place, and its output is parsed only when it
            // returns 0.
            int result = DUTUtil.RT_Config_getDecodeData(file.getPath(), requestJson.toString(), decodedData);
            if (result == 0) {
                return new JSONObject(decodedData.toString());
            } else {
                Log.e("AiWizard", "Failed to parse file: " + file.getName() + ", result: " + result);
            }
        } catch (JSONException e) {
            Log.e("AiWizard", "JSON Exception while parsing file: " + file.getName(), e);
        }
        return null;
    }

    /**
     * Restart the service of the router
     *
     * @param asDevice ASDevice object of router
     * @return CompletableFuture containing true if successful
     */
    private CompletableFuture<Boolean> restartServiceFuture(ASDevice asDevice) {
        // A null device completes false at once without submitting any task.
        if (asDevice == null) {
            Log.i("AiWizard", "ConfigViewModel: restartServiceFuture - asDevice is null");
            return CompletableFuture.completedFuture(false);
        }
        Log.i("AiWizard", "ConfigViewModel:  restartService");
        return CompletableFuture.supplyAsync(() -> asDevice.restartService(new ASCommit()));
    }

    /**
     * Set ASUS new EULA
     * @param asDevice ASDevice object of router
     * @return CompletableFuture containing true if successful
     */
    private CompletableFuture<Boolean> setASUSNewEulaFuture(ASDevice asDevice) {
        if (asDevice == null) {
            Log.i("AiWizard", "ConfigViewModel: setASUSNewEulaFuture - asDevice is null");
            return CompletableFuture.completedFuture(false);
        }
        // Sets the new EULA value to "1". delayedExecutor starts the task one second after
        // submission, and any exception completes the future with false rather than exceptionally.
        return CompletableFuture.supplyAsync(() -> {
            boolean result = false;
            try {
                JSONObject requestJson = new JSONObject();
                requestJson.put("asusNewEulaValue", String.valueOf(1));
                ASCommit commit = new ASCommit();
                commit.request = requestJson;
                Log.i("AiWizard", "ConfigViewModel: setASUSNewEulaFuture - setAsusNewEula");
                result = asDevice.setAsusNewEula(commit);
            } catch (Exception e) {
                Log.d("AiWizard", "ConfigViewModel: setASUSNewEulaFuture exception", e);
            }
            return result;
        }, CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS));
    }

    /**
     * Set ASUS PP and Update settings
     *
     * @param asDevice         ASDevice object of router
     * @return CompletableFuture containing true if successful
     */
    private CompletableFuture<Boolean> setASUSPPFuture(AiHomeEngine aiEngine, ASDevice asDevice) {
        // Picks the PP steps from newPpSupport and the app's PP version, then turns on firmware
        // and security auto-update. The future's value is the security auto-update result, because
        // earlier results are discarded. A null device gives false, and an app without a PP value
        // gives true with no router call.
        if (asDevice == null) {
            Log.i("AiWizard", "ConfigViewModel: setASUSPPFuture - asDevice is null");
            return CompletableFuture.completedFuture(false);
        }
        if (!EulaUtil.hasAppPpValue(aiEngine)) {
            Log.i("AiWizard", "ConfigViewModel: setASUSPPFuture - not agree PP");
            return CompletableFuture.completedFuture(true);
        }

        int appPpValue = (int) aiEngine.appPpVersion;
        Log.i("AiWizard", "ConfigViewModel: setASUSPPFuture - appPpValue : " + appPpValue);

        CompletableFuture<Boolean> setPPFuture = null;
        // Agree PP
        if (asDevice.newPpSupport == 0) {
            Log.i("AiWizard", "ConfigViewModel: setASUSPPFuture - case 1");
            setPPFuture = setLegacyPPFuture(asDevice, appPpValue)
                    .thenCompose(result -> restartServiceFuture(asDevice));
        } else if (asDevice.newPpSupport == 1) {
            Log.i("AiWizard", "ConfigViewModel: setASUSPPFuture - case 2");
            setPPFuture = setNewPPFuture(asDevice, appPpValue)
                    .thenCompose(result -> setLegacyPPFuture(asDevice, appPpValue))
                    .thenCompose(result -> restartServiceFuture(asDevice));
        } else {
            // An app version of 0 is still sent to the router as the new PP value.
            if (appPpValue == 0) {
                Log.i("AiWizard", "ConfigViewModel: setASUSPPFuture - case 3");
                setPPFuture = setNewPPFuture(asDevice, appPpValue);
            } else if (appPpValue > 0) {
                Log.i("AiWizard", "ConfigViewModel: setASUSPPFuture -  case 4");
                // -1 stands for an empty router value, so any positive app version is newer, and a
                // null or unparsable value becomes 0. For example, router "2" with app 3 gives 2 <
                // 3, so version 3 is sent; router "3" with app 3 sends nothing.
                int ppValue = -1;
                try {
                    String ppValueText = asDevice.asusPpValue;
                    if(!ppValueText.isEmpty()) {
                        ppValue = Integer.parseInt(asDevice.asusPpValue);
                    }
                }
                catch (Exception exception) {
                    Log.i("AiWizard", "ConfigViewModel: setASUSPPFuture - exception and continue sync process");
                    ppValue = 0;
                }

                if (ppValue < appPpValue) {
                    setPPFuture = setNewPPFuture(asDevice, appPpValue);
                }
            }
        }

        // Reached when no branch chose a step, such as when the router version is already current
        // or the app version is negative, so the auto-update calls still run.
        if (setPPFuture == null) {
            Log.i("AiWizard", "ConfigViewModel: setASUSPPFuture - future is null. Create a completed future.");
            setPPFuture = CompletableFuture.completedFuture(true);
        }

        return setPPFuture
                .thenApply(result -> {
                    Log.i("AiWizard", "ConfigViewModel: setASUSPPFuture - setFWAutoUpdate");
                    // Runs on the thread that completed the previous stage, because thenApply is
                    // given no executor.
                    return asDevice.setFwAutoUpdate(new ASCommit(), 1);
                })
                .thenApply(result -> {
                    Log.i("AiWizard", "ConfigViewModel: setASUSPPFuture - setSecurityAutoUpdate");
                    return asDevice.setSecurityAutoUpdate(new ASCommit(), 1);
                });
    }

    /**
     * Set legacy PP for asus
     *
     * @param asDevice         ASDevice object of router
     * @param versionCode      EULA value
     * @return CompletableFuture containing true if successful
     */
    private CompletableFuture<Boolean> setLegacyPPFuture(ASDevice asDevice, int versionCode) {
        // Sends "1" for any positive version and "0" otherwise. A router with legacyEulaSupport 0
        // counts as success without a call, and an exception gives false.
        if (asDevice == null) {
            Log.i("AiWizard", "ConfigViewModel: setASUSPPFuture - asDevice is null");
            return CompletableFuture.completedFuture(false);
        }
        if (asDevice.legacyEulaSupport == 0) {
            Log.i("AiWizard", "ConfigViewModel: setLegacyPPFuture - not support");
            return CompletableFuture.completedFuture(true);
        }
        return CompletableFuture.supplyAsync(() -> {
            boolean result = false;
            try {
                JSONObject requestJson = new JSONObject();
                requestJson.put("asusEulaValue", (versionCode > 0 ? "1" : "0"));
                ASCommit commit = new ASCommit();
                commit.request = requestJson;
                Log.i("AiWizard", "ConfigViewModel: setLegacyPPFuture - setASUSEULA");
                result = asDevice.setAsusEula(commit);
            } catch (Exception e) {
                Log.d("AiWizard", "ConfigViewModel: setLegacyPPFuture exception", e);
            }
            return result;
        });
    }

    /**
     * Set new PP version
     *
     * @param asDevice         ASDevice object of router
     * @param versionCode      EULA value
     * @return CompletableFuture containing true if successful
     */
    private CompletableFuture<Boolean> setNewPPFuture(ASDevice asDevice, int versionCode) {
        // A router with newPpSupport 0 counts as success without a call; otherwise the version is
        // sent as given.
        if (asDevice == null) {
            Log.i("AiWizard", "ConfigViewModel: setNewPPFuture - asDevice is null");
            return CompletableFuture.completedFuture(false);
        }
        if (asDevice.newPpSupport == 0) {
            Log.i("AiWizard", "ConfigViewModel: setNewPPFuture - not support");
            return CompletableFuture.completedFuture(true);
        }
        Log.i("AiWizard", "ConfigViewModel: setNewPPFuture - setAsusPp");
        return CompletableFuture.supplyAsync(() -> asDevice.setAsusPp(new ASCommit(), versionCode));
    }

    /**
     * Get the backup files
     *
     * @return MutableLiveData containing the list of files
     */
    public MutableLiveData<List<File>> getBackupFiles() {
        // Returned as MutableLiveData, so callers can also write to it directly.
        return backupFiles;
    }

    /**
     * Need to set up DDNS after restoring config
     *
     * @return MutableLiveData containing true if DDNS setup is needed
     */
    public MutableLiveData<Boolean> getNeedToSetupDDNS() {
        return needToSetupDDNS;
    }

    /**
     * Get the result of restoring the config file
     *
     * @return true if successful
     */
    public MutableLiveData<Boolean> getRestoreConfigResult() {
        return restoreConfigResult;
    }

    /**
     * Get the list of RouterConfigModel
     *
     * @return MutableLiveData containing the list of RouterConfigModel
     */
    public MutableLiveData<List<RouterConfigModel>> getRouterConfigList() {
        return routerConfigList;
    }

    /**
     * Get the selected RouterConfigModel
     *
     * @return MutableLiveData containing the selected RouterConfigModel
     */
    public MutableLiveData<RouterConfigModel> getSelectedConfig() {
        return selectedConfig;
    }

    /**
     * Get the result of setting up DDNS
     *
     * @return true if successful
     */
    public MutableLiveData<Boolean> getSetupDDNSResult() {
        return setupDDNSResult;
    }

    /**
     * Get the result of signing in to the router
     *
     * @return true if successful
     */
    public MutableLiveData<Boolean> getSignInResult() {
        return signInResult;
    }

    /**
     * Load the backup files
     */
    public void loadBackupFiles() {
        // The raw file list is posted as soon as listing finishes, before parsing, so backupFiles
        // can update ahead of routerConfigList. On any error, only a log is written, and
        // routerConfigList keeps its previous value.
        getBackupFileFuture()
                .thenApply(files -> {
                    backupFiles.postValue(files);
                    return files;
                })
                .thenCompose(this::getRouterConfigListFuture)
                .whenComplete((configList, error) -> {
                    if (error != null) {
                        Log.e("AiWizard", "ConfigViewModel: Error loading router config list", error);
                    } else {
                        routerConfigList.postValue(configList);
                    }
                });
    }

    public void referenceASDevice(ASDevice asDevice){
        // Must be called before signInRouter or either restore, which fail when no router is set.
        mRouter = asDevice;
    }

    /**
     * Reset all data
     */
    public void resetData() {
        // Uses setValue, so it must run on the main thread; signInResult and setupDDNSResult keep
        // their last values.
        backupFiles.setValue(null);
        routerConfigList.setValue(null);
        selectedConfig.setValue(null);
        needToSetupDDNS.setValue(null);
        restoreConfigResult.setValue(null);
    }

    /**
     * Restore config file on the same router
     *
     * @param config selected config file
     */
    public void restoreConfigBySameDevice(RouterConfigModel config) {
        Log.i("AiWizard", "ConfigViewModel - Call restoreConfigBySameDevice");
        // Restores the backup as stored; any exception in the chain posts false, and otherwise
        // true is posted after the post-reboot wait.
        getRestoreConfigFileFuture(config.getFilePath())
                .whenComplete((result, error) -> {
                    if (error != null) {
                        Log.e("AiWizard", "ConfigViewModel: Error restoring config", error);
                        restoreConfigResult.postValue(false);
                    } else {
                        restoreConfigResult.postValue(true);
                    }
                });
    }

    /**
     * Restore config file on the same model router
     * Need to modify the config file before restoring
     *
     * @param config          selected config file
     */
    public void restoreConfigBySameModel(RouterConfigModel config) {

        Log.i("AiWizard", "ConfigViewModel - Call restoreConfigBySameModel");
        modifyConfigSettingsFuture(config.getFilePath())
                .thenCompose(modifiedFilePath -> getRestoreConfigFileFuture(modifiedFilePath == null ? config.getFilePath() : modifiedFilePath))
                .whenComplete((result, error) -> {
                    // Runs on both success and failure, so the temp copy is removed whichever way
                    // the restore ends.
                    if (tempConfigFile != null && tempConfigFile.exists()) {
                        boolean deleted = tempConfigFile.delete();
                        Log.d("AiWizard", "ConfigViewModel - Deleted temp file: " + tempConfigFile.getName() + ", success: " + deleted);
                        tempConfigFile = null;
                    }

                    if (error != null) {
                        Log.e("AiWizard", "ConfigViewModel: Error restoring config", error);
                        restoreConfigResult.postValue(false);
                    } else {
                        restoreConfigResult.postValue(true);
                    }
                });
    }

    /**
     * Set whether DDNS setup is needed
     *
     * @param isNeeded true if DDNS setup is needed
     */
    public void setNeedToSetupDDNS(boolean isNeeded) {
        // setValue requires the main thread.
        needToSetupDDNS.setValue(isNeeded);
    }

    /**
     * Set the selected RouterConfigModel
     *
     * @param config selected config file
     */
    public void setSelectedConfig(RouterConfigModel config) {
        // setValue requires the main thread; the value set here is what the DDNS step later reads.
        selectedConfig.setValue(config);
    }

    /**
     * Set up DDNS
     */
    public void setupDDNS() {
        // The cloud id comes from the selected backup and is compared with the signed-in account
        // below; it stays empty when nothing is selected.
        String cloudId = "";
        if (selectedConfig.getValue() != null) {
            cloudId = selectedConfig.getValue().getOauthDmCusId();
        }

        CompletableFuture<Boolean> ddnsSetupFuture;
        // The account path runs only for protocol level 2 or higher, a signed-in account, an app
        // PP value and a backup bound to that same account id; otherwise only the DDNS settings
        // are restored.
        if (AiHomeEngine.getInstance().currentDevice.protocolLevel >= 2 && AiHomeEngine.getInstance().hasAccount() && EulaUtil.hasAppPpValue(AiHomeEngine.getInstance()) && AiHomeEngine.getInstance().account.accountId.equals(cloudId)) {
            // Each stage starts after the previous one completes normally and ignores its Boolean
            // value; an exception in any stage skips the rest, including DDNS, and reaches the
            // error branch.
            ddnsSetupFuture = setASUSNewEulaFuture(mRouter)
                    .thenCompose(result -> setASUSPPFuture(AiHomeEngine.getInstance(), mRouter))
                    .thenCompose(result -> AccountBindingFeature.bindDeviceToAccount(AiHomeEngine.getInstance().account, AiHomeEngine.getInstance().currentDevice))
                    .thenCompose(result -> AccountBindingFeature.loginDMAndListProfile(AiHomeEngine.getInstance().account))
                    .thenRun(() -> {
                        // Scans the account's cloud devices for the current device id only to log
                        // a match; the result does not change the chain.
                        ArrayList<HashMap<String, String>> deviceList = AiHomeEngine.getInstance().account.cloudDevices;
                        for (HashMap<String, String> deviceMap : deviceList) {
                            String deviceId = deviceMap.get("deviceid");
                            if (deviceId != null && deviceId.equals(AiHomeEngine.getInstance().currentDevice.deviceId)) {
                                Log.d("AiWizard", "WiFiRouterBindingAfterRestoreFragment - Device found");
                                break;
                            }
                        }
                    })
                    .thenCompose(result -> getDDNSSetupFuture());
        } else {
            ddnsSetupFuture = getDDNSSetupFuture();
        }

        // The result is posted ten seconds after the chain completes, by way of the delayed
        // executor.
        ddnsSetupFuture.whenCompleteAsync((result, error) -> {
            if (error != null) {
                Log.e("AiWizard", "ConfigViewModel: Error setting up DDNS", error);
                setupDDNSResult.postValue(false);
            } else {
                setupDDNSResult.postValue(result);
            }
        }, CompletableFuture.delayedExecutor(10, TimeUnit.SECONDS));
    }

    /**
     * Sign in to the router
     */
    public void signInRouter() {
        // Only true or false is posted; the error itself is only logged.
        getSignInFuture()
                .whenComplete((result, error) -> {
                    if (error != null) {
                        Log.e("AiWizard", "ConfigViewModel: Sign in ", error);
                        signInResult.postValue(false);
                    } else {
                        signInResult.postValue(true);
                    }
                });
    }
}
