/*
 * Shows one of two assistant fragments under a toolbar, picked by the integer "model" extra that
 * start() puts in the intent. onCreate applies the theme, inflates the layout, makes the toolbar
 * the action bar with an up arrow that goes back, sets up edge-to-edge system bars, then puts the
 * chosen fragment into content_frame.
 */
package com.teltario.aihome.aiadvisor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.fragment.app.Fragment;

import com.teltario.aihome.BaseActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.databinding.ActivityFragContainerBinding;
import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.engine.AiHomeEngine;

public class AiAdvisorActivity extends BaseActivity {
    private ActivityFragContainerBinding binding;

    /**
     * A model of 1 opens AiAdvisorFragment; 2 or any other value ends up in
     * RouterAssistantFragment.
     */
    public static void start(Context context, int model) {
        Intent intent = new Intent(context, AiAdvisorActivity.class);
        intent.putExtra("model", model);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before inflation so that the inflated views use the applied theme.
        ThemeUtil.applyTheme(this, AiHomeEngine.getInstance().pendingCount);
        binding = ActivityFragContainerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.toolbar.getRoot().setTitle(getString(R.string.ai_advisor_toolbar_title));
        setSupportActionBar(binding.toolbar.getRoot());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        binding.toolbar.getRoot().setNavigationOnClickListener(v -> onBackPressed());
        setupSystemBars();

        // Kept as the default when the intent is null or model is neither 1 nor 2; for example, 5
        // shows the router assistant.
        Fragment fragment = RouterAssistantFragment.newInstance();

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra reads as 2.
            int model = intent.getIntExtra("model", 2);
            if (model == 1) {
                fragment = AiAdvisorFragment.newInstance();
            } else if (model == 2) {
                fragment = RouterAssistantFragment.newInstance();
            }
        }

        // Tagged with the fragment's simple class name; commitAllowingStateLoss does not throw if
        // state was already saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment, fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    private void setupSystemBars(){
        // Content draws behind the bars, so the root gets inset padding and the toolbar gets a top
        // margin.
        EdgeToEdge.enable(this);

        SystemBarsUtils.configureSystemBars(getWindow(), AiHomeEngine.getInstance());

        SystemBarsUtils.applyInsetsPadding(binding.getRoot());
        SystemBarsUtils.applyTopInsetsMargin(findViewById(R.id.toolbar));
    }
}
