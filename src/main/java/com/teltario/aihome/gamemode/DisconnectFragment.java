/*
 * Shows a fixed disconnected notice by inflating its layout and filling one text view with two
 * string resources.
 */
package com.teltario.aihome.gamemode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class DisconnectFragment extends Fragment {

    public static DisconnectFragment newInstance() {
        return new DisconnectFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(2131558834, container, false);

        TextView disconnectText = root.findViewById(2131363712);
        // The two strings are joined directly, with no separator added.
        disconnectText.setText(getString(2132018856) + getString(2132018857));

        return root;
    }
}
