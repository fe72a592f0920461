package com.valvibex.aiwizardlibrary;

/**
 * One kind of device the wizard can set up: the SSID its setup network broadcasts, its bands, how
 * to sign in to it, how long it takes to reboot after setup, how often to look for it again, and
 * its setup mode ("SetupRouter", "SetupRepeater" or "SetupClientMode").
 */
public class DUTInfo {
    private static final int BAND_2G = 1;
    private static final int BAND_5G = 2;

    public String modelName;
    public String ssid;
    public String ipAddress;
    public int port;
    public String userid;
    public String password;
    public String security;
    public int waitForReboot;
    public int infosvDiscoverRetry;
    public int wifiConnectRetry;
    public String setupMode;
    private final int bands;

    /**
     * bands: 1 for 2.4 GHz, 2 for 5 GHz, 3 for both. The two keys are part of the table but not
     * read.
     */
    public DUTInfo(String modelName, String ssid, int bands, String ipAddress, int port,
                   String userid, String password, String security, String wepKey, String wpaKey,
                   int waitForReboot, int infosvDiscoverRetry, int wifiConnectRetry, String setupMode) {
        this.modelName = modelName;
        this.ssid = ssid;
        this.bands = bands;
        this.ipAddress = ipAddress;
        this.port = port;
        this.userid = userid;
        this.password = password;
        this.security = security;
        this.waitForReboot = waitForReboot;
        this.infosvDiscoverRetry = infosvDiscoverRetry;
        this.wifiConnectRetry = wifiConnectRetry;
        this.setupMode = setupMode;
    }

    public boolean is2GHzBandSupported() {
        return (bands & BAND_2G) != 0;
    }

    public boolean is5GHzBandSupported() {
        return (bands & BAND_5G) != 0;
    }
}
