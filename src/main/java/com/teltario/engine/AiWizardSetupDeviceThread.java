/*
 * Carries out the wizard's device setup step on a worker thread and reports the outcome only
 * through engine.wizardStep: 1 on success, -1 on any failure. It asks the shared connected DUTUtil
 * to enter client or repeater mode using the last connected SSID and BSSID, clears the process
 * network binding, waits setupWaitTime, then registers phone Wi-Fi profiles for the resulting
 * networks. It joins the chosen profile and polls a bounded number of times for a matching Wi-Fi
 * connection, then rescans the LAN until the same device is found again. The config, context and
 * engine fields must be set before start(); the shared static AiWizardEngine.deviceInfo is read
 * first and replaced on success.
 */
package com.teltario.engine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.valvibex.DUTUtil.DUTUtil;

import java.util.ArrayList;
import java.util.List;

class AiWizardSetupDeviceThread extends Thread
{
    DUTConfiguration config;
    Context context;
    AiWizardEngine engine;

    @Override
    public void run() {
        // dutInfo is read once and reused below; its setupType selects the mode both for the
        // device call and for the profile setup that follows.
        final DUTInfo dutInfo = AiWizardEngine.deviceInfo.getDutInfo();
        int setupResult;
        // setupType is matched by substring and client mode is tested first, so a value containing
        // both names takes the client path.
        if (dutInfo.setupType.contains("SetupClientMode")) {
            final String ssid = AiWizardEngine.lastConnectedSsid;
            final String bssid = AiWizardEngine.lastConnectedBssid;
            final DUTUtil dutUtil = AiWizardEngine.connectedDutUtil;
            final DUTConfiguration config = this.config;
            // Client mode sends both parent AP configs together with the last connected network's
            // SSID and BSSID.
            setupResult = dutUtil.setupClientMode(config.pap2g, config.pap5g, ssid, bssid);
            // The time is recorded whatever the setup result is.
            AiWizardEngine.lastConnectedTime = System.currentTimeMillis();
        }
        else {
            // A setupType naming neither mode fails the step without calling the device.
            if (!dutInfo.setupType.contains("SetupRepeater")) {
                this.engine.wizardStep = -1;
                return;
            }
            final String ssid = AiWizardEngine.lastConnectedSsid;
            final String bssid = AiWizardEngine.lastConnectedBssid;
            final DUTUtil dutUtil = AiWizardEngine.connectedDutUtil;
            final DUTConfiguration config = this.config;
            // Repeater mode also sends both of the repeater's own AP configs.
            setupResult = dutUtil.setupRepeater(config.pap2g, config.pap5g, config.ap2g, config.ap5g, ssid, bssid);
            AiWizardEngine.lastConnectedTime = System.currentTimeMillis();
        }
        // Any result but success from the DUTUtil setup call counts as failure.
        if (setupResult != DUTUtil.DUT_RESULT_SUCCESS) {
            this.engine.wizardStep = -1;
            return;
        }
        AiWizardLog.debug("AiWizard", "wizard3SetupDevice setup OK");
        // Unbinding here lets the later Wi-Fi and LAN calls use the system default network instead
        // of a network the process was bound to.
        final Context engineContext = this.engine.context;
        if (engineContext != null) {
            final ConnectivityManager connectivityManager = (ConnectivityManager)engineContext.getSystemService("connectivity");
            if (connectivityManager != null) {
                connectivityManager.bindProcessToNetwork(null);
                AiWizardLog.debug("AiWizard", "bindProcessToNetwork null");
            }
        }
        try {
            // Gives the device setupWaitTime milliseconds to apply its settings; an interrupt only
            // prints a trace and the flow continues.
            Thread.sleep(dutInfo.setupWaitTime);
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        // this.context, not engine.context, is used for the Wi-Fi manager and the LAN scan, so
        // without it the step fails here.
        if (this.context == null) {
            this.engine.wizardStep = -1;
            return;
        }
        final WifiManager wifiManager = (WifiManager)this.context.getSystemService("wifi");
        if (wifiManager == null) {
            this.engine.wizardStep = -1;
            return;
        }
        WifiConfiguration papConfiguration;
        WifiConfiguration apConfiguration;
        if (dutInfo.setupType.contains("SetupClientMode")) {
            // Reuses a saved profile whose SSID equals the parent 2.4 GHz SSID wrapped in quotes,
            // compared case-insensitively; with several matches the last one wins, and with none a
            // new profile is built and added.
            final List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
            papConfiguration = null;
            if (configuredNetworks != null) {
                for (final WifiConfiguration wifiConfiguration : configuredNetworks) {
                    final String ssid = wifiConfiguration.SSID;
                    if (ssid == null) {
                        continue;
                    }
                    if (!ssid.equalsIgnoreCase("\"" + this.config.pap2g.ssid + "\"")) {
                        continue;
                    }
                    papConfiguration = wifiConfiguration;
                }
            }
            if (papConfiguration == null) {
                papConfiguration = MyFunctions.applyPapInfo(this.config.pap2g, new WifiConfiguration());
                // addNetwork returns -1 on failure, which the target choice below checks.
                papConfiguration.networkId = wifiManager.addNetwork(papConfiguration);
            }
            // Client mode has no network of its own, so the parent profile becomes the target.
            apConfiguration = null;
        }
        else {
            if (!dutInfo.setupType.contains("SetupRepeater")) {
                this.engine.wizardStep = -1;
                return;
            }
            // One snapshot of saved profiles is taken here and reused by all three searches below.
            final List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
            if (dutInfo.isAp2gEnabled()) {
                if (configuredNetworks != null) {
                    for (final WifiConfiguration wifiConfiguration : configuredNetworks) {
                        final String ssid = wifiConfiguration.SSID;
                        if (ssid == null) {
                            continue;
                        }
                        if (!ssid.equalsIgnoreCase("\"" + this.config.ap2g.ssid + "\"")) {
                            continue;
                        }
                        // Saved profiles with the repeater's 2.4 GHz SSID are removed so the
                        // freshly built profile is the one joined.
                        wifiManager.removeNetwork(wifiConfiguration.networkId);
                    }
                }
                // The 2.4 GHz repeater profile is the preferred join target when that band is
                // enabled.
                apConfiguration = MyFunctions.applyApInfo(this.config.ap2g, new WifiConfiguration());
                apConfiguration.networkId = wifiManager.addNetwork(apConfiguration);
            }
            else {
                apConfiguration = null;
            }
            if (dutInfo.isAp5gEnabled()) {
                if (configuredNetworks != null) {
                    for (final WifiConfiguration wifiConfiguration : configuredNetworks) {
                        final String ssid = wifiConfiguration.SSID;
                        if (ssid == null) {
                            continue;
                        }
                        if (!ssid.equalsIgnoreCase("\"" + this.config.ap5g.ssid + "\"")) {
                            continue;
                        }
                        wifiManager.removeNetwork(wifiConfiguration.networkId);
                    }
                }
                // The 5 GHz repeater profile is saved on the phone but is not chosen as the join
                // target.
                WifiConfiguration ap5gConfiguration = MyFunctions.applyApInfo(this.config.ap5g, new WifiConfiguration());
                ap5gConfiguration.networkId = wifiManager.addNetwork(ap5gConfiguration);
            }
            // The parent profile is still found or added so it can serve as the fallback target.
            papConfiguration = null;
            if (configuredNetworks != null) {
                for (final WifiConfiguration wifiConfiguration : configuredNetworks) {
                    final String ssid = wifiConfiguration.SSID;
                    if (ssid == null) {
                        continue;
                    }
                    if (!ssid.equalsIgnoreCase("\"" + this.config.pap2g.ssid + "\"")) {
                        continue;
                    }
                    papConfiguration = wifiConfiguration;
                }
            }
            if (papConfiguration == null) {
                papConfiguration = MyFunctions.applyPapInfo(this.config.pap2g, new WifiConfiguration());
                papConfiguration.networkId = wifiManager.addNetwork(papConfiguration);
            }
        }
        // Prefer the repeater's own network; fall back to the parent AP network
        WifiConfiguration targetConfiguration = apConfiguration;
        // For example, with the 2.4 GHz AP disabled, or its addNetwork returning -1, the parent
        // profile is joined instead.
        if (targetConfiguration == null || targetConfiguration.networkId == -1) {
            targetConfiguration = papConfiguration;
        }
        AiWizardLog.debug("AiWizard", "wizard3SetupDevice networkId " + targetConfiguration.networkId);
        // With no usable network id the join and polling are skipped and the flow goes straight to
        // discovery.
        if (targetConfiguration.networkId != -1) {
            if (wifiManager.enableNetwork(targetConfiguration.networkId, true)) {
                AiWizardLog.debug("AiWizard", "wifi.enableNetwork() return true " + targetConfiguration.SSID);
            }
            else {
                AiWizardLog.debug("AiWizard", "wifi.enableNetwork() return false " + targetConfiguration.SSID);
            }
            // Each pass sleeps 4 s first; passes 1 to 30 check the connection and the 31st fails
            // the step, about 124 s after the first enable.
            int loopCount = 0;
            while (true) {
                try {
                    Thread.sleep(4000L);
                }
                catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                if (++loopCount > 30) {
                    AiWizardLog.debug("AiWizard", "wizard3SetupDevice false loopCount = " + loopCount);
                    this.engine.wizardStep = -1;
                    return;
                }
                final ConnectivityManager connectivityManager = (ConnectivityManager)this.engine.context.getSystemService("connectivity");
                if (connectivityManager != null) {
                    final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo != null) {
                        final boolean connected = activeNetworkInfo.isConnected();
                        boolean isWifi = true;
                        // Any active network but Wi-Fi does not count as joined.
                        if (activeNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                            isWifi = false;
                        }
                        if (connected && isWifi) {
                            final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                            if (connectionInfo != null) {
                                AiWizardLog.debug("AiWizard", connectionInfo.toString());
                                String connectedSsid;
                                if (connectionInfo.getSSID() != null) {
                                    connectedSsid = connectionInfo.getSSID();
                                }
                                else {
                                    connectedSsid = "";
                                }
                                // Quotes are stripped and re-added so a reported SSID with or
                                // without quotes matches the quoted profile SSID, e.g. both MyNet
                                // and "MyNet" become "MyNet".
                                final String unquotedSsid = connectedSsid.replace("\"", "");
                                if (targetConfiguration.SSID != null && targetConfiguration.SSID.equalsIgnoreCase("\"" + unquotedSsid + "\"")) {
                                    break;
                                }
                            }
                        }
                        // While not yet on the target, the join is requested again on every pass.
                        if (targetConfiguration.networkId != -1) {
                            if (wifiManager.enableNetwork(targetConfiguration.networkId, true)) {
                                AiWizardLog.debug("AiWizard", "qisWaitRouterRestart enableNetwork true " + targetConfiguration.networkId);
                            }
                            else {
                                AiWizardLog.debug("AiWizard", "qisWaitRouterRestart enableNetwork false " + targetConfiguration.networkId);
                            }
                        }
                    }
                }
            }
        }
        DeviceInfo info = null;
        // Makes up to discoverRetryCount LAN scans, 3 s apart; a count of zero means no scan, so
        // info stays null and the step fails.
        for (int retry = 0; retry < dutInfo.discoverRetryCount; ++retry) {
            AiWizardLog.debug("AiWizard", "wizard3SetupDevice infosvDiscoverRetry " + retry);
            try {
                Thread.sleep(3000L);
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            // The device is recognised by comparing fields[6] of the info recorded before setup
            // with each scanned entry; the first match becomes the new shared deviceInfo, tied to
            // the joined profile.
            final AsusInfosv asusInfosv = AiWizardEngine.deviceInfo.getAsusInfos();
            final ArrayList<AsusInfosv> list = new ArrayList<AsusInfosv>();
            new NetworkScanHelper(this.context).scanDevices(list);
            if (list.size() != 0) {
                for (int i = 0; i < list.size(); ++i) {
                    if (asusInfosv.fields[6].toString().equals(list.get(i).fields[6].toString())) {
                        info = new DeviceInfo(list.get(i), targetConfiguration, dutInfo);
                        AiWizardEngine.deviceInfo = info;
                        info.setDutInfo(dutInfo);
                        break;
                    }
                }
                if (info != null) {
                    break;
                }
            }
        }
        AiWizardLog.debug("AiWizard", "wizard3SetupDevice check result");
        // Both known modes succeed once the device is found again; any other case falls through to
        // -1.
        if (info != null) {
            if (dutInfo.setupType.contains("SetupClientMode")) {
                this.engine.wizardStep = 1;
                return;
            }
            if (dutInfo.setupType.contains("SetupRepeater")) {
                this.engine.wizardStep = 1;
                return;
            }
        }
        this.engine.wizardStep = -1;
    }
}
