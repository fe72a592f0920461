/*
 * Base activity that applies the language saved under the "settings" preferences to its resources,
 * both when it is created and when it is restarted.
 */
package com.teltario.aihome;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.teltario.aihome.settings.LangSettingFragment;
import com.teltario.aihome.util.AppUtil;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {
    public Locale getLocale() {
        return AppUtil.getSavedLocale(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, once the activity's resources are available to update.
        updateLanguage();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Applied again on return to the activity, so a language saved elsewhere in the meantime
        // takes effect here.
        updateLanguage();
    }

    public void updateLanguage() {
        try {
            SharedPreferences sharedPref = getSharedPreferences("settings", Context.MODE_PRIVATE);
            String currentLanguage = sharedPref.getString(LangSettingFragment.languageKey, "");

            Configuration config = getResources().getConfiguration();

            // The saved value "zh-TW" becomes Locale("zh", "TW") and "fr" becomes Locale("fr"). An
            // empty value falls back to the default locale. Only the first two dash-separated
            // parts are used.
            if(currentLanguage.length() > 0) {
                if(currentLanguage.contains("-")) {
                    String lang = currentLanguage.split("-")[0];
                    String country = currentLanguage.split("-")[1];

                    config.setLocale(new Locale(lang, country));
                }
                else {
                    config.setLocale(new Locale(currentLanguage));
                }

            } else {
                config.setLocale(Locale.getDefault());
            }

            getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        } catch (Exception ex){
            ex.printStackTrace();
        }

    }
}
