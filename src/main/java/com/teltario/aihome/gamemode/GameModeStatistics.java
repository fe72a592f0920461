/*
 * Keeps a short rolling window of ping results for game mode and derives figures from it.
 * addPingData writes each sample's latency into a five-slot ring and its packet loss into a list
 * capped at 50 entries, with one shared running count indexing both. minimum and stdDeviation read
 * only the filled part of the latency ring, and average reads the packet-loss list. getStatusResId
 * maps such figures to one of three resource ids.
 */
package com.teltario.aihome.gamemode;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Gaming mode statistics data handling
 */
public class GameModeStatistics {
    Context context;
    private float[] latencyHistory;
    private List jitterHistory;
    /**
     * Number of samples added so far. It picks the slot in both buffers and limits how much of the
     * latency ring is read, and it is reset to 0 on reaching 0xffff.
     */
    private int count;
    private static int maxSamples = 50;

    GameModeStatistics(Context context) {
        this.context = context;
        jitterHistory = new ArrayList<>();
        latencyHistory = new float[] {0, 0, 0, 0, 0};
        count = 0;
    }

    public float minimum() {
        int i;
        int size = latencyHistory.length;
        // Until five samples exist, only the first count slots hold data. With no samples the loop
        // is skipped and the initial 0 in slot 0 is returned.
        if (count< latencyHistory.length) {
            size = count;
        }
        float min = latencyHistory[0];
        for (i = 0; i < size; i++) {
            if (latencyHistory[i] < min) {
                min = latencyHistory[i];
            }
        }
        return min;
    }

    public float average() {

        float sum = 0;
        Iterator itr = jitterHistory.iterator();
        while (itr.hasNext()) {
            Float next = (Float) itr.next();
            sum += next.floatValue();
        }
        // Divides by the list size, so with no samples the float division 0/0 yields NaN.
        return sum/jitterHistory.size();
    }

    public double stdDeviation() {
        int i;
        float sum = 0;
        int size = latencyHistory.length;
        if (count< latencyHistory.length) {
            size = count;
        }
        for (i = 0; i < size; i++) {
            sum += latencyHistory[i];
        }
        // Population deviation over the filled slots. For example, latencies 10, 20 and 30 give a
        // mean of 20 and sqrt(200 / 3) ≈ 8.16.
        float mean = sum/size;
        float sqDeivSum = 0;
        for (i = 0; i < size; i++) {
            sqDeivSum += Math.pow(latencyHistory[i] - mean, 2);
        }
        return Math.sqrt(sqDeivSum/size);
    }

    // Picks the status resource from latency, jitter and packet loss thresholds
    public int getStatusResId(float latency, double stdDeviation, float loss) {
        int status;
        // Example: latency 50, deviation 10 and loss 1 pass the outer test but fail latency < 40,
        // so the middle id is returned. Any loss of 3 or more gives the last id, whatever the
        // latency.
        if( latency < 80.0f &&
                loss < 3.0f) {
            if( latency < 40.0f &&
                    stdDeviation < 30.0) {
                status = 2132018913;
            } else {
                status = 2132018890;
            }
        } else {
            status = 2132018415;
        }
        return status;
    }

    public void addPingData(GameModePingDataGetter.PingData pingData) {
        // Latency ring of five: the seventh sample (count 6) overwrites slot 1.
        latencyHistory[count%latencyHistory.length] = pingData.latency;
        // The list grows by add until it holds maxSamples entries. After that, set overwrites
        // entries in rotation; for example, count 53 replaces index 3.
        if (count < maxSamples) {
            jitterHistory.add(Float.valueOf(pingData.packetLoss));
        } else {
            jitterHistory.set(count%maxSamples, Float.valueOf(pingData.packetLoss));
        }
        count++;
        if (count == 0xffff) {
            count = 0;
        }
    }
}
