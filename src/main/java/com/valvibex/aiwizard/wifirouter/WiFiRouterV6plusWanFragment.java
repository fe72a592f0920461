/*
 * Shows one step of a router setup flow that names the chosen WAN connection type and offers two
 * ways forward. The WAN type and an IPTV flag arrive as fragment arguments and are read in
 * onCreate. onViewCreated shows the type's display name in the subtitle and wires both buttons.
 * The secondary button leads to IPTV setup when IPTV is supported, or straight to the Wi-Fi setup
 * page otherwise. The primary button opens manual WAN setup, and both handlers cast the host to
 * WiFiRouterMainActivity.
 */
package com.valvibex.aiwizard.wifirouter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teltario.aihome.databinding.FragmentQisV6plusWanBinding;
import com.teltario.aihome.util.NetUtil;

public class WiFiRouterV6plusWanFragment extends Fragment {

    private static final String ARG_IPTV_SUPPORT = "iptv_supported";
    private static final String ARG_WAN_TYPE = "wan_type";

    private FragmentQisV6plusWanBinding mViewBinding;
    private String mWanType;
    private boolean mIPTVSupported;

    /**
     * Values go into the arguments Bundle rather than fields, so the framework can restore them
     * when it recreates the fragment.
     */
    @NonNull
    public static WiFiRouterV6plusWanFragment newInstance(String wanType, boolean isIPTVSupported) {
        WiFiRouterV6plusWanFragment fragment = new WiFiRouterV6plusWanFragment();
        Bundle args = new Bundle();
        args.putString(ARG_WAN_TYPE, wanType);
        args.putBoolean(ARG_IPTV_SUPPORT, isIPTVSupported);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "v6plus" survives only when there are no arguments at all; if arguments exist without
        // the key, getString returns null and replaces it.
        mWanType = "v6plus";
        if (getArguments() != null) {
            mWanType = getArguments().getString(ARG_WAN_TYPE);
            mIPTVSupported = getArguments().getBoolean(ARG_IPTV_SUPPORT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mViewBinding = FragmentQisV6plusWanBinding.inflate(inflater, container, false);
        return mViewBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The raw WAN type is turned into a readable name for the subtitle, using the context
        // available once the view exists.
        mViewBinding.subtitleText.setText(NetUtil.getConnectionTypeName(requireContext(), mWanType));
        mViewBinding.secondaryButton.setOnClickListener(v -> {
            // IPTV support decides the next screen: the first IPTV setup page with argument 1, or
            // the Wi-Fi setup page for the router held by WiFiRouterUtils.
            if (mIPTVSupported) {
                ((WiFiRouterMainActivity) requireActivity()).goNextFragment(WiFiRouterIPTVSetupFragment1.newInstance(1), WiFiRouterIPTVSetupFragment1.class.getName());
            } else {
                NavigationHelper.goToWiFiSetupPage((WiFiRouterMainActivity) requireActivity(), WiFiRouterUtils.getInstance().getTargetRouterDevice());
            }
        });
        // Manual WAN setup is opened with the arguments 2 and true whatever the WAN type.
        mViewBinding.primaryButton.setOnClickListener(v -> {
            ((WiFiRouterMainActivity) requireActivity()).goNextFragment(WanManualSetupFragment.newInstance(2, true), WanManualSetupFragment.class.getName());
        });
    }
}
