/*
 * Fetches a device's dual-WAN configuration and its Ethernet port status on background futures,
 * parses the JSON with Gson, and posts the results to LiveData. referenceASDevice must be called
 * first: each fetch reads the device from asDeviceLiveData on its worker thread and completes
 * exceptionally if none is set. A failed device call yields "", which the parsers turn into a null
 * map or an EthernetPortInfo with empty names. Dual-WAN errors set a failure flag, while
 * port-status errors are only logged. A default QR-code password is stored and handed back
 * unchanged.
 */
package com.valvibex.aiwizard.viewmodel;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.teltario.aihome.model.DualWanConfigModel;
import com.teltario.aihome.model.EthernetPortStatusModel;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.google.gson.Gson;

import java.util.Map;

import java9.util.concurrent.CompletableFuture;

public class QISWiFiGetViewModel extends AndroidViewModel {

    private final MutableLiveData<ASDevice> asDeviceLiveData = new MutableLiveData<>();
    private final MutableLiveData<Map<String, DualWanConfigModel.EthernetWan>> ethernetWanMapLiveData = new MutableLiveData<>();
    /**
     * Set to true only when getDualWANConfig completes exceptionally, and never reset here.
     */
    private final MutableLiveData<Boolean> parserEthernetWanMapFailedLiveData = new MutableLiveData<>();
    private final MutableLiveData<EthernetPortInfo> ethernetPortInfoWithCableLiveData = new MutableLiveData<>();
    /**
     * Shared by both parser futures.
     */
    private Gson gson = new Gson();
    /**
     * Starts as "" rather than null.
     */
    private final MutableLiveData<String> qrCodeDefaultPWDLiveData = new MutableLiveData<>("");

    public QISWiFiGetViewModel(@NonNull Application application) {
        super(application);
    }

    private CompletableFuture<String> getDualWANConfigFuture() {
        return CompletableFuture.supplyAsync(() -> {
            ASDevice asDevice = asDeviceLiveData.getValue();
            if (asDevice == null) {
                throw new RuntimeException("ASDeviceLiveData is null");
            }
            ASCommit commit = new ASCommit();
            if (!asDevice.getDualWanConfig(commit)) {
                Log.d("AiWizard", "QISWiFiGetViewModel: getDualWANConfigFuture failed. asDevice.getDualWanConfig failed");
                return "";
            } else {
                // After a successful call the JSON is read from the device's dualWanConfig field,
                // not from commit.message.
                String dualWANConfigJSONString = asDevice.dualWanConfig;
                Log.i("AiWizard", "QISWiFiGetViewModel: getDualWANConfigFuture success. dualWANConfigJSONString = " + dualWANConfigJSONString);
                return dualWANConfigJSONString;
            }
        });
    }

    private CompletableFuture<String> getEthernetPortStatusFuture() {
        return CompletableFuture.supplyAsync(() -> {
            ASDevice asDevice = asDeviceLiveData.getValue();
            if (asDevice == null) {
                throw new RuntimeException("ASDeviceLiveData is null");
            }
            // Only for the new phymap_default design.
            if (asDevice.newPhymapDefaultSupport < 1) {
                Log.d("AiWizard", "QISWiFiGetViewModel: getEthernetPortStatusFuture failed. asDevice.new_phymap_default_support < 1");
                return "";
            }
            ASCommit commit = new ASCommit();
            // Queries the ports for this device's own deviceId; the JSON comes back in
            // commit.message.
            if (!asDevice.getEthernetPortStatus(commit, asDevice.deviceId)) {
                Log.d("AiWizard", "QISWiFiGetViewModel: getEthernetPortStatusFuture failed. asDevice.getEthernetPortStatus failed");
                return "";
            }
            return commit.message;
        });
    }

    private CompletableFuture<Map<String, DualWanConfigModel.EthernetWan>> parserDualWANConfigFuture(String dualWANConfigJSONString) {
        return CompletableFuture.supplyAsync(() -> {
            // An empty string from a failed fetch maps to null, so the caller posts a null map
            // rather than raising the failure flag.
            if (dualWANConfigJSONString.isEmpty()) {
                return null;
            }
            DualWanConfigModel dualWanConfig = gson.fromJson(dualWANConfigJSONString, DualWanConfigModel.class);
            if (dualWanConfig == null) {
                return null;
            } else {
                // Gson leaves a field that is absent from the JSON as null, so the result can be
                // null here too.
                return dualWanConfig.ethernetWanMap;
            }
        });
    }

    private CompletableFuture<EthernetPortInfo> parserEthernetPortStatusFuture(String ethernetPortStatusJSONString) {
        return CompletableFuture.supplyAsync(() -> {
            // Empty input and every missing piece below give an EthernetPortInfo with two empty
            // names instead of null.
            if (ethernetPortStatusJSONString.isEmpty()) {
                return new EthernetPortInfo("", "");
            }

            EthernetPortStatusModel ethernetPortStatusModel = gson.fromJson(ethernetPortStatusJSONString, EthernetPortStatusModel.class);
            if (ethernetPortStatusModel == null) {
                return new EthernetPortInfo("", "");
            }
            ASDevice asDevice = asDeviceLiveData.getValue();
            if (asDevice == null) {
                return new EthernetPortInfo("", "");
            }

            String ifName = "";
            String uiDisplayName = "";
            // Port status is keyed by deviceId, and each entry is a map of that device's ports.
            Map<String, EthernetPortStatusModel.PortInfo> portInfoMap = ethernetPortStatusModel.getPortInfo().get(asDevice.deviceId);
            if (portInfoMap == null) {
                return new EthernetPortInfo("", "");
            }

            // Takes the first port whose isOn is "1", in the map's iteration order. For example,
            // ports with isOn "0" then "1" yield the second port's names; with no such port, both
            // names stay "".
            for (EthernetPortStatusModel.PortInfo portInfo : portInfoMap.values()) {
                if ("1".equals(portInfo.getIsOn())) {
                    ifName = portInfo.getIfname();
                    uiDisplayName = portInfo.getUiDisplay();
                    break;
                }
            }

            return new EthernetPortInfo(ifName, uiDisplayName);
        });
    }

    public MutableLiveData<ASDevice> getASDeviceLiveData() {
        return asDeviceLiveData;
    }

    public void getDualWANConfig() {
        getDualWANConfigFuture().thenCompose(dualWANConfigJSONString -> {
            return parserDualWANConfigFuture(dualWANConfigJSONString);
        }).whenComplete((ethernetWanMap, throwable) -> {
            if (throwable != null) {
                Log.e("AiWizard", "QISWiFiGetViewModel: getDualWANConfig failed", throwable);
                // Raises the failure flag and returns, so the map LiveData is left unchanged.
                parserEthernetWanMapFailedLiveData.postValue(true);
                return;
            }
            // Posts null when the fetch failed or the config held no map.
            ethernetWanMapLiveData.postValue(ethernetWanMap);
        });
    }

    public MutableLiveData<EthernetPortInfo> getEthernetPortInfoWithCable() {
        return ethernetPortInfoWithCableLiveData;
    }

    public void getEthernetPortStatus() {
        getEthernetPortStatusFuture().thenCompose(ethernetPortStatusJSONString -> {
            return parserEthernetPortStatusFuture(ethernetPortStatusJSONString);
        }).whenComplete((ethernetPortInfo, throwable) -> {
            if (throwable != null) {
                Log.e("AiWizard", "QISWiFiGetViewModel: getEthernetPortStatus failed", throwable);
                // Errors are only logged, and the port-info LiveData keeps its previous value.
                return;
            }
            ethernetPortInfoWithCableLiveData.postValue(ethernetPortInfo);
        });
    }

    public MutableLiveData<Map<String, DualWanConfigModel.EthernetWan>> getEthernetWanMapLiveData() {
        return ethernetWanMapLiveData;
    }

    public MutableLiveData<Boolean> getParserEthernetWanMapFailedLiveData() {
        return parserEthernetWanMapFailedLiveData;
    }

    public MutableLiveData<String> getQrCodeDefaultPWDLiveData() {
        return qrCodeDefaultPWDLiveData;
    }

    /**
     * Uses setValue, so this must be called on the main thread before either fetch.
     */
    public void referenceASDevice(ASDevice asDevice) {
        asDeviceLiveData.setValue(asDevice);
    }

    public void setQrCodeDefaultPWDLiveData(String defaultPassword) {
        qrCodeDefaultPWDLiveData.setValue(defaultPassword);
    }

    /**
     * Holds the interface name and display name of the port found with isOn "1"; both are "" when
     * no port was found or a step failed.
     */
    public static class EthernetPortInfo {
        private String ifName;
        private String uiDisplayName;

        public EthernetPortInfo(String ifName, String uiDisplayName) {
            this.ifName = ifName;
            this.uiDisplayName = uiDisplayName;
        }

        public String getIfName() {
            return ifName;
        }

        public String getUiDisplayName() {
            return uiDisplayName;
        }
    }
}
