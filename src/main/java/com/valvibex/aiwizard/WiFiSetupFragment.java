package com.valvibex.aiwizard;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * The Wi-Fi step of a setup wizard: a name and a password for the 2.4 GHz band and, when the
 * router is set up band by band (mSeparateSetup), for the 5 GHz and second 5 GHz (or 6 GHz) bands.
 * A subclass tells which bands the router has (initSupportedValue) and what Next does with the
 * checked values (goNextStep); its layout holds the form's container (content_layout_4), the
 * smart connect switch (toggle_switch) and the Next button (primary_button).
 */
public abstract class WiFiSetupFragment extends Fragment {
    private static final int MAX_SSID_LENGTH = 32;
    private static final int MIN_KEY_LENGTH = 8;
    private static final int MAX_KEY_LENGTH = 63;

    protected FragmentActivity mActivity;
    protected String mSSID24G = "", mKey24G = "", mSSID5G = "", mKey5G = "", mSSID5G2 = "", mKey5G2 = "";
    protected EditText mSSID24GInput, mKey24GInput, mSSID5GInput, mKey5GInput, mSSID5G2Input, mKey5G2Input;
    protected boolean mNeedToSetup5G, mNeedToSetup5G2, mNeedToSetup5G2To6G;
    protected boolean mPrelinkMSSIDSupport, mSeparateSetup, mSmartConnectSupport, mUtf8SSIDSupport;
    protected String mTcode = "";
    private View m5GRows, m5G2Rows;

    /** Stores the form's values where the setup reads them and opens the next page. */
    public abstract void goNextStep();

    /** Sets the band and mode flags (mNeedToSetup5G …, mSmartConnectSupport, mSeparateSetup). */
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

        LinearLayout form = view.findViewById(R.id.content_layout_4);
        mSSID24GInput = addInput(form, R.string.qis_wifi_ssid, false);
        mKey24GInput = addInput(form, R.string.enter_wifi_password, true);
        LinearLayout rows5G = new LinearLayout(mActivity);
        rows5G.setOrientation(LinearLayout.VERTICAL);
        mSSID5GInput = addInput(rows5G, R.string.qis_wifi_ssid, false);
        mKey5GInput = addInput(rows5G, R.string.enter_wifi_password, true);
        form.addView(rows5G);
        LinearLayout rows5G2 = new LinearLayout(mActivity);
        rows5G2.setOrientation(LinearLayout.VERTICAL);
        mSSID5G2Input = addInput(rows5G2, R.string.qis_wifi_ssid, false);
        mKey5G2Input = addInput(rows5G2, R.string.enter_wifi_password, true);
        form.addView(rows5G2);
        m5GRows = rows5G;
        m5G2Rows = rows5G2;

        SwitchCompat smartConnect = view.findViewById(R.id.toggle_switch);
        smartConnect.setVisibility(mSmartConnectSupport ? View.VISIBLE : View.GONE);
        smartConnect.setChecked(!mSeparateSetup);
        smartConnect.setOnCheckedChangeListener((button, checked) -> {
            mSeparateSetup = !checked;
            showBands();
        });
        showBands();

        Button next = view.findViewById(R.id.primary_button);
        next.setOnClickListener(v -> {
            if (checkInput()) {
                goNextStep();
            }
        });
    }

    private EditText addInput(LinearLayout parent, int hint, boolean password) {
        EditText input = new EditText(mActivity);
        input.setHint(hint);
        input.setSingleLine(true);
        if (password) {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        parent.addView(input);
        return input;
    }

    /** The 5 GHz rows show when the bands are set up one by one; the second 5 GHz (6 GHz) rows also in the 6 GHz case. */
    private void showBands() {
        m5GRows.setVisibility(mSeparateSetup && mNeedToSetup5G ? View.VISIBLE : View.GONE);
        m5G2Rows.setVisibility(mNeedToSetup5G2 && (mSeparateSetup || mNeedToSetup5G2To6G) ? View.VISIBLE : View.GONE);
    }

    /** Each shown name is 1 to 32 characters (bytes unless UTF-8 names are supported), each key 8 to 63. */
    private boolean checkInput() {
        boolean ok = true;
        EditText[][] rows = {{mSSID24GInput, mKey24GInput}, {mSSID5GInput, mKey5GInput}, {mSSID5G2Input, mKey5G2Input}};
        for (EditText[] row : rows) {
            if (((View) row[0].getParent()).getVisibility() != View.VISIBLE) {
                continue;
            }
            String ssid = row[0].getText().toString();
            int ssidLength = mUtf8SSIDSupport ? ssid.getBytes(java.nio.charset.StandardCharsets.UTF_8).length : ssid.length();
            if (ssid.isEmpty() || ssidLength > MAX_SSID_LENGTH) {
                row[0].setError(getString(R.string.a_valid_wifi_name));
                ok = false;
            }
            int keyLength = row[1].getText().length();
            if (keyLength < MIN_KEY_LENGTH || keyLength > MAX_KEY_LENGTH) {
                row[1].setError(getString(R.string.enter_wifi_password));
                ok = false;
            }
        }
        return ok;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mSSID24GInput != null) {
            mSSID24G = mSSID24GInput.getText().toString();
            mKey24G = mKey24GInput.getText().toString();
            mSSID5G = mSSID5GInput.getText().toString();
            mKey5G = mKey5GInput.getText().toString();
            mSSID5G2 = mSSID5G2Input.getText().toString();
            mKey5G2 = mKey5G2Input.getText().toString();
        }
    }
}
