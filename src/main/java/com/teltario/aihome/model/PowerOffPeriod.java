/*
 * Holds one start and last pair from the power_on_time list as raw Strings, with helpers that
 * parse each into a long.
 */
package com.teltario.aihome.model;

import com.google.gson.annotations.SerializedName;

/**
 * 功率關閉時段記錄模型
 */
public class PowerOffPeriod {

    @SerializedName("start")
    private String start;

    @SerializedName("last")
    private String last;

    // 預設建構子
    public PowerOffPeriod() {
    }

    // 完整建構子
    public PowerOffPeriod(String start, String last) {
        this.start = start;
        this.last = last;
    }

    // Getter 和 Setter
    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getLast() {
        return last;
    }

    public void setLast(String last) {
        this.last = last;
    }

    // 便利方法：將 start 轉換為 long (如果是數字格式)
    public long getStartTimestamp() {
        // Long.parseLong rejects null, blanks and decimals with NumberFormatException, so start
        // values such as null or "12.5" yield 0, which cannot be told apart from a real 0.
        // getLastTimestamp applies the same rule to last.
        try {
            return Long.parseLong(start);
        } catch (NumberFormatException e) {
            // 如果不是數字格式，返回 0
            return 0L;
        }
    }

    // 便利方法：將 last 轉換為 long (如果是數字格式)
    public long getLastTimestamp() {
        try {
            return Long.parseLong(last);
        } catch (NumberFormatException e) {
            // 如果不是數字格式，返回 0
            return 0L;
        }
    }

    @Override
    public String toString() {
        return "PowerOffPeriod{" +
                "start='" + start + '\'' +
                ", last='" + last + '\'' +
                '}';
    }
}
