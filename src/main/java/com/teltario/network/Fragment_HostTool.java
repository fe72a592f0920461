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

import java.net.InetAddress;

/**
 * A tool page that works on the host typed in (ping, traceroute): start resolves the host and runs
 * the tool on a worker thread, which lists each answer as a row; one run at a time.
 */
public abstract class Fragment_HostTool extends Fragment {
    private final int layoutId;
    private final int resultListId;
    private View rootView = null;
    private ListAdapter_TracerouteInfo resultAdapter = null;
    private EditText hostInput;
    private Button startButton;
    private boolean running = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected Fragment_HostTool(int layoutId, int resultListId) {
        this.layoutId = layoutId;
        this.resultListId = resultListId;
    }

    /** Runs on the worker thread; ip is the host's address, or null when the host does not resolve. */
    protected abstract void run(String host, String ip);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(layoutId, container, false);
        resultAdapter = new ListAdapter_TracerouteInfo(getActivity());
        ((ListView) rootView.findViewById(resultListId)).setAdapter(resultAdapter);
        hostInput = rootView.findViewById(R.id.host_input);
        startButton = rootView.findViewById(R.id.start_button);
        startButton.setOnClickListener(v -> start(hostInput.getText().toString().trim()));
        return rootView;
    }

    private void start(final String host) {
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
            run(host, ip);
            handler.post(() -> {
                running = false;
                startButton.setEnabled(true);
            });
        }).start();
    }

    /** Lists one answer (from the worker thread). */
    protected void addRow(String hostName, String ipAddress, float responseTime, boolean success) {
        handler.post(() -> {
            resultAdapter.addEntry(hostName, ipAddress, responseTime, success);
            resultAdapter.notifyDataSetChanged();
        });
    }
}
