package com.teltario.aihome.sdn;

import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * The kinds of network the current router lets the user make (SdnView's ids): the guest kinds on
 * every SDN router, the others with the VPN networks, MLO and gaming where the router has them. The
 * add page also gets the scenario entry.
 */
public class SdnDataGetter {
    private final boolean withScenario;

    public SdnDataGetter(boolean withScenario) {
        this.withScenario = withScenario;
    }

    public List<String> getEnabledTypes() {
        ASDevice device = AiHomeEngine.getInstance().currentDevice;
        List<String> types = new ArrayList<>();
        if (SdnView.isGamingSupported(device)) {
            types.add(SdnView.gaming);
        }
        types.add(SdnView.guest);
        types.add(SdnView.portal);
        types.add(SdnView.employee);
        if (SdnView.isVpnSupported(device)) {
            types.add(SdnView.iot);
            types.add(SdnView.kids);
            types.add(SdnView.sched);
            types.add(SdnView.vpn);
            types.add(SdnView.customized);
        }
        if (SdnView.isMloSupported(device)) {
            types.add(SdnView.mlo);
        }
        if (withScenario && SdnView.isVpnSupported(device)) {
            types.add(SdnView.scenarioTag);
        }
        return types;
    }
}
