/*
 * Stores whether the terms were agreed as one boolean key, which reads as false until it is set.
 * Reads and writes use the engine's preferences when an engine instance exists, and otherwise a
 * private file named "MainActivity". apply writes to disk in the background.
 */
package com.teltario.aihome.feature;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.teltario.engine.AiHomeEngine;

public final class CmccTermsPreferences {
    private static final String CMCC_TERMS_AGREED_KEY = "cmcc_terms_agreed";

    public static boolean isTermsAgreed(@NonNull Context context) {
        return getPreferences(context).getBoolean(CMCC_TERMS_AGREED_KEY, false);
    }

    public static void setTermsAgreed(@NonNull Context context, boolean agreed) {
        getPreferences(context).edit()
                .putBoolean(CMCC_TERMS_AGREED_KEY, agreed)
                .apply();
    }

    private static SharedPreferences getPreferences(@NonNull Context context) {
        AiHomeEngine engine = AiHomeEngine.getInstance();
        if (engine != null) {
            return engine.getPrefs();
        }
        return context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    }
}
