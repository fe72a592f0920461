/*
 * Builds a screen whose rows each write one fixed value into the shared AiHomeEngine singleton,
 * the app's SharedPreferences files, or both. onViewCreated inflates the row layout, adds it to
 * the inherited base layout, then gives each of the nine rows a label and a click handler. The
 * engine rows set an engine field and store the same float in the "MainActivity" file, so the
 * running state and the saved state agree. The two new-feature rows write an int into the
 * "NewFeatureNoticeData" file only.
 */
package com.teltario.aihome;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.teltario.aihome.databinding.FragmentSpSettingBinding;
import com.teltario.aihome.util.EulaUtil;
import com.teltario.engine.AiHomeEngine;

public class ASSettingSpFragment extends ToolbarFragment2 {

    /**
     * Binding for the inflated row layout; it is only assigned in onViewCreated, so it is null
     * before that.
     */
    protected FragmentSpSettingBinding binding3;

    /**
     * Click target for the "PP Read = 4" row: sets the engine field, then saves 4.0f under the
     * same key that the 0 and 2 rows use, so the last tap wins.
     */
    private void setPpReadVersionFour(View v) {
        AiHomeEngine aiHomeEngine = AiHomeEngine.getInstance();

        float value = 4.0f;
        aiHomeEngine.appPpReadVersion = value;
        SharedPreferences pref = requireActivity().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat("app_pp_read_version", value);
        editor.apply();
    }

    /**
     * Stores NewFeatureNoticeData.drawerVersion under "new_feature_drawer". The unused View
     * parameter lets this method serve as a click listener by method reference.
     */
    private void resetDrawerNewFeatureFlag(View v) {
        SharedPreferences newFeatureData = requireActivity().getSharedPreferences("NewFeatureNoticeData", Context.MODE_PRIVATE);
        newFeatureData.edit().putInt("new_feature_drawer", NewFeatureNoticeData.drawerVersion).apply();
    }

    /**
     * Stores 0 under "new_feature_ai" in the same file that the drawer row uses.
     */
    private void resetAiNewFeatureFlag(View v) {
        SharedPreferences newFeatureData = requireActivity().getSharedPreferences("NewFeatureNoticeData", Context.MODE_PRIVATE);
        newFeatureData.edit().putInt("new_feature_ai", 0).apply();
    }

    public static ASSettingSpFragment newInstance() {
        return new ASSettingSpFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs before the inherited toolbar and baseBinding fields are used below.
        super.onViewCreated(view, savedInstanceState);
        toolbar.setTitle("Set sharedPreference value");
        // Inflated without a parent view, then attached through addView on the base layout.
        binding3 = FragmentSpSettingBinding.inflate(getLayoutInflater());
        baseBinding.firstLayout.addView(binding3.getRoot());

        binding3.item3.title.setText("Set Eula = 0");
        binding3.item3.getRoot().setOnClickListener(v -> {
            AiHomeEngine aiHomeEngine = AiHomeEngine.getInstance();
            float value = 0.0f;
            // The EULA version is assigned straight to the engine field, then saved under
            // "app_eula_version"; apply() writes the file asynchronously.
            aiHomeEngine.eulaVersion = value;
            SharedPreferences pref = requireActivity().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putFloat("app_eula_version", value);
            editor.apply();
        });

        binding3.item4.title.setText("Set PP = 0");
        binding3.item4.getRoot().setOnClickListener(v -> {
            AiHomeEngine aiHomeEngine = AiHomeEngine.getInstance();
            float value = 0.0f;
            // Unlike the EULA row, the engine is updated through EulaUtil.setAppPpValue, while the
            // stored value goes under "app_pp_version".
            EulaUtil.setAppPpValue(aiHomeEngine, value);
            SharedPreferences pref = requireActivity().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putFloat("app_pp_version", value);
            editor.apply();
        });

        binding3.item5.title.setText("Set PP = 2");
        binding3.item5.getRoot().setOnClickListener(v -> {
            AiHomeEngine aiHomeEngine = AiHomeEngine.getInstance();
            float value = 2.0f;
            EulaUtil.setAppPpValue(aiHomeEngine, value);
            SharedPreferences pref = requireActivity().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putFloat("app_pp_version", value);
            editor.apply();
        });

        binding3.item6.title.setText("Set PP = 4");
        binding3.item6.getRoot().setOnClickListener(v -> {
            AiHomeEngine aiHomeEngine = AiHomeEngine.getInstance();
            float value = 4.0f;
            EulaUtil.setAppPpValue(aiHomeEngine, value);
            SharedPreferences pref = requireActivity().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putFloat("app_pp_version", value);
            editor.apply();
        });

        binding3.item7.title.setText("Set PP Read = 0");
        binding3.item7.getRoot().setOnClickListener(v -> {
            AiHomeEngine aiHomeEngine = AiHomeEngine.getInstance();
            float value = 0.0f;
            // PP Read rows 0 and 2 inline the same steps as setPpReadVersionFour, each with its
            // own float.
            aiHomeEngine.appPpReadVersion = value;
            SharedPreferences pref = requireActivity().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putFloat("app_pp_read_version", value);
            editor.apply();
        });

        binding3.item8.title.setText("Set PP Read = 2");
        binding3.item8.getRoot().setOnClickListener(v -> {
            AiHomeEngine aiHomeEngine = AiHomeEngine.getInstance();
            float value = 2.0f;
            aiHomeEngine.appPpReadVersion = value;
            SharedPreferences pref = requireActivity().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putFloat("app_pp_read_version", value);
            editor.apply();
        });

        binding3.item9.title.setText("Set PP Read = 4");
        binding3.item9.getRoot().setOnClickListener(this::setPpReadVersionFour);

        binding3.item2.title.setText("Set drawer as new feature");
        binding3.item2.getRoot().setOnClickListener(this::resetDrawerNewFeatureFlag);

        binding3.item1.title.setText("Set ai as new feature");
        binding3.item1.getRoot().setOnClickListener(this::resetAiNewFeatureFlag);
    }
}
