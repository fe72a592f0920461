/*
 * Lets app content draw behind the status and navigation bars. applyEdgeToEdge runs
 * configureSystemBars only when both the running API and the app's targetSdk allow it, and
 * configureSystemBars picks the bar icon appearance from the engine's pendingCount. The
 * apply*Insets* methods each install a window-insets listener that turns system-bar and
 * display-cutout insets into padding or margins on one view. A view keeps only its last listener,
 * so applying two of them to the same view leaves just the second. setupBottomSheetInsets combines
 * these steps for a Material bottom sheet.
 */
package com.teltario.aihome.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.teltario.engine.AiHomeEngine;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class SystemBarsUtils {
    /**
     * Configura le barre di sistema solo se sia il sistema sia il targetSdk superano l'API 34
     */
    public static void applyEdgeToEdge(Context context, Window window, AiHomeEngine aiHomeEngine) {
        // Any null argument makes the call a no-op: nothing is configured and no error is raised.
        if (context == null || window == null || aiHomeEngine == null) return;
        
        try {
            // The app's own package info supplies targetSdkVersion; a NameNotFoundException is
            // only printed to standard error, and the bars are left untouched.
            ApplicationInfo appInfo = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0).applicationInfo;

            // Both values must be 35 or more, so a device on 35 running an app that targets 34 is
            // left alone.
            if (Build.VERSION.SDK_INT > 34 && appInfo.targetSdkVersion > 34) {
                configureSystemBars(window, aiHomeEngine);
            }
        } catch (PackageManager.NameNotFoundException e) {
            System.err.println("Error getting package info: " + e.getMessage());
        }
    }

    /**
     * Configura direttamente le barre di sistema
     */
    public static void configureSystemBars(Window window, AiHomeEngine aiHomeEngine) {
        if (window == null || aiHomeEngine == null) return;
        
        View decorView = window.getDecorView();
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, decorView);

        // 3: tema ZenWiFi
        if (aiHomeEngine.pendingCount == 3) {
            // A light appearance asks for dark icons on both bars; every other pendingCount value,
            // including 0, gets light icons through the else branch.
            controller.setAppearanceLightStatusBars(true);
            controller.setAppearanceLightNavigationBars(true);
        } else {
            controller.setAppearanceLightStatusBars(false);
            controller.setAppearanceLightNavigationBars(false);
        }

        // This flag makes the window responsible for drawing the system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /**
     * Applica i padding per le Insets di sistema
     */
    public static void applyInsetsPadding(View view) {
        if (view == null) return;
        
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            // Bottom padding takes the larger of the system-bar and IME insets, so a 48px
            // navigation bar with an 800px keyboard gives 800px. Top padding is forced to 0, and
            // both sides get the larger of left and right, so insets of 0 and 90 pad 90 on each
            // side.
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars() | WindowInsetsCompat.Type.ime());
            int bottomPadding = Math.max(systemBars.bottom, imeInsets.bottom);
            int horizontal = Math.max(systemBars.left, systemBars.right);
            v.setPadding(horizontal, 0, horizontal, bottomPadding);
            return insets;
        });
    }

    /**
     * Applica i margini per le Insets di sistema
     */
    public static void applyInsetsMargin(View view) {
        if (view == null) return;
        
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            int horizontal = Math.max(systemBars.left, systemBars.right);
            
            // The view's layout params must be MarginLayoutParams, or the cast throws
            // ClassCastException inside the listener. Top and bottom margins follow the insets,
            // and both sides use the larger horizontal inset.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            params.topMargin = systemBars.top;
            params.bottomMargin = systemBars.bottom;
            params.leftMargin = horizontal;
            params.rightMargin = horizontal;
            v.setLayoutParams(params);
            return insets;
        });
    }
    
    /**
     * Applica solo margini verticali per le Insets di sistema
     */
    public static void applyVerticalInsetsMargin(View view) {
        if (view == null) return;
        
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            
            // Only the top and bottom margins are overwritten; the left and right margins keep
            // whatever the layout set.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            params.topMargin = systemBars.top;
            params.bottomMargin = systemBars.bottom;
            v.setLayoutParams(params);
            return insets;
        });
    }
    
    /**
     * Applica margini top e laterali per le Insets di sistema
     */
    public static void applyTopSideInsetsMargin(View view) {
        if (view == null) return;
        
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            int horizontal = Math.max(systemBars.left, systemBars.right);
            
            // The bottom margin keeps its laid-out value, so this view gets no room for the
            // navigation bar.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            params.topMargin = systemBars.top;
            params.leftMargin = horizontal;
            params.rightMargin = horizontal;
            v.setLayoutParams(params);
            return insets;
        });
    }
    
    public static void applyTopInsetsMargin(View view) {
        if (view == null) return;
        
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            params.topMargin = systemBars.top;
            v.setLayoutParams(params);
            return insets;
        });
    }

    /**
     * Setup per BottomSheetDialog con gestione EdgeToEdge
     */
    public static void setupBottomSheetInsets(BottomSheetDialog dialog) {
        // Returns before touching the window if the dialog has no design_bottom_sheet view yet, so
        // the call only has an effect once the sheet view exists.
        FrameLayout bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet == null) return;
        
        Window window = dialog.getWindow();
        if (window == null) return;
        
        // Abilita edge-to-edge
        WindowCompat.setDecorFitsSystemWindows(window, false);
        // The theme check uses the engine returned by AiHomeEngine.getInstance().
        configureSystemBars(window, AiHomeEngine.getInstance());
        
        // Flag per contenuto sotto la barra di navigazione
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        
        // Applica padding per evitare sovrapposizioni
        View container = dialog.findViewById(com.google.android.material.R.id.container);
        // Padding goes on the sheet itself, but only when the Material container view is found.
        // The container's fitsSystemWindows is turned off so it does not also pad for the system
        // bars.
        if (container != null) {
            container.setFitsSystemWindows(false);
            applyInsetsPadding(bottomSheet);
        }
    }
}
