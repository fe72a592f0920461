package com.teltario.network;

import java.io.Serializable;

/**
 * This class is the host information of trace route,
 * all the scanning information are saved in the class.
 */
public class TracerouteContainer implements Serializable {

    private String hostname;    // The address of host router
    private String ip;          // The IP of host router
    /**
     * Stored as a float, so toString shows the float form. For example, 12.5f prints as 12.5 and
     * 3f prints as 3.0.
     */
    private float milliseconds; // The total trace route time
    private boolean reachable;  // Whether the host is reachable

    /**
     * Construct function.
     * @param hostname The scanning host name
     * @param ip The scanning host IP address
     * @param milliseconds The total time of traceroute command
     * @param reachable The scanning host state
     */
    public TracerouteContainer(String hostname, String ip, float milliseconds, boolean reachable) {
        // No null checks are made. A null hostname or ip is stored as given, and toString prints
        // it as "null".
        this.hostname = hostname;
        this.ip = ip;
        this.milliseconds = milliseconds;
        this.reachable = reachable;
    }

    /**
     * To get the host name of scanning device.
     *
     * @return The scanning host name
     */
    public String getHostname() {
        return this.hostname;
    }

    /**
     * To get the IP address of scanning device.
     *
     * @return The scanning host IP address
     */
    public String getIp() {
        return this.ip;
    }

    /**
     * To get the total trace route time.
     *
     * @return The trace route time in milliseconds
     */
    public float getMilliseconds() {
        return this.milliseconds;
    }

    /**
     * To get whether host of scanning device is reachable
     *
     * @return true if scanning device is reachable, otherwise false
     */
    public boolean isReachable() {
        return this.reachable;
    }

    /**
     * To set the host name.
     *
     * @param string host name value.
     */
    public void setHostname(String string) {
        // Only the hostname can change after construction. The ip, time and reachability stay as
        // the constructor set them.
        this.hostname = string;
    }

    /**
     * To get the host information.
     *
     * @return host information string
     */
    @Override
    public String toString() {
        // Reachability is not part of this text, so two hops that differ only in reachability
        // print the same.
        return "Traceroute : \n" +
                "Hostname : " + this.hostname + "\n" +
                "ip : " + this.ip + "\n" +
                "Milliseconds : " + this.milliseconds + "";
    }
}
