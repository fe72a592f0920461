/*
 * Asks whether to turn off remote management for the engine's current device and records the
 * answer on that device. The message text depends on whether the device's fwBoundProvider passes
 * AccountBindingUtil.isAccountBindingTag. The disable button sets remoteManagementEnabled to false
 * and the cancel button sets it to true; each then saves the router list and reports onConfirm or
 * onDecline. A back press or outside tap reports onDecline without changing the flag. Whichever of
 * these happens first is the only one reported, because the callback is cleared after use.
 */
package com.teltario.aihome.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.teltario.aihome.R;
import com.teltario.aihome.settings.AccountBindingUtil;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

public class RemoteManagementConfirmDialog extends ThemeBaseDialog {

    private ASDevice device = null;

    public interface Callback {
        void onConfirm();
        void onDecline();
    }
    /**
     * One-shot listener: it is nulled after the first onConfirm or onDecline, so later clicks or
     * cancels report nothing.
     */
    private Callback callback = null;

    public static RemoteManagementConfirmDialog newInstance(){
        RemoteManagementConfirmDialog dialog = new RemoteManagementConfirmDialog();

        return dialog;
    }

    public void setCallback(Callback cb) {
        callback = cb;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A decline reported here leaves remoteManagementEnabled and the saved router list
        // unchanged, unlike the cancel button.
        if(callback!=null) {
            callback.onDecline();
            callback = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The buttons write to this captured device. If currentDevice is null at creation, they
        // skip the flag and the save and only report to the callback.
        device = AiHomeEngine.getInstance().currentDevice;
    }

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState){
        View view = inflate.inflate(2131558711, container, false);
        setCancelable(true);

        String msg;
        TextView dialog_msg_text = view.findViewById(2131364777);
        // This reads currentDevice directly, so it must be non-null when the view is built; the
        // null checks on the device field do not cover this read. For a device named "Office", any
        // "%@" in the second string becomes "Office"; the first string is used unchanged.
        String strAutoWanDiagMsgOffline = AccountBindingUtil.isAccountBindingTag(AiHomeEngine.getInstance().currentDevice.fwBoundProvider)?
                getString(2132017342):getString(2132017341).replace("%@",AiHomeEngine.getInstance().currentDevice.deviceName);
        // The device-specific sentence and the common follow-up string are joined with one space
        // into a single message.
        msg = strAutoWanDiagMsgOffline+" "+getString(2132017343);
        dialog_msg_text.setText(msg);


        Button deactivateBtn = view.findViewById(R.id.btn_disable);
        deactivateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                // The flag is written before saveRouterList so the saved list already holds the
                // disabled state.
                if(device!=null) {
                    device.remoteManagementEnabled = false;
                    AiHomeEngine.getInstance().saveRouterList();
                }

                if(callback!=null) {
                    callback.onConfirm();
                    callback = null;
                }
            }
        });

        Button cancelBtn = view.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                if(device!=null) {
                // The cancel button explicitly stores true, instead of leaving the flag as it was,
                // before saving.
                device.remoteManagementEnabled = true;
                AiHomeEngine.getInstance().saveRouterList();
                }

                if(callback!=null) {
                    callback.onDecline();
                    callback = null;
                }
            }
        });


        return view;
    }

    @Override
    public void onPause(){
        super.onPause();

    }

    @Override
    public void onResume(){
        super.onResume();

    }
}
