package com.valvibex.aiwizard;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.teltario.aihome.databinding.FragmentQisWifiSetupBinding;
import com.teltario.aihome.databinding.ViewgroupQisWifiSetup2Binding;

import java.nio.charset.StandardCharsets;

/**
 * The Wi-Fi step of the older setup flows: a name and key per band (2.4 GHz always; 5 GHz and the
 * second 5 GHz (or 6 GHz) band when the router has them and they are set up apart). Subclasses
 * say what the router offers (initSupportedValue) and where the form goes (goNextStep); the layout
 * is fragment_qis_wifi_setup, each band a viewgroup_qis_wifi_setup2 row.
 */
public abstract class WiFiSetupFragment extends Fragment {
    private static final int MAX_SSID_LENGTH = 32;
    private static final int MIN_KEY_LENGTH = 8;
    private static final int MAX_KEY_LENGTH = 63;

    protected FragmentActivity mActivity;

    protected boolean mNeedToSetup5G;
    protected boolean mNeedToSetup5G2;
    protected boolean mNeedToSetup5G2To6G;
    protected boolean mSeparateSetup;
    protected boolean mSmartConnectSupport;
    protected boolean mUtf8SSIDSupport;
    protected boolean mPrelinkMSSIDSupport;
    protected String mTcode = "";

    /** What the inputs hold (kept as they are typed, so a rotation can save them). */
    protected String mSSID24G = "";
    protected String mKey24G = "";
    protected String mSSID5G = "";
    protected String mKey5G = "";
    protected String mSSID5G2 = "";
    protected String mKey5G2 = "";

    protected EditText mSSID24GInput, mKey24GInput;
    protected EditText mSSID5GInput, mKey5GInput;
    protected EditText mSSID5G2Input, mKey5G2Input;

    private FragmentQisWifiSetupBinding mViewBinding;
    private View m5GView, m5G2View;

    public abstract void goNextStep();

    public abstract void initSupportedValue();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (FragmentActivity) context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initSupportedValue();
        mViewBinding = FragmentQisWifiSetupBinding.bind(view);

        ViewgroupQisWifiSetup2Binding band24G = addBandView(R.string.QIS_wireless_ssid);
        mSSID24GInput = band24G.confirmInput;
        mKey24GInput = band24G.passwordInput;
        ViewgroupQisWifiSetup2Binding band5G = addBandView(R.string.QIS_wireless_ssid);
        mSSID5GInput = band5G.confirmInput;
        mKey5GInput = band5G.passwordInput;
        m5GView = band5G.getRoot();
        ViewgroupQisWifiSetup2Binding band5G2 = addBandView(R.string.QIS_wireless_ssid);
        mSSID5G2Input = band5G2.confirmInput;
        mKey5G2Input = band5G2.passwordInput;
        m5G2View = band5G2.getRoot();

        mSSID24GInput.addTextChangedListener(new Watcher(text -> mSSID24G = text));
        mKey24GInput.addTextChangedListener(new Watcher(text -> mKey24G = text));
        mSSID5GInput.addTextChangedListener(new Watcher(text -> mSSID5G = text));
        mKey5GInput.addTextChangedListener(new Watcher(text -> mKey5G = text));
        mSSID5G2Input.addTextChangedListener(new Watcher(text -> mSSID5G2 = text));
        mKey5G2Input.addTextChangedListener(new Watcher(text -> mKey5G2 = text));

        // Smart connect lets the person name every band alike (off) or apart (on).
        mViewBinding.toggleGroup.setVisibility(mSmartConnectSupport ? View.VISIBLE : View.GONE);
        mViewBinding.enableSwitch.setChecked(mSeparateSetup);
        mViewBinding.enableSwitch.setOnCheckedChangeListener((button, checked) -> {
            mSeparateSetup = checked;
            showBands();
        });
        showBands();
        mViewBinding.secondaryButton.setOnClickListener(button -> doConfirm());
    }

    private ViewgroupQisWifiSetup2Binding addBandView(int hint) {
        ViewgroupQisWifiSetup2Binding binding = ViewgroupQisWifiSetup2Binding.inflate(getLayoutInflater(), null, false);
        binding.confirmLayout.setHint(hint);
        binding.passwordLayout.setHint(R.string.asus_wireless_password);
        mViewBinding.contentLayout.addView(binding.getRoot(), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return binding;
    }

    /** The second band's row shows when it is set up apart; the third's also when it becomes 6 GHz. */
    private void showBands() {
        m5GView.setVisibility(mNeedToSetup5G && mSeparateSetup ? View.VISIBLE : View.GONE);
        boolean show5G2 = mNeedToSetup5G2 && (mSeparateSetup || mNeedToSetup5G2To6G);
        m5G2View.setVisibility(show5G2 ? View.VISIBLE : View.GONE);
    }

    /** Every shown band needs a name of 1 to 32 bytes and a key of 8 to 63 characters. */
    protected void doConfirm() {
        if (!checkBand(mSSID24GInput, mKey24GInput)) {
            return;
        }
        if (m5GView.getVisibility() == View.VISIBLE && !checkBand(mSSID5GInput, mKey5GInput)) {
            return;
        }
        if (m5G2View.getVisibility() == View.VISIBLE && !checkBand(mSSID5G2Input, mKey5G2Input)) {
            return;
        }
        goNextStep();
    }

    private boolean checkBand(EditText ssidInput, EditText keyInput) {
        String ssid = ssidInput.getText().toString();
        int ssidBytes = ssid.getBytes(mUtf8SSIDSupport ? StandardCharsets.UTF_8 : StandardCharsets.US_ASCII).length;
        if (ssid.trim().isEmpty() || ssidBytes > MAX_SSID_LENGTH
                || (!mUtf8SSIDSupport && !StandardCharsets.US_ASCII.newEncoder().canEncode(ssid))) {
            ssidInput.setError(getString(R.string.WiFi_NAME_LENGTH_TOO_LONG));
            ssidInput.requestFocus();
            return false;
        }
        String key = keyInput.getText().toString();
        if (key.length() < MIN_KEY_LENGTH || key.length() > MAX_KEY_LENGTH) {
            keyInput.setError(getString(R.string.WiFi_pwd_no_less_8));
            keyInput.requestFocus();
            return false;
        }
        return true;
    }

    /** Keeps one of the form's strings as its input is typed. */
    private static final class Watcher implements TextWatcher {
        private final java.util.function.Consumer<String> target;

        Watcher(java.util.function.Consumer<String> target) {
            this.target = target;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            target.accept(s.toString());
        }
    }
}
