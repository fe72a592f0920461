/*
 * Shows a dialog with no title bar in the AppDialog style. Its content is the
 * dialog_apply_sdn_game_network layout as inflated, with no listeners or data attached.
 */
package com.teltario.aihome.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.teltario.aihome.R;

public class ApplySDNGameNetworkDialog extends DialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_apply_sdn_game_network, container, false);
        return view;
    }
}
