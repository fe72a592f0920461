/*
 * Shows the install screen with a toolbar FAQ menu and one install button. The button fires an
 * ACTION_VIEW intent with a market: URI, so the device's store app handles it. The FAQ menu item
 * instead swaps the FAQ fragment into the settings container. Toolbar menu clicks are routed back
 * through onOptionsItemSelected, so the FAQ check lives in one place.
 */
package com.teltario.aihome.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;

/**
 * Page for InstantGuard installation. If user clicks on install, system will redirect
 * user to the store listing.
 */
public class InstantGuardInstallFragment extends ToolbarFragment {

    public InstantGuardInstallFragment() {
    }

    /**
     * Replaces whatever is in settings_main_layout with a new FAQ fragment and puts the
     * transaction on the back stack, so Back pops to this install screen instead of leaving it
     * behind.
     */
    private void showFaqFragment() {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.settings_main_layout, InstantGuardFaqFragment.newInstance(), "InstantGuardFaqFragment");
        transaction.addToBackStack("InstantGuardFaqFragment");
        transaction.commit();
    }

    public static InstantGuardInstallFragment newInstance() {
        return new InstantGuardInstallFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_instantguard_install, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the FAQ item is handled here; any other id falls through to the base class result.
        if (item.getItemId() == R.id.menu_faq) {
            showFaqFragment();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setTitle(R.string.instant_guard_asusinstantguard);
        toolbar.inflateMenu(R.menu.instant_guard_menu);
        // The toolbar's own menu does not pass through the fragment's options-menu path, so its
        // clicks are forwarded to onOptionsItemSelected explicitly to reach the FAQ check.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return InstantGuardInstallFragment.this.onOptionsItemSelected(item);
            }
        });
        Button installButton = view.findViewById(R.id.install_button);
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target package id is hard-coded in the URI rather than read from resources.
                Uri uri = Uri.parse("market://details?id=com.teltario.asusinstantguard");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }
}
