/*
 * Lets the user enter an SSID, key, authentication type and band for a VPN Wi-Fi network on the
 * current device, then sends them as one request. onCreate reads the share link and the starting
 * SSID and key from the arguments, and onViewCreated wires the spinners, text fields and buttons.
 * Each edit to either field revalidates both fields and enables the apply button only when both
 * pass. Applying builds a JSON parameter object, shows a progress dialog and calls
 * VPNWiFiFeature.enableVPNWiFi. The result is handed back to the UI thread, which dismisses the
 * dialog and then shows an error toast or opens the final fragment.
 */
package com.teltario.aihome.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.MainActivityBaseFragment;
import com.teltario.aihome.R;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.util.DialogManager;
import com.teltario.aihome.util.WiFiUtils;
import com.teltario.aihome.wizard.VPNWiFiFeature;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VPNWiFiAdvanceFragment extends MainActivityBaseFragment {

    private TextInputLayout ssidLayout;
    private TextInputLayout keyLayout;
    private String shareLink = "";
    /**
     * Holds the display label of the chosen authentication type, not the protocol key.
     * WiFiUtils.toAuthKey converts it only when the request is built.
     */
    private String authType;
    /**
     * Set when a request starts and set back to null once it has been dismissed, so a finished
     * request never dismisses a dialog twice.
     */
    private CommonProgressDialog2 progressDialog;
    private Button applyButton;
    /**
     * Adapter item id of the chosen band, which equals its position for an ArrayAdapter.
     * onApplyClick maps it to the number sent with the request.
     */
    private int bandId = 0;
    private String ssid;
    private String wifiKey;

    /**
     * Shared by both input fields, so a change in either one revalidates both and refreshes the
     * apply button.
     */
    protected TextWatcher textWatcher = new TextWatcher() {
        public void afterTextChanged(Editable paramAnonymousEditable) {
            VPNWiFiAdvanceFragment.this.prepareApplyBtn();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Builds the authentication list from the device's capability flags and preselects
     * WPA2-Personal. Its index shifts with openOweSupport: with the flag set the list starts Open
     * System, Enhanced Open Transition, WPA2-Personal, so the index is 2, and without it the index
     * is 1.
     */
    private void setupAuthSpinner(View paramView) {
        ASDevice device =  AiHomeEngine.getInstance().currentDevice;

        AutoCompleteTextView authSpinner = paramView.findViewById(2131362194);
        List<String> auth_type = new ArrayList<String>();
        auth_type.add("Open System");
        if (device.openOweSupport) {
            auth_type.add("Enhanced Open Transition");
        }
        auth_type.add("WPA2-Personal");
        if (device.wpa3Support) {
            auth_type.add("WPA3-Personal");
            auth_type.add("WPA/WPA2-Personal");
            auth_type.add("WPA2/WPA3-Personal");
        } else {
            auth_type.add("WPA-Auto-Personal");
        }
        int wpa2_temp = auth_type.indexOf("WPA2-Personal");
        ArrayAdapter<String> tempAdapter2 = new ArrayAdapter<String>(this.activity, android.R.layout.simple_spinner_dropdown_item, auth_type);
        authSpinner.setAdapter(tempAdapter2);
        authType = authSpinner.getAdapter().getItem(wpa2_temp).toString();
        authSpinner.setText(authType,false);
        authSpinner.setOnItemClickListener((parent, view, position, id) -> onAuthSelected(parent, view, position, id));
    }

    /**
     * Preselects the first band and resets bandId to 0 to match, so the stored value agrees with
     * the shown text before the user picks anything.
     */
    private void setupBandSpinner(View view) {
        AutoCompleteTextView bandSpinner = view.findViewById(2131362222);
        ArrayAdapter<CharSequence> tempAdapter = ArrayAdapter.createFromResource(this.activity, 2130903052, android.R.layout.simple_spinner_dropdown_item);
        bandSpinner.setAdapter(tempAdapter);
        bandId = 0;
        bandSpinner.setText(bandSpinner.getAdapter().getItem(0).toString(), false);
        bandSpinner.setOnItemClickListener((parent, itemView, position, id) -> onBandSelected(parent, itemView, position, id));
    }

    private void setupNavButton(View paramView) {
        Button backBtn = paramView.findViewById(2131362391);
        backBtn.setOnClickListener(view -> onNavClick(view));
    }

    private void setupApplyButton(View paramView) {
        this.applyButton = ((Button) paramView.findViewById(2131362612));
        this.applyButton.setOnClickListener(view -> onApplyClick(view));
    }

    /**
     * The text is set before the watcher is attached, so filling in the starting values does not
     * call prepareApplyBtn while applyButton is still unassigned. Saving is turned off so that
     * restored view state does not overwrite the values taken from the arguments.
     */
    private void setupInputFields(View view) {

        ssidLayout = view.findViewById(R.id.vpn_wifi_ssid_num_layout);
        ssidLayout.setSaveEnabled(false);
        if (ssidLayout.getEditText() != null) {
            ssidLayout.getEditText().setText(this.ssid);
            ssidLayout.getEditText().addTextChangedListener(this.textWatcher);
            ssidLayout.getEditText().setSaveEnabled(false);
            ssidLayout.getEditText().setOnEditorActionListener((textView, actionId, event) -> onSsidEditorAction(textView, actionId, event));
        }

        keyLayout = view.findViewById(R.id.vpn_wifi_key_layout);
        keyLayout.setSaveEnabled(false);
        if (keyLayout.getEditText() != null) {
            keyLayout.getEditText().setText(this.wifiKey);
            keyLayout.getEditText().addTextChangedListener(this.textWatcher);
            keyLayout.getEditText().setSaveEnabled(false);
            keyLayout.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
            keyLayout.getEditText().setOnEditorActionListener((view1, actionId, event) -> onKeyEditorAction(view1, actionId, event));

        }
    }

    private void onAuthSelected(AdapterView parent, View view, int position, long id) {
        String selectItem = ((CharSequence) parent.getItemAtPosition(position)).toString();

        Log.d("k99", "User select auth : " + selectItem);
        Log.d("k99", "User select auth id : " + id);
        Log.d("k99", "User select auth position : " + position);
        this.authType = selectItem;
    }

    private void onBandSelected(AdapterView parent, View view, int position, long id) {
        String selectItem = ((CharSequence) parent.getItemAtPosition(position)).toString();

        Log.d("k99", "User select band : " + selectItem);
        Log.d("k99", "User select id : " + id);
        Log.d("k99", "User select position : " + position);
        // The id equals the position here, so selecting the third entry stores 2.
        bandId = (int) id;
    }

    private void onNavClick(View view) {
        popBackStack();
    }

    /**
     * Runs on the UI thread. Any failure only shows a toast and leaves the user on this screen. On
     * success the device cache is cleared before the final fragment is opened with the first two
     * response strings and the band number.
     */
    private void onSetupFinished(Throwable error, String[] response, int ret) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (error != null) {
            Log.d("AiHome", "VPNWiFiSetupFragment - setupVPNWiFi final exception : " + error);
            Toast.makeText(this.activity, 2132020641, Toast.LENGTH_SHORT).show();
            return;
        }
        AiHomeEngine.getInstance().currentDevice.clearCache();

        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.content, VPNWiFiFinalFragment.newInstance(response[0], response[1], ret)).addToBackStack("VPNWiFiFinalFragment").commit();
    }

    private void onApplyClick(View paramView) {
        Log.d("k99", "apply btn click - mSelectBandID: " + this.bandId);
        Log.d("k99", "apply btn click - mSelectAuthString: " + this.authType);
        Log.d("k99", "apply btn click - Auth cmd : " + WiFiUtils.toAuthKey(this.authType));

        // Band mapping: bandId 1 sends 1, bandId 2 sends 4, and anything else, including the
        // default 0, sends 5.
        int ret = 5;

        JSONObject param = new JSONObject();

        try {
            if (this.bandId == 1) {
                ret = 1;
            } else if (this.bandId == 2) {
                ret =4;
            } else {
                ret =5;
            }
            String tempSSID = "";
            if (this.ssidLayout.getEditText() != null) {
                tempSSID =this.ssidLayout.getEditText().getText().toString();
            }

            String tempKey = "";
            if (this.keyLayout.getEditText() != null) {
                tempKey =this.keyLayout.getEditText().getText().toString();
            }

            param.put("VPN_WIFI_SSID", tempSSID);
            param.put("VPN_WIFI_KEY", tempKey);
            param.put("VPN_WIFI_AUTH", WiFiUtils.toAuthKey(this.authType));
            // Open System sends an empty crypto value, and every other authentication type sends
            // aes.
            param.put("VPN_WIFI_CRYPTO", this.authType.equals("Open System") ? "" : "aes");

            String crypto = !this.authType.equals("Open System") ? "aes" : "";
            Log.d("k99", "Input VPN_WIFI_SSID : " + tempSSID);
            Log.d("k99", "Input VPN_WIFI_AUTH : " + WiFiUtils.toAuthKey(this.authType));
            Log.d("k99", "Input VPN_WIFI_CRYPTO : " + crypto);
            // Set before the request starts and cleared again in onSetupResult after the request
            // completes.
            AiHomeEngine.getInstance().isCancelled = true;
            this.progressDialog = DialogManager.showProgressDialog(this.activity, getString(2132019912));
            final int finalRet = ret;
            // whenComplete may run on a worker thread, so the result goes through onSetupResult
            // instead of touching views directly.
            VPNWiFiFeature.enableVPNWiFi(AiHomeEngine.getInstance().currentDevice, this.shareLink, param, finalRet).whenComplete(
                    (responseString, e) -> onSetupResult(finalRet, responseString, e));
        } catch (JSONException e) {
            Log.d("k99", "apply btn click - json exception ", e);
        }
    }

    private void onSetupResult(int ret, String[] responseString, Throwable e) {
        // Posts the UI work and then clears isCancelled at once, without waiting for the posted
        // code to run.
        activity.runOnUiThread(() -> onSetupFinished(e, responseString, ret));
        AiHomeEngine.getInstance().isCancelled=false;
    }

    /**
     * Both validators run even when one fails, so each layout gets its own error state. A field
     * with no EditText counts as invalid, which keeps the button disabled.
     */
    private void prepareApplyBtn() {
        Boolean ssidOK = false;
        Boolean keyOK = false;
        if (ssidLayout.getEditText() != null) {
             ssidOK = WiFiUtils.validateSsid(requireContext(), ssidLayout, AiHomeEngine.getInstance().currentDevice.ssidRule);
        }
        if (keyLayout.getEditText() != null) {
             keyOK = WiFiUtils.validatePassword(requireContext(), keyLayout, AiHomeEngine.getInstance().currentDevice.ssid);
        }

        applyButton.setEnabled(ssidOK && keyOK);
    }

    private boolean onSsidEditorAction(TextView view, int actionId, KeyEvent event) {
        // Moves focus to the key field and returns true so the action is consumed.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {//5
            keyLayout.requestFocus();
            return true;
        } else return false;
    }

    private boolean onKeyEditorAction(TextView view, int actionId, KeyEvent event) {
        // Hides the soft keyboard when Done is pressed on the key field, the action set on it in
        // setupInputFields.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
            return true;
        }else return false;
    }

    /**
     * The argument keys must match the ones read in onCreate.
     */
    public static VPNWiFiAdvanceFragment newInstance(String shareLink, String paramString1, String paramString2) {
        VPNWiFiAdvanceFragment fragment = new VPNWiFiAdvanceFragment();
        Bundle args = new Bundle();
        args.putString("share_link", shareLink);
        args.putString("ssid", paramString1);
        args.putString("wifi_key", paramString2);
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments shareLink stays empty and ssid and wifiKey stay null. With arguments a
        // missing SSID or key defaults to an empty string, but a missing share link yields null.
        if (getArguments() != null) {
            this.shareLink = getArguments().getString("share_link");
            Log.d("AiHome", "VPNWiFiAdvanceFragment - mSLinkUri : " + this.shareLink);
            this.ssid = getArguments().getString("ssid", "");
            this.wifiKey = getArguments().getString("wifi_key", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(2131559090, container, false);

        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Uses the title text view in the layout when there is one; otherwise the title goes on
        // the toolbar itself.
        if (this.toolbar != null) {
            TextView titleTextView = view.findViewById(R.id.toolbar_title_text);
            if (titleTextView != null) {
                titleTextView.setText(2132018981);
            } else {
                this.toolbar.setTitle(2132018981);
            }
        }
        // Input fields must be set up before the apply button is assigned, which works because
        // filling them does not yet trigger the watcher. The auth spinner reads currentDevice, so
        // a device must already be selected in the engine.
        setupBandSpinner(view);
        setupInputFields(view);
        setupAuthSpinner(view);
        setupApplyButton(view);
        setupNavButton(view);
    }
}
