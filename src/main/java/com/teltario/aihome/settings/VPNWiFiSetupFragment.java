/*
 * Configures a VPN Wi-Fi network on the engine's current device from a Uri passed in as an
 * argument. onCreate turns the Uri's query values into fields that drive the product icon, the
 * description and the default network name. The form pre-fills a network name and a generated
 * password, and each later edit revalidates both fields to enable or disable the apply button.
 * Applying either routes to a band-conflict screen when a guest network is on, or starts the
 * feature call. During that call a progress dialog and the engine's running flag stay set until
 * the asynchronous result is handled on the UI thread and the final screen opens.
 */
package com.teltario.aihome.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.aihome.MainActivityBaseFragment;
import com.teltario.aihome.R;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.util.DialogManager;
import com.teltario.aihome.util.WiFiUtils;
import com.teltario.aihome.wizard.VPNWiFiFeature;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.NetworkUtils;
import com.google.android.material.textfield.TextInputLayout;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class VPNWiFiSetupFragment extends MainActivityBaseFragment {
    private TextInputLayout ssidLayout;
    private TextInputLayout passwordLayout;
    private Button applyButton;

    private CommonProgressDialog2 progressDialog;
    /**
     * Kept whole so it can be passed on to the advance screen, the band-conflict screen and the
     * feature call.
     */
    private String uriString = "";
    private String modelId = "";
    private String cobrand = "";
    private String domain = "";
    private String area = "";
    /**
     * True when either the decoded domain or the decoded area contains ".cn"; it selects which
     * default network name is filled in.
     */
    private boolean isChinaRegion;

    /**
     * Shared by both input fields; only afterTextChanged acts, so a change to either field
     * revalidates both.
     */
    protected TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            onInputChanged();
        }
    };

    /**
     * The Uri travels as a parcelable under "uri_data", which onCreate reads back; with no
     * arguments every parsed field keeps its empty-string default.
     */
    public static VPNWiFiSetupFragment newInstance(Uri params) {
        VPNWiFiSetupFragment fragment = new VPNWiFiSetupFragment();
        Bundle args = new Bundle();
        args.putParcelable("uri_data", params);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstance) {
        super.onCreate(savedInstance);
        if (getArguments() != null) {
            Uri params = getArguments().getParcelable("uri_data");
            uriString = params.toString();
            // Only "Cobrand" is used as given; the other three values are Base64 text decoded into
            // UTF-8 strings below, and an absent parameter leaves its field empty.
            String domainEncoded = params.getQueryParameter("domain");
            String modelIdEncoded = params.getQueryParameter("model");
            String cobrandParam = params.getQueryParameter("Cobrand");
            String areaEncoded = params.getQueryParameter("area");

            if (modelIdEncoded != null) {
                byte[] decodedBytes = Base64.decode(modelIdEncoded, Base64
                        .DEFAULT);
                String decodedString = new String(decodedBytes, StandardCharsets.UTF_8);
                modelId = decodedString;
            }
            if (domainEncoded != null) {
                byte[] decodedBytes = Base64.decode(domainEncoded, Base64.DEFAULT);
                String decodedString = new String(decodedBytes, StandardCharsets.UTF_8);
                domain = decodedString;
            }
            // Unlike model and domain, an empty area value is skipped as well, so area stays "".
            if (areaEncoded != null && !areaEncoded.isEmpty()) {
                byte[] decodedBytes = Base64.decode(areaEncoded, Base64.DEFAULT);
                String decodedString = new String(decodedBytes, StandardCharsets.UTF_8);
                area = decodedString;
            }
            if (cobrandParam != null) {
                cobrand = cobrandParam;
            }
            // For example, a decoded domain "host.example.cn" gives true; with domain and area
            // both empty the result is false.
            isChinaRegion = domain.contains(".cn") || area.contains(".cn");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vpn_wifi_setup_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.back_arrow);
            // With a null name, popBackStackImmediate pops only the top back-stack entry.
            toolbar.setNavigationOnClickListener(v ->
                    activity.getSupportFragmentManager().popBackStackImmediate(null, 1)
            );
            // The layout may supply its own title view; otherwise the toolbar's built-in title is
            // used.
            TextView title = view.findViewById(R.id.toolbar_title);
            if (title != null) {
                title.setText(R.string.vpn_wifi);
            } else {
                toolbar.setTitle(R.string.vpn_wifi);
            }
        }

        initProductView(view);
        initDeviceInfo(view);
        initInputFields(view);
        initApplyButton(view);
        initAdvanceButton(view);
    }

    private void initProductView(View view) {
        ImageView iconImageView = view.findViewById(R.id.item_icon);
        // Uses the decoded model id and the Cobrand value from the Uri, while initDeviceInfo shows
        // the engine's current device.
        Bitmap iconBitmap = ASProductDatabase.getInstance().loadIconWithEdition(activity.getApplicationContext(), modelId, "", cobrand);
        iconImageView.setImageBitmap(iconBitmap);
        TextView modelDescription = view.findViewById(R.id.model_description);
        // Show the asuscomm domain unless it is a long one starting with "A"
        String desc = getString(R.string.device_model_name) + "\n";
        // For example, a 40-character domain starting with "A" falls back to the display name,
        // while one starting with any other letter is shown whatever its length.
        if (domain.contains("asuscomm") && (!domain.startsWith("A") || domain.length() < 32))
            desc += domain;
        else
            desc += ASProductDatabase.getDisplayName(modelId, cobrand);
        modelDescription.setText(desc);
    }

    private void initDeviceInfo(View view) {
        // The same shared current device is read again by onApplyClicked and prepareApplyBtn.
        ASDevice device = AiHomeEngine.getInstance().currentDevice;
        ImageView iconImageView = view.findViewById(R.id.model_icon);
        Bitmap iconBitmap = ASProductDatabase.getInstance().loadIconWithEdition(activity.getApplicationContext(), device.modelName, device.productId, device.edition);
        iconImageView.setImageBitmap(iconBitmap);
        TextView modelDescription = view.findViewById(R.id.model_title);
        modelDescription.setText(getString(R.string.home_highlight_vpn_wifi) + "\n" + ASProductDatabase.getDisplayName(device.modelName, device.edition));
    }

    private void initInputFields(View view) {
        // Network Name input
        ssidLayout = view.findViewById(R.id.network_name_layout);
        // With state saving off on both the layout and the edit text, a rebuilt view shows the
        // defaults set here rather than restored text.
        ssidLayout.setSaveEnabled(false);
        ssidLayout.setErrorEnabled(true); //allow to show error message
        if (ssidLayout.getEditText() != null) {
            ssidLayout.getEditText().setText(isChinaRegion? "InstantGuard (China)" : "InstantGuard");
            // The listener is attached after the default text is set, so filling in defaults does
            // not run prepareApplyBtn, which reads applyButton before initApplyButton assigns it.
            ssidLayout.getEditText().addTextChangedListener(textWatcher);
            ssidLayout.getEditText().setSaveEnabled(false);
        }
        // Password input
        passwordLayout = view.findViewById(R.id.password_layout);
        passwordLayout.setSaveEnabled(false);
        passwordLayout.setErrorEnabled(true);
        if (passwordLayout.getEditText() != null) {
            // A new password is generated each time the view is built.
            passwordLayout.getEditText().setText(NetworkUtils.generatePassword());
            passwordLayout.getEditText().addTextChangedListener(textWatcher);
            passwordLayout.getEditText().setSaveEnabled(false);
            passwordLayout.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
            passwordLayout.getEditText().setOnEditorActionListener(this::onEditorAction);
        }
    }

    /**
     * The Done action hides the keyboard and consumes the event; any other action returns false so
     * the default handling runs.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return true;
        } else {
            return false;
        }
    }

    private void initApplyButton(View view) {
        applyButton = view.findViewById(R.id.apply_layout);
        applyButton.setOnClickListener(this::onApplyClicked);
    }

    private void initAdvanceButton(View view) {
        TextView advanceOption = view.findViewById(R.id.advance_option);
        advanceOption.setOnClickListener(v -> {
            String ssid = "";
            String password = "";
            if (ssidLayout.getEditText() != null) {
                ssid = ssidLayout.getEditText().getText().toString();
            }
            if (passwordLayout.getEditText() != null) {
                password = passwordLayout.getEditText().getText().toString();
            }
            // Passes the current field text, valid or not, together with uriString; the back-stack
            // entry lets Back return to this form.
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id
                                    .main_container,
                            VPNWiFiAdvanceFragment.newInstance(uriString, ssid, password)).addToBackStack("VPNWiFiAdvanceFragment").commit();
        });
    }

    private void onApplyClicked(View view) {
        final ASDevice device = AiHomeEngine.getInstance().currentDevice;
        String ssid = "";
        String password = "";
        if (ssidLayout.getEditText() != null) {
            ssid = ssidLayout.getEditText().getText().toString();
        }
        if (passwordLayout.getEditText() != null) {
            password = passwordLayout.getEditText().getText().toString();
        }
        boolean isEnabled2G = false;
        // A missing "2g1.1" or "5g1.1" entry in the guest network map counts as disabled.
        NetworkUtils.GuestNetwork guestNetwork2g = (NetworkUtils.GuestNetwork) device.getGuestNetworkMap().get("2g1.1");
        if (guestNetwork2g != null) {
            isEnabled2G = guestNetwork2g.isEnabled;
        }
        boolean isEnabled5G = false;
        NetworkUtils.GuestNetwork guestNetwork5g = (NetworkUtils.GuestNetwork) device.getGuestNetworkMap().get("5g1.1");
        if (guestNetwork5g != null) {
            isEnabled5G = guestNetwork5g.isEnabled;
        }

        // If either band is enabled, the entered values go to the conflict screen and no setup
        // call is made; setup starts only when both bands are off.
        if (isEnabled2G || isEnabled5G) {
            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id
                            .main_container,
                    VPNWiFiBandConflictFragment.newInstance(uriString, ssid, password)).addToBackStack("VPNWiFiBandConflictFragment").commit();
        } else {
            try {
                // Fixed at 5; it goes to the feature call and, through onSetupResult, to the final
                // screen.
                int band = 5;
                // start setup vpn wifi
                AiHomeEngine.getInstance().vpnWiFiSetupRunning = true;
                // show progress dialog
                progressDialog = DialogManager.showProgressDialog(activity, getString(R.string.Processing_please_wait_msg));
                JSONObject attrs = new JSONObject();
                attrs.put("VPN_WIFI_SSID", ssid);
                attrs.put("VPN_WIFI_KEY", password);
                // whenComplete fires on success and on failure alike, handing the result array or
                // the throwable to onSetupResult on whichever thread completes the future.
                VPNWiFiFeature.enableVPNWiFi(device, uriString, attrs, band).whenComplete((String[] strings, Throwable throwable) -> onSetupResult(device, band, strings, throwable));
            } catch (JSONException e) {
                Log.d("AiHome", "VPNWiFiSetupFragment - setupVPNWiFi exception.", e);
            }
        }
    }

    /**
     * Posts the UI work to the main thread and clears the running flag at once, so the flag can
     * already be false before onSetupFinished runs.
     */
    private void onSetupResult(final ASDevice device, final int band, final String[] credentials, final Throwable throwable) {
        activity.runOnUiThread(() -> onSetupFinished(throwable, device, credentials, band));
        AiHomeEngine.getInstance().vpnWiFiSetupRunning = false;
    }

    /**
     * The dialog is dismissed on both paths; on success the device cache is cleared and the first
     * two result strings open the final screen.
     */
    private void onSetupFinished(Throwable throwable, ASDevice device, String[] credentials, int band) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (throwable != null) {
            Log.d("AiHome", "VPNWiFiSetupFragment - setupVPNWiFi final exception : " + throwable);
            Toast.makeText(activity, R.string.vpn_wifi_enable_failed_title, Toast.LENGTH_SHORT).show();
        } else {
            // clear cache
            device.clearCache();

            requireActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id
                                    .main_container,
                            VPNWiFiFinalFragment.newInstance(credentials[0], credentials[1], band)).addToBackStack("VPNWiFiFinalFragment").commit();
        }
    }

    private void prepareApplyBtn() {
        // Each validator gets the whole layout along with the device's SSID rule or product id; a
        // missing edit text counts as invalid, which keeps the button disabled.
        boolean isValidSSID = ssidLayout.getEditText() != null ? WiFiUtils.validateSsid(requireContext(), ssidLayout, AiHomeEngine.getInstance().currentDevice.ssidRule) : false;
        boolean isvalidPasswd = passwordLayout.getEditText() != null ? WiFiUtils.validatePassword(requireContext(), passwordLayout, AiHomeEngine.getInstance().currentDevice.productId) : false;

        boolean isApplyEnable = isValidSSID && isvalidPasswd;
        applyButton.setEnabled(isApplyEnable);
    }

    private void onInputChanged() {
        prepareApplyBtn();
    }
}
