package com.teltario.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.teltario.network.utils.Command;

import java.net.InetAddress;

/**
 * Pings the host typed in, four echo requests one after another, each reply (or loss) listed with
 * its time.
 */
public class Fragment_Ping extends Fragment {
    static final int pingCount = 4;

    private View rootView = null;
    private ListAdapter_TracerouteInfo resultAdapter = null;
    private EditText hostInput;
    private Button startButton;
    private boolean running = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static Fragment_Ping newInstance() {
        return new Fragment_Ping();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_ping, container, false);
        resultAdapter = new ListAdapter_TracerouteInfo(getActivity());
        ((ListView) rootView.findViewById(R.id.ping_result_list)).setAdapter(resultAdapter);
        hostInput = rootView.findViewById(R.id.host_input);
        startButton = rootView.findViewById(R.id.start_button);
        startButton.setOnClickListener(v -> startPing(hostInput.getText().toString().trim()));
        return rootView;
    }

    private void startPing(final String host) {
        if (running || host.isEmpty()) {
            return;
        }
        running = true;
        startButton.setEnabled(false);
        resultAdapter.clear();
        resultAdapter.notifyDataSetChanged();
        new Thread(() -> {
            String ip;
            try {
                ip = InetAddress.getByName(host).getHostAddress();
            } catch (Exception e) {
                ip = null;
            }
            for (int i = 0; i < pingCount; i++) {
                // "64 bytes from 127.0.0.1: icmp_seq=1 ttl=64 time=0.025 ms"
                String time = ip == null ? null : Command.runAndMatch("ping", "-c 1 -W 1 " + ip, ".*time=([0-9.]+) ms.*");
                final String address = ip == null ? "" : ip;
                final float ms = time == null ? 0 : Float.parseFloat(time);
                final boolean success = time != null;
                handler.post(() -> {
                    resultAdapter.addEntry(host, address, ms, success);
                    resultAdapter.notifyDataSetChanged();
                });
            }
            handler.post(() -> {
                running = false;
                startButton.setEnabled(true);
            });
        }).start();
    }
}
