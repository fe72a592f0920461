/*
 * Provides one shared Comparator over ASClient objects whose key and direction come from
 * setSortOrder. The singleton takes its starting order from the static defaults, sort by version
 * and ascending, when it is first created. The comparator field calls compareBySortType, which
 * reads the current settings at each comparison, so a later setSortOrder call changes how that
 * same comparator orders subsequent sorts.
 */
package com.teltario.engine;

import java.util.Arrays;
import java.util.Comparator;

public class ClientComparator
{
    public static ClientComparator instance;
    /**
     * Sort type codes 1 to 4, assigned in the static block; defaultSortType starts as
     * SORT_BY_VERSION.
     */
    public static int SORT_BY_NAME;
    public static int SORT_BY_VERSION;
    public static int SORT_BY_MODEL;
    public static int SORT_BY_UPTIME;
    public static int defaultSortType;
    /**
     * The defaults are copied only when the instance is built, so changing them afterwards leaves
     * the existing instance unchanged.
     */
    public static boolean defaultAscending = true;
    private boolean ascending;
    private int sortType;
    Comparator comparator;
    
    static {
        ClientComparator.SORT_BY_NAME = 1;
        ClientComparator.SORT_BY_VERSION = 2;
        ClientComparator.SORT_BY_MODEL = 3;
        ClientComparator.SORT_BY_UPTIME = 4;
        ClientComparator.defaultSortType = ClientComparator.SORT_BY_VERSION;
    }
    
    private ClientComparator() {
        this.ascending = ClientComparator.defaultAscending;
        this.sortType = ClientComparator.defaultSortType;
        // The lambda casts its raw arguments to ASClient, so an element of another type throws
        // ClassCastException during sorting.
        this.comparator = (o, o2) -> this.compareBySortType((ASClient)o, (ASClient)o2);
    }
    
    /**
     * Compares ip as dot-separated integers, and empty notes sort after non-empty ones. "1.10"
     * vs "1.9" gives 10 - 9 = 1. "1.2" vs "1.2.5" gives 0, since only the shared parts are
     * compared. Non-numeric parts give 0.
     */
    private int compareVersion(final ASClient left, final ASClient right) {
        int difference = 0;
        if (left.ip.length() == 0 && right.ip.length() > 0) {
            return 1;
        }
        if (right.ip.length() == 0 && left.ip.length() > 0) {
            return -1;
        }
        if (right.ip.length() == 0 && left.ip.length() == 0) {
            return 0;
        }
        try {
            final int[] leftParts = Arrays.stream(left.ip.split("\\.")).mapToInt(Integer::parseInt).toArray();
            final int[] rightParts = Arrays.stream(right.ip.split("\\.")).mapToInt(Integer::parseInt).toArray();
            // The difference of the first unequal part is returned as it is, so values such as 7
            // or -3 occur, not only -1, 0 and 1.
            for (int i = 0; i < leftParts.length && i < rightParts.length; ++i) {
                difference = leftParts[i] - rightParts[i];
                if (difference != 0) {
                    return difference;
                }
            }
            return difference;
        }
        catch (Exception ex) {
            return 0;
        }
    }
    
    /**
     * Builds the instance lazily on first use, checking again under the class lock so concurrent
     * first calls create only one.
     */
    public static ClientComparator getInstance() {
        if (ClientComparator.instance == null) {
            synchronized (ClientComparator.class) {
                if (ClientComparator.instance == null) {
                    ClientComparator.instance = new ClientComparator();
                }
            }
        }
        return ClientComparator.instance;
    }
    
    /**
     * SORT_BY_NAME orders by the name shown, SORT_BY_MODEL by uuid and SORT_BY_UPTIME by rssi. Descending
     * swaps the arguments. An unknown type makes every pair equal.
     */
    private int compareBySortType(final ASClient left, final ASClient right) {
        int result = 0;
        if (this.sortType == ClientComparator.SORT_BY_NAME) {
            if (this.ascending) {
                return left.deviceName.compareToIgnoreCase(right.deviceName);
            }
            result = right.deviceName.compareToIgnoreCase(left.deviceName);
        }
        else {
            if (this.sortType == ClientComparator.SORT_BY_VERSION) {
                if (this.ascending) {
                    return this.compareVersion(left, right);
                }
                return this.compareVersion(right, left);
            }
            else {
                if (this.sortType == ClientComparator.SORT_BY_MODEL) {
                    if (this.ascending) {
                        return left.uuid.compareToIgnoreCase(right.uuid);
                    }
                    return right.uuid.compareToIgnoreCase(left.uuid);
                }
                else {
                    if (this.sortType == ClientComparator.SORT_BY_UPTIME) {
                        if (this.ascending) {
                            // e.g. rssi -40 against -70 gives 30, so ascending puts the -70 client
                            // first.
                            return left.rssi - right.rssi;
                        }
                        return right.rssi - left.rssi;
                    }
                    return result;
                }
            }
        }
        return result;
    }
    
    /**
     * Changes the shared instance, so every later comparison through its comparator uses the new
     * direction and key.
     */
    public void setSortOrder(final boolean ascending, final int sortType) {
        this.ascending = ascending;
        this.sortType = sortType;
    }
}
