/*
 * Holds one wireless network's settings as public, mutable fields. Most are strings that default
 * to "" rather than null. Two boolean flags and a long timestamp round them out.
 */
package com.teltario.aihome;

public class ASRouterWireless {

    public String name = "";
    public String description = "";

    public boolean enabled = false;
    public boolean isGuestWireless = false;

    public String index = "";
    public String wl_radio = "";
    public String wl_ssid = "";
    public String wl_closed = "";
    public String wl_nmode_x = "";
    public String wl_bw = "";
    public String wl_auth_mode_x = "";
    public String wl_crypto = "";
    public String wl_wpa_psk = "";
    public String wl_bss_enabled = "";
    public String wl_key = "";
    public String wl_lanaccess = "";

    public String wl_expire = "";
    public String wl_expire_tmp = "";
    public String wl_macmode = "";
    public String wl_mbss = "";
    public long timestamp = 0;

    @Override
    public String toString() {
        // Lists name, description and ten wl_ fields, including the passphrase wl_wpa_psk. It
        // leaves out enabled, isGuestWireless, index, wl_key, wl_lanaccess, both expire fields,
        // wl_macmode and timestamp.
        return String.format("name=%s, description=%s, " +
                        "wl_radio=%s, wl_ssid=%s, wl_closed=%s, " +
                        "wl_nmode_x=%s, wl_bw=%s, wl_auth_mode_x=%s, " +
                        "wl_crypto=%s, wl_wpa_psk=%s, wl_bss_enabled=%s, " +
                        "wl_mbss=%s",
                name,  description,
                wl_radio, wl_ssid, wl_closed,
                wl_nmode_x, wl_bw, wl_auth_mode_x,
                wl_crypto, wl_wpa_psk, wl_bss_enabled,
                wl_mbss
        );
    }
}
