/*
 * Turns a numeric theme mode into an activity theme and a header banner look, and derives that
 * mode from a device or from the system night setting. resolveThemeMode and getNightModeTheme
 * produce a mode, and applyTheme and applyThemeBackground consume it. Their night-mode variants
 * narrow the choice to mode 3 or the regular look. Activity.setTheme affects only views inflated
 * afterwards, so applyTheme has to run before the activity sets its content.
 */
package com.teltario.aihome.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.teltario.aihome.R;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

public class ThemeUtil {

    // Modalità tema: 1 regolare, 2 GT, 3 ZenWiFi, 4 ExpertWiFi
    public static void applyTheme(Activity activity, int themeMode) {
        // Any unrecognised mode, such as 0 or 5, falls back to the same theme as mode 1.
        if (themeMode == 3) {
            activity.setTheme(2132083534);
        } else if (themeMode == 2) {
            activity.setTheme(2132083098);
        } else if (themeMode == 1) {
            activity.setTheme(2132082719);
        } else if (themeMode == 4) {
            activity.setTheme(2132083021);
        } else {
            activity.setTheme(2132082719);
        }
    }

    public static void applyThemeForMode(Activity activity, int themeMode, boolean isNightMode) {
        // At night only mode 3 keeps its own theme; modes 1, 2 and 4 all use the regular theme.
        if (isNightMode) {
            if (themeMode == 3) {
                activity.setTheme(2132083534);
            } else {
                activity.setTheme(2132082719);
            }
        } else {
            applyTheme(activity, themeMode);
        }
    }

    public static void applyThemeBackground(View view, int themeMode) {
        if (view == null) return;
        
        ImageView ivHeaderBanner = view.findViewById(R.id.devicelist_headerbg);
        if (ivHeaderBanner == null) return;

        // Modes 3 and 4 clear the image and show plain white or black. The image branches do not
        // reset the background color.
        if (themeMode == 3) {
            ivHeaderBanner.setBackgroundColor(Color.WHITE);
            ivHeaderBanner.setImageResource(0);
        } else if (themeMode == 4) {
            ivHeaderBanner.setBackgroundColor(Color.BLACK);
            ivHeaderBanner.setImageResource(0);
        } else if (themeMode == 2) {
            ivHeaderBanner.setImageResource(2131231997);
        } else if (themeMode == 1) {
            ivHeaderBanner.setImageResource(2131231996);
        } else {
            ivHeaderBanner.setImageResource(2131231996);
        }
    }
    
    public static void applyConditionalThemeBackground(View view, int themeMode, boolean isNightMode) {
        if (view == null) return;
        
        ImageView ivHeaderBanner = view.findViewById(R.id.devicelist_headerbg);
        if (ivHeaderBanner == null) return;
        
        // At night, mode 4 gets the regular banner image instead of black, and only mode 3 keeps
        // its white look.
        if (isNightMode) {
            if (themeMode == 3) {
                ivHeaderBanner.setBackgroundColor(Color.WHITE);
                ivHeaderBanner.setImageResource(0);
            } else {
                ivHeaderBanner.setImageResource(2131231996);
            }
        } else {
            applyThemeBackground(view, themeMode);
        }
    }
    
    public static void tintMenuIcons(Context context, Menu menu) {
        if (context == null) return;
        
        // Each item must have an icon, because getIcon is dereferenced directly. The color is the
        // raw data of the theme attribute, applied with SRC_ATOP so it recolors the icon while
        // keeping its shape.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.getIcon().setColorFilter(
                getThemeAttributeValue(context, 2130969972), 
                PorterDuff.Mode.SRC_ATOP
            );
        }
    }

    /**
     * Inside the expert router app, the engine's current device is tested first, and the result is
     * always 3 or 4. Elsewhere the product series is matched exactly and case-sensitively: "GT"
     * gives 2 and "ZenWiFi" gives 3; otherwise a compatible device gives 3 and any other device
     * gives 1.
     */
    public static int resolveThemeMode(Context context, ASDevice currentDeviceForTheme) {
        // Senza dispositivo o contesto usa la modalità regolare
        if (currentDeviceForTheme == null || context == null)
            return 1;
        
        if (AppUtil.isExpertRouterApp(context)) {
            if (DeviceListUtils.isDeviceCompatible(AiHomeEngine.getInstance().currentDevice)) {
                return 3;
            } else if (currentDeviceForTheme.getProductSeries().equals("ZenWiFi")) {
                return 3;
            } else {
                return 4;
            }
        } else if (currentDeviceForTheme.getProductSeries().equals("GT")) {
            return 2;
        } else if (currentDeviceForTheme.getProductSeries().equals("ZenWiFi")) {
            return 3;
        } else if (DeviceListUtils.isDeviceCompatible(currentDeviceForTheme)) {
            return 3;
        }
        else {
            return 1;
        }
    }
    
    public static int getThemeColor(Context context, int attrId) {
        TypedValue typedValue = new TypedValue();
        TypedArray a = context.obtainStyledAttributes(typedValue.data, new int[] { attrId });
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    /**
     * Determina la modalità tema in base alla modalità notturna di sistema
     *
     * @param context Contesto Android
     * @param currentDeviceForTheme Dispositivo corrente
     * @return 4 se la modalità notturna è attiva, altrimenti 3
     */
    public static int getNightModeTheme(Context context, ASDevice currentDeviceForTheme) {
        // The device only gates the check and none of its fields are read. Without a device or
        // context the result is 3, the same as daytime.
        if (currentDeviceForTheme != null) {
            if (context != null) {
                int uiMode = context.getResources().getConfiguration().uiMode;
                boolean isNightModeActive = (uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
                if (isNightModeActive) {
                    return 4;
                } else {
                    return 3;
                }
            }
        }
        
        return 3;
    }

    /**
     * Ottiene il valore di un attributo tema
     *
     * @param context Contesto Android
     * @param attr    ID dell'attributo
     * @return Valore numerico dell'attributo
     */
    public static int getThemeAttributeValue(Context context, int attr) {
        TypedValue tv = new TypedValue();
        // With resolveRefs true, references are followed to their final value, and the raw data
        // field is returned; for a color attribute this is the ARGB value.
        context.getTheme().resolveAttribute(attr, tv, true);
        return tv.data;
    }

    /**
     * Verifica se il dispositivo ha uno schermo largo (tablet)
     *
     * @param context Contesto Android
     * @return true se lo schermo è large/xlarge, false altrimenti
     */
    public static boolean isLargeScreen(Context context) {
        // Masking keeps only the size bits, so LARGE and XLARGE pass the test while SMALL and
        // NORMAL do not.
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

}
