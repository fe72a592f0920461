/*
 * Shows the outcome of a VPN Wi-Fi setup for each band, driven by the band flag passed in. A band
 * row shows the new SSID and key, or the guest network's details, or is hidden. onCreate reads the
 * arguments before onViewCreated binds the rows. The Done button goes to a web page or to the VPN
 * client list depending on the device, and the toolbar back button pops the whole back stack.
 */
package com.teltario.aihome.settings;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.ASWebViewFragment;
import com.teltario.aihome.MainActivityBaseFragment;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.feature.VPNClientListFragment;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.NetworkUtils;
import com.valvibex.aiwizardlibrary.R;

public class VPNWiFiFinalFragment extends MainActivityBaseFragment {
    private String ssid, wifiKey;
    /**
     * Uses the bits built by the band conflict screen: 0x01 and 0x02 are 2.4 GHz new and guest,
     * and 0x04 and 0x08 are 5 GHz new and guest. With 0, both rows are hidden.
     */
    private int bandFlag = 0;

    /**
     * Gives the fields non-null values if no arguments are supplied.
     */
    public VPNWiFiFinalFragment() {
        ssid = "";
        wifiKey = "";
    }

    /**
     * The new-SSID bit is checked before the guest bit. Example: a flag of 0x09 shows the new SSID
     * on 2.4 GHz, and bindBand5GView shows the guest network on 5 GHz.
     */
    private void bindBand24GView(@NonNull View rootView) {
        // Wi-Fi Band Selection
        final boolean useGuest = (bandFlag & 0x02) != 0;
        final boolean useMain = (bandFlag & 0x01) != 0;

        View band24 = rootView.findViewById(R.id.band_24);
        ImageView iconSetting = band24.findViewById(R.id.icon);
        iconSetting.setImageResource(R.drawable.setting_role_wifi_2g);
        TextView ssidText = band24.findViewById(R.id.ssid_title);
        TextView securityText = band24.findViewById(R.id.secure_text);

        if(useMain) {
            ssidText.setText(ssid);
            securityText.setText(wifiKey);
        }
        else {
            if(useGuest) {
                AiHomeEngine engine = AiHomeEngine.getInstance();
                NetworkUtils.GuestNetwork gn = engine.currentDevice.getGuestNetworkMap().get("2g1.1");
                // If the guest entry is missing, the row falls back to the new SSID and key
                // instead of being left empty.
                if (gn == null) {
                    Log.d("AiHome", "VPNWiFiFinalFragment - init24GWiFiView - Display 2.4G GN exception");
                    ssidText.setText(ssid);
                    securityText.setText(wifiKey);
                }
                else {
                    ssidText.setText(gn.ssid);
                    securityText.setText(gn.subnetMask);
                }
            }
            else {
                // No bit is set for this band, so the row is hidden.
                band24.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Mirrors bindBand24GView, using bits 0x04 and 0x08 and the "5g1.1" guest entry.
     */
    private void bindBand5GView(@NonNull View rootView) {
        // Wi-Fi Band Selection
        final boolean useGuest = (bandFlag & 0x08) != 0;
        final boolean useMain = (bandFlag & 0x04) != 0;

        View band5 = rootView.findViewById(R.id.band_5);
        ImageView iconSetting = band5.findViewById(R.id.icon);
        iconSetting.setImageResource(R.drawable.setting_role_wifi_rt);
        TextView ssidText = band5.findViewById(R.id.ssid_title);
        TextView securityText = band5.findViewById(R.id.secure_text);

        if(useMain) {
            ssidText.setText(ssid);
            securityText.setText(wifiKey);
        }
        else {
            if(useGuest) {
                AiHomeEngine engine = AiHomeEngine.getInstance();
                NetworkUtils.GuestNetwork gn = engine.currentDevice.getGuestNetworkMap().get("5g1.1");
                if (gn == null) {
                    Log.d("AiHome", "VPNWiFiFinalFragment - init5GWiFiView - Display 2.4G GN exception");
                    ssidText.setText(ssid);
                    securityText.setText(wifiKey);
                }
                else {
                    ssidText.setText(gn.ssid);
                    securityText.setText(gn.subnetMask);
                }
            }
            else {
                band5.setVisibility(View.GONE);
            }
        }
    }

    public static VPNWiFiFinalFragment newInstance(String ssid, String key, int flag) {
        VPNWiFiFinalFragment fragment = new VPNWiFiFinalFragment();
        Bundle args = new Bundle();
        args.putString("ssid", ssid);
        args.putString("wifi_key", key);
        args.putInt("band_flag", flag);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // getString has no default here, so a missing key yields null. The key log line below
            // handles that case.
            ssid = getArguments().getString("ssid");
            wifiKey = getArguments().getString("wifi_key");
            bandFlag = getArguments().getInt("band_flag", 0);
        }
        Log.d("AiHome", "VPNWiFiFinalFragment - mSSID : " + ssid);
        // The key itself is not logged
        Log.d("AiHome", "VPNWiFiFinalFragment - mKey : " + (wifiKey == null || wifiKey.isEmpty() ? "" : "****"));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vpn_wifi_final, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.apps_back_btn);
            // Passing a null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, not
            // just this screen.
            toolbar.setNavigationOnClickListener(v -> {
                activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            });

            TextView tv = view.findViewById(R.id.toolbar_title);
            if (tv!= null) {
                tv.setText(R.string.vpn_wifi_name);
            } else {
                toolbar.setTitle(R.string.vpn_wifi_name);
            }

        }

        bindBand24GView(view);
        bindBand5GView(view);

        Button btnDone = view.findViewById(R.id.btn_done);
        // Devices with supportsWebView open ASWebViewFragment on "vpnc.html", and all other
        // devices open VPNClientListFragment. The back stack entry is named after the chosen
        // class.
        btnDone.setOnClickListener(v -> {
            ToolbarFragment destFragment;
            AiHomeEngine engine = AiHomeEngine.getInstance();
            if(engine.currentDevice.supportsWebView) {
                destFragment = ASWebViewFragment.newInstance(10101, "vpnc.html");
            }
            else {
                destFragment = VPNClientListFragment.newInstance();
            }
            FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content_frame, destFragment).addToBackStack(destFragment.getClass().getSimpleName()).commit();
        });
    }
}
