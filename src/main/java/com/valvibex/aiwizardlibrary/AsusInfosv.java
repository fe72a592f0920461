/*
 * Pairs a numeric address with an array of info strings; the constructor runs reset, then stores
 * both arguments as given.
 */
package com.valvibex.aiwizardlibrary;

class AsusInfosv {

    public long                 ipAddress;
    public String               info[];

    void reset() {

        ipAddress = 0;
        info = null;
    }

    public AsusInfosv(long ipaddr, String[] infos) {
        this.reset();
        this.ipAddress = ipaddr;
        this.info      = infos;
    }
}
