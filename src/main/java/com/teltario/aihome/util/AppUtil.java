/*
 * Gathers app-wide helpers: the displayed app name, chosen by the package the code runs under; the
 * language saved in the private "settings" preferences under LangSettingFragment.languageKey; and
 * fragment transactions on a FragmentActivity's support manager. getSavedLocale and
 * getSavedLanguage read the same preference. Both fragment helpers tag fragments and name
 * back-stack entries by the fragment's simple class name, so a fragment can later be found under
 * that name.
 */
package com.teltario.aihome.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.R;
import com.teltario.aihome.settings.LangSettingFragment;

import java.util.Locale;

public class AppUtil
{
    public static boolean isDebugMode()
    {
        return false;
    }

    public static int defaultLimit = 100;
    public static String getAppName(Context context) {
        // A null context yields the literal "App"; otherwise isExpertRouterApp picks one of two
        // string resources.
        if (context == null) return "App";
        boolean isExpert = AppUtil.isExpertRouterApp(context);

        if(isExpert)
            return context.getString(2132018581);
        else
            return context.getString(2132017879);
    }
    public static Locale getSavedLocale(Context context)
    {

        SharedPreferences shared = null;
        Locale locale = null;

        try {
            shared = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            String lang = shared.getString(LangSettingFragment.languageKey, "");

            context.getResources().getConfiguration();

            // An empty saved value falls back to the device default. "en-US" gives Locale("en",
            // "US") and "en" gives Locale("en"); only the first two dash-separated parts are used.
            if(lang.length() > 0)
            {

                if(lang.contains("-"))
                {
                    locale = new Locale(lang.split("-")[0],lang.split("-")[1]);
                }
                else
                {
                    locale = new Locale(lang);
                }
            }
            else
            {
                locale = Locale.getDefault();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return locale;
    }

    public static String getSavedLanguage(Context context)
    {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString(LangSettingFragment.languageKey, "");
    }

    public static boolean isExpertRouterApp(Context context)
    {
        if (context == null) return false;
        String packageName = context.getPackageName();
        // Package name of the Expert Router app
        return packageName.equals("com.teltario.expertrouter");
    }

    public static void showDialogOnce(FragmentActivity activity, DialogFragment dialogFragment)
    {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

        // Removing a fragment already shown under the same tag, inside the same transaction, makes
        // repeated calls replace the dialog rather than stack it; show then commits the
        // transaction.
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(dialogFragment.getClass().getSimpleName());
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(dialogFragment.getClass().getSimpleName());

        dialogFragment.show(ft, dialogFragment.getClass().getSimpleName());
    }

    public static void showFragment(FragmentActivity activity, Fragment fragment)
    {
        // commitAllowingStateLoss lets the swap run even after the activity has saved its state,
        // but that transaction may then be lost on restore.
        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_main_content, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }
}
