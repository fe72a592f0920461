/*
 * Static helpers that flag business models from a fixed list, decide from mnt codes whether a
 * device may be shown, and launch another app or its market page. They read no shared state apart
 * from the model list.
 */
package com.teltario.engine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;

public class CategorizeAppFeature
{
    /**
     * Exact names accepted as business models, each listed both with and without the ExpertWiFi_
     * prefix.
     */
    public static final String[] SUPPORTED_MODELS;
    
    static {
        SUPPORTED_MODELS = new String[] { "ExpertWiFi_EBM68", "ExpertWiFi_BM68", "ExpertWiFi_EBR63", "ExpertWiFi_EBA63", "ExpertWiFi_EBG15", "ExpertWiFi_EBG19P", "ExpertWiFi_EBP15", "ExpertWiFi_EBA76", "ExpertWiFi_EBA73_Wall", "EBM68", "BM68", "EBR63", "EBA63", "EBG15", "EBG19P", "EBA76", "EBA73_Wall" };
    }
    
    /**
     * Equal codes always allow. With app code "2", a device is refused when its code is "1" or it
     * is not business; with any other app code, it is refused when its code is "2" or it is
     * business. E.g. app "1", device "3", business gives false.
     */
    public static boolean isAppMntAllowed(final String appMnt, final String dutAppMnt, final boolean isBusiness) {
        Log.d("AiHome", "CategorizeAppFeature - checkAppMnt - BuildConfig.APP_MNT : " + appMnt);
        Log.d("AiHome", "CategorizeAppFeature - checkAppMnt - DUT Appmnt : " + dutAppMnt);
        Log.d("AiHome", "CategorizeAppFeature - checkAppMnt - isBusiness : " + isBusiness);
        boolean allowed = true;
        if (!appMnt.equals(dutAppMnt)) {
            Log.d("AiHome", "CategorizeAppFeature - AppMnt do not matched");
            if (appMnt.equals("2")) {
                if (dutAppMnt.equals("1") || !isBusiness) {
                    Log.d("AiHome", "CategorizeAppFeature - Need to be filtered out. 1");
                    allowed = false;
                }
            }
            else if (dutAppMnt.equals("2") || isBusiness) {
                Log.d("AiHome", "CategorizeAppFeature - Need to be filtered out. 2");
                allowed = false;
            }
        }
        Log.d("AiHome", "CategorizeAppFeature - checkAppMnt - Allow : " + allowed);
        return allowed;
    }
    
    public static void openApp(final Context context, final String packageName) {
        final Intent launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntentForPackage != null) {
            final Bundle bundle = new Bundle();
            launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            launchIntentForPackage.putExtras(bundle);
            context.startActivity(launchIntentForPackage);
            return;
        }
        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)));
    }
    
    /**
     * A name missing from the list still counts when it contains ExpertWiFi anywhere; both checks
     * are case-sensitive.
     */
    public static boolean isBusinessModel(final String modelName) {
        boolean businessModel = Arrays.asList(CategorizeAppFeature.SUPPORTED_MODELS).contains(modelName);
        if (!businessModel) {
            if (modelName.contains("ExpertWiFi")) {
                Log.d("AiHome", "CategorizeAppFeature - isBusinessModel - not in list : " + modelName);
                businessModel = true;
            }
        }
        return businessModel;
    }
}
