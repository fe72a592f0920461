/*
 * Shows the settings screen for the guard feature: a status icon, a port-forwarding row, two rows
 * that open web searches, and a toolbar FAQ item. The FAQ item and the port-forwarding row both
 * replace the contents of settings_main_layout and push the change on the back stack, so Back
 * returns here. Both the status value and the search flag are read from the AiHomeEngine singleton
 * once, in onViewCreated. The icon and the captured flag therefore show the state at view
 * creation. The search helpers and menu routing follow the same pattern as the FAQ and install
 * fragments.
 */
package com.teltario.aihome.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.util.UrlUtils;
import com.teltario.engine.AiHomeEngine;

public class InstantGuardOptionFragment extends ToolbarFragment {
    /**
     * The same tag names both the FAQ fragment and its back-stack entry.
     */
    private void showFaqFragment() {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.settings_main_layout, InstantGuardFaqFragment.newInstance(), "InstantGuardFaqFragment");
        transaction.addToBackStack("InstantGuardFaqFragment");
        transaction.commit();
    }

    /**
     * Builds a search URL for a fixed public-IP query, with isGlobalZone picking the URL variant,
     * and opens it with ACTION_VIEW.
     */
    private void openPublicIpFaqUrl(boolean isGlobalZone, View view) {
        String query = "public ip address provided by isp";
        String url = UrlUtils.getSearchUrl(query, isGlobalZone);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Like openPublicIpFaqUrl but with an ISP lookup query.
     */
    private void openIspLookupUrl(boolean isGlobalZone, View view) {
        String query = "what is my isp";
        String url = UrlUtils.getSearchUrl(query, isGlobalZone);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static InstantGuardOptionFragment newInstance() {
        return new InstantGuardOptionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_instantguard_setting, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routes only the FAQ item; other ids go to the base class.
        if (item.getItemId() == R.id.menu_faq) {
            showFaqFragment();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        toolbar.setTitle(R.string.instant_guard_asusinstantguard);
        toolbar.inflateMenu(R.menu.instant_guard_menu);
        // Forwards toolbar menu clicks into onOptionsItemSelected so the FAQ check is shared with
        // the options-menu path.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return InstantGuardOptionFragment.this.onOptionsItemSelected(item);
            }
        });
        ImageView statusIcon = view.findViewById(R.id.status_icon);
        // Only a value of exactly 3 shows the good icon; any other value, such as 0, 2 or a
        // negative number, shows the general network status icon. The value is read once, so the
        // icon does not refresh while this view stays on screen.
        int status = AiHomeEngine.getInstance().pendingCount;
        if (status == 3) {
            statusIcon.setImageResource(R.drawable.setting_list_icon_good);
        } else {
            statusIcon.setImageResource(R.drawable.view_network_status_icon);
        }

        // The view with id instant_guard_how_to serves here as the port-forwarding row: its title
        // and its click action both lead to port forwarding.
        View portForwardingView = view.findViewById(R.id.instant_guard_how_to);
        ((TextView) portForwardingView.findViewById(R.id.title)).setText(R.string.instant_guard_PortForwarding);
        portForwardingView.setOnClickListener(v -> {
            // Each click creates a new port-forwarding fragment; its tag names both the fragment
            // and its back-stack entry.
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.settings_main_layout, InstantGuardPortForwardingFragment.newInstance(), "InstantGuardPortForwardingFragment");
            transaction.addToBackStack("InstantGuardPortForwardingFragment");
            transaction.commit();
        });

        // This is true whenever the engine is not the CN version, the same value the FAQ screen
        // passes as isGlobalZone, and the two search rows below capture it.
        boolean isInstantGuardConnected = !AiHomeEngine.getInstance().isCnVersion;

        // These two rows set the same titles and open the same searches as the matching rows on
        // the FAQ screen.
        View instantGuardDdosView = view.findViewById(R.id.instant_guard_how_to_ddos);
        ((TextView) instantGuardDdosView.findViewById(R.id.title)).setText(R.string.whatIsInstantGuardIsaolationDdos);
        instantGuardDdosView.setOnClickListener(v -> openPublicIpFaqUrl(isInstantGuardConnected, v));

        View instantGuardWhatIsIspView = view.findViewById(R.id.instant_guard_how_to_what_is_isp);
        ((TextView) instantGuardWhatIsIspView.findViewById(R.id.title)).setText(R.string.whatIsInstantGuardWhatIsIsp);
        instantGuardWhatIsIspView.setOnClickListener(v -> openIspLookupUrl(isInstantGuardConnected, v));
    }
}
