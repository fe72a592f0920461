/*
 * Shows step-by-step connection guidance when no router was found, and restarts device discovery
 * after the user comes back from the system Wi-Fi settings. onCreateView inflates the view
 * binding; onViewCreated then fills the guide items, sets the footer text and wires the retry
 * button, so the binding must exist before those three steps run. The retry button opens the
 * settings screen through wifiSettingsLauncher. Whatever result code comes back, the launcher
 * starts device discovery and pops the back stack.
 */
package com.teltario.aihome.launch;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentLaunchGuideManageRouterNotFoundBinding;
import com.teltario.aihome.util.AppUtil;
import com.teltario.engine.AiHomeEngine;

public class LaunchGuideConnectWiFiFragment extends Fragment {

    private FragmentLaunchGuideManageRouterNotFoundBinding binding;

    /**
     * Registered in a field initializer, so registration happens while the fragment is being
     * constructed, before it is created, as the Activity Result API requires.
     */
    ActivityResultLauncher wifiSettingsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            (ActivityResult result) -> {
                Log.d("AiWizard", "LaunchGuideConnectWiFiFragment - ActivityResult : " + result.getResultCode());
                AiHomeEngine.getInstance().startDeviceDiscover();
                // Popping the fragment manager's back stack leaves this guide once discovery has
                // been restarted.
                requireActivity().getSupportFragmentManager().popBackStack();
            }
    );

    private void bindListeners() {
        binding.retryButton.setOnClickListener(this::openWifiSettings);
    }

    /**
     * Sets a fixed footer text rather than a scanned network name.
     */
    private void setDefaultSsid() {
        binding.footerText.setText("ASUS's SSID");
    }

    private void openWifiSettings(View view) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        wifiSettingsLauncher.launch(intent);
    }

    public LaunchGuideConnectWiFiFragment() {
    }

    public static LaunchGuideConnectWiFiFragment newInstance() {
        return new LaunchGuideConnectWiFiFragment();
    }

    private void initGuideMessageView() {
        binding.guideItem1.icon.setImageResource(R.drawable.img_access_point_orange);
        binding.guideItem1.title.setText(R.string.not_found_connect_message_1);
        binding.guideItem2.icon.setImageResource(R.drawable.img_remote);
        binding.guideItem2.title.setText(R.string.not_found_connect_message_2);
        binding.guideItem4.icon.setImageResource(R.drawable.ic_settings);
        // The %@ placeholder in the message is replaced with the app's name.
        binding.guideItem4.title.setText(getString(R.string.not_found_connect_message_4).replace("%@", AppUtil.getAppName(getContext())));
        // The fifth item is hidden by default and shown below only for a VPN user.
        binding.guideItem5.icon.setVisibility(View.GONE);
        binding.guideItem5.title.setVisibility(View.GONE);

        FragmentActivity activity = getActivity();
        // Only a LaunchMainActivity host with isUsingVpn set gets the extra step, numbered 4, with
        // its title and subtitle on two lines.
        if (activity != null && activity instanceof LaunchMainActivity && ((LaunchMainActivity)activity).isUsingVpn) {
            String message = "4. " + getString(R.string.ASUSVpnUserSelectVirtualEthernetAdapterTitle) + "\n" + getString(R.string.ASUSVpnUserSelectVirtualEthernetAdapterSub);
            binding.guideItem5.icon.setImageResource(R.drawable.ic_vpn);
            binding.guideItem5.title.setText(message);
            binding.guideItem5.icon.setVisibility(View.VISIBLE);
            binding.guideItem5.title.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentLaunchGuideManageRouterNotFoundBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initGuideMessageView();
        setDefaultSsid();
        bindListeners();
    }
}
