package com.teltario.aihome.settings;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.util.NetUtil;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDDNSTool;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

public class RouterInfomationFragment extends ToolbarFragment implements View.OnClickListener {

    private View rootView;
    private TextView passwordView;
    private TextView ddnsView;
    private ImageView passwordToggle;

    /**
     * Runs on every engine update while the fragment is resumed. A GetRemoteConnection command in
     * state 2 is moved to state 3, so the addresses are refreshed once per result and not on every
     * later update.
     */
    private AiHomeEngine.Callback connectionCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long flags) {
            ASCommit commit = AiHomeEngine.getInstance().currentDevice.commandMap.get(ASDevice.Action.GetRemoteConnection);
            if (commit != null && commit.state == 2) {
                commit.state = 3;
                updateAddresses();
            }
            return true;
        }
    };

    /**
     * TYPE_BOTH with httpsFlag "1" shows the HTTPS-only string. An unrecognised authType gives an
     * empty string.
     */
    private String getProtocolText() {
        ASDevice device = AiHomeEngine.getInstance().currentDevice;
        String authType = device.authType;
        if (authType.equals(AccessConfigFragment.Authentication.TYPE_HTTP)) {
            return "HTTP";
        } else if (authType.equals(AccessConfigFragment.Authentication.TYPE_HTTPS)) {
            return "HTTPS";
        } else if (authType.equals(AccessConfigFragment.Authentication.TYPE_BOTH)) {
            if (device.httpsFlag.equals("1")) {
                return getString(R.string.https_only);
            }
            return "HTTP / HTTPS";
        }
        return "";
    }

    /**
     * Mode 0 is split by isAccessPoint. Modes outside 0 to 5 fall back to the cable router text.
     */
    private String getConnectionModeText() {
        ASDevice device = AiHomeEngine.getInstance().currentDevice;
        int mode = device.connectionMode;
        if (mode == 0) {
            return device.isAccessPoint ?
                    getString(R.string.home_state_ap_mode) :
                    getString(R.string.home_status_cable_router);
        } else if (mode == 1) {
            return getString(R.string.home_status_access_point);
        } else if (mode == 2) {
            return getString(R.string.home_status_media_bridge);
        } else if (mode == 3) {
            return getString(R.string.home_status_ez_ap);
        } else if (mode == 4) {
            return getString(R.string.home_status_repeater_Mode);
        } else if (mode == 5) {
            return getString(R.string.home_status_aimesh);
        }
        return getString(R.string.home_status_cable_router);
    }

    private String getPortText() {
        ASDevice device = AiHomeEngine.getInstance().currentDevice;
        String authType = device.authType;
        if (authType.equals(AccessConfigFragment.Authentication.TYPE_HTTP)) {
            return "80";
        } else if (authType.equals(AccessConfigFragment.Authentication.TYPE_HTTPS)) {
            return device.httpsPort;
        } else if (authType.equals(AccessConfigFragment.Authentication.TYPE_BOTH)) {
            // For httpsPort "8443" this gives "80 (HTTP) / 8443 (HTTPS)".
            return "80 (HTTP) / " + device.httpsPort + " (HTTPS)";
        }
        return "";
    }

    private void initViews(View rootView) {
        ASDevice device = AiHomeEngine.getInstance().currentDevice;
        String model = ASProductDatabase.getDisplayName(device.modelName, device.edition);
        String rogModel = model;
        // The nickname replaces the display name only when it is non-empty and differs from the
        // model, ignoring case.
        if (device.nickname.length() > 0 && !device.nickname.equalsIgnoreCase(device.modelName)) {
            rogModel = device.nickname;
        }
        TextView model_name = rootView.findViewById(R.id.device_Model_name);
        model_name.setText(rogModel);

        // An empty SSID hides the title view.
        if (device.ssid.isEmpty()) {
            rootView.findViewById(R.id.ssid_title).setVisibility(View.GONE);
        } else {
            TextView ssidNameView = rootView.findViewById(R.id.ssid_name);
            ssidNameView.setText(device.ssid);
        }

        passwordView = rootView.findViewById(R.id.password);
        passwordToggle = rootView.findViewById(R.id.password_enable);

        // This branch requires a co-branded device, a 32-character password and the "router1#"
        // prefix. Only the first 10 characters are shown, and they stay masked.
        boolean isCgName = device.isCoBranded && device.getPasswordLength() == 32 && device.matchesPrefix("router1#");
        if (isCgName) {
            passwordToggle.setVisibility(View.GONE);
            passwordView.setText(device.getPassword().substring(0, 10));
            passwordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else if (device.getPasswordLength() == 0) {
            passwordToggle.setVisibility(View.GONE);
            passwordView.setText("----------");
            passwordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            passwordView.setText(device.getPassword());
            passwordToggle.setOnClickListener(this);
        }

        passwordToggle.setVisibility(View.GONE);
        passwordToggle.setOnClickListener(null);

        TextView protocol = rootView.findViewById(R.id.protocol);
        protocol.setText(getProtocolText());

        TextView port = rootView.findViewById(R.id.port);
        port.setText(getPortText());

        TextView connectionState = rootView.findViewById(R.id.connection_state);
        connectionState.setText(getConnectionModeText());

        TextView connectionType = rootView.findViewById(R.id.connection_type);
        connectionType.setText(NetUtil.getConnectionTypeName(activity, device.connectionType));

        TextView AccessPoint = rootView.findViewById(R.id.ap_mode);
        AccessPoint.setText(device.serialNumber);

        TextView devicename = rootView.findViewById(R.id.device_name);
        devicename.setText(ASProductDatabase.getDisplayName(device.modelName, device.edition));

        TextView macName = rootView.findViewById(R.id.mac);
        String macText = ASStringTool.computeModelMac(device.macAddress, device.modelName);
        macName.setText(macText);

        TextView firmware = rootView.findViewById(R.id.firmware);
        String displayVersion = ASStringTool.getVersionPrefix(device.firmwareVersion);
        firmware.setText(displayVersion);

        View ddnsLayout = rootView.findViewById(R.id.ddnsText);
        String ddnsName = "";
        // The text is filled only when ddnsEnabled is "1". Row visibility below is decided from
        // ddnsName alone.
        if (device.ddnsEnable.equalsIgnoreCase("1")) {
            ddnsName = device.ddnsHostName;
        }
        ddnsView = rootView.findViewById(R.id.ddnstext);
        View addressView = rootView.findViewById(R.id.address_info_view);

        // This must run after rootView is assigned, because updateAddresses looks its views up
        // through that field.
        updateAddresses();

        if (device.connectionMode == 0) {
            boolean isAsusDDNS = ASDDNSTool.isStaticDomain(device.ddnsHostName, device.macAddress) || ASDDNSTool.isUniqueDomain(device.ddnsHostName);
            ddnsView.setText(ddnsName);
            if (device.ddnsHostName.isEmpty()) {
                ddnsLayout.setVisibility(View.GONE);
            } else if (AiHomeEngine.getInstance().accountReady) {
                ddnsLayout.setVisibility(View.VISIBLE);
            } else {
                ddnsLayout.setVisibility(isAsusDDNS ? View.GONE : View.VISIBLE);
            }
            addressView.setVisibility(View.VISIBLE);
        } else {
            ddnsLayout.setVisibility(View.GONE);
            addressView.setVisibility(View.GONE);
        }

        // This local hides the ddnsView field only inside this method. The field still holds the
        // DDNS text view that copyToClipboard reads.
        ImageView ddnsView = rootView.findViewById(R.id.copy_create);
        ddnsView.setOnClickListener(this);

        View firmwareView = rootView.findViewById(R.id.info);
        firmwareView.setOnClickListener(v -> {
            showToast(device, v);
        });
    }

    /**
     * Also called from the engine callback, so it re-reads the current device each time. Only mode
     * 0 shows addresses.
     */
    private void updateAddresses() {
        ASDevice device = AiHomeEngine.getInstance().currentDevice;

        View ipv6View = rootView.findViewById(R.id.address_ipv6_info_view);
        View ipv4View = rootView.findViewById(R.id.address_ipv4_info_view);

        if (device.connectionMode != 0) {
            ipv6View.setVisibility(View.GONE);
            ipv4View.setVisibility(View.GONE);
            return;
        }

        ipv6View.setVisibility(View.VISIBLE);
        // Without IPv6, the IPv4 row gets the plain title. With IPv6, both titles get a protocol
        // suffix to tell them apart.
        if (device.ipv6Address.isEmpty()) {
            ipv6View.setVisibility(View.GONE);

            TextView ipv4Title = ipv4View.findViewById(R.id.address_title);
            ipv4Title.setText(getString(R.string.ip_address));

            TextView ipv4Value = ipv4View.findViewById(R.id.address_info);
            ipv4Value.setText(device.ipv4Address);
        } else {
            ipv6View.setVisibility(View.VISIBLE);

            TextView ipv6Title = ipv6View.findViewById(2131365073);
            ipv6Title.setText(getString(R.string.ip_address) + " (IPv6)");

            TextView ipv6Value = ipv6View.findViewById(2131365072);
            ipv6Value.setText(device.ipv6Address);

            TextView ipv4Title = ipv4View.findViewById(R.id.address_title);
            ipv4Title.setText(getString(R.string.ip_address) + " (IPv4)");

            TextView ipv4Value = ipv4View.findViewById(R.id.address_info);
            ipv4Value.setText(device.ipv4Address);
        }
    }

    private void showToast(final ASDevice device, View anchor) {
        String firmware_version = device.firmwareVersion;
        Toast.makeText(this.activity, firmware_version, Toast.LENGTH_SHORT).show();
    }

    public static RouterInfomationFragment newInstance() {
        return new RouterInfomationFragment();
    }

    private void copyToClipboard() {
        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("label", ddnsView.getText());
        clipboardManager.setPrimaryClip(clipData);

        Toast.makeText(getActivity(), getString(R.string.toast_ddns_copied), Toast.LENGTH_SHORT).show();
    }

    private void togglePasswordVisibility() {
        // A null transformation means the password is currently shown. Revealing allows up to 3
        // lines so a long value can wrap.
        if (passwordView.getTransformationMethod() == null) {
            passwordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordToggle.setImageResource(R.drawable.ic_close_eye);
        } else {
            passwordView.setTransformationMethod(null);
            passwordToggle.setImageResource(R.drawable.ic_open_eye);
            passwordView.setMaxLines(3);
            passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.copy_create) {
            copyToClipboard();
        } else if (view.getId() == R.id.password_enable) {
            togglePasswordVisibility();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_information, container, false);
        // The field is set before initViews because updateAddresses depends on it.
        this.rootView = rootView;
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onPause() {
        // The callback is removed on pause and added back on resume, so UI updates only arrive
        // while the view is active.
        super.onPause();
        AiHomeEngine.getInstance().removeCallback(connectionCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(connectionCallback);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setTitle(getString(R.string.router_information));
    }
}
