/*
 * Hosts the onboarding navigation graph and owns the OBViewModel2 instance its fragments share. A
 * LiveData flag from that ViewModel can lock back navigation: while it is false, both the toolbar
 * up button and the system back press do nothing. When back is allowed, pressing it on the graph's
 * start destination cancels setup by stopping the scan and finishing with RESULT_CANCELED. On any
 * other destination it pops one destination.
 */
package com.teltario.aihome.onboarding;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.Navigation;

import com.teltario.aihome.BaseActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.databinding.ActivityOnboardingMainBinding;
import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.engine.AiHomeEngine;

public class OBMainActivity extends BaseActivity {

    private ActivityOnboardingMainBinding binding;
    private OBViewModel2 viewModel;
    /**
     * Starts true to match the up button that onCreate enables.
     */
    private boolean goBackAllowed = true;

    /**
     * A null value leaves both the flag and the toolbar state unchanged.
     */
    private void onGoBackFlagChanged(Boolean canGoBack) {
        Log.d("AiHome", "OBMainActivity: getGoBackFlagLiveData observe : " + canGoBack);
        if (canGoBack != null) {
            goBackAllowed = canGoBack;
            if (!goBackAllowed) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setHomeButtonEnabled(false);
            } else {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
        }
    }

    private void cancelSetupProcess() {
        Log.d("AiWizard", "OBMainActivity - cancelSetupProcess()");
        viewModel.stopScan();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The toolbar up button is routed here too, so both paths obey the same lock.
     */
    @Override
    public void onBackPressed() {
        Log.d("AiHome", "OBMainActivity: onBackPressed");
        Log.d("AiHome", "OBMainActivity: mFlagCanGoBack : " + goBackAllowed);
        if (!goBackAllowed)
            return;

        NavController navController = Navigation.findNavController(this, R.id.onboarding_nav_host_fragment);
        NavDestination dest = navController.getCurrentDestination();

        if (dest != null) {
            int currentId = dest.getId();
            NavGraph graph = navController.getGraph();
            int startId = graph.getStartDestinationId();

            // The start destination has nothing to go back to inside the graph, so back cancels
            // the setup instead.
            if (currentId == startId) {
                cancelSetupProcess();
            } else if (navController.navigateUp()) {
                Log.d("AiWizard", "getLabel : " + dest.getLabel());
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before inflation; the background variant runs after setContentView
        // because it is given the decor view's root.
        ThemeUtil.applyThemeForMode(this, AiHomeEngine.getInstance().pendingCount, false);
        binding = ActivityOnboardingMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ThemeUtil.applyConditionalThemeBackground(getWindow().getDecorView().getRootView(), AiHomeEngine.getInstance().pendingCount, false);

        EdgeToEdge.enable(this);

        SystemBarsUtils.configureSystemBars(getWindow(), AiHomeEngine.getInstance());
        SystemBarsUtils.applyTopSideInsetsMargin(binding.toolbar);
        SystemBarsUtils.applyInsetsPadding(binding.fragmentContainer);

        // Scoped to this activity, so fragments calling requireActivity() receive the same
        // instance.
        viewModel = new ViewModelProvider(this).get(OBViewModel2.class);

        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Tied to the activity lifecycle, so flag changes update the toolbar while the activity is
        // alive.
        viewModel.getGoBackFlagLiveData().observe(this, goBack -> onGoBackFlagChanged(goBack));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        // android.R.id.home is the toolbar's up button; it goes through onBackPressed so the lock
        // and the cancel rule apply.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }
}
