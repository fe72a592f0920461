/*
 * Gson-mapped model of multi-WAN settings: a string enable flag plus two nested objects, each
 * holding "primary" and "secondary" lists of strings. Each JSON key is bound to its field by its
 * SerializedName rather than by the Java field name. The getters and setters let code read a
 * parsed object or fill one before serializing it. MtGroup and IoPort have the same shape but are
 * separate types, so each JSON key keeps its own class.
 */
package com.teltario.engine.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MultiWANModel {

    @SerializedName("mtwan1_enable")
    private String mtwan1Enable;

    @SerializedName("mtwan1_mt_group")
    private MtGroup mtwan1MtGroup;

    @SerializedName("wans_mt_ioport")
    private IoPort wansMtIoport;

    public String getMtwan1Enable() {
        return mtwan1Enable;
    }

    public MtGroup getMtwan1MtGroup() {
        return mtwan1MtGroup;
    }

    public IoPort getWansMtIoport() {
        return wansMtIoport;
    }

    public void setMtwan1Enable(String mtwan1Enable) {
        this.mtwan1Enable = mtwan1Enable;
    }

    public void setMtwan1MtGroup(MtGroup mtwan1MtGroup) {
        this.mtwan1MtGroup = mtwan1MtGroup;
    }

    public void setWansMtIoport(IoPort wansMtIoport) {
        this.wansMtIoport = wansMtIoport;
    }

    public static class MtGroup {
        /**
         * Either list stays null if its key is missing from the parsed JSON, so callers should
         * check before iterating.
         */
        @SerializedName("primary")
        private List<String> primary;
        @SerializedName("secondary")
        private List<String> secondary;

        public List<String> getPrimary() {
            return primary;
        }

        public List<String> getSecondary() {
            return secondary;
        }

        public void setPrimary(List<String> primary) {
            this.primary = primary;
        }

        public void setSecondary(List<String> secondary) {
            this.secondary = secondary;
        }
    }

    public static class IoPort {
        @SerializedName("primary")
        private List<String> primary;
        @SerializedName("secondary")
        private List<String> secondary;

        public List<String> getPrimary() {
            return primary;
        }

        public List<String> getSecondary() {
            return secondary;
        }

        public void setPrimary(List<String> primary) {
            this.primary = primary;
        }

        public void setSecondary(List<String> secondary) {
            this.secondary = secondary;
        }
    }
}
