/*
 * Asks the user to turn on remote connection for the engine's current device and reports the
 * outcome through Callback.onFinish: 0 on cancel, 1 on success, -1 once retries run out. The OK
 * button sends an enableRemoteConnection settings request at once. When the app privacy-policy
 * value is zero it first shows the privacy-policy fragment, and submitRemoteConnection sends the
 * request only if the policy is accepted. Both paths store the commit in setCommit and count the
 * attempt in retryCount. engineCallback, registered only while the fragment is resumed, then polls
 * that commit to finish, retry or fail, sharing the progress dialog and finishCallback with the
 * buttons.
 */
package com.teltario.aihome.dialog;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.ncard.AppNotificationCardHandler;
import com.teltario.aihome.ncard.NotificationAction;
import com.teltario.aihome.util.EulaUtil;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;

import org.json.JSONObject;

public class EnableRemoteConnectionDialog extends ThemeBaseDialog {

    public interface Callback {
        public void onFinish(int code);
    }

    private int sectionNumber;
    private Callback finishCallback = null;

    private AiHomeEngine engine = null;
    private ASDevice device = null;
    private ASCommit setCommit = null;

    private ASCommit statusCommit = null;
    private ASCommit queryCommit;
    private ASCommit retryCommit = null;
    /**
     * Attempts allowed in total, counting the first send: retryCount is 1 after the first send, so
     * failures seen at counts 1 and 2 resend, and a failure at count 3 ends with -1, giving three
     * attempts.
     */
    private int maxRetries = 3;
    private int retryCount = 0;
    private ProgressDialog progressDialog = null;

    private TextView titleView = null;
    private TextView messageView = null;

    private Button cancelButton = null;
    private Button okButton = null;

    public EnableRemoteConnectionDialog() {
    }

    /**
     * Passes sectionNumber through the arguments bundle so onCreate can read it back, including
     * after the fragment is recreated from saved state.
     */
    public static EnableRemoteConnectionDialog newInstance(int sectionNumber) {
        EnableRemoteConnectionDialog fragment = new EnableRemoteConnectionDialog();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(Callback callback) {
        this.finishCallback = callback;
    }

    public void showEulaDialog() {
        EulaUtil.PpFragmentCallback callback = accept -> submitRemoteConnection(accept);
        EulaUtil.showPpFragment(getActivity(), callback);
    }

    /**
     * Runs as the privacy-policy fragment's callback; when check is false nothing is sent and this
     * dialog stays open. On acceptance the policy is synced and the router session reinitialised
     * before the progress dialog appears and the request is queued.
     */
    private void submitRemoteConnection(boolean check) {
        if (check) {
            //sync product privacypolicy to router
            EulaUtil.syncAppPpToRouter(AiHomeEngine.getInstance());
            ((MainActivity)requireActivity()).initRouterSession();

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(getString(R.string.enable_remote_connection_proceeding_title));
            progressDialog.setMessage(getString(R.string.please_wait) + "...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            JSONObject request = new JSONObject();
            try {
                request.put("enableRemoteConnection", "1");
                setCommit = device.applySettings(request);

                statusCommit = device.queryStatus();

                // Counts the first attempt for engineCallback's retry limit; if applySettings
                // throws, this is skipped and setCommit keeps whatever it held before.
                retryCount++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Nulling the callback after it fires keeps a later path from reporting a second result.
        if (finishCallback != null) {
            finishCallback.onFinish(0);
            finishCallback = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sectionNumber = getArguments().getInt("section_number");

        engine = AiHomeEngine.getInstance();
        device = engine.currentDevice;
        // The prompt is marked as shown and no longer wanted as soon as the dialog is created,
        // whatever the user then chooses.
        device.remoteConnectionPromptEnabled = false;
        device.remoteConnectionPromptShown = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.enable_remote_connection_dialog, container, false);
        setCancelable(false);

        final int APP_PP_CURRENT_VERSION = 8;
        // An empty asusPpValue counts as version -1, so the EULA paragraph below is added; any
        // stored number under 8 adds it too.
        int version = device.asusPpValue.length() > 0 ? Integer.parseInt(device.asusPpValue) : -1;

        String titleText = getString(R.string.enable_remote_connection_title);
        titleView = view.findViewById(R.id.enableRemoteConnectionTitle);
        titleView.setText(titleText);

        String messageText =
                getString(R.string.enable_remote_connection_description_1)+"\n"+
                        getString(R.string.enable_remote_connection_description_2);

        if (version < APP_PP_CURRENT_VERSION) {
            messageText += "\n" + getString(R.string.enable_remote_connection_description_eula);
        }

        messageText += "\n" + getString(R.string.enable_remote_connection_description_4);

        if(!device.remoteAccessFlag.equals("1")){
            messageText += "\n" + getString(R.string.enable_remote_connection_description_6);
        }

        // The privacy-policy paragraph appears when privacyPolicyState is 0, or when it is at
        // least 1 and privacyPolicyType is "4" or "5".
        if(device.privacyPolicyState == 0 || (device.privacyPolicyState >= 1 && (device.privacyPolicyType.equals("4") || device.privacyPolicyType.equals("5")))){
            String title = getString(R.string.pref_privacy_policy) + ":";
            String description = getString(R.string.enable_remote_connection_description_5);
            messageText += "\n\n" + title + "\n" + description;
        }

        messageText += "\n\n" + getString(R.string.enable_remote_connection_description_3);
        messageView = view.findViewById(R.id.enableRemoteConnectionMessage);
        messageView.setText(messageText);

        cancelButton = view.findViewById(R.id.enableRemoteConnectionCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ASLog.d("AiHome", "EnableRemoteConnectionDialog cancelButton onClick");
                dismiss();
                if(finishCallback != null){
                    finishCallback.onFinish(0);
                }
            }
        });

        okButton = view.findViewById(R.id.enableRemoteConnectionOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ASLog.d("AiHome", "EnableRemoteConnectionDialog okButton onClick");
                ASLog.d("AiHome", "EnableRemoteConnectionDialog okButton appPpVersion = " + engine.appPpVersion);
                // A zero app privacy-policy value diverts to the policy fragment and returns, so
                // the request is sent by submitRemoteConnection instead of by the code below.
                boolean appPpVersionIsZero = EulaUtil.isAppPpValueZero(engine);
                if(appPpVersionIsZero){
                    showEulaDialog();
                    return;
                }

                JSONObject request = new JSONObject();
                try {
                    request.put("enableRemoteConnection", "1");
                    setCommit = device.applySettings(request);

                    statusCommit = device.queryStatus();

                    retryCount++;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setTitle(getString(R.string.enable_remote_connection_proceeding_title));
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.show();

                engine.saveRouterList();
            }
        });

        return view;
    }

    /**
     * Removing the engine callback here and adding it in onResume means commit results are handled
     * only while this dialog is in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        engine.removeCallback(engineCallback);
    }


    @Override
    public void onResume() {
        super.onResume();
        engine.addCallback(engineCallback);
    }

    private AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long token) {
            // wait until the commit has finished
            if (setCommit == null || setCommit.state < 2)
                return true;
            // Once the commit reaches state 2 or more it is marked 3 before its result is read.
            setCommit.state = 3;
            // A result of 1 is success; any other finished result counts as a failed attempt.
            if (setCommit.result == 1) {
                ASLog.d("EnableRemoteConnectionDialog", "mSetRemoteConnectionCommit success");

                engine.saveRouterList();

                // Clears any pending enableRemoteConnection notification cards now that the
                // setting has been applied.
                if (AppNotificationCardHandler.getInstance().hasNotification(NotificationAction.enableRemoteConnection)) {
                    AppNotificationCardHandler.getInstance().removeNotificationsByAction(NotificationAction.enableRemoteConnection);
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                dismiss();

                if(finishCallback != null){
                    finishCallback.onFinish(1);
                    finishCallback = null;
                }
                // With setCommit null, later updateUI calls return early at the wait check.
                setCommit = null;
            } else {
                if (retryCount < maxRetries) {
                    ASLog.d("EnableRemoteConnectionDialog", "mSetRemoteConnectionCommit fail and retry " + retryCount);
                    // A retry queues a 5000 ms delay commit ahead of a resend of the same request,
                    // a device-info query and a status query; replacing setCommit makes polling
                    // wait on the new attempt.
                    retryCommit = device.delayCommit(5000);
                    setCommit = device.applySettings(setCommit.request);
                    queryCommit = device.queryDeviceInfo(null);
                    statusCommit = device.queryStatus();
                    retryCount++;
                } else {
                    ASLog.d("EnableRemoteConnectionDialog", "mSetRemoteConnectionCommit fail " + retryCount + " " + maxRetries);
                    // After the last allowed attempt fails, a short failure toast is shown and
                    // both the progress dialog and this dialog are closed.
                    Toast.makeText(getContext(), getString(R.string.fail_msg), Toast.LENGTH_SHORT).show();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    dismiss();

                    if(finishCallback != null){
                        finishCallback.onFinish(-1);
                        finishCallback = null;
                    }
                    setCommit = null;
                }
            }
            return true;
        }
    };
}
