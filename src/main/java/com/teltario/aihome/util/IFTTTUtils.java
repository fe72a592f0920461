package com.teltario.aihome.util;

import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

/**
 * Whether voice assistant binding is offered for a router: Alexa for routers that support it,
 * Google Assistant for routers with IFTTT support.
 */
public class IFTTTUtils {

    public static boolean isAlexaSupported(AiHomeEngine engine, ASDevice device) {
        return device != null && device.alexaSupported;
    }

    public static boolean isGoogleAssistantSupported(AiHomeEngine engine, ASDevice device) {
        return device != null && device.supportIfttt;
    }
}
