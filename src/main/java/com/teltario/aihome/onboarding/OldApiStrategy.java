package com.teltario.aihome.onboarding;

import android.util.Log;

import com.teltario.aihome.model.OBDevice;
import com.teltario.aihome.model.OldOBDeviceModel;
import com.teltario.aihome.model.OldOBStatusModel;
import com.teltario.engine.ASCommit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adding a node through the router's older onboarding API: the router lists the nodes it hears
 * (get_onboardinglist, keyed by the parent's MAC and then the node's), the app selects one, and
 * the router reports its progress in get_onboardingstatus until cfg_obresult holds the result.
 */
public class OldApiStrategy extends AbstractApiStrategy {
    private int wifiQuality = 0;

    /** The link quality the router last reported for the node being added (cfg_wifi_quality). */
    public int getWifiQuality() {
        return wifiQuality;
    }

    /** Null when the list can't be read or parsed; each node gets its own and its parent's MAC. */
    public List<OBDevice> getOnboardingDevices() {
        if (!device.getOnboardingList(new ASCommit())) return null;
        OldOBDeviceModel model = gson.fromJson(device.onboardingListJson, OldOBDeviceModel.class);
        if (model == null || model.getGet_onboardinglist() == null) return null;

        List<OBDevice> list = new ArrayList<>();
        for (Map.Entry<String, Map<String, OldOBDeviceModel.Router>> parent : model.getGet_onboardinglist().entrySet()) {
            for (Map.Entry<String, OldOBDeviceModel.Router> node : parent.getValue().entrySet()) {
                OldOBDeviceModel.Router router = node.getValue();
                router.macAddress = node.getKey();
                router.papMacAddress = parent.getKey();
                list.add(router);
            }
        }
        return list;
    }

    /** The same result codes as the newer API: "1" gives "1", "2" gives "3", "3" gives "4". */
    @Override
    public String getStatusCode() {
        if ("1".equals(status)) return "1";
        if ("2".equals(status)) return "3";
        if ("3".equals(status)) return "4";
        return "";
    }

    @Override
    public boolean isFinished() {
        return "4".equals(status);
    }

    /** True once the router has a result for the node (cfg_obresult), which status then keeps. */
    @Override
    public boolean checkDeviceStatus(OBDevice obDevice) {
        if (!device.getOnboardingStatus(new ASCommit())) return false;
        OldOBStatusModel model = gson.fromJson(device.onboardingStatusJson, OldOBStatusModel.class);
        if (model == null || model.getGet_onboardingstatus() == null) return false;

        OldOBStatusModel.Status router = model.getGet_onboardingstatus();
        try {
            if (startTime == 0 && router.cfg_obstart != null && !router.cfg_obstart.isEmpty())
                startTime = Long.parseLong(router.cfg_obstart);
            if (router.cfg_obtimeout != null && !router.cfg_obtimeout.isEmpty())
                timeout = Long.parseLong(router.cfg_obtimeout);
            if (router.cfg_wifi_quality != null && !router.cfg_wifi_quality.isEmpty())
                wifiQuality = Integer.parseInt(router.cfg_wifi_quality);
        } catch (NumberFormatException e) {
            Log.d("AiHome", "OldApiStrategy: status is not a number");
        }
        if (router.cfg_obresult != null && !router.cfg_obresult.isEmpty()) {
            status = router.cfg_obresult;
            return true;
        }
        return false;
    }

    @Override
    public boolean setOnboardDevice(OBDevice obDevice) {
        return device.selectOnboardingNode(new ASCommit(), obDevice.getMacAddress(), true);
    }

    /** Lets go of a node chosen before (the person went back). */
    public void deselectDevice(OldOBDeviceModel.Router router) {
        device.selectOnboardingNode(new ASCommit(), router.getMacAddress(), false);
    }

    /** The router listens for new nodes again; the status starts over. */
    public void restartOnboarding() {
        status = "0";
        startTime = 0;
        device.triggerOnboarding(new ASCommit());
    }
}
