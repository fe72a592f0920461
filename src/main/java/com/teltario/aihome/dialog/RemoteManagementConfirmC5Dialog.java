/*
 * Shows a cancelable message dialog with one confirm button. Pressing the button dismisses the
 * dialog and reports onConfirm once to the callback given through setCallback. A back press or
 * outside tap only runs the base cancel handling and reports nothing. onCreate reads the engine's
 * current device into a field.
 */
package com.teltario.aihome.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

public class RemoteManagementConfirmC5Dialog extends ThemeBaseDialog {

    private ASDevice device = null;

    public interface Callback {
        void onConfirm();
    }
    /**
     * Must be set before the button is pressed for the confirmation to be reported. It is cleared
     * after the first onConfirm, so a later tap reports nothing.
     */
    private Callback callback = null;

    public static RemoteManagementConfirmC5Dialog newInstance(){
        RemoteManagementConfirmC5Dialog dialog = new RemoteManagementConfirmC5Dialog();

        return dialog;
    }

    public void setCallback(Callback cb) {
        callback = cb;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Unlike the confirm button, cancelling leaves the callback untouched and never calls it.
        super.onCancel(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        device = AiHomeEngine.getInstance().currentDevice;
    }

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState){
        View view = inflate.inflate(2131558710, container, false);
        setCancelable(true);

        TextView dialog_msg_text = view.findViewById(2131363656);
        if(dialog_msg_text!=null){
            String msg = getString(2132017339);
            // The two strings are joined with a newline, so they show as two lines in the same
            // TextView.
            msg = msg+"\n"+getString(2132017340);
            dialog_msg_text.setText(msg);
        }

        Button positiveBtn = view.findViewById(2131363933);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                if(callback!=null) {
                    callback.onConfirm();
                    // Nulling the callback keeps a repeated tap, made before the dialog closes,
                    // from firing onConfirm a second time.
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
