/*
 * Shows live router traffic as up to five blocks, each a line chart with a text summary: internet,
 * wired LAN, one 2.4G wireless radio and up to two 5G radios. onCreateView builds the blocks and
 * hides the 5G ones according to the engine's routerWireless5GCount. onResume starts a one-second
 * Handler loop and draws once straight away, and onPause stops the loop. On each tick, timerUpdate
 * reads the last 30 samples of every history list from the shared AiHomeEngine instance, scales
 * them and gives every chart one common Y maximum. The back key, caught by a key listener on the
 * root view, replaces this fragment with ASRouterMoreFragment.
 */
package com.teltario.aihome;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * rootView, initAppbar and initFAB are not declared here; they come from FeatureBaseFragment.
 */
public class ASRouterTrafficDataFragment extends FeatureBaseFragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Set in onCreate and read by onCreateView and every timerUpdate, so both rely on onCreate
     * having run first, which the fragment lifecycle ensures.
     */
    private AiHomeEngine dataEngine = null;
    /**
     * Serves as the running flag: it is non-null only while the tick loop is active, and
     * timerPowerOn and timerPowerOff test it so that at most one loop is ever posted.
     */
    private Handler timerHandler = null;
    /**
     * Delay in milliseconds before the first tick and between later ticks.
     */
    private long timerInterval = 1000; // tick every 1 second.
    /**
     * Increased once per tick by timerRunnable and never reset by timerPowerOff.
     */
    private long timerCount = 0;
    /**
     * These views and charts stay null until onCreateView runs, which is why timerUpdate checks
     * each chart for null before writing to it.
     */
    private TextView internetTextView = null;
    private TextView wiredTextView = null;
    private TextView wireless0TextView = null;
    private TextView wireless1TextView = null;
    private TextView wireless2TextView = null;
    private CustomSpeedLineChart internetLineChart = null;
    private CustomSpeedLineChart wiredLineChart = null;
    private CustomSpeedLineChart wireless0LineChart = null;
    private CustomSpeedLineChart wireless1LineChart = null;
    private CustomSpeedLineChart wireless2LineChart = null;

    /**
     * Stores the section number in the arguments Bundle under ARG_SECTION_NUMBER so it is kept if
     * the system recreates the fragment.
     */
    public static ASRouterTrafficDataFragment newInstance(int sectionNumber) {
        ASRouterTrafficDataFragment fragment = new ASRouterTrafficDataFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is not called, and the action bar title set there
        // would not appear.
        setHasOptionsMenu(true);

        dataEngine = AiHomeEngine.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call runs first because rootView and the appbar helpers used below are
        // inherited members that the following lines depend on.
        super.onCreateView(inflater, container, savedInstanceState);

        initAppbar(R.drawable.bg_traffic_data, R.string.traffic_data_title, R.drawable.ic_traffic_data);
        initFAB(getString(R.string.traffic_data_page_title));

        // All five blocks are appended in order to this container taken from rootView.
        LinearLayout content = (LinearLayout) rootView.findViewById(R.id.content_container);

        // Internet Section
        View blockInternetLineChart = inflater.inflate(R.layout.fragment_listitem_linechart2, content, false);
        // Each block comes from the same layout, so textView1 and customSpeedLineChart are looked
        // up inside that block's own view rather than in rootView.
        this.internetTextView = (TextView) blockInternetLineChart.findViewById(R.id.textView1);
        this.internetLineChart = (CustomSpeedLineChart) blockInternetLineChart.findViewById(R.id.customSpeedLineChart);

        // Only this first block gets a top margin; every block has the same fixed height taken
        // from line_chart_height.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.line_chart_height));
        lp1.setMargins(0, getResources().getDimensionPixelSize(R.dimen.common_listitem_padding), 0, 0);
        // The block was inflated with attachToRoot false, so it is added here with explicit params
        // that set its width and height.
        content.addView(blockInternetLineChart, lp1);

        // Wired Section
        View blockWiredLineChart = inflater.inflate(R.layout.fragment_listitem_linechart2, content, false);
        this.wiredTextView = (TextView) blockWiredLineChart.findViewById(R.id.textView1);
        this.wiredLineChart = (CustomSpeedLineChart) blockWiredLineChart.findViewById(R.id.customSpeedLineChart);

        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.line_chart_height));
        content.addView(blockWiredLineChart, lp2);

        // Wireless 0
        View blockWireless0LineChart = inflater.inflate(R.layout.fragment_listitem_linechart2, content, false);
        this.wireless0TextView = (TextView) blockWireless0LineChart.findViewById(R.id.textView1);
        this.wireless0LineChart = (CustomSpeedLineChart) blockWireless0LineChart.findViewById(R.id.customSpeedLineChart);

        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.line_chart_height));
        content.addView(blockWireless0LineChart, lp3);

        // Wireless 1
        View blockWireless1LineChart = inflater.inflate(R.layout.fragment_listitem_linechart2, content, false);
        this.wireless1TextView = (TextView) blockWireless1LineChart.findViewById(R.id.textView1);
        this.wireless1LineChart = (CustomSpeedLineChart) blockWireless1LineChart.findViewById(R.id.customSpeedLineChart);

        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.line_chart_height));
        content.addView(blockWireless1LineChart, lp4);

        // Wireless 2
        View blockWireless2LineChart = inflater.inflate(R.layout.fragment_listitem_linechart2, content, false);
        this.wireless2TextView = (TextView) blockWireless2LineChart.findViewById(R.id.textView1);
        this.wireless2LineChart = (CustomSpeedLineChart) blockWireless2LineChart.findViewById(R.id.customSpeedLineChart);

        LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.line_chart_height));
        content.addView(blockWireless2LineChart, lp5);

        // Show the 5G list items according to routerWireless5GCount
        if (dataEngine.routerWireless5GCount > 0) {
            // With a 5G count of 0 both 5G blocks are gone, with 1 only this block shows, and with
            // 2 or more both show; this is decided only when the view is created.
            blockWireless1LineChart.setVisibility(View.VISIBLE);
        } else {
            blockWireless1LineChart.setVisibility(View.GONE);
        }

        if (dataEngine.routerWireless5GCount > 1 ) {
            blockWireless2LineChart.setVisibility(View.VISIBLE);
        } else {
            blockWireless2LineChart.setVisibility(View.GONE);
        }

        // Use the key listener for back button
        rootView.setFocusableInTouchMode(true);
        // The root view must hold focus for key events to reach its OnKeyListener; without it the
        // back key would skip onKeyListener and goBack.
        rootView.requestFocus();
        rootView.setOnKeyListener(onKeyListener);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // The loop is started before the immediate draw so the screen is filled at once instead of
        // after the first one-second delay; timerPowerOn does nothing if a loop already runs.
        super.onResume();

        // Start the timer
        timerPowerOn();

        // Update the text view immediately
        timerUpdate();
    }

    @Override
    public void onPause() {
        // Stopping here means no tick touches the views while the fragment is not resumed.
        super.onPause();

        // Stop the timer
        timerPowerOff();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // getActivity returns null when the fragment is not attached, so the title is set only
        // when an activity is present.
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null)
            activity.getSupportActionBar().setTitle(R.string.traffic_data_title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private View.OnKeyListener onKeyListener = new View.OnKeyListener(){
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event){
            // For the back key, ACTION_DOWN is consumed by returning true, and any other action
            // such as the key release calls goBack and then returns false.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                } else {
                    goBack();
                }
            }
            return false;
        }
    };

    public boolean goBack() {
        Log.i("AiHome", "ASRouterCpuFragment goBack");

        // The listener and focus mode are cleared first so further back-key events cannot start a
        // second replace while this one is pending.
        getView().setFocusableInTouchMode(false);
        getView().setOnKeyListener(null);

        // On BACK button pressed
        FragmentManager fragmentManager= getFragmentManager();
        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
        // Replaces whatever fills R.id.container with a new ASRouterMoreFragment for section 1,
        // tagged with its class name.
        fragmentTransaction.replace(R.id.container, ASRouterMoreFragment.newInstance(1), "ASRouterMoreFragment");
        // commitAllowingStateLoss does not throw when the activity state has already been saved;
        // the transaction may then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();

        return true;
    }

    // Handler-based timer loop
    public void timerPowerOn() {
        // The null check makes repeated calls harmless: a second call while running neither
        // creates a Handler nor posts another runnable.
        if (timerHandler == null) {
            // A Handler made with no arguments is bound to the Looper of the calling thread, so
            // ticks run on the main thread when started from onResume.
            timerHandler = new Handler();
            timerHandler.postDelayed(timerRunnable, timerInterval);
        }
    }
    public void timerPowerOff() {
        if (timerHandler != null) {
            // A null token removes every pending callback and message on this Handler, including
            // the copy of timerRunnable it has already reposted.
            timerHandler.removeCallbacksAndMessages(null); // remove all callbacks
            // Resetting to null lets the next timerPowerOn create a fresh Handler and start the
            // loop again.
            timerHandler = null;
        }
    }
    /**
     * Each run reposts itself before doing work, so the loop keeps going until timerPowerOff;
     * because the next tick is already queued, an exception in timerUpdate does not stop later
     * ticks from being posted.
     */
    public Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            timerHandler.postDelayed(timerRunnable, timerInterval);
            timerUpdate();
            timerCount = timerCount + 1;
        }
    };

    /**
     * Builds ten 30-point series from the engine's history lists, finds one maximum over all of
     * them, then feeds each visible chart and rewrites its text.
     */
    public void timerUpdate() {
        // Get the data set
        final int visibleLength = 30;

        // Find the max value first
        int dataLength = dataEngine.routerWireless2TXSpeedHistory.size();
        float maxY = 0;

        float[] data1 = new float[visibleLength];
        for(int i = 0; i < visibleLength; i++) {
            // The window is right-aligned to the newest samples: with dataLength 12, i from 0 to
            // 17 gives negative indexes padded with 0, i 18 reads sample 0 and i 29 reads sample
            // 11; with dataLength 100, i 0 reads sample 70.
            int index = dataLength - visibleLength + i;
            if(index < 0) {
                data1[i] = 0;
            }
            else {
                float num = (float) dataEngine.routerInternetRXSpeedHistory.get(index);
                // Raw samples are divided by 1024 before charting, so the chart values and maxY
                // are in the KB/s units shown in the text.
                num = num / 1024; // KBps
                // The empty branch leaves maxY alone, so this keeps a running maximum; maxY is
                // shared across all ten loops, including the 5G series that may be hidden.
                if(maxY > num) {

                }
                else {
                    maxY = num;
                }
                data1[i] = num;
            }
        }

        float[] data2 = new float[visibleLength];
        for(int i = 0; i < visibleLength; i++) {
            int index = dataLength - visibleLength + i;
            if(index < 0) {
                data2[i] = 0;
            }
            else {
                float num = (float) dataEngine.routerInternetTXSpeedHistory.get(index);
                num = num / 1024; // KBps
                if(maxY > num) {

                }
                else {
                    maxY = num;
                }
                data2[i] = num;
            }
        }

        float[] data3 = new float[visibleLength];
        for(int i = 0; i < visibleLength; i++) {
            int index = dataLength - visibleLength + i;
            if(index < 0) {
                data3[i] = 0;
            }
            else {
                float num = (float) dataEngine.routerWiredRXSpeedHistory.get(index);
                num = num / 1024; // KBps
                if(maxY > num) {

                }
                else {
                    maxY = num;
                }
                data3[i] = num;
            }
        }

        float[] data4 = new float[visibleLength];
        for(int i = 0; i < visibleLength; i++) {
            int index = dataLength - visibleLength + i;
            if(index < 0) {
                data4[i] = 0;
            }
            else {
                float num = (float) dataEngine.routerWiredTXSpeedHistory.get(index);
                num = num / 1024; // KBps
                if(maxY > num) {

                }
                else {
                    maxY = num;
                }
                data4[i] = num;
            }
        }

        float[] data5 = new float[visibleLength];
        for(int i = 0; i < visibleLength; i++) {
            int index = dataLength - visibleLength + i;
            if(index < 0) {
                data5[i] = 0;
            }
            else {
                float num = (float) dataEngine.routerWireless0RXSpeedHistory.get(index);
                num = num / 1024; // KBps
                if(maxY > num) {

                }
                else {
                    maxY = num;
                }
                data5[i] = num;
            }
        }

        float[] data6 = new float[visibleLength];
        for(int i = 0; i < visibleLength; i++) {
            int index = dataLength - visibleLength + i;
            if(index < 0) {
                data6[i] = 0;
            }
            else {
                float num = (float) dataEngine.routerWireless0TXSpeedHistory.get(index);
                num = num / 1024; // KBps
                if(maxY > num) {

                }
                else {
                    maxY = num;
                }
                data6[i] = num;
            }
        }

        float[] data7 = new float[visibleLength];
        for(int i = 0; i < visibleLength; i++) {
            int index = dataLength - visibleLength + i;
            if(index < 0) {
                data7[i] = 0;
            }
            else {
                float num = (float) dataEngine.routerWireless1RXSpeedHistory.get(index);
                num = num / 1024; // KBps
                if(maxY > num) {

                }
                else {
                    maxY = num;
                }
                data7[i] = num;
            }
        }

        float[] data8 = new float[visibleLength];
        for(int i = 0; i < visibleLength; i++) {
            int index = dataLength - visibleLength + i;
            if(index < 0) {
                data8[i] = 0;
            }
            else {
                float num = (float) dataEngine.routerWireless1TXSpeedHistory.get(index);
                num = num / 1024; // KBps
                if(maxY > num) {

                }
                else {
                    maxY = num;
                }
                data8[i] = num;
            }
        }

        float[] data9 = new float[visibleLength];
        for(int i = 0; i < visibleLength; i++) {
            int index = dataLength - visibleLength + i;
            if(index < 0) {
                data9[i] = 0;
            }
            else {
                float num = (float) dataEngine.routerWireless2RXSpeedHistory.get(index);
                num = num / 1024; // KBps
                if(maxY > num) {

                }
                else {
                    maxY = num;
                }
                data9[i] = num;
            }
        }

        float[] data10 = new float[visibleLength];
        for(int i = 0; i < visibleLength; i++) {
            int index = dataLength - visibleLength + i;
            if(index < 0) {
                data10[i] = 0;
            }
            else {
                float num = (float) dataEngine.routerWireless2TXSpeedHistory.get(index);
                num = num / 1024; // KBps
                if(maxY > num) {

                }
                else {
                    maxY = num;
                }
                data10[i] = num;
            }
        }

        // Skips drawing when the view has not been created yet, for example if a tick runs before
        // onCreateView.
        if(internetLineChart != null) {
            // Every chart gets the same maxY, so all blocks share one vertical scale and can be
            // compared by eye.
            internetLineChart.setFixedMaxY(maxY);
            // The internet chart gets its RX series first and TX second.
            internetLineChart.setData(data1, data2);

            // Speeds are rounded up to whole units: 1500 becomes 1500 / 1024 = 1.46, shown as 2,
            // and any nonzero value shows at least 1.
            long rxSpeed = (long) Math.ceil(dataEngine.routerInternetRXSpeed / 1024.0);
            long txSpeed = (long) Math.ceil(dataEngine.routerInternetTXSpeed / 1024.0);
            // Totals are divided by 1024 twice and rounded up: 3,000,000 gives 2.86, shown as 3
            // MB.
            long totalRX = (long) Math.ceil(dataEngine.routerInternetRX / 1024.0 / 1024.0);
            long totalTX = (long) Math.ceil(dataEngine.routerInternetTX / 1024.0 / 1024.0);
            // Gives a three-line text: the block name, then speed as TX / RX in KB/s, then totals
            // as TX / RX in MB.
            String templateStr = "%s\n%s  %d  /  %d  KB/s\n%s  %d  /  %d  MB";
            String text = String.format(templateStr, getString(R.string.internet), getString(R.string.speed), txSpeed, rxSpeed, getString(R.string.total), totalTX, totalRX);
            internetTextView.setText(text);
        }

        if(wiredLineChart != null) {
            wiredLineChart.setFixedMaxY(maxY);
            // The wired chart gets its TX series first and RX second, the reverse of the internet
            // chart's order.
            wiredLineChart.setData(data4, data3);

            long rxSpeed = (long) Math.ceil(dataEngine.routerWiredRXSpeed / 1024.0);
            long txSpeed = (long) Math.ceil(dataEngine.routerWiredTXSpeed / 1024.0);
            long totalRX = (long) Math.ceil(dataEngine.routerWiredRX / 1024.0 / 1024.0);
            long totalTX = (long) Math.ceil(dataEngine.routerWiredTX / 1024.0 / 1024.0);
            String templateStr = "%s\n%s  %d  /  %d  KB/s\n%s  %d  /  %d  MB";
            String text = String.format(templateStr, getString(R.string.traffic_data_wired_lan), getString(R.string.speed), txSpeed, rxSpeed, getString(R.string.total), totalTX, totalRX);
            wiredTextView.setText(text);
        }

        if(wireless0LineChart != null) {
            wireless0LineChart.setFixedMaxY(maxY);
            // The same TX-then-RX order as the wired chart, using the 2.4G series data6 and data5.
            wireless0LineChart.setData(data6, data5);

            long rxSpeed = (long) Math.ceil(dataEngine.routerWireless0RXSpeed / 1024.0);
            long txSpeed = (long) Math.ceil(dataEngine.routerWireless0TXSpeed / 1024.0);
            long totalRX = (long) Math.ceil(dataEngine.routerWireless0RX / 1024.0 / 1024.0);
            long totalTX = (long) Math.ceil(dataEngine.routerWireless0TX / 1024.0 / 1024.0);
            String templateStr = "%s\n%s  %d  /  %d  KB/s\n%s  %d  /  %d  MB";
            String text = String.format(templateStr, getString(R.string.traffic_data_wireless_24g), getString(R.string.speed), txSpeed, rxSpeed, getString(R.string.total), totalTX, totalRX);
            wireless0TextView.setText(text);
        }

        // The count check mirrors the visibility rule in onCreateView, so data is written only to
        // a block that was shown.
        if(wireless1LineChart != null && dataEngine.routerWireless5GCount > 0) {
            wireless1LineChart.setFixedMaxY(maxY);
            wireless1LineChart.setData(data8, data7);

            String line1 = getString(R.string.traffic_data_wireless_5g);
            // With one 5G radio the block uses the plain 5G label; with two or more it takes the
            // first-of-two label, so it pairs with the second block's label.
            if(dataEngine.routerWireless5GCount > 1) {
                line1 = getString(R.string.traffic_data_wireless_5g1);
            }

            long rxSpeed = (long) Math.ceil(dataEngine.routerWireless1RXSpeed / 1024.0);
            long txSpeed = (long) Math.ceil(dataEngine.routerWireless1TXSpeed / 1024.0);
            long totalRX = (long) Math.ceil(dataEngine.routerWireless1RX / 1024.0 / 1024.0);
            long totalTX = (long) Math.ceil(dataEngine.routerWireless1TX / 1024.0 / 1024.0);
            String templateStr = "%s\n%s  %d  /  %d  KB/s\n%s  %d  /  %d  MB";
            String text = String.format(templateStr, line1, getString(R.string.speed), txSpeed, rxSpeed, getString(R.string.total), totalTX, totalRX);
            wireless1TextView.setText(text);
        }

        // Drawn only when at least two 5G radios are reported, matching when onCreateView makes
        // this block visible.
        if(wireless2LineChart != null && dataEngine.routerWireless5GCount > 1) {
            wireless2LineChart.setFixedMaxY(maxY);
            wireless2LineChart.setData(data10, data9);

            long rxSpeed = (long) Math.ceil(dataEngine.routerWireless2RXSpeed / 1024.0);
            long txSpeed = (long) Math.ceil(dataEngine.routerWireless2TXSpeed / 1024.0);
            long totalRX = (long) Math.ceil(dataEngine.routerWireless2RX / 1024.0 / 1024.0);
            long totalTX = (long) Math.ceil(dataEngine.routerWireless2TX / 1024.0 / 1024.0);
            String templateStr = "%s\n%s  %d  /  %d  KB/s\n%s  %d  /  %d  MB";
            String text = String.format(templateStr, getString(R.string.traffic_data_wireless_5g2), getString(R.string.speed), txSpeed, rxSpeed, getString(R.string.total), totalTX, totalRX);
            wireless2TextView.setText(text);
        }
    }
}
