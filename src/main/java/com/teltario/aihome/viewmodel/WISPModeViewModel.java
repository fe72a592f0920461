package com.teltario.aihome.viewmodel;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.teltario.aihome.model.APModel;
import com.teltario.aihome.sdn.SdnView;
import com.teltario.aihome.util.WiFiUtils;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.LogHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import java9.util.concurrent.CompletableFuture;
import java9.util.concurrent.CompletionStage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives the WISP setup steps against the ASDevice held in asDeviceLiveData and publishes each
 * outcome through its own LiveData. Every device step throws "ASDevice object is null" when no
 * device has been referenced.
 */
public class WISPModeViewModel extends ViewModel {

    /**
     * This is the final tie-breaker in every sort mode of sortApList: SSID first, then MAC.
     */
    protected Comparator<APModel> apComparator = Comparator.comparing(APModel::getSsid)
            .thenComparing(APModel::getMac);

    private final MutableLiveData<String> ssidFilter = new MutableLiveData<>();
    private final MutableLiveData<ASDevice> asDeviceLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<APModel>> apScanLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<APModel>> knownApLiveData = new MutableLiveData<>();

    private final MutableLiveData<Boolean> configResultLiveData = new MutableLiveData<>();

    private final MutableLiveData<String> preAuthResultLiveData = new MutableLiveData<>();

    public void referenceASDevice(ASDevice asDevice) {
        this.asDeviceLiveData.setValue(asDevice);
    }

    public MutableLiveData<ASDevice> getASDeviceLiveData() {
        return asDeviceLiveData;
    }

    public MutableLiveData<List<APModel>> getApScanLiveData() {
        return apScanLiveData;
    }

    public MutableLiveData<List<APModel>> getKnownApLiveData() {
        return knownApLiveData;
    }

    public MutableLiveData<Boolean> getConfigResultLiveData() {
        return configResultLiveData;
    }

    public MutableLiveData<String> getPreAuthResultLiveData() {
        return preAuthResultLiveData;
    }

    public CompletableFuture<Boolean> setAutoWanDetectFuture() {
        return CompletableFuture.supplyAsync(this::setAutoWanDetect);
    }

    public CompletableFuture<Boolean> setKnownApFuture(String pwd, APModel apModel) {
        return CompletableFuture.supplyAsync(() -> setKnownAPModuleProfile(apModel, pwd));
    }

    public CompletableFuture<Boolean> setLanConfigFuture() {
        return CompletableFuture.supplyAsync(this::setLanConfig);
    }

    private CompletableFuture<Boolean> startScanApListFuture() {
        return CompletableFuture.supplyAsync(this::startScanApList);
    }

    private CompletableFuture<Boolean> resetMloSettingsFuture() {
        return CompletableFuture.supplyAsync(this::resetMloSettings);
    }

    private CompletableFuture<Boolean> setWispConfigFuture(String pwd, APModel apModel) {
        return CompletableFuture.supplyAsync(() -> setWispConfig(apModel, pwd));
    }

    private CompletableFuture<List<APModel>> getApListFuture() {
        return CompletableFuture
                .supplyAsync(this::getApList)
                .thenApply(this::parseApList);
    }

    private CompletableFuture<String> getWispPreAuthFuture(int band) {
        return CompletableFuture.supplyAsync(() -> getWispPreAuthPap(band));
    }

    private CompletableFuture<Boolean> restartServiceFuture() {
        return CompletableFuture.supplyAsync(this::restartDeviceService);
    }

    public void applyWispConfig(String pwd, APModel apModel) {
        // The steps run in this order: auto-WAN detect, MLO reset, LAN addresses, saved profile,
        // WISP config, service restart. Each step ignores the previous step's result value. The
        // completion handler runs on a 20-second delayed executor, so the result is published no
        // sooner than 20 seconds after the last step ends.
        setAutoWanDetectFuture()
                .thenCompose(this::chainResetMloSettings)
                .thenCompose(this::chainSetLanConfig)
                .thenCompose(result -> chainSetKnownAp(pwd, apModel, result))
                .thenCompose(result -> chainSetWispConfig(pwd, apModel, result))
                .thenCompose(this::chainRestartService)
                .whenCompleteAsync(this::onWispConfigComplete,
                        CompletableFuture.delayedExecutor(20L, TimeUnit.SECONDS));
    }

    /**
     * Joins a known AP with its stored key, sent as the scan saw it (the scanned AP of the same SSID
     * and band, the form applyWispConfig takes). The AP in use now (papSsid on band, the band's
     * index) is not joined again: the result is success at once.
     */
    public void connectToKnownAp(APModel knownAp, List<APModel> scannedApList, String papSsid, int band) {
        if (knownAp.getSsid().equals(papSsid) && bandToIndex(knownAp.getBand()) == band) {
            configResultLiveData.postValue(true);
            return;
        }
        APModel target = knownAp;
        for (APModel ap : scannedApList) {
            String ssid;
            try {
                ssid = URLDecoder.decode(ap.getSsid(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                ssid = ap.getSsid();
            }
            if (ssid.equals(knownAp.getSsid()) && ap.getBand().equals(knownAp.getBand())) {
                target = ap;
                break;
            }
        }
        applyWispConfig(knownAp.getWpaPsk(), target);
    }

    public void setSsidFilter(String ssid) {
        ssidFilter.setValue(ssid);
    }

    public void scanApList() {
        // The list fetch runs on a 10-second delayed executor after the scan request. getApList
        // then polls for up to about 20 more seconds.
        startScanApListFuture()
                .thenComposeAsync(this::chainGetApList,
                        CompletableFuture.delayedExecutor(10L, TimeUnit.SECONDS))
                .whenComplete(this::onApScanComplete);
    }

    public void loadKnownAps(List<APModel> scannedApList) {
        ASCommit asCommit = new ASCommit();
        CompletableFuture
                .supplyAsync(() -> getKnownAps(asCommit, scannedApList))
                .whenComplete(this::onKnownApsLoaded);
    }

    public void deleteKnownAp(APModel apModel, List<APModel> knownApList, String wpaPsk, int band) {
        Log.d("AiHome", "deleteKnownAp - ssid:" + apModel.getSsid() + ", band:" + apModel.getBand());
        ASCommit asCommit = new ASCommit();
        // The ASCommit filled by setWlcProfileList is the one parsed afterwards. The remaining
        // profiles are matched against knownApList, not against a scan result.
        CompletableFuture.supplyAsync(() -> removeKnownApConfig(apModel, asCommit))
                .thenApply(deleted -> parseKnownApsOnSuccess(asCommit, knownApList, deleted))
                .whenComplete(this::onKnownApDeleted);
    }

    public void fetchPreAuthResult(int band) {
        Log.i("AiHome", "WISPModeViewModel: getPreAuthResult called with band: " + band);
        getWispPreAuthFuture(band).whenComplete(this::onPreAuthResult);
    }

    private CompletionStage<Boolean> chainRestartService(Boolean ignored) {
        return restartServiceFuture();
    }

    private CompletionStage<Boolean> chainSetWispConfig(String pwd, APModel apModel, Boolean ignored) {
        return setWispConfigFuture(pwd, apModel);
    }

    private CompletionStage<Boolean> chainSetKnownAp(String pwd, APModel apModel, Boolean ignored) {
        return setKnownApFuture(pwd, apModel);
    }

    private CompletionStage<Boolean> chainSetLanConfig(Boolean ignored) {
        return setLanConfigFuture();
    }

    private CompletionStage<Boolean> chainResetMloSettings(Boolean ignored) {
        return resetMloSettingsFuture();
    }

    private CompletionStage<List<APModel>> chainGetApList(Boolean ignored) {
        return getApListFuture();
    }

    /**
     * Success is published whenever no step threw. A step that returns FALSE, such as
     * resetMloSettings, still ends as true.
     */
    private void onWispConfigComplete(Boolean success, Throwable throwable) {
        if(throwable != null) {
            configResultLiveData.postValue(false);
            Log.e("AiWizard", "WISPModeViewModel: Error during WISP mode configuration: " + throwable.getMessage());
        } else {
            configResultLiveData.postValue(true);
            Log.d("AiWizard", "WISPModeViewModel: WISP mode configuration completed successfully.");
        }

    }

    private void onApScanComplete(List<APModel> apList, Throwable throwable) {
        if(throwable != null) {
            Log.e("AiWizard", "WISPModeViewModel: Error during AP scan: " + throwable.getMessage());
            apScanLiveData.postValue(null);
        } else {
            Log.d("AiWizard", "WISPModeViewModel: AP scan completed successfully.");
            apScanLiveData.postValue(apList);
        }
    }

    private void onKnownApsLoaded(List<APModel> apList, Throwable throwable) {
        if(throwable != null) {
            Log.e("AiHome", "WISPModeViewModel: Error during getting known APs: " + throwable.getMessage());
            knownApLiveData.postValue(null);
        } else {
            knownApLiveData.postValue(apList);
        }
    }

    private void onKnownApDeleted(List<APModel> apList, Throwable throwable) {
        if(throwable != null) {
            knownApLiveData.postValue(null);
        } else {
            knownApLiveData.postValue(apList);
        }
    }

    /**
     * A failure is published as the literal string "Exception", and an interrupted poll arrives
     * here as "Task interrupted". Observers therefore see both mixed in with device messages.
     */
    private void onPreAuthResult(String response, Throwable throwable) {
        if(throwable != null) {
            preAuthResultLiveData.postValue("Exception");
            Log.e("AiWizard", "WISPModeViewModel: Error getting pre-authentication result: " + throwable.getMessage());
        } else {
            preAuthResultLiveData.postValue(response);
            Log.d("AiWizard", "WISPModeViewModel: Pre-authentication result retrieved successfully.");
        }
    }

    /**
     * 6G maps to index 3, not 2, and unknown bands fall back to 2G. indexToBand reverses this, so
     * "6G" gives 3 and back to "6G", while index 2 reads as "2G".
     */
    private int bandToIndex(String band) {
        if (band.equalsIgnoreCase("2G")) return 0;
        if (band.equalsIgnoreCase("5G")) return 1;
        if (band.equalsIgnoreCase("6G")) return 3;
        return 0; // default to 2G
    }

    private String indexToBand(int index) {
        if (index == 0) return "2G";
        if (index == 1) return "5G";
        if (index == 3) return "6G";
        return "2G"; // default to 2G
    }

    /**
     * Keeps one entry per stored profile, and only when a scanned AP has the same decoded SSID and
     * the same band. Profiles with no match are dropped. Throws JSONException when
     * wlc_profile_list is missing.
     */
    public List<APModel> parseKnownApsFromJson(String json, List<APModel> scannedApList) throws JSONException {
        List<APModel> knownApList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(json);
        JSONArray wlcProfileList = jsonObject.getJSONArray("wlc_profile_list");

        for (int j = 0; j < wlcProfileList.length(); j++) {
            JSONObject profile = wlcProfileList.getJSONObject(j);
            // optInt also accepts numeric strings, so a band stored as "1" reads as 5G.
            String band = indexToBand(profile.optInt("band", 0)); // default to 2G
            String ssid = profile.optString("ssid", "");
            String pwd = profile.optString("wpa_psk", "");
            String secu = profile.optString("auth_mode_x", "");
            String wep = profile.optString("crypto", "");

            for (APModel apModel : scannedApList) {
                String apModelSsid;
                try {
                    apModelSsid = apModel.getSsid();
                    apModelSsid = URLDecoder.decode(apModelSsid, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Log.d("AiHome", "URLDecoder exception", e);
                    apModelSsid = "";
                }
                if (apModelSsid.equals(ssid) && apModel.getBand().equals(band)) {
                    APModel knownAPModel = new APModel();
                    knownAPModel.setBand(band);
                    knownAPModel.setSsid(ssid);
                    knownAPModel.setWpaPsk(pwd);
                    knownAPModel.setAuthentication(secu);
                    knownAPModel.setEncryption(wep);
                    knownAPModel.setAuthInShortForm(true); // stored auth mode needs no further conversion
                    knownApList.add(knownAPModel);
                    break;
                }
            }
        }
        return knownApList;
    }

    private Boolean setAutoWanDetect() {
        ASDevice asDevice = asDeviceLiveData.getValue();
        if (asDevice == null) {
            throw new RuntimeException("ASDevice object is null");
        }
        // A value of 0 skips this step, and the skip counts as success.
        if(asDevice.autoWanDetectSupport == 0) {
            Log.d("AiWizard", "setAutoWaNDetectStateFuture - Auto-wan is not supported. Skip.");
            return Boolean.TRUE;
        }
        ASCommit asCommit = new ASCommit();
        if(!asDevice.setAutoWanDetectState(asCommit, 0)) {
            throw new RuntimeException("setAutoWaNDetectState failed.");
        }
        return Boolean.TRUE;
    }

    private Boolean restartDeviceService() {
        ASDevice asDevice = asDeviceLiveData.getValue();
        if (asDevice == null) {
            throw new RuntimeException("ASDevice object is null");
        }
        ASCommit asCommit = new ASCommit();
        if(!asDevice.restartService(asCommit)) {
            throw new RuntimeException("restartService failed.");
        }
        return Boolean.TRUE;
    }

    private Boolean setWispConfig(APModel apModel, String pwd) {
        ASDevice asDevice = asDeviceLiveData.getValue();
        if (asDevice == null) {
            throw new RuntimeException("ASDevice object is null");
        }
        // Only "2G" and "5G" are mapped here. "6G" and any other band are sent as 0, unlike in
        // bandToIndex.
        int band = 0; // default to 2G
        if (!apModel.getBand().equalsIgnoreCase("2G")) {
            band = apModel.getBand().equalsIgnoreCase("5G") ? 1 : band;
        }
        String ssid = apModel.getSsid();
        try {
            ssid = URLDecoder.decode(apModel.getSsid(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.d("AiWizard", "APListFragment - URLDecoder exception", e);
        }
        String wispSetting;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ssid", ssid);
            jsonObject.put("wan_hwaddr_x", "");
            String auth = apModel.isAuthInShortForm() ? apModel.getAuthentication() : WiFiUtils.toAuthKey(apModel.getAuthentication());
            jsonObject.put("auth_mode", auth);
            // Open networks send "aes" as crypto. Other values are lowercased, e.g. "AES" becomes
            // "aes".
            String crypto = apModel.getEncryption().equalsIgnoreCase("NONE") ? "aes" : apModel.getEncryption().toLowerCase();
            jsonObject.put("crypto", crypto);
            jsonObject.put("wpa_psk", pwd);
            wispSetting = jsonObject.toString();
        } catch (Exception e) {
            Log.d("AiWizard", "setupWISPConfig exception", e);
            throw new RuntimeException("JSONException failed.");
        }

        // Apply configuration to device
        ASCommit asCommit = new ASCommit();
        // Only the set call can fail the chain. The result of applyWispModeConfig is not checked.
        if(!asDevice.setWispModeConfig(asCommit, true, band, wispSetting)) {
            throw new RuntimeException("setWISPModeConfig failed.");
        }
        asDevice.applyWispModeConfig(new ASCommit());
        return Boolean.TRUE;
    }

    private Boolean setLanConfig() {
        ASDevice asDevice = asDeviceLiveData.getValue();
        if (asDevice == null) {
            throw new RuntimeException("ASDevice object is null");
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("lan_ipaddr", "192.168.72.1");
            jsonObject.put("lan_ipaddr_rt", "192.168.50.1");
            jsonObject.put("lan_netmask", "255.255.255.0");
            jsonObject.put("lan_netmask_rt", "255.255.255.0");
            jsonObject.put("dhcp_start", "192.168.72.2");
            jsonObject.put("dhcp_end", "192.168.72.254");
            asDevice.setLanConfig(new ASCommit(), jsonObject.toString());
        } catch (JSONException e) {
            Log.d("AiWizard", "Set lan JSONException.", e);
        }
        return Boolean.TRUE;
    }

    private Boolean resetMloSettings() {
        ASDevice asDevice = asDeviceLiveData.getValue();
        if (asDevice == null) {
            throw new RuntimeException("ASDevice object is null");
        }
        if(asDevice.mloSupport == 0) {
            Log.d("AiWizard", "WISPModeViewModel: resetMLOSettingsFuture - MLO is not supported. Skip.");
            return Boolean.TRUE;
        }
        boolean result = false;
        // When SdnView.isWifi5Supported is true, the JSON-based V2 call is used with mld_enable
        // "0". Otherwise the boolean form is used.
        if (SdnView.isWifi5Supported(asDevice)) {
            ASCommit asCommit = new ASCommit();
            // Disable MLO through the JSON based setting
            try {
                JSONObject wifi7MLOOnOffJson = new JSONObject();
                wifi7MLOOnOffJson.put("mld_enable", "0");
                result = asDevice.setWiFi7MLOOnOffV2(asCommit, wifi7MLOOnOffJson.toString());
            } catch (JSONException e) {
                Log.d("AiHome", "setWiFi7MLOOnOffV2 exception", e);
                return Boolean.FALSE;
            }
        } else {
            result = asDevice.setWiFi7MLOFeature(new ASCommit(), false);
        }
        // Failures return FALSE instead of throwing, so the WISP chain carries on.
        if (!result) {
            Log.d("AiHome", "WISPModeViewModel: Set MLO on/off failed.");
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    private String getApList() {
        ASDevice asDevice = asDeviceLiveData.getValue();
        if (asDevice == null) {
            throw new RuntimeException("ASDevice object is null");
        }
        String listJson = null;
        int retry = 0;
        int maxRetries = 20;
        int consecutiveFails = 0;
        // At most 20 attempts are made, each after a one-second sleep. An empty get_ap_info array
        // or an unparsable reply just uses up an attempt. Only a failed device call counts toward
        // the failure limit.
        while(retry < maxRetries) {
            Log.d("AiWizard", "RT_getAPList - count : " + retry);
            try {
                TimeUnit.SECONDS.sleep(1);
            } catch (InterruptedException e) {
                // An interrupted sleep is logged and the loop goes on.
                Log.d("AiWizard", "APListFragment - getAPList sleep exception", e);
            }

            ASCommit asCommit = new ASCommit();

            // Try to get device APList
            if(!asDevice.getApList(asCommit)) {
                // The counter is never reset after a successful call, so the third failed call in
                // total ends the scan.
                consecutiveFails++;
                if (consecutiveFails > 2) {
                    throw new RuntimeException("getAPList exception");
                }
            } else { // Read/parse device APList
                try {
                    JSONObject jsonObject = new JSONObject(asCommit.message);
                    LogHelper.logChunked(jsonObject.toString(), "AiWizard");
                    JSONArray apListArray = jsonObject.getJSONArray("get_ap_info");
                    if (apListArray.length() > 0) {
                        listJson = apListArray.toString();
                        break;
                    }
                } catch (JSONException e) {
                    Log.d("AiWizard", "APListFragment - JSON exception", e);
                }
            }
            retry++;
        }

        // This is reached when all 20 attempts pass without a non-empty list.
        if (listJson == null) {
            throw new RuntimeException("getAPList failed.");
        } else {
            return listJson;
        }
    }

    private List<APModel> parseApList(String json) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<APModel>>() {}.getType();
        List<APModel> apList = gson.fromJson(json, type);

        // Entries that share band and SSID collapse to one, keyed e.g. "5G_Home". The stronger
        // RSSI wins, and on equal RSSI the first one seen stays.
        Map<String, APModel> bandAndSsidToApMap = new LinkedHashMap<>();
        for (APModel ap : apList) {
            bandAndSsidToApMap.merge(
                    ap.getBand() + "_" + ap.getSsid(),
                    ap,
                    (existing, candidate) -> pickStrongerAp(existing, candidate)
            );
        }
        // Mode 1 orders by signal strength.
        return sortApList(new ArrayList<>(bandAndSsidToApMap.values()), 1);
    }

    // Mode 2 sorts by SSID, mode 3 by MAC, any other mode by signal strength
    private List<APModel> sortApList(List<APModel> apModelList, int sortByMode) {
        // A null filter acts as "". Since empty SSIDs are dropped below, no entry is then lifted
        // to the front.
        String curSsid = ssidFilter.getValue();
        if(curSsid == null) curSsid = "";
        String finalFilterSsid = curSsid;
        // Priority #1
        Comparator<APModel> ssidComparator = Comparator.comparing(ap -> {
            try {
                return URLDecoder.decode(ap.getSsid(), "UTF-8").equals(finalFilterSsid) ? 0 : 1;
            } catch (UnsupportedEncodingException e) {
                return 0;
            }
        });
        if (sortByMode == 3) {
            // Combine with other sorting criteria / Priority #2
            ssidComparator = ssidComparator.thenComparing(APModel::getMac).thenComparing(apComparator);
        } else if (sortByMode == 2) {
            ssidComparator = ssidComparator.thenComparing(APModel::getSsid).thenComparing(apComparator);
        } else {
            // RSSI is compared numerically, strongest first, so -40 sorts before -70.
            ssidComparator = ssidComparator.thenComparing(ap -> Integer.valueOf(ap.getRssi()), Comparator.reverseOrder()).thenComparing(apComparator);
        }

        // Entries with an empty SSID or an empty RSSI are left out of the result.
        return apModelList.stream()
                .filter(apModel -> !apModel.getSsid().isEmpty() && !apModel.getRssi().isEmpty() )
                .sorted(ssidComparator)
                .collect(Collectors.toList());
    }

    private int parseRssi(String rssi) {
        try {
            return Integer.parseInt(rssi);
        } catch (NumberFormatException e) {
            // A non-numeric RSSI counts as 0, which beats any negative reading in pickStrongerAp.
            return 0;
        }
    }

    private APModel pickStrongerAp(APModel existing, APModel candidate) {
        int existingRssi = parseRssi(existing.getRssi());
        int candidateRssi = parseRssi(candidate.getRssi());
        return candidateRssi > existingRssi ? candidate : existing;
    }

    private Boolean startScanApList() {
        ASDevice asDevice = asDeviceLiveData.getValue();
        if (asDevice == null) {
            throw new RuntimeException("ASDevice object is null");
        }
        ASCommit asCommit = new ASCommit();
        if(!asDevice.startScanApList(asCommit)) {
            throw new RuntimeException("startScanAPList failed.");
        }
        return Boolean.TRUE;
    }

    private List<APModel> getKnownAps(ASCommit asCommit, List<APModel> scannedApList) {
        ASDevice asDevice = asDeviceLiveData.getValue();
        if (asDevice == null) {
            throw new RuntimeException("ASDevice object is null");
        }

        if(asDevice.getWlcProfileList(asCommit)) {
            try {
                return parseKnownApsFromJson(asCommit.message, scannedApList);
            } catch (Exception e) {
                Log.d("AiHome", "getKnownAp - JSON exception", e);
                throw new RuntimeException(e);
            }
        } else {
            // A failed read returns null, which onKnownApsLoaded publishes the same way as an
            // error.
            return null;
        }
    }

    private List<APModel> parseKnownApsOnSuccess(ASCommit asCommit, List<APModel> scannedApList, Boolean success) {
        if (success) {
            try {
                return parseKnownApsFromJson(asCommit.message, scannedApList);
            } catch (Exception e) {
                Log.d("AiHome", "deleteKnownAp - JSON exception", e);
                throw new RuntimeException(e);
            }
        } else {
            return null;
        }
    }

    private Boolean removeKnownApConfig(APModel apModel, ASCommit asCommit) {
        ASDevice asDevice = asDeviceLiveData.getValue();
        if (asDevice == null) {
            throw new RuntimeException("ASDevice object is null");
        }

        try {
            // This works on the profile list cached in asDevice.wlcProfileJson, not on a fresh
            // read.
            JSONObject wlcProfile = new JSONObject(asDevice.wlcProfileJson);
            JSONArray wlcProfileList = wlcProfile.getJSONArray("wlc_profile_list");

            for(int i = 0; i < wlcProfileList.length(); i++) {
                JSONObject profile = wlcProfileList.getJSONObject(i);
                String band = indexToBand(profile.optInt("band", 0)); // default to 2G
                String ssid = profile.optString("ssid", "");
                String pwd = profile.optString("wpa_psk", "");
                String secu = profile.optString("auth_mode_x", "");
                String wep = profile.optString("crypto", "");
                // All five fields must match, with the SSID compared as stored, not URL-decoded.
                // Only the first match is removed, and with no match the list is written back
                // unchanged.
                if(ssid.equals(apModel.getSsid()) && band.equals(apModel.getBand())
                        && pwd.equals(apModel.getWpaPsk())
                        && secu.equals(apModel.getAuthentication())
                        && wep.equals(apModel.getEncryption())) {
                    wlcProfileList.remove(i);
                    break;
                }
            }
            wlcProfile.put("wlc_profile_list", wlcProfileList);
            return asDevice.setWlcProfileList(asCommit, wlcProfile.toString());
        } catch (JSONException e) {
            Log.d("AiHome", "deleteKnownAp - JSON exception", e);
            throw new RuntimeException(e);
        }
    }

    private Boolean setKnownAPModuleProfile(APModel apModel, String pwd) {
        boolean result;
        // Open networks store no profile and count as success.
        if (apModel.getEncryption().equalsIgnoreCase("NONE")) {
            return Boolean.TRUE;
        }
        ASDevice asDevice = asDeviceLiveData.getValue();
        if (asDevice == null) {
            throw new RuntimeException("ASDevice object is null");
        }

        try {
            JSONObject wlcProfile;
            // An empty cached profile list starts a new object, and a missing wlc_profile_list
            // starts a new array.
            if (!asDevice.wlcProfileJson.isEmpty()) {
                wlcProfile = new JSONObject(asDevice.wlcProfileJson);
            } else {
                wlcProfile = new JSONObject();
            }

            JSONArray wlcProfileList = wlcProfile.optJSONArray("wlc_profile_list");
            if (wlcProfileList == null) {
                wlcProfileList = new JSONArray();
            }
            // The auth mode is always converted here, whatever isAuthInShortForm says.
            String auth = apModel.getAuthentication() != null ? WiFiUtils.toAuthKey(apModel.getAuthentication()) : "";
            String crypto = apModel.getEncryption() != null ? apModel.getEncryption().toLowerCase() : "";
            boolean found = false;

            String ssid = URLDecoder.decode(apModel.getSsid(), "UTF-8");
            // The band is stored as a string index, e.g. "5G" becomes "1". optString reads numeric
            // bands as strings too, so both stored forms match.
            String band = String.valueOf(bandToIndex(apModel.getBand()));
            // This is Unix time in seconds.
            String timeStamp = String.valueOf(System.currentTimeMillis()/1000);
            for (int i = 0; i < wlcProfileList.length(); i++) {
                JSONObject profile = wlcProfileList.optJSONObject(i);
                String existingSsid = profile.optString("ssid", "");
                String existingBand = profile.optString("band", "");

                if (ssid.equals(existingSsid) && band.equals(existingBand)) {
                    profile.put("wpa_psk", pwd);
                    profile.put("auth_mode_x", auth);
                    profile.put("crypto", crypto);
                    profile.put("timestamp", timeStamp);
                    found = true;
                    break;
                }
            }

            if (!found) {
                JSONObject newProfile = new JSONObject();
                newProfile.put("band", band);
                newProfile.put("ssid", ssid);
                newProfile.put("wpa_psk", pwd);
                newProfile.put("auth_mode_x", auth);
                newProfile.put("crypto", crypto);
                // New profiles get pin "0" and an empty nickname.
                newProfile.put("pin", "0");
                newProfile.put("nickname", "");
                newProfile.put("timestamp", timeStamp);

                wlcProfileList.put(newProfile);
            }

            wlcProfile.put("wlc_profile_list", wlcProfileList);
            result = asDevice.setWlcProfileList(new ASCommit(), wlcProfile.toString());

            if(!result) {
                throw new RuntimeException("setKnownApFuture failed.");
            }
        } catch (Exception e) {
            Log.d("AiWizard", "setKnownApFuture exception ", e);
            // failures are only logged; the setup continues
            result = true;
        }

        return result;
    }

    private String getWispPreAuthPap(int band) {
        ASDevice asDevice = asDeviceLiveData.getValue();
        if (asDevice == null) {
            throw new RuntimeException("ASDevice object is null");
        }
        String result = "";
        int consecutiveFails = 0;
        // Up to 60 polls run two seconds apart, about two minutes in all. An empty message keeps
        // the polling going, and "" is returned if no message ever arrives.
        int maxLoop = 60;
        for (int i = 0; i < maxLoop; i++) {
            try {
                TimeUnit.SECONDS.sleep(2);
            } catch (InterruptedException e) {
                Log.d("AiWizard", "APListFragment - RT_setWISPPreAuthPAP sleep exception", e);
                // Interruption returns a marker string instead of throwing.
                return "Task interrupted";
            }
            Log.d("AiWizard", "RT_getWISPPreAuthPAP i = " + i);
            ASCommit asCommit = new ASCommit();
            if(!asDevice.getWispPreAuthPap(asCommit, band)) { // Try to get WISP preAuth dialog info
                // Failures are counted over all polls, so the fourth failed call throws.
                consecutiveFails++;
                if(consecutiveFails > 3) {
                    throw new RuntimeException("getWISPPreAuthPAP exception");
                }
            } else {
                result = asCommit.message;
                if(!result.isEmpty()) break;
            }
        }
        return result;
    }
}
