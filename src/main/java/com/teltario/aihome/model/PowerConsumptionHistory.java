/*
 * Wraps a power history reply: a list of PowerConsumptionData records, and a list of
 * PowerOffPeriod entries read from the power_on_time key. Both lists start empty, and the setters
 * turn null into a new empty list, so lists set through the setters are never null.
 */
package com.teltario.aihome.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 功率消耗歷史資料模型
 */
public class PowerConsumptionHistory {

    @SerializedName("history")
    private List<PowerConsumptionData> history = new ArrayList<>(); // 歷史資料陣列

    @SerializedName("power_on_time")
    private List<PowerOffPeriod> power_on_time = new ArrayList<>(); // 關閉時段記錄陣列

    // Getter 和 Setter
    public List<PowerConsumptionData> getHistory() {
        return history;
    }

    public void setHistory(List<PowerConsumptionData> history) {
        this.history = history != null ? history : new ArrayList<>();
    }

    public List<PowerOffPeriod> getPower_on_time() {
        return power_on_time;
    }

    public void setPower_on_time(List<PowerOffPeriod> power_on_time) {
        this.power_on_time = power_on_time != null ? power_on_time : new ArrayList<>();
    }

    // 便利方法：取得資料數量
    public int getDataCount() {
        // Still checks for null because Gson writes fields directly without calling the setters; a
        // null list counts as 0.
        return history != null ? history.size() : 0;
    }

    @Override
    public String toString() {
        return "PowerConsumptionHistory{" +
                "historyCount=" + (history != null ? history.size() : 0) +
                ", powerOnPeriodCount=" + (power_on_time != null ? power_on_time.size() : 0) +
                '}';
    }
}
