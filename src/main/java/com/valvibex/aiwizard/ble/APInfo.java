/*
 * Holds one scanned access point's properties as strings, all starting empty.
 */
package com.valvibex.aiwizard.ble;

public class APInfo {
    public String Band = "";
    public String SSID = "";
    public String Channel = "";
    public String Authentication = "";
    public String Encryption = "";
    public String RSSI = "";
    public String MACAddress = "";
    public String WirelessMode = "";
    public String PhyMode = "";

    @Override
    public boolean equals(Object obj) {
        // Only SSID, Band, Authentication, Encryption and Channel are compared, so the same
        // network seen with a different RSSI, MAC address or mode counts as equal. A field set to
        // null on the compared object throws NullPointerException.
        if (obj instanceof APInfo) {
            APInfo compareAP = (APInfo)obj;
            if (compareAP.SSID.equals(this.SSID) && compareAP.Band.equals(this.Band) && compareAP.Authentication.equals(this.Authentication) && compareAP.Encryption.equals(this.Encryption) && compareAP.Channel.equals(this.Channel)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
