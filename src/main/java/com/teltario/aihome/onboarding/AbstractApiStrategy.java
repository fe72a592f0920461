/*
 * Base class for onboarding strategies that poll a router for the state of a device being added to
 * its network. It holds the router handle, a status string that subclasses update while polling,
 * and a start time and timeout in seconds that give the minutes left. Subclasses supply the status
 * check, the completion test, the status mapping and the submit call. The shared helpers look up a
 * node in the router's topology by MAC and set a node's location. `setDevice` must be called
 * before any helper, because the router handle starts out null.
 */
package com.teltario.aihome.onboarding;

import android.util.Log;

import com.teltario.aihome.model.OBDevice;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractApiStrategy {
    protected ASDevice device = null;
    /**
     * Starts at "0", and subclasses overwrite it while polling, so a new instance never begins in
     * a finished state.
     */
    protected String status = "0";
    /**
     * Epoch seconds, compared against `System.currentTimeMillis() / 1000`. Zero means no start
     * time has been recorded yet.
     */
    protected long startTime = 0;
    protected long timeout = 0;
    protected Gson gson = new Gson();


    public abstract boolean isFinished();

    public abstract boolean checkDeviceStatus(OBDevice device);

    public abstract String getStatusCode();

    public abstract boolean setOnboardDevice(OBDevice device);

    /**
     * Returns whole minutes left, truncated. Example: start 1000, timeout 600, now 1300 gives 300
     * s, which is 5 minutes. The result goes negative once the deadline has passed.
     */
    public long remainingTime(){
        try {
            long currentTimeInSeconds = System.currentTimeMillis() / 1000;
            long remainingTimeInSeconds = (startTime + timeout - currentTimeInSeconds);
            return remainingTimeInSeconds / 60;
        } catch (NumberFormatException e) {
            Log.d("AiHome", "OBViewModel: calculateRemainingTime - Failed to parse time values", e);
            return 0;
        }
    }



    /**
     * Refreshes the topology, then returns the online flag of the first node whose MAC matches,
     * ignoring case. Returns false if the fetch fails or no node matches.
     */
    public boolean isREJoined(OBDevice device) {
        if (!this.device.fetchTopology(new ASCommit())) {
            return false;
        }
        for (ASDevice asDevice : this.device.nodeList) {
            if (asDevice.macAddress.equalsIgnoreCase(device.getMacAddress())) {
                Log.d("AiHome", "checkREJoinedFuture: RE joined the network");
                return asDevice.isOnline;
            }
        }
        return false;
    }

    /**
     * Same lookup as `isREJoined`, but returns the node's firmware version. An empty string means
     * the fetch failed or the node was not found.
     */
    public String getFirmwareVersion(OBDevice device) {
        if (!this.device.fetchTopology(new ASCommit())) {
            return "";
        }
        for (ASDevice asDevice : this.device.nodeList) {
            if (asDevice.macAddress.equalsIgnoreCase(device.getMacAddress())) {
                Log.d("AiHome", "getOBDeviceFWVersion: RE found in topology.");
                return asDevice.firmwareVersion;
            }
        }
        return "";
    }

    public void setDevice(ASDevice device) {
        this.device = device;
    }

    /**
     * Sends a request with "location" and "mac" keys. A JSONException is logged and reported as
     * false.
     */
    public boolean setLocation(String locationName, String macAddress) {
        JSONObject request = new JSONObject();
        try {
            request.put("location", locationName);
            request.put("mac", macAddress);
            ASCommit commit = new ASCommit();
            commit.request = request;
            return device.setNodeLocation(commit);
        } catch (JSONException e) {
            Log.d("AiHome", "setLocation: JSONException", e);
            return false;
        }
    }
}
