/*
 * Fills an Android WifiConfiguration from an AP_INFO record: it clears the five allowed-* bit
 * sets, quotes the SSID, then sets a key and bits by ap.encrypt and ap.auth. applyPapInfo sends a
 * PAP_INFO down the same path.
 */
package com.teltario.engine;

import android.net.wifi.WifiConfiguration;

import com.valvibex.DUTUtil.AP_INFO;
import com.valvibex.DUTUtil.PAP_INFO;

public class MyFunctions {

    public MyFunctions() {
    }

    /**
     * Mutates and returns the same object; a null wifiConfig comes back as null without ap being
     * read.
     */
    public static WifiConfiguration applyApInfo(AP_INFO ap, WifiConfiguration wifiConfig) {
        if (wifiConfig != null) {
            // Clearing first drops bits left by an earlier setup, so only this record's choices
            // remain.
            wifiConfig.allowedAuthAlgorithms.clear();
            wifiConfig.allowedKeyManagement.clear();
            wifiConfig.allowedGroupCiphers.clear();
            wifiConfig.allowedPairwiseCiphers.clear();
            wifiConfig.allowedProtocols.clear();
            int eframe = ap.encrypt;
            wifiConfig.SSID = "\"" + ap.ssid + "\"";
            if (eframe == 1) {
                // use_wepkey_index counts from 1: a value of 1 selects wepkeys[0], fills
                // wepKeys[0] and sets the transmit index to 0.
                int key_index = ap.use_wepkey_index - 1;
                String pwd = ap.wepkeys[key_index];
                // Keys of 10 or 26 characters are set as they are, any other key is quoted
                if (pwd.length() == 10 || pwd.length() == 26) {
                    wifiConfig.wepKeys[key_index] = pwd;
                } else {
                    wifiConfig.wepKeys[key_index] = "\"" + pwd + "\"";
                }
                wifiConfig.wepTxKeyIndex = key_index;
                // auth 0 sets only bit 0, auth 1 only bit 1, and any other value sets both.
                if (ap.auth == 0) {
                    wifiConfig.allowedAuthAlgorithms.set(0);
                } else if (ap.auth == 1) {
                    wifiConfig.allowedAuthAlgorithms.set(1);
                } else {
                    wifiConfig.allowedAuthAlgorithms.set(0);
                    wifiConfig.allowedAuthAlgorithms.set(1);
                }
                wifiConfig.allowedKeyManagement.set(0);
                wifiConfig.allowedGroupCiphers.set(0);
                wifiConfig.allowedGroupCiphers.set(1);
                wifiConfig.allowedPairwiseCiphers.set(2);
                wifiConfig.allowedPairwiseCiphers.set(1);
                wifiConfig.allowedProtocols.set(1);
                wifiConfig.allowedProtocols.set(0);
            } else if (eframe == 2 || eframe == 3) {
                // With encrypt 2 or 3, only auth 2 or 4 stores wpakey as a quoted pre-shared key;
                // any other auth gets key-management bit 0 and no key, like an unencrypted record.
                if (ap.auth == 4 || ap.auth == 2) {
                    wifiConfig.preSharedKey = "\"" + ap.wpakey + "\"";
                    wifiConfig.allowedKeyManagement.set(1);
                    wifiConfig.allowedGroupCiphers.set(3);
                    wifiConfig.allowedGroupCiphers.set(2);
                    wifiConfig.allowedPairwiseCiphers.set(2);
                    wifiConfig.allowedPairwiseCiphers.set(1);
                    wifiConfig.allowedProtocols.set(1);
                    wifiConfig.allowedProtocols.set(0);
                } else {
                    wifiConfig.allowedKeyManagement.set(0);
                }
            } else {
                wifiConfig.allowedKeyManagement.set(0);
            }
        }
        return wifiConfig;
    }

    public static WifiConfiguration applyPapInfo(PAP_INFO pap, WifiConfiguration wifiConfig) {
        if (wifiConfig != null) {
            return applyApInfo(pap, wifiConfig);
        }
        return wifiConfig;
    }
}
