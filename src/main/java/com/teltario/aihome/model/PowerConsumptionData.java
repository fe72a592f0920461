/*
 * Holds one record of a power history reply, with every value stored as the String the JSON
 * carried. Convenience methods turn pwr and unix_time into numbers and the two switch fields into
 * booleans. Each maps unusable input to a fixed fallback instead of throwing.
 */
package com.teltario.aihome.model;

import com.google.gson.annotations.SerializedName;

/**
 * 功率消耗歷史資料單條記錄模型
 */
public class PowerConsumptionData {

    @SerializedName("es_enable")
    private String es_enable;      // 綠色節能開關 ("1":啟用)

    @SerializedName("es_timesched")
    private String es_timesched;   // 排程開關設定 ("1":啟用)

    @SerializedName("es_mode")
    private String es_mode;

    @SerializedName("pwr")
    private String pwr;            // 功率消耗百分比

    @SerializedName("save")
    private String save;

    @SerializedName("unix_time")
    private String unix_time;      // 時間戳記 (Unix timestamp 字串)

    // 預設建構子
    public PowerConsumptionData() {
    }

    // 完整建構子
    public PowerConsumptionData(String es_enable, String es_timesched, String es_mode,
                                String pwr, String save, String unix_time) {
        this.es_enable = es_enable;
        this.es_timesched = es_timesched;
        this.es_mode = es_mode;
        this.pwr = pwr;
        this.save = save;
        this.unix_time = unix_time;
    }

    // Getter 和 Setter
    public String getEs_enable() {
        return es_enable;
    }

    public void setEs_enable(String es_enable) {
        this.es_enable = es_enable;
    }

    public String getEs_timesched() {
        return es_timesched;
    }

    public void setEs_timesched(String es_timesched) {
        this.es_timesched = es_timesched;
    }

    public String getEs_mode() {
        return es_mode;
    }

    public void setEs_mode(String es_mode) {
        this.es_mode = es_mode;
    }

    public String getPwr() {
        return pwr;
    }

    public void setPwr(String pwr) {
        this.pwr = pwr;
    }

    public String getSave() {
        return save;
    }

    public void setSave(String save) {
        this.save = save;
    }

    public String getUnix_time() {
        return unix_time;
    }

    public void setUnix_time(String unix_time) {
        this.unix_time = unix_time;
    }

    // 便利方法：將 unix_time 轉換為 long
    public long getUnixTimestamp() {
        // Long.parseLong throws NumberFormatException for null, for text like "17e8" and for a
        // value with a leading space. All of these return 0, which callers cannot tell apart from
        // a real zero timestamp.
        try {
            return Long.parseLong(unix_time);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    // 便利方法：將 pwr 轉換為 int
    public int getPowerPercentage() {
        // Uses the same fallback as getUnixTimestamp: "45" gives 45, while null, "45.5" or "45%"
        // give 0. The result is not checked against a 0 to 100 range.
        try {
            return Integer.parseInt(pwr);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // 便利方法：檢查是否啟用綠色節能
    public boolean isEnergySavingEnabled() {
        // Comparing against the literal first keeps a null es_enable from throwing. Only exactly
        // "1" counts as enabled, so "true" or " 1" read as false.
        return "1".equals(es_enable);
    }

    // 便利方法：檢查是否啟用排程
    public boolean isTimeScheduleEnabled() {
        return "1".equals(es_timesched);
    }

    @Override
    public String toString() {
        return "PowerConsumptionData{" +
                "es_enable='" + es_enable + '\'' +
                ", es_timesched='" + es_timesched + '\'' +
                ", es_mode='" + es_mode + '\'' +
                ", pwr='" + pwr + '\'' +
                ", save='" + save + '\'' +
                ", unix_time='" + unix_time + '\'' +
                '}';
    }
}
