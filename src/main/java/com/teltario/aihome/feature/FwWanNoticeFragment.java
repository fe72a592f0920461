package com.teltario.aihome.feature;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.aihome.R;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Told when the firmware check can't go on: the router's internet (or, for the phone's own
 * download, the firmware server) is out of reach. firmwareHost is the setting of that server.
 */
public class FwWanNoticeFragment extends FeatureBasedFragment {
    /** The firmware server (its HTTPS port) that the phone must reach to fetch an update itself. */
    public static String firmwareHost = "dl.vendor.example";
    public static int firmwarePort = 443;

    public static FwWanNoticeFragment newInstance() {
        return new FwWanNoticeFragment();
    }

    /** The firmware server answers a connection within five seconds (run off the UI thread). */
    public static boolean isHostReachable() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(firmwareHost, firmwarePort), 5000);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout content = rootView.findViewById(2131362583);
        TextView notice = new TextView(getContext());
        notice.setText(R.string.not_connected_to_internet);
        content.addView(notice);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHeaderText(R.string.internet_disconnected);
        toolbar.setTitle(R.string.menu_firmware_update);
    }
}
