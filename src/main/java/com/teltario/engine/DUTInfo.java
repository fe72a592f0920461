package com.teltario.engine;

/**
 * What the wizard knows of one kind of device it can set up: the SSID prefix its setup network
 * uses, its bands, how to sign in to it, how long its setup takes, how often to look for it again
 * afterwards, and its setup type ("SetupRouter", "SetupRepeater" or "SetupClientMode").
 */
public class DUTInfo {
    private static final int BAND_2G = 1;
    private static final int BAND_5G = 2;

    public String ssidPrefix;
    public int port;
    public String username;
    public String password;
    public int setupWaitTime;
    public int discoverRetryCount;
    public String setupType;
    private final int bands;

    /**
     * bands: 1 for 2.4 GHz, 3 for 2.4 and 5 GHz. The model name, address, security mode, the two
     * keys and the sign-in retry count are part of the table but not read.
     */
    public DUTInfo(String modelName, String ssidPrefix, int bands, String ipAddress, int port,
                   String username, String password, String security, String wepKey, String wpaKey,
                   int setupWaitTime, int discoverRetryCount, int signInRetryCount, String setupType) {
        this.ssidPrefix = ssidPrefix;
        this.bands = bands;
        this.port = port;
        this.username = username;
        this.password = password;
        this.setupWaitTime = setupWaitTime;
        this.discoverRetryCount = discoverRetryCount;
        this.setupType = setupType;
    }

    public boolean isAp2gEnabled() {
        return (bands & BAND_2G) != 0;
    }

    public boolean isAp5gEnabled() {
        return (bands & BAND_5G) != 0;
    }

    public boolean hasDualBand() {
        return isAp2gEnabled() && isAp5gEnabled();
    }
}
