/*
 * Shows a three-button dialog and forwards the chosen button to a Callback set by the caller; a
 * click always closes the dialog, whether or not a callback is set.
 */
package com.teltario.aihome.family;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.teltario.aihome.R;
import com.teltario.aihome.dialog.ThemeBaseDialog;

public class BlockOptionDialog extends ThemeBaseDialog implements View.OnClickListener {
    /**
     * Optional listener; when it is null, clicks still dismiss the dialog but report nothing.
     */
    private Callback callback;

    public static BlockOptionDialog newInstance() {
        return new BlockOptionDialog();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.dlg_block_app) {
            if(callback != null) {
                callback.onConfirm();
            }
        } else if (id == R.id.dlg_cancel) {
            if(callback != null) {
                callback.onCancel();
            }
        }
        // Reached for every clicked view, so a click always closes the dialog after any callback
        // returns.
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dcp_dialog_block_option, container, false);

        Button blockAll = root.findViewById(R.id.dlg_block_all);
        Button blockApp = root.findViewById(R.id.dlg_block_app);
        Button cancel = root.findViewById(R.id.dlg_cancel);

        // All three buttons share this fragment as their listener, and onClick tells them apart by
        // view id.
        blockAll.setOnClickListener(this);
        blockApp.setOnClickListener(this);
        cancel.setOnClickListener(this);

        return root;
    }

    interface Callback {
        void onConfirm();
        void onCancel();
    }
}
