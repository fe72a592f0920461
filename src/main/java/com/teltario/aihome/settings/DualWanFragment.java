/*
 * Shows a read-only summary of the current device's dual-WAN fields as up to three label and value
 * rows. onCreateView starts a settings request on the engine and shows a cancelable progress
 * dialog. The engine callback, registered only between onResume and onPause, polls that request.
 * Once it completes, the callback either appends the rows or shows an error toast.
 */
package com.teltario.aihome.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

public class DualWanFragment extends ToolbarFragment {
    private LinearLayout container;
    private ASCommit commit;
    private ASDevice device;

    @NonNull
    public static DualWanFragment newInstance() {
        return new DualWanFragment();
    }

    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long time_ms) {
            // State 2 is treated as completed; setting it to 3 at once makes this handling run
            // only once, even though updateUI keeps being polled.
            if (null != commit && commit.state == 2) {
                commit.state = 3;
                dismissProgressDialog();

                // Result 1 is success; rows are built only then, so a failed request leaves the
                // container empty.
                if (commit.result == 1) {
                    addRows();
                } else {
                    Toast.makeText(getActivity(), 2132019819, Toast.LENGTH_SHORT).show();
                }
            }

            return true;
        }
    };

    /**
     * "fo" and "lb" map to one string each, and "fb" maps to the "fo" text plus a second string on
     * a new line; any other code gives an empty string.
     */
    private String getStatusText(String status) {

        if (status.equals("fo")) {
            return getString(2132018454);
        }

        if (status.equals("lb")) {
            return getString(2132018455);
        }

        if (status.equals("fb")) {
            return getString(2132018454) + "\n" +
                (getString(2132018453));
        }
        return "";
    }

    /**
     * Null or empty gives an empty string, a case-insensitive "none" gives a localized resource,
     * and anything else is shown as is.
     */
    private String getValueOrNone(String s) {
        if (s == null || s.isEmpty()) {
            return "";
        }
        return s.equalsIgnoreCase("none") ? getString(2132020444) : s;
    }

    private void addStatusRow() {
        LayoutInflater li = LayoutInflater.from(getContext());
        View row = li.inflate(2131558599, container, false);
        ((TextView)row.findViewById(R.id.primary_text)).setText(2132018451);
        // The mode text appears only when dualWanEnabled is 1; otherwise a fixed resource is shown
        // in its place.
        if (device.dualWanEnabled == 1) {
            ((TextView)row.findViewById(R.id.secondary_text))
                .setText(getStatusText(device.dualWanMode));
        } else {
            ((TextView)row.findViewById(R.id.secondary_text))
                    .setText(2132018452);

        }
        container.addView(row);
    }

    private void addFirstRow() {
        // With an empty dualWanList no rows for the links are added, only the status row.
        if (device.dualWanList.size() < 1) {
            return;
        }

        LayoutInflater li = LayoutInflater.from(getContext());
        View row = li.inflate(2131558599, container, false);
        String text = getValueOrNone(device.dualWanPrimary);
        // When dualWanLanPort is "1", the primary value is replaced by a fixed resource.
        if (device.dualWanLanPort.equals("1")) {
            text = getString(2132021057);
        }

        ((TextView)row.findViewById(R.id.primary_text)).setText(2132018457);
        ((TextView)row.findViewById(R.id.secondary_text)).setText(text);
        container.addView(row);
     }

    private void addSecondRow() {
        // The second row needs at least two entries in dualWanList.
        if (device.dualWanList.size() < 2) {
            return;
        }

        LayoutInflater li = LayoutInflater.from(getContext());
        View row = li.inflate(2131558599, container, false);
        String text = getValueOrNone(device.dualWanSecondary);

        ((TextView)row.findViewById(R.id.primary_text)).setText(2132018458);
        ((TextView)row.findViewById(R.id.secondary_text)).setText(text);
        container.addView(row);
    }

    /**
     * Rows are appended in call order, so the status row always comes last.
     */
    private void addRows() {
        addFirstRow();
        addSecondRow();
        addStatusRow();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(2131559070, container, false);

        this.container = rootView.findViewById(R.id.container);

        // Reads the engine's current device once; the returned request object is the one updateUI
        // watches.
        device = AiHomeEngine.getInstance().currentDevice;
        commit = device.getDualWanSettings();
        showCancelableProgressDialog(true);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering while paused stops the callback from touching this fragment's views and
        // dialogs.
        AiHomeEngine.getInstance().removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(engineCallback);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar.setTitle(2132018721);
    }
}
