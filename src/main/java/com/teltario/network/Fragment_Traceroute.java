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
 * Traces the route to the host typed in: one echo request per hop with a growing TTL; the router
 * that drops it answers "From <ip>", the host itself answers with its time, which ends the trace.
 */
public class Fragment_Traceroute extends Fragment {
    static final int maxHops = 30;

    private View rootView = null;
    private ListAdapter_TracerouteInfo resultAdapter = null;
    private EditText hostInput;
    private Button startButton;
    private boolean running = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static Fragment_Traceroute newInstance() {
        return new Fragment_Traceroute();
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
        rootView = inflater.inflate(R.layout.fragment_traceroute, container, false);
        resultAdapter = new ListAdapter_TracerouteInfo(getActivity());
        ((ListView) rootView.findViewById(R.id.traceroute_result_list)).setAdapter(resultAdapter);
        hostInput = rootView.findViewById(R.id.host_input);
        startButton = rootView.findViewById(R.id.start_button);
        startButton.setOnClickListener(v -> startTrace(hostInput.getText().toString().trim()));
        return rootView;
    }

    private void startTrace(final String host) {
        if (running || host.isEmpty()) {
            return;
        }
        running = true;
        startButton.setEnabled(false);
        resultAdapter.clear();
        resultAdapter.notifyDataSetChanged();
        new Thread(() -> {
            String target;
            try {
                target = InetAddress.getByName(host).getHostAddress();
            } catch (Exception e) {
                target = null;
            }
            for (int ttl = 1; target != null && ttl <= maxHops; ttl++) {
                long start = System.nanoTime();
                String hop = Command.runAndMatch("ping", "-c 1 -W 1 -t " + ttl + " " + target,
                        "(?:\\d+ bytes from|From) ([0-9.]+)[: ].*");
                final float ms = (System.nanoTime() - start) / 1000000f;
                final TracerouteContainer entry = new TracerouteContainer(hop == null ? "*" : hop, hop == null ? "*" : hop, ms, hop != null);
                handler.post(() -> {
                    resultAdapter.addEntry(entry.getHostname(), entry.getIp(), entry.getMilliseconds(), entry.isReachable());
                    resultAdapter.notifyDataSetChanged();
                });
                if (target.equals(hop)) {
                    break;
                }
            }
            handler.post(() -> {
                running = false;
                startButton.setEnabled(true);
            });
        }).start();
    }
}
