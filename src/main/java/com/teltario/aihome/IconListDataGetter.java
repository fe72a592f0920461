/*
 * Builds a catalogue of device icons and maps an integer device code to its drawable. Each entry
 * pairs a name string resource, a drawable and the code. The constructor fills the list once, for
 * one group (1 to 7) or for all of them (8); groups are appended in order one through seven, so
 * groupAll yields 131 entries. getIconResource scans front to back and returns the first matching
 * code, so the result depends on the group chosen. For example, code 25 gives ic_asus_router under
 * groupOne or groupAll but the unknown icon under groupTwo. getIconResourceByString parses text
 * first and has the same fallback.
 */
package com.teltario.aihome;

import java.util.ArrayList;
import java.util.List;

public class IconListDataGetter {
    /**
     * Group selectors for the constructor. populateIcons compares them with ==, reading their
     * values at construction time; groupAll (8) matches every block.
     */
    public static int groupOne = 1;
    public static int groupTwo = 2;
    public static int groupThree = 3;
    public static int groupFour = 4;
    public static int groupFive = 5;
    public static int groupSix = 6;
    public static int groupSeven = 7;
    public static int groupAll = 8;
    /**
     * Raw List that holds only Icon objects. Only populateIcons assigns it, and only during
     * construction, which is what lets getIconResource cast it to List<Icon>.
     */
    private List icons;

    public IconListDataGetter(int group) {
        populateIcons(group);
    }

    /**
     * Starts from a fresh ArrayList and appends the selected groups' entries in source order. The
     * blocks are independent ifs rather than else-ifs, which lets groupAll fall into all seven. A
     * value outside 1..8, such as 0 or 9, matches no block, leaves the list empty, and makes every
     * lookup return ic_device_unkown.
     */
    private void populateIcons(int group) {
        this.icons = new ArrayList();
        // Group one: 38 entries with codes from 0 to 89. Its first entry (code 0) already uses
        // ic_device_unkown, so code 0 resolves to the same drawable as the fallback.
        if ((group == groupOne) || (group == groupAll)) {
            this.icons.add(new Icon(R.string.device_alexa, R.drawable.ic_device_unkown, 0));
            this.icons.add(new Icon(R.string.device_android, R.drawable.ic_device_android, 34));
            this.icons.add(new Icon(R.string.device_printer, R.drawable.ic_device_printer, 14));
            this.icons.add(new Icon(R.string.device_airplay, R.drawable.ic_device_apple_airplay, 1));
            this.icons.add(new Icon(R.string.device_network_camera, R.drawable.ic_device_asus_network_camera, 72));
            this.icons.add(new Icon(R.string.device_router_bridge, R.drawable.ic_device_asus_router_bridge, 22));
            this.icons.add(new Icon(R.string.device_web_storage, R.drawable.ic_device_asus_web_storage, 33));
            this.icons.add(new Icon(R.string.device_printer_server, R.drawable.ic_device_asus_server_printer, 10));
            this.icons.add(new Icon(R.string.device_google_cast, R.drawable.ic_device_gogole_cast, 28));
            this.icons.add(new Icon(R.string.device_rpi, R.drawable.ic_device_raspberry_pi, 19));
            this.icons.add(new Icon(R.string.device_pc, R.drawable.ic_device_asus_pc, 9));
            this.icons.add(new Icon(R.string.device_wifi_camera, R.drawable.ic_device_asus_wifi_camera, 73));
            this.icons.add(new Icon(R.string.device_hdd, R.drawable.ic_device_asus_hdd, 21));
            this.icons.add(new Icon(R.string.device_general_server, R.drawable.ic_device_asus_server, 29));
            this.icons.add(new Icon(R.string.device_ro_fo, R.drawable.ic_device_asus_repeaterore, 20));
            this.icons.add(new Icon(R.string.device_touch_panels, R.drawable.ic_device_asus_touch_panel, 2));
            this.icons.add(new Icon(R.string.device_media_player, R.drawable.ic_device_asus_media_player, 24));
            // Code 4 is used here and again for device_mobiletablet in group two. Lookups return
            // the first match, so groupAll maps code 4 to ic_device_cctv_dvr, while groupTwo alone
            // maps it to ic_device_mobiletablet.
            this.icons.add(new Icon(R.string.device_dvr, R.drawable.ic_device_cctv_dvr, 4));
            this.icons.add(new Icon(R.string.device_gear, R.drawable.ic_device_gear_vr, 37));
            this.icons.add(new Icon(R.string.device_switcher, R.drawable.ic_device_asus_switcher, 35));
            this.icons.add(new Icon(R.string.device_ipcams, R.drawable.ic_device_ipcams, 6));
            this.icons.add(new Icon(R.string.device_ios, R.drawable.ic_device_apple_ios_device, 38));
            this.icons.add(new Icon(R.string.device_thermal, R.drawable.ic_device_thermal, 39));
            this.icons.add(new Icon(R.string.device_workplate, R.drawable.ic_device_itek, 40));
            this.icons.add(new Icon(R.string.device_nas, R.drawable.ic_device_nas, 18));
            this.icons.add(new Icon(R.string.device_owanctl, R.drawable.ic_device_asus_wan, 41));
            this.icons.add(new Icon(R.string.device_scn, R.drawable.ic_device_scn, 15));
            this.icons.add(new Icon(R.string.device_router, R.drawable.ic_asus_router, 25));
            this.icons.add(new Icon(R.string.device_smb, R.drawable.ic_device_asus_server_smb, 26));
            this.icons.add(new Icon(R.string.device_dlna_settop_box, R.drawable.ic_device_dlna, 32));
            this.icons.add(new Icon(R.string.device_aging, R.drawable.ic_device_aging, 31));
            this.icons.add(new Icon(R.string.device_wireless_mouse, R.drawable.ic_device_wireless_mouse, 30));
            this.icons.add(new Icon(R.string.device_antenna, R.drawable.ic_devicetv_box, 42));
            this.icons.add(new Icon(R.string.device_videologger, R.drawable.ic_device_asus_videologger, 78));
            this.icons.add(new Icon(R.string.device_rog_phone, R.drawable.ic_device_asus_aseries, 86));
            this.icons.add(new Icon(R.string.device_speaker, R.drawable.ic_device_asus_speaker, 87));
            this.icons.add(new Icon(R.string.device_watch, R.drawable.ic_device_watch, 88));
            this.icons.add(new Icon(R.string.device_laptop, R.drawable.ic_device_laptop, 89));
        }

        // Group two: 21 entries, ending with codes 128 and 129. List order, not code order,
        // decides which entry a scan reaches first.
        if ((group == groupTwo) || (group == groupAll)) {
            this.icons.add(new Icon(R.string.device_eeepc, R.drawable.ic_device_asus_eeepc, 43));
            this.icons.add(new Icon(R.string.device_access_point, R.drawable.ic_device_access_point, 44));
            this.icons.add(new Icon(R.string.device_exchange_server, R.drawable.ic_device_exchange_server, 45));
            this.icons.add(new Icon(R.string.device_xbox, R.drawable.ic_device_xbox, 11));
            this.icons.add(new Icon(R.string.device_playstation, R.drawable.ic_device_playstation, 46));
            this.icons.add(new Icon(R.string.device_wireless_adapter, R.drawable.ic_device_wireless_adapter, 47));
            this.icons.add(new Icon(R.string.device_rt, R.drawable.ic_device_rt, 48));
            this.icons.add(new Icon(R.string.device_modem, R.drawable.ic_device_modem, 7));
            this.icons.add(new Icon(R.string.device_circle, R.drawable.ic_device_circle, 12));
            this.icons.add(new Icon(R.string.device_mobile, R.drawable.ic_device_apple_iphone, 27));
            this.icons.add(new Icon(R.string.device_maestro, R.drawable.ic_device_maestro, 74));
            this.icons.add(new Icon(R.string.device_mobiletablet, R.drawable.ic_device_mobiletablet, 4));
            this.icons.add(new Icon(R.string.device_surface, R.drawable.ic_device_surface, 76));
            this.icons.add(new Icon(R.string.device_veverboxx, R.drawable.ic_device_veverboxx, 77));
            this.icons.add(new Icon(R.string.device_link, R.drawable.ic_device_link, 79));
            this.icons.add(new Icon(R.string.device_certov, R.drawable.ic_device_certov, 80));
            this.icons.add(new Icon(R.string.device_mouse, R.drawable.ic_device_mouse, 81));
            this.icons.add(new Icon(R.string.device_conversation, R.drawable.ic_device_conversation, 82));
            this.icons.add(new Icon(R.string.device_meraki, R.drawable.ic_device_meraki, 90));
            this.icons.add(new Icon(R.string.device_srtserver1, R.drawable.ic_asus_router2, 128));
            this.icons.add(new Icon(R.string.device_srtserver2, R.drawable.ic_asus_router3, 129));
        }

        // Group three: 29 entries. Codes are not sorted (23 follows 60), so no lookup may assume
        // ascending order.
        if ((group == groupThree) || (group == groupAll)) {
            this.icons.add(new Icon(R.string.device_camera, R.drawable.ic_devicecamera, 49));
            this.icons.add(new Icon(R.string.device_assistantspeaker, R.drawable.ic_device_assistantspeaker, 50));
            this.icons.add(new Icon(R.string.device_hdmi_dongle, R.drawable.ic_device_hdmi, 51));
            this.icons.add(new Icon(R.string.device_firestick, R.drawable.ic_device_firestick, 52));
            this.icons.add(new Icon(R.string.device_homewifi, R.drawable.ic_device_homewifi, 53));
            this.icons.add(new Icon(R.string.device_cameraother, R.drawable.ic_devicecamera_other, 54));
            this.icons.add(new Icon(R.string.device_gameotherpad, R.drawable.ic_device_gameotherpad, 55));
            this.icons.add(new Icon(R.string.device_ejbox, R.drawable.ic_device_ejbox, 56));
            this.icons.add(new Icon(R.string.device_calap, R.drawable.ic_device_calap, 57));
            this.icons.add(new Icon(R.string.device_nexustablet, R.drawable.ic_device_nexustablet, 58));
            this.icons.add(new Icon(R.string.device_ichiba, R.drawable.ic_device_ichiba, 59));
            this.icons.add(new Icon(R.string.device_routerwifi, R.drawable.ic_device_routerwifi, 60));
            this.icons.add(new Icon(R.string.device_gaming_cases, R.drawable.ic_device_rog_gaming_case, 23));
            this.icons.add(new Icon(R.string.device_qlock, R.drawable.ic_device_qlock, 61));
            this.icons.add(new Icon(R.string.device_repeater, R.drawable.ic_device_repeater, 83));
            this.icons.add(new Icon(R.string.device_e5, R.drawable.ic_device_e5, 84));
            this.icons.add(new Icon(R.string.device_eventcam, R.drawable.ic_device_eventcam, 91));
            this.icons.add(new Icon(R.string.device_homecare, R.drawable.ic_device_homecare, 92));
            this.icons.add(new Icon(R.string.device_dishwasher, R.drawable.ic_device_dishwasher, 93));
            this.icons.add(new Icon(R.string.device_petcollar, R.drawable.ic_device_petcollar, 94));
            this.icons.add(new Icon(R.string.device_espcamera, R.drawable.ic_device_espcamera, 95));
            this.icons.add(new Icon(R.string.device_tshort, R.drawable.ic_device_tshort, 96));
            this.icons.add(new Icon(R.string.device_teapot, R.drawable.ic_device_teapot, 97));
            this.icons.add(new Icon(R.string.device_timewalker, R.drawable.ic_device_timewalker, 98));
            this.icons.add(new Icon(R.string.device_asdrobe, R.drawable.ic_device_asdrobe, 99));
            this.icons.add(new Icon(R.string.device_qpod, R.drawable.ic_device_qpod, 100));
            this.icons.add(new Icon(R.string.device_qtable, R.drawable.ic_device_qtable, 101));
            this.icons.add(new Icon(R.string.device_tractor, R.drawable.ic_device_tractor, 130));
            this.icons.add(new Icon(R.string.device_gbike, R.drawable.ic_device_gbike, 131));
        }

        // Group four: 7 entries.
        if ((group == groupFour) || (group == groupAll)) {
            this.icons.add(new Icon(R.string.device_ps3, R.drawable.ic_devicepad_ps3, 62));
            // ic_devicepad_ps4 is also the drawable for device_sveinpad (code 67) in group six.
            // Two codes can share a drawable, so a drawable alone does not identify a code.
            this.icons.add(new Icon(R.string.device_ps4, R.drawable.ic_devicepad_ps4, 63));
            this.icons.add(new Icon(R.string.device_ipad, R.drawable.ic_device_apple_ipad, 5));
            this.icons.add(new Icon(R.string.device_ps5, R.drawable.ic_devicepad_ps5, 85));
            this.icons.add(new Icon(R.string.device_fanspeed, R.drawable.ic_device_fanspeed, 102));
            this.icons.add(new Icon(R.string.device_lightingsystem, R.drawable.ic_device_lightingsystem, 103));
            this.icons.add(new Icon(R.string.device_rlightbed, R.drawable.ic_device_rlightbed, 104));
        }
        // Group five: 13 entries.
        if ((group == groupFive) || (group == groupAll)) {
            this.icons.add(new Icon(R.string.device_wiipad, R.drawable.ic_devicepad_wii, 64));
            this.icons.add(new Icon(R.string.device_storage, R.drawable.ic_device_storage, 65));
            this.icons.add(new Icon(R.string.device_alarm, R.drawable.ic_device_alarm, 105));
            this.icons.add(new Icon(R.string.device_petfeeder, R.drawable.ic_device_petfeeder, 106));
            this.icons.add(new Icon(R.string.device_robotvacuum, R.drawable.ic_device_robotvacuum, 107));
            this.icons.add(new Icon(R.string.device_humidifier, R.drawable.ic_device_humidifier, 108));
            this.icons.add(new Icon(R.string.device_aircon, R.drawable.ic_device_aircon, 109));
            this.icons.add(new Icon(R.string.device_heater, R.drawable.ic_device_heater, 110));
            this.icons.add(new Icon(R.string.device_scale, R.drawable.ic_device_scale, 111));
            this.icons.add(new Icon(R.string.device_thermostat, R.drawable.ic_device_thermostat, 112));
            this.icons.add(new Icon(R.string.device_esmatch, R.drawable.ic_device_esmatch, 113));
            this.icons.add(new Icon(R.string.device_battery, R.drawable.ic_device_battery, 114));
            this.icons.add(new Icon(R.string.device_bluebutton, R.drawable.ic_device_blue_button, 132));
        }

        // Group six: 9 entries.
        if ((group == groupSix) || (group == groupAll)) {
            this.icons.add(new Icon(R.string.device_belkinpad, R.drawable.ic_devicepad_belkin, 66));
            this.icons.add(new Icon(R.string.device_sveinpad, R.drawable.ic_devicepad_ps4, 67));
            this.icons.add(new Icon(R.string.device_sprocket, R.drawable.ic_device_sprocket, 68));
            this.icons.add(new Icon(R.string.device_gbcamera, R.drawable.ic_device_gb_camera, 69));
            this.icons.add(new Icon(R.string.device_lit, R.drawable.ic_device_lit, 70));
            this.icons.add(new Icon(R.string.device_daedfdc, R.drawable.ic_device_daedfdc, 71));
            this.icons.add(new Icon(R.string.device_homeaccessory, R.drawable.ic_device_apple_homekit_accessory, 115));
            this.icons.add(new Icon(R.string.device_designoutdooraccesory, R.drawable.ic_device_apple_designoutdoor_accessory, 116));
            this.icons.add(new Icon(R.string.device_designaccesory, R.drawable.ic_device_apple_design_accessory, 117));
        }
        // Group seven: 14 entries, including the highest code in the table, 136.
        if ((group == groupSeven) || (group == groupAll)) {
            this.icons.add(new Icon(R.string.device_setupbox, R.drawable.ic_device_setupbox, 118));
            this.icons.add(new Icon(R.string.device_docker, R.drawable.ic_device_docker, 119));
            this.icons.add(new Icon(R.string.device_dockerfix, R.drawable.ic_device_docker_fix, 120));
            this.icons.add(new Icon(R.string.device_instant, R.drawable.ic_device_instantrouter, 121));
            this.icons.add(new Icon(R.string.device_pproxy, R.drawable.ic_device_pproxy, 122));
            this.icons.add(new Icon(R.string.device_pcunit, R.drawable.ic_devicepc_unit, 123));
            this.icons.add(new Icon(R.string.device_otherunit, R.drawable.ic_deviceother_unit, 124));
            this.icons.add(new Icon(R.string.device_server, R.drawable.ic_device_asus_server_a, 125));
            this.icons.add(new Icon(R.string.device_interactive, R.drawable.ic_device_asus_interactive_service, 126));
            this.icons.add(new Icon(R.string.device_nxclient, R.drawable.ic_device_asus_nxclient, 127));
            this.icons.add(new Icon(R.string.device_workspace, R.drawable.ic_device_asus_workspace, 133));
            this.icons.add(new Icon(R.string.device_portable, R.drawable.ic_device_asus_bzpro, 134));
            this.icons.add(new Icon(R.string.device_castle, R.drawable.ic_device_asus_solutionbox, 135));
            this.icons.add(new Icon(R.string.device_cloud, R.drawable.ic_device_asus_ai_cloud, 136));
        }
    }

    /**
     * Returns the internal list itself, not a copy. A caller that adds, removes or edits entries,
     * such as toggling Icon.selected, changes what later getIconResource calls see.
     */
    public List getIcons() {
        return this.icons;
    }

    /**
     * Linear scan over at most 131 entries. Returns the drawable of the first entry whose code
     * equals the argument, otherwise ic_device_unkown. For example, code 3 is used by no entry and
     * falls back even under groupAll.
     */
    public int getIconResource(int code) {
        // The unchecked cast holds because populateIcons adds nothing but Icon objects.
        for (Icon icon : (List<Icon>) icons) {
            if (icon.code == code)
                return icon.iconResId;
        }
        return R.drawable.ic_device_unkown;
    }

    /**
     * parseInt accepts only an optional sign and decimal digits. "25" becomes 25 and goes to
     * getIconResource(25). Null, " 25", "abc" or "99999999999" (beyond int range) throw
     * NumberFormatException, which is caught: a stack trace is printed and the unknown icon is
     * returned.
     */
    public int getIconResourceByString(String codeStr) {
        int code;
        try {
            code = Integer.parseInt(codeStr);
            return getIconResource(code);
        } catch (Exception e) {
            e.printStackTrace();
            return R.drawable.ic_device_unkown;
        }
    }

    /**
     * Non-static inner class, so each Icon holds a reference to the IconListDataGetter that
     * created it. code is the lookup key, iconResId is the drawable returned for it, and nameResId
     * is the label string.
     */
    class Icon {
        public int code;
        public int iconResId;
        public int nameResId;
        public boolean selected;

        /**
         * The argument order is (name, icon, code), matching every call in populateIcons. selected
         * always starts false, and nothing in this class changes it.
         */
        Icon(int nameResId, int iconResId, int code) {
            this.nameResId = nameResId;
            this.iconResId = iconResId;
            this.code = code;
            this.selected = false;
        }
    }
}
