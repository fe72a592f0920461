/*
 * Holds the router properties that the BLE wizard screens read. These include the IDs used for the
 * icon lookup, the credential length limits, and the raw RC support JSON that gets parsed for
 * flags.
 */
package com.valvibex.aiwizard.newble;

public class Router {
    public String aaeDeviceID;
    public String productID;
    public String macAddress;
    public int bleAPILevel;
    public String tCode;
    public String odmPID;
    public int maxUsernameLength;
    public int maxPasswordLength;
    public String rcSupportJSONString;
    public String coBrand;
    /**
     * This is the only field with an explicit initial value. The other ints start at 0 and the
     * Strings start as null.
     */
    public int asus_pp_support = 0;
}
