/*
 * Lists the current device's online clients that have an IP, as one tappable text row each, with
 * the client's name (or its MAC when the name is empty) above its IP. Tapping a row replaces the
 * main content frame with the rule setup for that name and IP, and adds it to the back stack so
 * that back returns to this list. The list is built once, in onCreateView.
 */
package com.teltario.aihome.feature;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.aihome.R;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;

/**
 * A new port forwarding rule for one of the router's online clients: the clients are listed by
 * name and IP, and the one tapped opens the rule's setup with its name and IP filled in.
 */
public class PortForwardingChooseClientFragment extends FeatureBasedFragment {

    public static PortForwardingChooseClientFragment newInstance(int sectionNumber) {
        return withSection(new PortForwardingChooseClientFragment(), sectionNumber);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout content = rootView.findViewById(2131362583);
        ASDevice device = AiHomeEngine.getInstance().currentDevice;
        // A copy of the client list is iterated, so the loop walks a fixed snapshot.
        for (ASClient client : new ArrayList<>(device.clientList)) {
            // Offline clients and clients without an IP are left out, since the setup page is
            // filled in with the client's IP.
            if (!client.online || client.ip.isEmpty()) {
                continue;
            }
            TextView row = new TextView(getContext());
            String name = client.deviceName.isEmpty() ? client.mac : client.deviceName;
            row.setText(name + "\n" + client.ip);
            // The listener captures this row's name and IP, so each row opens the setup for its
            // own client.
            row.setOnClickListener(v -> requireActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, PortForwardingSetupFragment.newInstanceForClient(name, client.ip),
                            PortForwardingSetupFragment.class.getName())
                    .addToBackStack(PortForwardingSetupFragment.class.getName())
                    .commit());
            content.addView(row);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHeaderText(R.string.port_forwarding_choose_client_title);
        toolbar.setTitle(R.string.port_forwarding_choose_client_title);
    }
}
