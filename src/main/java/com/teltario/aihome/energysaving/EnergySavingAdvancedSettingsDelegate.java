/*
 * Moves energy-saving schedule settings between a JSON item string, a shared
 * EnergySavingAdvancedSettingsState and the screen. It reaches the screen only through the Ui
 * interface and the host fragment's string resources. loadSettings reads JSON into the state and
 * the switches, and buildScheduleJson goes the other way by merging the switch values back over
 * state.scheduleItems. The update methods rebuild lock notes, the band summary and the schedule
 * warning from state fields, so a caller changes the state first and then calls the matching
 * update. lockLanDisable only ever sets its lock flag to true; updateLanDisableState then applies
 * that flag to the screen.
 */
package com.teltario.aihome.energysaving;

import android.util.Log;

import androidx.fragment.app.Fragment;

import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EnergySavingAdvancedSettingsDelegate {
    private final Fragment fragment;
    private final Ui ui;
    /**
     * state is held by reference. Writes the caller makes after construction are seen here, and
     * writes made here reach the caller.
     */
    private final EnergySavingAdvancedSettingsState state;

    public EnergySavingAdvancedSettingsDelegate(Fragment fragment, Ui ui, EnergySavingAdvancedSettingsState state) {
        this.fragment = fragment;
        this.ui = ui;
        this.state = state;
    }

    /**
     * Builds a band summary joined with "/", in the order of enabledBands, keeping a band only
     * when its bits are set in wlband. A wlband of "0" gives one fixed string. A non-numeric
     * wlband is logged and gives "". Example: enabledBands [2g1, 5g1] with wlband "5" (bits 1 and
     * 4) shows both labels, while wlband "8" gives "" because 5g2 is not in the list.
     */
    private String formatWifiBands(List enabledBands, String wlband) {
        if ("0".equals(wlband)) {
            return this.fragment.getString(2132020444);
        } else {
            int wlbandValue;
            try {
                wlbandValue = Integer.parseInt(wlband);
            } catch (NumberFormatException e) {
                String message = "EnergySavingAdvancedSettingsDelegate: Error parsing wlband to integer";
                Log.e("AiHome", message, e);
                return "";
            }

            // When 5g2 or 6g2 is also enabled, 5g1 or 6g1 takes a different label.
            boolean has5g2 = enabledBands.contains("5g2");
            boolean has6g2 = enabledBands.contains("6g2");
            List displayBands = new ArrayList<>();

            // wlband is a bitmask over the radio bands
            for (String band : (List<String>) enabledBands) {
                switch (band) {
                    case "2g1":
                        if ((wlbandValue & 1) != 0) {
                            displayBands.add(this.fragment.getString(2132021109));
                        }
                        break;
                    case "5g1":
                        // 5g1 and 6g1 each count as on when either of their two bits is set, so
                        // wlband "2" and wlband "4" both show 5g1.
                        if ((wlbandValue & 4) != 0 || (wlbandValue & 2) != 0) {
                            displayBands.add(this.fragment.getString(has5g2 ? 2132021118 : 2132021117));
                        }
                        break;
                    case "5g2":
                        if ((wlbandValue & 8) != 0) {
                            displayBands.add(this.fragment.getString(2132021121));
                        }
                        break;
                    case "6g1":
                        if ((wlbandValue & 32) != 0 || (wlbandValue & 16) != 0) {
                            displayBands.add(this.fragment.getString(has6g2 ? 2132021127 : 2132021126));
                        }
                        break;
                    case "6g2":
                        if ((wlbandValue & 64) != 0) {
                            displayBands.add(this.fragment.getString(2132021128));
                        }
                        break;
                    default:
                        break;
                }
            }

            // If no enabled band has a matching bit, the list is empty and the result is "".
            return String.join("/", displayBands);
        }
    }

    /**
     * Sets the lock once, and only when Ethernet backhaul is on and the lock is not yet set. It
     * locks when a schedule is being added or when the LAN-disable switch is currently off.
     * Nothing in this class clears the lock again.
     */
    public void lockLanDisable(ScreenMode screenMode) {
        if (this.state.ethernetBackhaulOn && !this.state.lanDisableLocked && (screenMode == ScreenMode.SCHEDULE_ADD || !this.ui.isLanDisableOn())) {
            String message = "EnergySavingAdvancedSettingsDelegate: Ethernet backhaul mode is on and LAN disable option should be locked.";
            Log.i("AiHome", message);
            this.state.lanDisableLocked = true;
        }
    }

    /**
     * Starts from the stored item JSON and overwrites six keys with the current state and switch
     * values. If state.scheduleItems cannot be parsed, it logs the error and returns DEFAULT_JSON,
     * which ignores the current switches entirely.
     */
    public String buildScheduleJson() {
        String WLBAND_AUTO_KEY = "wlband_auto";
        String WLBAND_KEY = "wlband";
        String LED_KEY = "led";
        String AURA_KEY = "aura";
        String ETH_KEY = "eth";
        String USB_KEY = "usb";
        String DEFAULT_JSON = "{ \"name\": \"Rule\", \"wlband_auto\": \"1\", \"wlband\": \"112\", \"led\": \"0\", \"aura\": \"1\", \"eth\": \"\", \"usb\": \"1\" }";

        try {
            // Starting from the loaded items keeps any keys this method does not write, such as
            // "name".
            JSONObject scheduleObject = new JSONObject(this.state.scheduleItems);
            scheduleObject.put(WLBAND_AUTO_KEY, this.state.wlbandAuto);
            scheduleObject.put(WLBAND_KEY, this.state.wlband);
            scheduleObject.put(LED_KEY, this.ui.isLedOn() ? "1" : "0");
            // Aura is stored as "1" when the main aura switch is on, "2" when only the alternate
            // switch is on, and "0" when neither is on.
            scheduleObject.put(AURA_KEY, this.ui.isAuraOn() ? "1" : (this.ui.isAuraAltOn() ? "2" : "0"));
            // eth carries the LAN port list only while LAN disable is on; otherwise it is written
            // as "".
            scheduleObject.put(ETH_KEY, this.ui.isLanDisableOn() ? this.state.lanPortConfig : "");
            scheduleObject.put(USB_KEY, this.ui.isUsbOn() ? "1" : "0");
            return scheduleObject.toString();
        } catch (Exception e) {
            String message = "EnergySavingAdvancedSettingsDelegate: Error creating default schedule items";
            Log.e("AiHome", message, e);
            return DEFAULT_JSON;
        }
    }

    /**
     * True only when request control is supported and the WiFi schedule flag is known and false,
     * and at least one of wlbandAuto or wlband is not "0". Example: wlbandAuto "0" with wlband "0"
     * always gives false.
     */
    public boolean isWifiScheduleActive() {
        return this.state.requestControlSupported
                && this.state.wifiScheduleControlled != null
                && (!"0".equals(this.state.wlbandAuto) || !"0".equals(this.state.wlband))
                && !this.state.wifiScheduleControlled;
    }

    public void updateWifiBandSummary() {
        if ("1".equals(this.state.wlbandAuto)) {
            // Auto mode shows a fixed text instead of a band list.
            this.ui.setWifiBandText(2132018092);
        } else {
            // Reads the band list of the engine's current device at call time, so the summary
            // follows that device.
            List enabledBands = AiHomeEngine.getInstance().currentDevice.wlBandList;
            this.ui.setWifiBandSummary(this.formatWifiBands(enabledBands, this.state.wlband));
        }
    }

    /**
     * Visibility 0 is View.VISIBLE and 8 is View.GONE. The note appears whenever backhaul is on,
     * with text that depends on the lock. When backhaul is off, the note is hidden.
     */
    public void updateLanDisableState() {
        if (this.state.ethernetBackhaulOn) {
            if (this.state.lanDisableLocked) {
                this.ui.setLanDisableEnabled(false);
                // Locking also forces the switch off and disables it, so buildScheduleJson then
                // writes an empty eth.
                this.ui.setLanDisableOn(false);
                this.ui.setLanDisableNoteVisibility(0);
                this.ui.setLanDisableNoteText(2132018562);
            } else {
                this.ui.setLanDisableNoteVisibility(0);
                this.ui.setLanDisableNoteText(2132018563);
            }
        } else {
            this.ui.setLanDisableNoteVisibility(8);
        }
    }

    /**
     * Does nothing until ledOn is known. Without request control, the note appears only when the
     * LED is off. With request control, it also waits for ledScheduledByEs: LED on but not
     * scheduled by ES shows one note, LED off shows the other note, and LED on and scheduled by ES
     * hides the note.
     */
    public void updateLedLockState() {
        if (this.state.ledOn != null) {
            if (!this.state.requestControlSupported) {
                if (!this.state.ledOn) {
                    this.ui.setLedLockText(2132018566);
                    this.ui.setLedLockVisibility(0);
                } else {
                    this.ui.setLedLockVisibility(8);
                }
            } else if (this.state.ledScheduledByEs != null) {
                if (this.state.ledOn && !this.state.ledScheduledByEs) {
                    this.ui.setLedLockText(2132018564);
                    this.ui.setLedLockVisibility(0);
                } else if (!this.state.ledOn) {
                    this.ui.setLedLockText(2132018566);
                    this.ui.setLedLockVisibility(0);
                } else {
                    this.ui.setLedLockVisibility(8);
                }
            }
        }
    }

    /**
     * Copies the wlband fields into the state and sets the switches from the JSON. Parse errors
     * are logged and leave earlier values in place.
     */
    public void loadSettings(String scheduleItems) {
        String WLBAND_AUTO_KEY = "wlband_auto";
        String WLBAND_KEY = "wlband";
        String LED_KEY = "led";
        String AURA_KEY = "aura";
        String ETH_KEY = "eth";
        String USB_KEY = "usb";

        try {
            JSONObject scheduleObject = new JSONObject(scheduleItems);
            // Each missing key takes the default given here; for example, a JSON without "led"
            // turns the LED switch on.
            this.state.wlbandAuto = scheduleObject.optString(WLBAND_AUTO_KEY, "1");
            this.state.wlband = scheduleObject.optString(WLBAND_KEY, "0");
            String led = scheduleObject.optString(LED_KEY, "1");
            String aura = scheduleObject.optString(AURA_KEY, "1");
            String eth = scheduleObject.optString(ETH_KEY, "");
            String usb = scheduleObject.optString(USB_KEY, "1");
            // Called after both band fields are stored, so the summary reflects the values just
            // loaded.
            this.updateWifiBandSummary();
            boolean isLedOn = "1".equals(led);
            this.ui.setLedOn(isLedOn);

            // Sections are only made visible here, never hidden. The alternate aura value is read
            // only when aura is not "1": aura "2" gives aura off with alternate on, and aura "0"
            // gives both off.
            if (!isLedOn) {
                this.ui.setAuraSectionVisibility(0);
                boolean isAuraOn = "1".equals(aura);
                this.ui.setAuraOn(isAuraOn);
                if (!isAuraOn) {
                    this.ui.setAuraAltSectionVisibility(0);
                    this.ui.setAuraAltOn("2".equals(aura));
                }
            }

            // A locked LAN-disable switch keeps its forced-off value whatever eth holds.
            if (!this.state.lanDisableLocked) {
                this.ui.setLanDisableOn(!eth.isEmpty());
            }

            this.ui.setUsbOn("1".equals(usb));
        } catch (Exception e) {
            String message = "EnergySavingAdvancedSettingsDelegate: Error parsing setting items JSON";
            Log.e("AiHome", message, e);
        }

    }

    /**
     * The warning is hidden when adding a schedule, or when request control or the WiFi flag is
     * unavailable. Otherwise it shows two joined strings exactly when isWifiScheduleActive is
     * true.
     */
    public void updateScheduleInfo(ScreenMode screenMode) {
        if (screenMode != ScreenMode.SCHEDULE_ADD && this.state.requestControlSupported && this.state.wifiScheduleControlled != null) {
            if (this.isWifiScheduleActive()) {
                String warning = this.fragment.getString(2132018573);
                String suggestion = this.fragment.getString(2132018558);
                this.ui.setScheduleInfoText(warning + " " + suggestion);
                this.ui.setScheduleInfoVisibility(0);
            } else {
                this.ui.setScheduleInfoVisibility(8);
            }

        } else {
            this.ui.setScheduleInfoVisibility(8);
        }
    }

    /**
     * Screen access the delegate needs. Visibility arguments are View constants (0 visible, 8
     * gone), and int ids are string resource ids.
     */
    public interface Ui {
        void setLanDisableEnabled(boolean enabled);

        boolean isLedOn();

        void setScheduleInfoText(CharSequence text);

        boolean isLanDisableOn();

        void setScheduleInfoVisibility(int visibility);

        void setLanDisableNoteText(int resId);

        boolean isAuraOn();

        void setLanDisableNoteVisibility(int visibility);

        void setUsbOn(boolean on);

        boolean isAuraAltOn();

        void setLedOn(boolean on);

        void setWifiBandText(int resId);

        void setAuraAltSectionVisibility(int visibility);

        void setLanDisableOn(boolean on);

        void setAuraSectionVisibility(int visibility);

        void setAuraOn(boolean on);

        void setLedLockText(int resId);

        void setAuraAltOn(boolean on);

        void setWifiBandSummary(CharSequence summary);

        void setLedLockVisibility(int visibility);

        boolean isUsbOn();
    }

    /**
     * Only SCHEDULE_ADD is treated specially: it forces the LAN lock check and always hides the
     * schedule warning.
     */
    public static enum ScreenMode {
        SCHEDULE_ADD,
        SCHEDULE_EDIT,
        AI_ADVANCED
    }
}
