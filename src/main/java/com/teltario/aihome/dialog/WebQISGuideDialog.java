package com.teltario.aihome.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.teltario.aihome.R;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.NetworkUtils;
import com.teltario.engine.Utils;

import org.json.JSONObject;

/**
 * Guides the user either to reconnect to the given SSID and open the device web page, or to retry.
 */
public class WebQISGuideDialog extends ThemeBaseDialog {
    public interface Callback {
        void onGoToWeb();
        void onRetry();
    }

    private Callback callback = null;
    private int sectionNumber;
    private String ssid;
    private AiHomeEngine engine = null;
    private ASDevice device = null;
    private ASCommit commit = null;
    private NetworkUtils networkUtils = null;
    /**
     * Read once when the view is created. The connect handler uses its own local networkId.
     */
    private int networkId = -1;
    private Button retryButton = null;
    private Button connectButton = null;
    private ProgressDialog progressDialog = null;

    public static WebQISGuideDialog newInstance(int sectionNumber, String ssid) {
        WebQISGuideDialog f = new WebQISGuideDialog();
        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putString("section_ssid", ssid);
        f.setArguments(args);
        return f;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        sectionNumber = args.getInt("section_number");
        ssid = args.getString("section_ssid");
    }

    private void dismissAndGoToWeb()
    {
        // The progress dialog is not cancelable, so it must be closed here before this dialog goes
        // away.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        dismiss();
        if(callback != null) {
            callback.onGoToWeb();
            // Cleared so onGoToWeb fires at most once.
            callback = null;
        }
    }

    private void launchViewIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = null;

        root = inflater.inflate(R.layout.dialog_web_qis_guide, container, false);
        Dialog d = getDialog();

        //hide title bar
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        engine = AiHomeEngine.getInstance();
        device = engine.currentDevice;
        networkUtils = NetworkUtils.getInstance(getActivity().getApplicationContext());
        networkId = networkUtils.getCurrentNetworkId();
        ASLog.d("WebQISGuideDialog", "mNetworkId = " + networkId);

        retryButton = root.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                dismiss();
                if(callback != null) {
                    callback.onRetry();
                    // Cleared so onRetry fires at most once.
                    callback = null;
                }
            }
        });

        connectButton = root.findViewById(R.id.connect_button);
        connectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // An empty password is passed. A result of -1 means no network could be set
                    // up, so no connect request is sent.
                    int networkId = networkUtils.ensureNetwork(ssid, "");
                    if(networkId != -1)
                    {
                        JSONObject params = new JSONObject();
                        params.put("wifiSSID", ssid);
                        params.put("wifiPassword", "");
                        // The timeout is sent as a string, like the other params.
                        params.put("wifiConnectTimeout", "60");
                        params.put("wifiNetworkId", String.valueOf(networkId));
                        commit = engine.connectWifi(params);
                    }else{
                        Toast.makeText(getContext(), R.string.WearSettingTip1, Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch(Exception e) {
                    // ignore
                }
                // Indeterminate and not cancelable. Only updateListener or the retry button closes
                // it.
                progressDialog = ProgressDialog.show(getContext(), "Connecting Wi-Fi",
                        getString(R.string.Wifi_progress_ui_tip1), true, false);
            }
        });



        return root;
    }

    /**
     * Polled by the engine while this dialog is resumed. It acts only on a commit created by the
     * connect button.
     */
    private AiHomeEngine.Callback updateListener = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long start) {
            if(commit != null)
            {
                if(commit.state == 2)
                {
                    // Moving state from 2 to 3 makes later polls skip this commit, so the result
                    // is handled once.
                    commit.state = 3;

                    if(progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    // Result 1 opens the device host over plain http in a browser, then closes
                    // this dialog.
                    if(commit.result == 1)
                    {
                        launchViewIntent("http://" + Utils.getDeviceHost(device));
                        dismissAndGoToWeb();
                    }else{
                        Toast.makeText(getContext(), R.string.WearSettingTip1, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
            return true;
        }
    };

    @Override
    public void onPause() {

        super.onPause();

        // Registered only between onResume and onPause, so no UI updates arrive while paused.
        engine.removeCallback(updateListener);
    }

    @Override
    public void onResume() {

        super.onResume();

        engine.addCallback(updateListener);
    }
}
