/*
 * Runs two router requests in order: apply() sends the WAN values through setWan and keeps its
 * commit, and the engine callback, which polls both commits, starts applyWanSetting only after
 * that commit reports success, then closes the page on the second success. The progress dialog
 * opened by apply() stays up until either request fails or the second one finishes.
 */
package com.teltario.aihome.settings;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The PPPoE choice of the WAN connection type page: the ISP's account and password are saved as
 * the router's WAN (type PPPoE) and the router restarts its WAN with them; the page closes when it
 * did.
 */
public class PppoeFragment extends ToolbarFragment {
    private EditText accountInput;
    private EditText passwordInput;
    /**
     * The two commits are the only state shared between apply() and the callback; each is marked 3
     * once handled so later callbacks skip it.
     */
    private ASCommit setCommit;
    private ASCommit applyCommit;

    public static PppoeFragment newInstance() {
        return new PppoeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        accountInput = new EditText(inflater.getContext());
        accountInput.setHint(R.string.as_pppoe_setting_toast_username);
        passwordInput = new EditText(inflater.getContext());
        passwordInput.setHint(R.string.as_pppoe_setting_toast_password);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button apply = new Button(inflater.getContext());
        apply.setText(R.string.confirm);
        apply.setOnClickListener(view -> apply());
        root.addView(accountInput);
        root.addView(passwordInput);
        root.addView(apply);
        return root;
    }

    void apply() {
        String account = accountInput.getText().toString().trim();
        // An empty account stops here with a field error; the password is not trimmed and may be
        // empty.
        if (account.isEmpty()) {
            accountInput.setError(getString(R.string.as_pppoe_setting_toast_username));
            return;
        }
        JSONObject request = new JSONObject();
        try {
            request.put("wanType", "PPPoE");
            request.put("wanPppoeAccount", account);
            request.put("wanPppoePassword", passwordInput.getText().toString());
        } catch (JSONException e) {
            return;
        }
        showProgressDialog();
        setCommit = AiHomeEngine.getInstance().currentDevice.setWan(request);
    }

    private final AiHomeEngine.Callback callback = timestamp -> {
        ASDevice device = AiHomeEngine.getInstance().currentDevice;
        // Only a commit in state 2 is acted on; setting it to 3 first keeps the next engine
        // callback from handling it twice.
        if (setCommit != null && setCommit.state == 2) {
            setCommit.state = 3;
            if (setCommit.result == 1) {
                applyCommit = device.applyWanSetting(null);
            } else {
                // No second request will start, so the dialog is closed here rather than in the
                // block below.
                dismissProgressDialog();
                Toast.makeText(getContext(), R.string.small_msg_data_set_fail, Toast.LENGTH_SHORT).show();
            }
        }
        if (applyCommit != null && applyCommit.state == 2) {
            applyCommit.state = 3;
            dismissProgressDialog();
            if (applyCommit.result == 1) {
                navigateBack();
            } else {
                Toast.makeText(getContext(), R.string.small_msg_data_set_fail, Toast.LENGTH_SHORT).show();
            }
        }
        return true;
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed; a commit that reaches state 2 while the page is paused
        // stays at 2 and is handled on the first callback after the page resumes.
        AiHomeEngine.getInstance().addCallback(callback);
    }

    @Override
    public void onPause() {
        super.onPause();
        AiHomeEngine.getInstance().removeCallback(callback);
    }
}
