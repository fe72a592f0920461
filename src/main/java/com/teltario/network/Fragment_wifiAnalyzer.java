/*
 * Draws the channel graph from the same filtered list the scan list shows. setFilter stores the
 * query and refresh rebuilds the chart, with one triangle per network whose frequency maps to a
 * known channel, peaking at its signal level. refresh does nothing before the view exists, and
 * onCreateView calls it, so a filter set early still applies once the chart is shown.
 */
package com.teltario.network;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;

/**
 * The channel graph: each network of the scan list drawn as a peak over its channel (the channel
 * number from AppConstant.wifiChannelFrequencies), as high as its signal level, in its own colour.
 */
public class Fragment_wifiAnalyzer extends Fragment {
    private View rootView = null;
    private LineChart chart = null;
    /**
     * The search query, never null; it is passed unchanged to visibleNetworks, which compares it
     * with lower-cased SSIDs.
     */
    private String filter = "";

    public static Fragment_wifiAnalyzer newInstance() {
        return new Fragment_wifiAnalyzer();
    }

    public void setFilter(String query) {
        filter = query == null ? "" : query;
        refresh();
    }

    private void refresh() {
        // Skips while the view is not inflated or the fragment is detached, since both the chart
        // and a context are needed.
        if (chart == null || getActivity() == null) {
            return;
        }
        ArrayList<ILineDataSet> sets = new ArrayList<>();
        for (WifiScanInfo info : Fragment_wifiScanList.visibleNetworks(getActivity(), filter)) {
            Object name = AppConstant.wifiChannelFrequencies.get(String.valueOf(info.scanResult.frequency));
            // A frequency with no entry in the table has no channel to place it on, so that
            // network is left off the graph.
            if (name == null) {
                continue;
            }
            // "2.4GHz Ch06" -> 6
            String text = name.toString();
            int channel = Integer.parseInt(text.substring(text.lastIndexOf("Ch") + 2).trim());
            ArrayList<Entry> peak = new ArrayList<>();
            // With channel 6 and signalLevel 70 the points are (4, 0), (6, 70) and (8, 0), a peak
            // spanning two channels on each side.
            peak.add(new Entry(channel - 2, 0));
            peak.add(new Entry(channel, info.signalLevel));
            peak.add(new Entry(channel + 2, 0));
            LineDataSet set = new LineDataSet(peak, info.scanResult.SSID);
            set.setColor(info.color);
            sets.add(set);
        }
        // The whole data set is replaced each time, so networks that dropped out of the list also
        // disappear from the graph.
        chart.setData(new LineData(sets));
        chart.invalidate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_wifi_analyzer, container, false);
            chart = rootView.findViewById(R.id.wifi_chart);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        refresh();
        return rootView;
    }
}
