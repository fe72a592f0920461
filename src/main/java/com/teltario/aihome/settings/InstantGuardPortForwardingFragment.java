package com.teltario.aihome.settings;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.util.DialogManager;
import com.teltario.aihome.util.IGFeature;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDDNSTool;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Guides the user through port forwarding for Instant Guard. The first click may only change
 * router settings and apply them; after a wait and a fresh sign-in the button clicks itself,
 * checks that the typed address reaches this router, saves it and opens Instant Guard.
 */
public class InstantGuardPortForwardingFragment extends ToolbarFragment {
    private EditText addressInput;
    private Button actionButton;
    private ASCommit setRemoteConnectionCommit;
    private ASCommit checkCommit;
    private ASCommit featureCommit;
    private ASCommit deviceInfoCommit;
    private ASCommit signInCommit;
    private CommonProgressDialog2 progressDialog;

    public static InstantGuardPortForwardingFragment newInstance()
    {
        return new InstantGuardPortForwardingFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_instant_guard_port_forwarding, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This is set to true in onViewCreated, so the engine sees the flag only while this view
        // exists.
        AiHomeEngine.getInstance().igPortForwardingVisible = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every check in updateUI only acts on state 2. A commit that finishes while the screen is
        // paused is handled on the first update after resume.
        AiHomeEngine.getInstance().removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(engineCallback);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ASDevice router = AiHomeEngine.getInstance().currentDevice;
        AiHomeEngine.getInstance().igPortForwardingVisible = true;

        TextView toolbarTitle = view.findViewById(R.id.title_toolbar);

        if (toolbarTitle != null) {
            toolbarTitle.setText(R.string.instant_guard_port_forwarding);
        } else {
            toolbar.setTitle(R.string.instant_guard_port_forwarding);
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        TextView stepTextView = view.findViewById(R.id.log_step_view);

        String step1String = getString(R.string.instant_guard_port_forwarding_step_1);
        String step2Format = getString(R.string.instant_guard_port_forwarding_step_2);
        // The placeholders use "%1$@" style, so they are replaced literally instead of formatted.
        // 8444 is the same port used below when the typed address has no port.
        String step2String = step2Format.replace("%1$@", router.deviceName).replace("%2$@", "8444").replace("%3$@", router.routerHttpWANAccessHttpPort);
        Log.d("k99", "IGPortForWardingFragment - routerHttpWANAccessHttpsPort : " + router.routerHttpWANAccessHttpPort);
        Log.d("k99", "IGPortForWardingFragment - remoteConnectionPort : " + router.remoteConnectionPort);

        String step3Format = getString(R.string.instant_guard_port_forwarding_step_3);
        String step3String = step3Format.replace("%@", router.deviceName);

        String steps = "1. " + step1String + "\n\n"
                + "2. " + step2String + "\n\n"
                + "3. " + step3String;
        ssb.append(steps);

        ssb.append("\n\n");

        String sampleAddressUrl = getString(R.string.instant_guard_dyndns_url);
        String annotatedSample = getString(R.string.instant_guard_port_forwarding_sample);
        // Both tags must appear once, with the open tag before the close tag. Otherwise indexOf
        // returns -1 and setSpan throws. For example, "See [aa]here[/aa]." gives start 4 and end
        // 8, so "here" is the link.
        int appLinkStartIndex = annotatedSample.indexOf("[aa]");
        String annotatedSampleWithoutOpenTag = annotatedSample.replace("[aa]", "");

        // The end index is taken after the open tag is removed, so it already matches the final
        // text. The start index needs no shift because nothing before it is removed.
        int appLinkEndIndex = annotatedSampleWithoutOpenTag.indexOf("[/aa]");
        String sampleText = annotatedSampleWithoutOpenTag.replace("[/aa]", "");

        SpannableString spannableString = new SpannableString(sampleText);

        URLSpan httpLink = new URLSpan(sampleAddressUrl);
        spannableString.setSpan(httpLink, appLinkStartIndex, appLinkEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(spannableString);

        stepTextView.setText(ssb);
        // Without LinkMovementMethod the URLSpan is drawn but does not respond to taps.
        stepTextView.setMovementMethod(LinkMovementMethod.getInstance());

        TextView tvDeviceName = view.findViewById(R.id.tv_device_name);
        tvDeviceName.setText(ASProductDatabase.getDisplayName(router.modelName, router.edition));

        ImageView ivDevice = view.findViewById(R.id.iv_device);
        Bitmap image = ASProductDatabase.getInstance().loadIconWithEdition(activity, router.modelName, router.productId, router.edition);
        ivDevice.setImageBitmap(image);

        addressInput = view.findViewById(R.id.ddns_address_input);
        addressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString().trim();

                boolean isValid = !(input.isEmpty());
                boolean isPatternValid = Patterns.WEB_URL.matcher(input).matches();

                isValid = isValid && isPatternValid;
                actionButton.setEnabled(isValid);
            }
        });

        actionButton = view.findViewById(R.id.action_button);
        // On creation the button only requires non-empty text. The WEB_URL check is applied from
        // the first edit onward.
        actionButton.setEnabled(!addressInput.getText().toString().isEmpty());
        actionButton.setOnClickListener(v -> {
            // The dialog is reused so that the automatic click after sign-in does not open a
            // second one.
            if (progressDialog == null) {
                progressDialog = DialogManager.showProgressDialog(activity, getString(R.string.Processing));
            }

            // When any setting has to change, this pass only applies the settings. The address is
            // checked on the automatic click that follows sign-in.
            boolean needToChange = false;

            ASDevice currentRouter = AiHomeEngine.getInstance().currentDevice;

            // Check router's protocol (HTTP/HTTPS)
            if (currentRouter.authType.equals("0")) {
                JSONObject json = new JSONObject();
                try {
                    json.put("http_enable", "2");
                    json.put("https_lanport", "8443");

                    currentRouter.setHttpsLanConfig(json);
                } catch (JSONException e) {
                    Log.d("AiHome", "IGPortForwardingFragment - setHttpProtocolInThread exception.", e);
                }
                needToChange = true;
            }

            // Enable router's HTTP WAN access
            if (currentRouter.routerHttpWANAccessEnabled.equals("0") || currentRouter.routerHttpWANAccessMethod.equals("0")) {
                // These fields are changed on the shared router object, so this block's condition
                // is false when the automatic click runs.
                currentRouter.routerHttpWANAccessEnabled = "1";
                currentRouter.routerHttpWANAccessMethod = "2";
                currentRouter.setHttpWANAccess(null);
                needToChange = true;
            }

            // Enable router's DDNS
            if (currentRouter.ddnsEnable.equals("0") ||
                    currentRouter.ddnsServer.length() == 0 || currentRouter.ddnsHostName.length() == 0) {

                if (currentRouter.ddnsEnable.equals("0")) currentRouter.ddnsEnable = "1";
                if (currentRouter.ddnsServer.length() == 0) currentRouter.ddnsServer = "WWW.ASUS.COM";

                // A hostname that is a static domain for this MAC is replaced too, not only an
                // empty one.
                if (currentRouter.ddnsHostName.isEmpty() || ASDDNSTool.isStaticDomain(currentRouter.ddnsHostName, currentRouter.macAddress)) {
                    currentRouter.ddnsHostName = ASDDNSTool.buildUniqueDomain(currentRouter.macAddress);
                }
                currentRouter.setDdns(null);

                needToChange = true;
            }

            if (needToChange) {
                // Only the remote connection commit is tracked. The callback waits for it before
                // signing in again.
                setRemoteConnectionCommit = currentRouter.setRemoteConnection(null);
            } else {
                String inputText = addressInput.getText().toString().trim();

                String hostName;
                int hostPort;
                try {
                    // An http or https address is parsed with URL. Anything else is read as a bare
                    // authority under https. For example, "host.example:8443" gives host
                    // "host.example" and port 8443.
                    hostName = extractHost(inputText);
                    hostPort = extractPort(inputText);

                    boolean isNetworkUrl = URLUtil.isNetworkUrl(inputText);
                    Log.d("k99", "Util isNetworkUrl : " + isNetworkUrl);

                    Log.d("k99", "Port : " + hostPort);
                    Log.d("k99", "hostName : " + hostName);

                    if (hostName.isEmpty()) {
                        Toast.makeText(activity, R.string.instant_guard_invalid_hostname_message, Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject data = new JSONObject();
                        data.put("targetHostname", hostName);
                        // -1 means the address has no port, so 8444 is sent.
                        data.put("targetPort", (hostPort == -1) ? 8444 : hostPort);
                        data.put("targetProtocol", 1);

                        deviceInfoCommit = AiHomeEngine.getInstance().currentDevice.getDeviceInfo(data);
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, R.string.instant_guard_invalid_hostname_message, Toast.LENGTH_SHORT).show();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    Log.d("AiHome", "IGPortForwardingFragment - get device info exception.", e);
                }
            }
        });

        Log.d("k99", "router.remoteConnectionEnabled : " + AiHomeEngine.getInstance().currentDevice.remoteConnectionEnabled);
        Log.d("k99", "router.authType : " + AiHomeEngine.getInstance().currentDevice.authType);
        Log.d("k99", "router.routerHttpWANAccessEnabled : " + AiHomeEngine.getInstance().currentDevice.routerHttpWANAccessEnabled);
        Log.d("k99", "router.routerHttpWANAccessMethod : " + AiHomeEngine.getInstance().currentDevice.routerHttpWANAccessMethod);
        Log.d("k99", "router.ddnsEnable : " + AiHomeEngine.getInstance().currentDevice.ddnsEnable);
        Log.d("k99", "router.ddnsServer : " + AiHomeEngine.getInstance().currentDevice.ddnsServer);
        Log.d("k99", "router.ddnsHostName : " + AiHomeEngine.getInstance().currentDevice.ddnsHostName);
    }

    /**
     * Returns "" if URL parsing fails. Returns null if a bare authority has no host.
     */
    private String extractHost(String address) {
        String hostName = "";

        if (URLUtil.isNetworkUrl(address)) {
            try {
                URL url = new URL(address);
                hostName = url.getHost();
            } catch (MalformedURLException e) {
                Log.d("AiHome", "IGPortForwardingFragment - getHostName exception.", e);
            }
        } else {
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https").encodedAuthority(address);

            Uri uri = builder.build();
            hostName = uri.getHost();
        }

        return hostName;
    }

    /**
     * Returns -1 when there is no port or when parsing fails.
     */
    private int extractPort(String address) {
        int port = -1;

        if (URLUtil.isNetworkUrl(address)) {
            try {
                URL url = new URL(address);
                port = url.getPort();
            } catch (MalformedURLException e) {
                Log.d("AiHome", "IGPortForwardingFragment - getHostName exception.", e);
            }
        } else {
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https").encodedAuthority(address);

            Uri uri = builder.build();
            port = uri.getPort();
        }

        return port;
    }

    // A finished commit (state 2) is marked as handled (state 3); result 1 means success.
    private AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long version) {
            if (deviceInfoCommit != null && deviceInfoCommit.state == 2) {
                deviceInfoCommit.state = 3;

                if (deviceInfoCommit.result == 1) {
                    Log.d("k99", "Info : " + AiHomeEngine.getInstance().currentDevice.appGetInfo.DutPktGetInfo.ProductID);
                    String macAddress = AiHomeEngine.getInstance().currentDevice.appGetInfo.DutPktGetInfo.MacAddress;
                    // A matching MAC shows that the typed address reaches the current router and
                    // not another device.
                    if (AiHomeEngine.getInstance().currentDevice.macAddress.equalsIgnoreCase(macAddress)) {
                        // Host and port are parsed again from the field's current text, not
                        // carried over from the click.
                        String inputText = addressInput.getText().toString().trim();

                        String hostName = extractHost(inputText);
                        int hostPort = extractPort(inputText);

                        AiHomeEngine.getInstance().currentDevice.igPortForwardingEnabled = true;
                        AiHomeEngine.getInstance().currentDevice.igPortForwardingHostname = hostName;
                        AiHomeEngine.getInstance().currentDevice.igPortForwardingPort = (hostPort == -1) ? 8444 : hostPort;

                        // The forwarding target is saved before Instant Guard is opened.
                        AiHomeEngine.getInstance().saveRouterList();

                        // After a 500 ms delay, the feature block below closes the dialog and
                        // opens Instant Guard.
                        featureCommit = AiHomeEngine.getInstance().currentDevice.delayCommit(500L);
                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        Toast.makeText(activity, R.string.invalid_dut, Toast.LENGTH_LONG).show();
                        Log.d("AiHome", "InstantGuardPortForwardingFragment - Router is not matched!");
                    }
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    String message = getString(R.string.turn_on_eula_http_fail);
                    message = message.replace("%@", AiHomeEngine.getInstance().currentDevice.modelName);
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    Log.d("AiHome", "InstantGuardPortForwardingFragment - mGetDeviceInfoCommit failed!");
                }

                deviceInfoCommit = null;
            }

            if (featureCommit != null && featureCommit.state == 2) {
                featureCommit.state = 3;

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // Open Instant Guard for the current router
                IGFeature.openInstantGuard(activity, AiHomeEngine.getInstance().currentDevice);

                featureCommit = null;
            }

            if (setRemoteConnectionCommit != null && setRemoteConnectionCommit.state == 2) {
                setRemoteConnectionCommit.state = 3;

                if (setRemoteConnectionCommit.result == 1) {
                    // Waits 5000 ms after the remote connection is applied before signing in
                    // again.
                    checkCommit = AiHomeEngine.getInstance().currentDevice.delayCommit(5000L);
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    String message = getString(R.string.turn_on_eula_http_fail);
                    message = message.replace("%@", AiHomeEngine.getInstance().currentDevice.modelName);
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    Log.d("AiHome", "InstantGuardPortForwardingFragment - mSetRemoteConnectionCommit failed!");
                }

                setRemoteConnectionCommit = null;
            }

            if (checkCommit != null && checkCommit.state == 2) {
                checkCommit.state = 3;

                signInCommit = AiHomeEngine.getInstance().currentDevice.signIn();

                checkCommit = null;
            }

            if (signInCommit != null && signInCommit.state == 2) {
                signInCommit.state = 3;

                if (signInCommit.result == 1) {
                    Log.d("AiHome", "InstantGuardPortForwardingFragment - Auto-click action button after enable remote connection.");
                    // This runs the click handler again. With no setting left to change, it takes
                    // the address path and reuses the open dialog.
                    actionButton.performClick();
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    String message = getString(R.string.turn_on_eula_http_fail);
                    message = message.replace("%@", AiHomeEngine.getInstance().currentDevice.modelName);
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    Log.d("AiHome", "InstantGuardPortForwardingFragment - mSignInCommit failed!");
                }

                signInCommit = null;
            }
            // Returns true after every pass, whichever commits were handled.
            return true;
        }
    };
}
