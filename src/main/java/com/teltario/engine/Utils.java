/*
 * Chooses which host name an app uses to reach a router, from the model name, device flags and a
 * stored hostname. The model-specific host applies only when the engine account is ready or the OS
 * is API 33 or later; otherwise a fixed fallback host is returned. It also URL-encodes strings
 * with %20 for spaces.
 */
package com.teltario.engine;

import android.os.Build;
import android.util.Log;

public class Utils {

    /**
     * Supported DSL models get the fixed router host and other sources get target when it is
     * non-empty; anything else falls back.
     */
    public static String getRouterHost(String source, String target) {
        if (AiHomeEngine.getInstance().accountReady || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (isSupportedDslModel(source)) {
                return "www.asusrouter.com";
            } else if (!target.isEmpty()) {
                return target;
            }
        }
        return "router.teltario.com";
    }

    /**
     * Devices flagged by product ID or support flag get their own host first. Supported DSL models
     * and models without "DSL-" or "CM-" get the fixed router host. Unsupported DSL and CM- models
     * use the device hostname when it is set, and otherwise the fallback.
     */
    public static String getDeviceHost(ASDevice device) {
        if (isExpertWiFi(device)) {
            return "expertwifi.net";
        }

        String model = device.modelName;
        if (model != null && !model.isEmpty()) {
            if (AiHomeEngine.getInstance().accountReady || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (model.contains("DSL-")) {
                    if (isSupportedDslModel(model)) {
                        return "www.asusrouter.com";
                    }
                } else if (!model.contains("CM-")) {
                    return "www.asusrouter.com";
                }
                if (!device.hostname.isEmpty()) {
                    return device.hostname;
                }
            }
        }

        return "router.teltario.com";
    }

    public static boolean isExpertWiFi(ASDevice device) {
        return device.productId.equals("ExpertWiFi") || device.expertWiFiSupported;
    }

    /**
     * Compares case-insensitively by substring, so "dsl-ax82u v2" is accepted.
     */
    public static boolean isSupportedDslModel(String model) {
        String[] allowedModels = {"DSL-AX5400", "DSL-AX82U", "DSL-AC68U", "DSL-AC68R"};
        String name = model.toUpperCase();
        if (!name.contains("DSL-")) {
            return false;
        }

        for (String s : allowedModels) {
            if (name.contains(s)) {
                return true;
            }
        }
        return false;
    }

    public static String urlEncodeWithPercent20(String input) {
        if (input == null) return "";
        String outPutStr = "";
        try {
            outPutStr = java.net.URLEncoder.encode(input, "UTF-8");
            // The encoder writes spaces as '+', and a literal '+' is already encoded as %2B, so
            // the replace affects only spaces; the method returns "" for null input or on failure.
            outPutStr = outPutStr.replace("+", "%20");
        } catch (Exception e) {
            Log.d("AiHome", "urlEncodeSpaceReplace Exception");
        }
        return outPutStr;
    }
}
