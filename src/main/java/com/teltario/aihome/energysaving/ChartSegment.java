/*
 * Groups MPAndroidChart Entry points under one integer mode code, with a display label worked out
 * once from that code in the constructor. addEntry appends points in call order. getLastEntry
 * returns the point added most recently, or null when there are none, and isEmpty reports the same
 * emptiness. getEntries returns the list itself, not a copy, so adding through it also changes
 * this segment and the count that toString prints.
 */
package com.teltario.aihome.energysaving;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;

public class ChartSegment {
    private int modeType;
    private String label;
    private List entries;

    public ChartSegment(int modeType) {
        this.modeType = modeType;
        this.entries = new ArrayList();
        this.label = this.buildLabel(modeType);
    }

    /**
     * Codes 0 to 3 each map to a fixed label; any other code, such as 4 or -1, gets "Unknown".
     */
    private String buildLabel(int modeType) {
        String label;
        switch (modeType) {
            case 0:
                label = "AI-Saving";
                break;
            case 1:
                label = "Standard Usage";
                break;
            case 2:
                label = "Schedule";
                break;
            case 3:
                label = "Prediction";
                break;
            default:
                label = "Unknown";
        }

        return label;
    }

    public void addEntry(Entry entry) {
        this.entries.add(entry);
    }

    public List getEntries() {
        return this.entries;
    }

    public String getLabel() {
        return this.label;
    }

    public Entry getLastEntry() {
        return this.entries.isEmpty() ? null : (Entry)this.entries.get(this.entries.size() - 1);
    }

    public int getModeType() {
        return this.modeType;
    }

    public boolean isEmpty() {
        return this.entries.isEmpty();
    }

    @Override
    public String toString() {
        return "ChartSegment{modeType=" + this.modeType + ", label='" + this.label + '\'' + ", entryCount=" + this.entries.size() + '}';
    }
}
