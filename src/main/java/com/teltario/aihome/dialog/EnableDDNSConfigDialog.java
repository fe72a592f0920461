/*
 * Asks the user to confirm turning on DDNS for the engine's current device, then drives two
 * chained device commits. Confirming fills in missing DDNS settings on the shared current-device
 * object and starts a settings commit. The engine callback, registered while the dialog is
 * resumed, checks that commit and, if it succeeded, starts a DDNS service restart. The restart's
 * outcome refreshes device info on success, is reported through Callback.onResult, and dismisses
 * the dialog. Cancel reports onCancel and dismisses without committing.
 */
package com.teltario.aihome.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.teltario.aihome.R;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDDNSTool;
import com.teltario.engine.AiHomeEngine;

public class EnableDDNSConfigDialog
    extends ThemeBaseDialog
{
    public EnableDDNSConfigDialog()
    {
        callback = null;
        engine = null;
        enableCommit = null;
        ddnsCommit = null;
        progressBar = null;
        contentView = null;
        engineCallback = new AiHomeEngine.Callback()
        {
            // Checks both pending commits on every engine update call and always returns true.
            public boolean updateUI(long param)
            {
                // A commit in state 2 is handled once: setting it to state 3 and clearing the
                // field keeps a later call from reporting it again.
                if(enableCommit != null && enableCommit.state == 2){
                    enableCommit.state = 3;
                    // Any result other than 1 counts as failure, so the dialog ends before a
                    // restart is started.
                    if(enableCommit.result != 1){
                        if(callback != null)
                            callback.onResult(false);
                        dismiss();
                    }else{
                        // The restart commit is stored here, so the block below can pick it up in
                        // this call or a later one.
                        ddnsCommit = engine.currentDevice.restartDdnsService(null);
                    }
                    enableCommit = null;
                }
                if(ddnsCommit != null && ddnsCommit.state == 2){
                    ddnsCommit.state = 3;
                    if(ddnsCommit.result != 1){
                        if(callback != null){
                            callback.onResult(false);
                        }
                    }else{
                        // Success refreshes the device's DDNS info before reporting true; the
                        // dialog closes on either outcome.
                        engine.currentDevice.updateDdnsInfo();
                        if(callback != null)
                            callback.onResult(true);
                    }
                    dismiss();
                    ddnsCommit = null;
                }
                return true;
            }
        };
    }

    private AiHomeEngine engine;
    private Callback callback;
    private ProgressBar progressBar;
    private View contentView;
    private ASCommit enableCommit;
    private ASCommit ddnsCommit;
    public interface Callback{
        void onResult(boolean success);
        void onCancel();
    }
    /**
     * Stores the section number in the fragment arguments under "section_number".
     */
    public static EnableDDNSConfigDialog newInstance(int sectionNumber) {
        EnableDDNSConfigDialog fragment = new EnableDDNSConfigDialog();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(Callback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine is fetched here, so onResume and the click handlers depend on onCreate having
        // run first.
        engine = AiHomeEngine.getInstance();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_enable_ddns_config, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Back presses and outside touches can't close the dialog while a commit is running.
        this.setCancelable(false);
        progressBar = view.findViewById(R.id.progressBar);
        contentView = view.findViewById(R.id.layout_content);
        Button button = view.findViewById(R.id.button_confirm);
        button.setOnClickListener((View v) -> {
            // The progress bar replaces the content while the commits run; INVISIBLE keeps the
            // layout's size.
            progressBar.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.INVISIBLE);
            // fill in default DDNS settings before committing
            if(engine.currentDevice.ddnsEnable.equals("0"))
                engine.currentDevice.ddnsEnable = "1";
            if(engine.currentDevice.ddnsServer.length() == 0)
                engine.currentDevice.ddnsServer = "WWW.ASUS.COM";
            // The host name is rebuilt from the MAC address when it is empty, or when it is
            // neither a unique domain nor a static domain for this MAC.
            if(engine.currentDevice.ddnsHostName.isEmpty() || !(ASDDNSTool.isUniqueDomain(engine.currentDevice.ddnsHostName) || ASDDNSTool.isStaticDomain(engine.currentDevice.ddnsHostName, engine.currentDevice.macAddress)))
                engine.currentDevice.ddnsHostName = ASDDNSTool.buildUniqueDomain(engine.currentDevice.macAddress);
            // The returned commit is what updateUI checks; no result comes back in this handler.
            enableCommit= engine.currentDevice.setDdnsSetting(null);
        });

        button = view.findViewById(R.id.button_cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback != null){
                    callback.onCancel();
                }
                EnableDDNSConfigDialog.this.dismiss();
            }
        });

    }
    @Override
    public void onPause(){
        super.onPause();
        // Pairs with addCallback in onResume, so the engine holds the callback only while the
        // dialog is resumed.
        engine.removeCallback(engineCallback);
    }
    @Override
    public void onResume(){
        super.onResume();
        engine.addCallback(engineCallback);
    }

    /**
     * Built in the constructor; it reads the commit fields that the confirm click sets.
     */
    private AiHomeEngine.Callback engineCallback;
}
