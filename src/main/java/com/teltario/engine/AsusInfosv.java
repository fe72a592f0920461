/*
 * Pairs a timestamp with an array of text fields; the constructor clears both through reset before
 * storing the given values.
 */
package com.teltario.engine;

class AsusInfosv
{
    public long timestamp;
    public String[] fields;
    
    public AsusInfosv(final long timestamp, final String[] fields) {
        this.reset();
        this.timestamp = timestamp;
        this.fields = fields;
    }
    
    void reset() {
        this.timestamp = 0L;
        this.fields = null;
    }
}
