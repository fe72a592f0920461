/*
 * A mutable holder shared by the settings fragment and its delegate. Band fields hold "0" or
 * "1"-style text. A null Boolean means the value has not arrived yet.
 */
package com.teltario.aihome.energysaving;

public class EnergySavingAdvancedSettingsState {
    public String scheduleItems = "";
    public String lanPortConfig = "";
    public String wlbandAuto = "0";
    public String wlband = "0";
    public boolean ethernetBackhaulOn = false;
    public boolean lanDisableLocked = false;
    public boolean requestControlSupported = false;
    public Boolean ledOn = null;
    public Boolean ledScheduledByEs = null;
    public Boolean wifiScheduleControlled = null;

    public EnergySavingAdvancedSettingsState() {
    }
}
