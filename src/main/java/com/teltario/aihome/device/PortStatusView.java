package com.teltario.aihome.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.teltario.engine.ASDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The ports of a router or node as the node page shows them once their status is read: one line
 * per port (its name, whether it is linked and at what rate), the degraded-link advice below.
 */
public class PortStatusView {
    private final Activity activity;
    private final View rootView;
    private final ASDevice device;

    public PortStatusView(Activity activity, View rootView, ASDevice device) {
        this.activity = activity;
        this.rootView = rootView;
        this.device = device;
    }

    /** The port lines, in the order the router lists them (WAN, LAN, other, USB). */
    public List<String> buildLines(PortStatusData data) {
        List<String> lines = new ArrayList<>();
        for (Object item : data.getDualWanPorts()) {
            lines.add(describe(data, (PortStatusData.Port) item));
        }
        for (Object item : data.getPorts()) {
            lines.add(describe(data, (PortStatusData.Port) item));
        }
        return lines;
    }

    private String describe(PortStatusData data, PortStatusData.Port port) {
        String state = port.status == 0 ? "-" : port.linkRate > 0 ? port.linkRate + " Mbps" : "";
        return data.displayName(port.key) + "  " + state;
    }

    public void show() {
        if (activity == null || activity.isFinishing() || rootView == null) {
            return;
        }
        PortStatusData data = new PortStatusData(activity, device);
        data.refresh();
        List<String> lines = buildLines(data);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(device.deviceName.isEmpty() ? device.modelName : device.deviceName)
                .setItems(lines.toArray(new String[0]), null)
                .setPositiveButton(android.R.string.ok, null);
        if (data.hasDegradedLink()) {
            builder.setMessage(data.buildSummary());
        }
        builder.show();
    }
}
