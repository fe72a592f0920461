/*
 * Gson-mapped holder for three login header values whose getters replace a missing value with a
 * default instead of null.
 */
package com.valvibex.aiwizard.model;

import com.google.gson.annotations.SerializedName;

public class LoginHeaderInfoModel {
    @SerializedName("captcha_on")
    private String captchaOn;

    @SerializedName("last_time_lock_warning")
    private String lastTimeLockWarning;

    @SerializedName("remaining_lock_time")
    private String remainingLockTime;

    public String getCaptchaOn() {
        if(captchaOn == null) return "0";
        return captchaOn;
    }

    public String getLastTimeLockWarning() {
        if(lastTimeLockWarning == null) return "0";
        return lastTimeLockWarning;
    }

    public String getRemainingLockTime() {
        // Unlike the other two getters, an absent lock time falls back to an empty string, not
        // "0".
        if(remainingLockTime == null) return "";
        return remainingLockTime;
    }
}
