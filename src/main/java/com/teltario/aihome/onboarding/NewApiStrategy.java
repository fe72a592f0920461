/*
 * Onboarding strategy that reads the router's onboarding list as JSON, parses it with Gson and
 * finds the entry for one device's MAC. While polling it records that entry's start time and
 * timeout. When the entry's status reaches 9, it stores the entry's result code in `status`.
 * `getStatusCode` and `isFinished` then read that stored result, so they only make sense after
 * `checkDeviceStatus` has returned true. `setOnboardDevice` submits the device, and
 * `getActiveRouters` lists the entries that have no removal timeout.
 */
package com.teltario.aihome.onboarding;

import android.util.Log;

import com.teltario.aihome.model.NewOBDeviceModel;
import com.teltario.aihome.model.OBDevice;
import com.teltario.engine.ASCommit;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewApiStrategy extends AbstractApiStrategy {


    /**
     * Issues the fetch, ignores its return value and reads the list string that the router handle
     * holds afterwards.
     */
    private String fetchDeviceJson() {
        ASCommit commit = new ASCommit();
        device.getNewOBOnboardingList(commit);
        return device.newOBOnboardingList;
    }

    /**
     * Maps the stored result to a UI code: "1" becomes "1", "2" becomes "3" and "3" becomes "4".
     * Any other value, including the initial "0" and the finished result "4", gives an empty
     * string.
     */
    @Override
    public String getStatusCode(){
        String statusCode = "";
        if ("1".equals(status)) {
            statusCode = "1";
        }else if ("2".equals(status)) {
            statusCode = "3";
        }else if ("3".equals(status)) {
            statusCode = "4";
        }
        return statusCode;
    }

    @Override
    public boolean isFinished(){
        return "4".equals(status);
    }

    /**
     * Returns true only once a matching entry reports status 9 with a non-null result. The MAC
     * match here is case-sensitive, unlike the base class lookups. Example: status "9" with result
     * "2" sets `status` to "2", and `getStatusCode` then returns "3". A non-numeric status leaves
     * `newStatus` at 0 and skips the time updates in the same try block.
     */
    @Override
    public boolean checkDeviceStatus(OBDevice device) {
        String json = fetchDeviceJson();

        NewOBDeviceModel model = gson.fromJson(json, NewOBDeviceModel.class);
        if (model == null || model.getGet_newob_onboardinglist() == null) return false;

        // Copies the map values so the list can be iterated.
        List<NewOBDeviceModel.Router> list = new ArrayList<>(model.getGet_newob_onboardinglist().values());
        for (NewOBDeviceModel.Router router : list) {
            if (router.getMacAddress().equals(device.getMacAddress())) {
                Log.d("AiHome", "checkDeviceStatus: Device match - status:" + router.status);
                int newStatus = 0;
                try {
                    newStatus = Integer.parseInt(router.status);
                    // The start time is latched from the first poll that supplies one. The
                    // timeout, by contrast, is refreshed on every poll.
                    if (startTime == 0 && router.cfg_obstart != null && !router.cfg_obstart.isEmpty())
                        this.startTime = Long.parseLong(router.cfg_obstart);
                    if (router.cfg_obtimeout != null && !router.cfg_obtimeout.isEmpty())
                        this.timeout = Long.parseLong(router.cfg_obtimeout);
                } catch (NumberFormatException e) {
                    Log.d("AiHome", "OBProcessingFragment: status is not a number");
                }
                if (newStatus == 9 && router.cfg_obresult != null) {
                    Log.d("AiHome", "checkDeviceStatus: Device match - result:" + router.cfg_obresult);
                    status = router.cfg_obresult;
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Submits a "device_list" array holding only this device's MAC. Returns false if the JSON
     * cannot be built.
     */
    @Override
    public boolean setOnboardDevice(OBDevice device) {
        JSONObject request = new JSONObject();
        JSONArray deviceList = new JSONArray();
        deviceList.put(device.getMacAddress());
        try {
            request.put("device_list", deviceList);
            ASCommit commit = new ASCommit();
            commit.request = request;
            return this.device.setNewOBDeviceList(commit);
        } catch (JSONException e) {
            Log.d("AiHome", "OBProcessingFragment: setOBDevice failed");
        }
        return false;
    }

    /**
     * Returns null when the JSON yields no list, and otherwise a list of `Router` entries whose
     * `remove_timeout` is null or empty. The return type is a raw `List`, so callers must cast its
     * elements.
     */
    public List getActiveRouters() {
        String json = fetchDeviceJson();

        NewOBDeviceModel model = gson.fromJson(json, NewOBDeviceModel.class);
        if (model == null || model.getGet_newob_onboardinglist() == null) return null;

        List<NewOBDeviceModel.Router> filteredList = new ArrayList<>(model.getGet_newob_onboardinglist().values()).stream()
                .filter(router -> router.remove_timeout == null || router.remove_timeout.isEmpty())
                .collect(Collectors.toList());

        return new ArrayList<NewOBDeviceModel.Router>(filteredList);
    }
}
