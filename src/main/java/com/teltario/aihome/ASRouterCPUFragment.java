/*
 * Displays router CPU and RAM usage as two line charts with text summaries, reading history lists
 * and totals from the AiHomeEngine singleton without changing them. onResume starts a
 * self-reposting Handler timer and draws once immediately; onPause stops the timer. Each tick,
 * timerUpdate copies the last 60 samples of each history into fixed-size arrays and feeds them to
 * the charts. timerHandler being null is the only flag for whether the timer is running. The back
 * key replaces this screen with ASRouterMoreFragment.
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

public class ASRouterCPUFragment extends FeatureBaseFragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    public static ASRouterCPUFragment newInstance(int sectionNumber) {
        ASRouterCPUFragment fragment = new ASRouterCPUFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    private AiHomeEngine dataEngine = null;

    /**
     * Non-null only while the timer runs; timerPowerOn and timerPowerOff use it as the on/off
     * flag.
     */
    private Handler timerHandler = null;
    private long timerInterval = 1000;
    private long timerCount = 0;

    private TextView cpuTextView = null;
    private TextView ramTextView = null;

    private CustomSpeedLineChart cpuUsageLineChart = null;
    private CustomLineChart ramUsageLineChart = null;

    public ASRouterCPUFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        dataEngine = AiHomeEngine.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        initAppbar(R.drawable.bg_cpu_ram, R.string.cpu_ram_title, R.drawable.ic_cpu);
        initFAB(getString(R.string.cpu_ram_page_title));
        LinearLayout content = (LinearLayout) rootView.findViewById(R.id.content_container);

        View cpuBlock = inflater.inflate(R.layout.fragment_listitem_linechart2, content, false);
        cpuTextView = (TextView) cpuBlock.findViewById(R.id.textView1);
        cpuUsageLineChart = (CustomSpeedLineChart) cpuBlock.findViewById(R.id.customSpeedLineChart);
        // The y axis is pinned at 100 so the percentage scale stays fixed instead of following the
        // data.
        cpuUsageLineChart.setFixedMaxY(100);

        LinearLayout.LayoutParams cpuBlockLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.line_chart_height));
        // Only the CPU block gets a top margin, separating it from the content above.
        cpuBlockLP.setMargins(0, getResources().getDimensionPixelSize(R.dimen.common_listitem_padding), 0 , 0);
        content.addView(cpuBlock, cpuBlockLP);

        View ramBlock = inflater.inflate(R.layout.fragment_listitem_linechart, content, false);
        ramTextView = (TextView) ramBlock.findViewById(R.id.textView1);
        ramUsageLineChart = (CustomLineChart) ramBlock.findViewById(R.id.customLineChart);

        LinearLayout.LayoutParams ramBlockLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.line_chart_height));
        content.addView(ramBlock, ramBlockLP);

        // The root view must hold focus for onKeyListener to receive the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener( onKeyListener );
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
        super.onResume();
        // Draws immediately so the charts are filled without waiting for the first one-second
        // tick.
        timerPowerOn();
        timerUpdate();
    }

    @Override
    public void onPause() {
        super.onPause();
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

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        if(activity != null){
            activity.getSupportActionBar().setTitle(R.string.cpu_ram_title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public boolean goBack() {
        Log.i("AiHome","ASRouterCpuFragment goBack");
        getView().setFocusableInTouchMode(false);
        getView().setOnKeyListener(null);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.container, ASRouterMoreFragment.newInstance(1), "ASRouterMoreFragment");
        fragmentTransaction.commitAllowingStateLoss();
        return true;
    }

    /**
     * ACTION_DOWN of back is consumed with no action; the up event calls goBack and is then
     * reported as not handled.
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener(){
        @Override
        public boolean onKey( View v, int keyCode, KeyEvent event ){
            if( keyCode == KeyEvent.KEYCODE_BACK ){
                if(event.getAction()==KeyEvent.ACTION_DOWN) {
                    return true;
                }
                goBack();
            }
            return false;
        }
    };

    /**
     * The null check keeps repeated calls from starting a second repost loop.
     */
    public void timerPowerOn() {
        if (timerHandler == null) {
            timerHandler = new Handler();
            timerHandler.postDelayed(timerRunnable, timerInterval);
        }
    }

    public void timerPowerOff() {
        if (timerHandler != null) {
            // The runnable reposts itself, so pending posts must be removed or the loop would keep
            // running after pause; nulling the handler marks the timer as off.
            timerHandler.removeCallbacksAndMessages(null);
            timerHandler = null;
        }
    }

    public Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposting before the update keeps roughly a one-second cadence regardless of how
            // long the update takes.
            timerHandler.postDelayed(timerRunnable, timerInterval);
            timerUpdate();
            timerCount++;
        }
    };

    /**
     * Builds right-aligned 60-sample windows with index = dataCount - 60 + i, zero-filling slots
     * before the first sample. Example: with 25 samples, slots 0..34 are 0 and slots 35..59 hold
     * samples 0..24, so slot 59 is always the newest value.
     */
    public void timerUpdate()
    {
        if (cpuUsageLineChart != null) {
            int totalCount = 60;

            int dataCount;
            // Both CPU windows take their positions from the size of routerCPU2History, so
            // routerCPU1History is read at the same indices.
            dataCount = dataEngine.routerCPU2History.size();
            float[] values1 = new float[totalCount];
            for(int i=0; i<totalCount; i++) {
                int index = dataCount - totalCount + i;
                if (index < 0) {
                    values1[i] = 0;
                } else {
                    values1[i] = dataEngine.routerCPU1History.get(index);
                }
            }

            float[] values2 = new float[totalCount];
            for(int i=0; i<totalCount; i++) {
                int index = dataCount - totalCount + i;
                if (index < 0) {
                    values2[i] = 0;
                } else {
                    values2[i] = dataEngine.routerCPU2History.get(index);
                }
            }

            // Two series are drawn only when the engine reports exactly two CPUs; otherwise the
            // second series is passed as null and a single reading is shown.
            if(dataEngine.routerCPUCount == 2) {
                cpuUsageLineChart.setData(values1, values2);
                cpuTextView.setText(String.format("CPU 1  %.0f%%\nCPU 2  %.0f%%", values1[59], values2[59]));
            }
            else {
                cpuUsageLineChart.setData(values1, null);
                cpuTextView.setText(String.format("CPU  %.0f%%", values1[59]));
            }
        }

        if (ramUsageLineChart != null) {
            int totalCount = 60;

            int dataCount;
            dataCount = dataEngine.routerMemoryHistory.size();
            float[] values = new float[totalCount];
            for(int i=0; i<totalCount; i++) {
                int index = dataCount - totalCount + i;
                if (index < 0) {
                    values[i] = 0;
                } else {
                    values[i] = dataEngine.routerMemoryHistory.get(index);
                }
            }

            ramUsageLineChart.setData(values);

            // Usage and total are divided by 1024 and rounded, and free is derived from the
            // rounded figures. Example: 131072 and 262144 give used 128, total 256, free 128.
            long used = Math.round(dataEngine.routerMemoryUsage / 1024.0);
            long total = Math.round(dataEngine.routerMemoryTotal / 1024.0);
            long free = total - used;
            // The percentage shown is the newest memory-history sample, not computed from the used
            // and total figures on the same line.
            ramTextView.setText(String.format("RAM  %.0f%%\nUsed  %d  MB\nFree  %d  MB\nTotal  %d  MB", values[59], used, free, total));
        }
    }
}
