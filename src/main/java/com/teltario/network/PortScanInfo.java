package com.teltario.network;

/**
 * This class is the information of port while scanning.
 * All the scanning information are saved in the class.
 */
public class PortScanInfo {

    /**
     * A plain mutable holder with public fields and no synchronization, so callers must keep
     * state, finished and the times consistent.
     */
    public int port;                        // current scanned port
    public int state = -1;                  // The port state, -1 while undefined
    public int retryCount = 0;              // The count of testing port
    public long startTime;                  // The start testing time
    public long endTime;                    // The end testing time
    public String address = null;           // Device ip address
    public boolean finished = false;        // True if the port status is determined(e.g. opened or closed)
}
