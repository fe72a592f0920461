/*
 * Shows a pull-to-refresh list of the Wi-Fi networks that AiWizardEngine reports as unconfigured
 * devices, and lets the user pick one to start setup. On view creation it reads the connected
 * BSSID, fills the adapter from the engine, starts a Handler, and 100 ms later starts a Wi-Fi
 * scan. 1200 ms after that scan request it asks the engine to refresh its device list and rebuilds
 * the rows; a swipe repeats the same sequence. The inner adapter keeps three parallel string lists
 * plus the scan results, and each row's type string selects both its layout and its click
 * behaviour. When no devices are found, the rows become setup instructions, and tapping a network
 * row initialises the engine's QIS data and moves the host AiWizardMainActivity to its next step.
 */
package com.valvibex.aiwizardlibrary;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.valvibex.DUTUtil.DUTUtil;

import java.util.ArrayList;

public class ASConnectToDeviceFragment extends Fragment {
    /**
     * Key under which newInstance stores the section number in the fragment arguments.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Engine singleton, assigned in onCreateView and read there for the app version text.
     */
    AiWizardEngine dataEngine = null;
    ASDemoAdapter adapter = null;
    ListView listView = null;
    View headerView = null;
    SwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * Connected access point's BSSID, trimmed and upper-cased, or empty when none is reported, so
     * updateData can compare it without a null check.
     */
    String currentWifiBSSID = "";

    /**
     * Stays null until timerPowerOn runs. The delayed scan and refresh runnables are also posted
     * here, so timerPowerOff cancels them together with the tick.
     */
    private Handler timerHandler = null;
    private long timerInterval = 2000;
    private long timerCount = 0;
    /**
     * Reposts itself before doing its work, so it fires every timerInterval ms (2000) until the
     * handler's callbacks are removed. timerUpdate has an empty body, so each tick only advances
     * timerCount.
     */
    public Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            timerHandler.postDelayed(timerRunnable, timerInterval);
            timerUpdate();
            timerCount++;
        }
    };

    /**
     * Factory that stores the section number as an argument, so the value is kept with the
     * fragment's arguments rather than in a field.
     */
    public static ASConnectToDeviceFragment newInstance(int sectionNumber) {
        ASConnectToDeviceFragment fragment = new ASConnectToDeviceFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public ASConnectToDeviceFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.aiwizard_fragment_connecttodevice, container, false);

        dataEngine = AiWizardEngine.getInstance();

        final TextView versionTextView = rootView.findViewById(R.id.versionTextView);
        String appVersion = dataEngine.appVersion;
        String dutUtilVersion = DUTUtil.libVersionText();
        // Version label is the engine's app version and the DUTUtil library version, joined by one
        // space.
        versionTextView.setText(appVersion + " " + dutUtilVersion);

        // Reads the current connection's BSSID once at creation; the swipe and initial-refresh
        // runnables read it again after each scan request.
        WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && wifiManager.getConnectionInfo().getBSSID() != null) {
            currentWifiBSSID = wifiManager.getConnectionInfo().getBSSID().trim().toUpperCase();
        }
        else {
            currentWifiBSSID = "";
        }

        // The adapter is filled from the engine's current device list before any scan. The list
        // therefore shows either already known devices or the instruction rows straight away.
        adapter = new ASDemoAdapter(getActivity());
        adapter.updateData();

        final ListView listView = rootView.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        // The adapter also handles taps, so the click code can index the same parallel lists that
        // built the rows.
        listView.setOnItemClickListener(adapter);

        // This call must come before the postDelayed calls below, because they use timerHandler,
        // which is still null until timerPowerOn creates it.
        timerPowerOn();

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        // Four opaque ARGB colours that the refresh spinner cycles through.
        swipeRefreshLayout.setColorSchemeColors(0xFF0F9D58, 0xFFDB4437, 0xFF4285F4, 0xFFF4B400);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is disabled while a scan is pending, so taps cannot reach rows whose
                // backing lists are about to be replaced.
                listView.setEnabled(false);

                WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    // startScan only requests a scan. The device list is not rebuilt here but in
                    // the delayed runnable below.
                    wifiManager.startScan();
                }
                if (wifiManager != null && wifiManager.getConnectionInfo().getBSSID() != null) {
                    currentWifiBSSID = wifiManager.getConnectionInfo().getBSSID().trim().toUpperCase();
                }
                else {
                    currentWifiBSSID = "";
                }

                // Posted on timerHandler, so timerPowerOff drops it if the view is destroyed
                // within 1200 ms. The engine refresh runs before updateData because updateData
                // copies the engine's unconfiguredDevices.
                timerHandler.postDelayed(new Runnable() {
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        listView.setEnabled(true);
                        AiWizardEngine.getInstance().wizard1RefreshUnconfiguredDevices(getActivity());
                        adapter.updateData();
                    }
                }, 1200);
            }
        });

        // Automatic first refresh 100 ms after view creation. It turns the spinner on itself
        // because no swipe started it, then runs the same scan, BSSID and 1200 ms refresh steps as
        // the swipe handler, so rows are rebuilt about 1300 ms after creation.
        timerHandler.postDelayed(new Runnable() {
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                listView.setEnabled(false);

                WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    wifiManager.startScan();
                }
                if (wifiManager != null && wifiManager.getConnectionInfo().getBSSID() != null) {
                    currentWifiBSSID = wifiManager.getConnectionInfo().getBSSID().trim().toUpperCase();
                }
                else {
                    currentWifiBSSID = "";
                }

                timerHandler.postDelayed(new Runnable() {
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        listView.setEnabled(true);
                        AiWizardEngine.getInstance().wizard1RefreshUnconfiguredDevices(getActivity());
                        adapter.updateData();
                    }
                }, 1200);
            }
        }, 100);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sets the action bar title each time the fragment becomes visible; onStop clears it
        // again.
        AppCompatActivity appCompatActivity = ((AppCompatActivity) getActivity());
        if (appCompatActivity != null) {
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            actionBar.setTitle(getString(R.string.aiwizard_qis_intro_select_your_router_to_set_up));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Clears the title set in onStart, so the next screen does not inherit it.
        AppCompatActivity appCompatActivity = ((AppCompatActivity) getActivity());
        if (appCompatActivity != null) {
            appCompatActivity.getSupportActionBar().setTitle("");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the periodic tick and any pending scan or refresh runnables, which touch this view
        // hierarchy's list and spinner.
        timerPowerOff();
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
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    /**
     * Safe to call repeatedly: a second call finds a non-null handler and does not start a second
     * tick chain. The Handler binds to the calling thread's looper, which for lifecycle callbacks
     * is the main thread.
     */
    public void timerPowerOn() {
        if (timerHandler == null) {
            timerHandler = new Handler();
            timerHandler.postDelayed(timerRunnable, timerInterval);
        }
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending runnable on this handler, including the
     * self-reposting tick. Nulling the field lets a later timerPowerOn start afresh.
     */
    public void timerPowerOff() {
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
            timerHandler = null;
        }
    }

    /**
     * Hook called on every 2000 ms tick; its body is empty.
     */
    public void timerUpdate() {
    }

    /**
     * Row model and click handler for the device list. Row i is described by titles[i],
     * subtitles[i] and types[i], and for device rows also by scanResults[i].
     */
    public class ASDemoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

        private Context mContext;
        private LayoutInflater inflater;
        /**
         * titles, subtitles and types always hold one entry per row and are cleared and refilled
         * together in updateData; getCount uses titles.size().
         */
        public ArrayList<String> titles = new ArrayList<String>();
        public ArrayList<String> subtitles = new ArrayList<String>();
        public ArrayList<String> types = new ArrayList<String>();
        /**
         * Only for network rows does index i line up with row i; when it is empty the rows are
         * instructions.
         */
        public ArrayList<ScanResult> scanResults = new ArrayList<ScanResult>();

        public ASDemoAdapter(Context c) {
            mContext = c;
            inflater = LayoutInflater.from(mContext);
        }

        /**
         * Rebuilds all rows from the engine's unconfiguredDevices as they are at the time of the
         * call. Later changes to the engine list appear only after the next call.
         */
        public void updateData() {
            scanResults.clear();
            scanResults.addAll(AiWizardEngine.getInstance().unconfiguredDevices);

            titles.clear();
            subtitles.clear();
            types.clear();
            for (int i = 0; i < scanResults.size(); i++) {
                ScanResult scanResult = scanResults.get(i);
                // The connected network is marked by appending the localized "connected" string.
                // For example, SSID "Home" with a matching BSSID becomes "Home (<connected
                // text>)", and the comparison ignores case.
                if (scanResult.BSSID.equalsIgnoreCase(currentWifiBSSID))
                    titles.add(scanResult.SSID + " (" + getString(R.string.aiwizard_qis_intro_connected) + ")");
                else
                    titles.add(scanResult.SSID);
                // Each device row uses type Type2 and shows its upper-cased BSSID as the subtitle.
                subtitles.add(scanResult.BSSID.toUpperCase());
                types.add("Type2");
            }

            // Both branches end with notifyDataSetChanged, so the ListView redraws whether devices
            // were found or not.
            if (scanResults.size() > 0) {
                notifyDataSetChanged();
            }
            else {
                // With no devices, four instruction rows are built: index 0 is a Title1 heading,
                // indices 1 and 2 are Step rows, and index 3 is a Type3 row. These rows have no
                // matching scanResults entries.
                titles.add(getString(R.string.aiwizard_qis_intro_before_your_setting));
                titles.add(getString(R.string.aiwizard_qis_intro_step_1));
                titles.add(getString(R.string.aiwizard_qis_intro_step_2));
                titles.add(getString(R.string.aiwizard_qis_intro_default_network_name));
                subtitles.add("");
                subtitles.add(getString(R.string.aiwizard_qis_intro_open_your_device_wireless_settings));
                subtitles.add(getString(R.string.aiwizard_qis_intro_find_default_asus_network_and_connect));
                subtitles.add("ASUS");
                types.add("Title1");
                types.add("Step");
                types.add("Step");
                types.add("Type3");

                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // Row count comes from titles, which updateData keeps the same length as subtitles and
            // types.
            return titles.size();
        }

        @Override
        public String getItem(int position) {

            return titles.get(position);
        }

        @Override
        public long getItemId(int position) {

            // The row index is returned as the id; onItemClick reads it back as the index into the
            // parallel lists.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call without reusing convertView. The layout is
            // chosen by matching the row's type string without regard to case.
            View v = null;

            if (v == null){
                if (types.get(position).equalsIgnoreCase("Section"))
                    v = inflater.inflate(R.layout.aiwizard_fragment_listitem_section, parent , false);
                else if (types.get(position).equalsIgnoreCase("Type1"))
                    v = inflater.inflate(R.layout.aiwizard_fragment_listitem1, parent , false);
                else if (types.get(position).equalsIgnoreCase("Type2"))
                    v = inflater.inflate(R.layout.aiwizard_fragment_listitem2, parent , false);
                else if (types.get(position).equalsIgnoreCase("Type3"))
                    v = inflater.inflate(R.layout.aiwizard_fragment_listitem3, parent , false);
                else if (types.get(position).equalsIgnoreCase("Switch"))
                    v = inflater.inflate(R.layout.aiwizard_fragment_listitem_switch, parent , false);
                else if (types.get(position).equalsIgnoreCase("Input1"))
                    v = inflater.inflate(R.layout.aiwizard_fragment_listitem_input1, parent , false);
                else if (types.get(position).equalsIgnoreCase("Input2"))
                    v = inflater.inflate(R.layout.aiwizard_fragment_listitem_input2, parent , false);
                else if (types.get(position).equalsIgnoreCase("Selection"))
                    v = inflater.inflate(R.layout.aiwizard_fragment_listitem_selection, parent , false);
                else if (types.get(position).equalsIgnoreCase("Image"))
                    v = inflater.inflate(R.layout.aiwizard_fragment_listitem_image, parent , false);
                else if (types.get(position).equalsIgnoreCase("Progress1"))
                    v = inflater.inflate(R.layout.aiwizard_fragment_listitem_progress1, parent , false);
                else if (types.get(position).equalsIgnoreCase("Progress2"))
                    v = inflater.inflate(R.layout.aiwizard_fragment_listitem_progress2, parent , false);
                else if (types.get(position).equalsIgnoreCase("Button1"))
                    v = inflater.inflate(R.layout.aiwizard_fragment_listitem_button1, parent , false);
                else if (types.get(position).equalsIgnoreCase("Button2"))
                    v = inflater.inflate(R.layout.aiwizard_fragment_listitem_button2, parent , false);
                else if (types.get(position).equalsIgnoreCase("Title1"))
                    v = inflater.inflate(R.layout.aiwizard_fragment_listitem_title1, parent , false);
                else if (types.get(position).equalsIgnoreCase("Title2"))
                    v = inflater.inflate(R.layout.aiwizard_fragment_listitem_title2, parent , false);
                else if (types.get(position).equalsIgnoreCase("Title3"))
                    v = inflater.inflate(R.layout.aiwizard_fragment_listitem_title3, parent , false);
                else if (types.get(position).equalsIgnoreCase("Step"))
                    v = inflater.inflate(R.layout.aiwizard_fragment_listitem_step, parent , false);
            }

            // Every row layout is expected to have a textView1, because it is filled before the
            // per-type branches.
            TextView textView1 = v.findViewById(R.id.textView1);
            textView1.setText(titles.get(position));

            if (types.get(position).equalsIgnoreCase("Section")) {
            }
            else if (types.get(position).equalsIgnoreCase("Type1")) {
                TextView textView2 = v.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));
            }
            else if (types.get(position).equalsIgnoreCase("Type2")) {
                TextView textView2 = v.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));

                // Device rows index scanResults only while it is non-empty. For Type2 rows both
                // lists were filled in the same loop, so position is a valid index.
                if (scanResults.size() > 0) {
                    ScanResult scanResult = scanResults.get(position);
                    // calculateSignalLevel with 5 levels maps the RSSI to a value from 0 to 4.
                    // Level 0 falls to the default and shows the same icon as level 1; for
                    // example, levels 0 and 1 both show signal_1, and 4 shows signal_4.
                    int signalLevel = WifiManager.calculateSignalLevel(scanResult.level, 5);
                    ImageView imageView1 = v.findViewById(R.id.imageView1);
                    imageView1.setVisibility(View.VISIBLE);
                    switch (signalLevel) {
                        case 1:
                            imageView1.setImageResource(R.drawable.aiwizard_icon_signal_1);
                            break;
                        case 2:
                            imageView1.setImageResource(R.drawable.aiwizard_icon_signal_2);
                            break;
                        case 3:
                            imageView1.setImageResource(R.drawable.aiwizard_icon_signal_3);
                            break;
                        case 4:
                            imageView1.setImageResource(R.drawable.aiwizard_icon_signal_4);
                            break;
                        default:
                            imageView1.setImageResource(R.drawable.aiwizard_icon_signal_1);
                            break;
                    }
                }
            }
            else if (types.get(position).equalsIgnoreCase("Type3")) {
                TextView textView2 = v.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));
            }
            else if (types.get(position).equalsIgnoreCase("Switch")) {
                Switch switch1 = v.findViewById(R.id.switch1);
                if (subtitles.get(position).equalsIgnoreCase("ON"))
                    switch1.setChecked(true);
                else
                    switch1.setChecked(false);
            }
            else if (types.get(position).equalsIgnoreCase("Input1")) {
                TextView textView2 = v.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));
            }
            else if (types.get(position).equalsIgnoreCase("Input2")) {
                TextView textView2 = v.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));
            }
            else if (types.get(position).equalsIgnoreCase("Selection")) {
                TextView textView2 = v.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));
            }
            else if (types.get(position).equalsIgnoreCase("Image")) {
            }
            else if (types.get(position).equalsIgnoreCase("Progress1")) {
                GifView gifView1 = v.findViewById(R.id.gifView1);
                gifView1.setGifImage(R.drawable.aiwizard_gif_loading);
                gifView1.setGifImageType(GifView.GifImageType.COVER);
            }
            else if (types.get(position).equalsIgnoreCase("Progress2")) {
                GifView gifView1 = v.findViewById(R.id.gifView1);
                gifView1.setGifImage(R.drawable.aiwizard_gif_loading);
                gifView1.setGifImageType(GifView.GifImageType.COVER);
            }
            else if (types.get(position).equalsIgnoreCase("Button1")) {
                Button button1 = v.findViewById(R.id.button1);
                button1.setText(subtitles.get(position));
                // Button1 rows get their subtitle as button text, but the button is then hidden.
                button1.setVisibility(View.GONE);
            }
            else if (types.get(position).equalsIgnoreCase("Button2")) {
                Button button1 = v.findViewById(R.id.button1);
                button1.setText(subtitles.get(position));
            }
            else if (types.get(position).equalsIgnoreCase("Title1")) {
                TextView textView2 = v.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));
            }
            else if (types.get(position).equalsIgnoreCase("Title2")) {
                TextView textView2 = v.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));
            }
            else if (types.get(position).equalsIgnoreCase("Title3")) {
                TextView textView2 = v.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));
            }
            else if (types.get(position).equalsIgnoreCase("Step")) {
                TextView textView2 = v.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));

                ImageView imageView1 = v.findViewById(R.id.imageView1);
                // The step illustration is chosen by matching the row title against the step
                // string resources, so it depends on the titles set in updateData.
                if (titles.get(position).equalsIgnoreCase(getString(R.string.aiwizard_qis_intro_step_1))) {
                    imageView1.setImageResource(R.drawable.aiwizard_image_step1_phone_setting);
                }
                else if (titles.get(position).equalsIgnoreCase(getString(R.string.aiwizard_qis_intro_step_2))) {
                    imageView1.setImageResource(R.drawable.aiwizard_image_step2_wifi_setting);
                }
                else if (titles.get(position).equalsIgnoreCase(getString(R.string.aiwizard_qis_intro_step_3))) {
                    imageView1.setImageResource(R.drawable.aiwizard_image_step3_network_key);
                }
            }

            // Tag every row with its position offset by 1000
            v.setTag(1000 + position);

            // The row tag is only read back for the log line in onItemClick.
            return v;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.i("DemoAiWizard", "onItemClick " + view.getTag() + " " + position + " " + id);
            // id is the value getItemId returned, which is the row's index in titles, subtitles
            // and types.
            int realPosition = (int)id;

            if (types.get(realPosition).equalsIgnoreCase("Section")) {
            }
            else if (types.get(realPosition).equalsIgnoreCase("Type1")) {
            }
            else if (types.get(realPosition).equalsIgnoreCase("Type2")) {
                // Taps on a device row act only while scanResults is non-empty, because
                // realPosition is used to index it.
                if (scanResults.size() != 0) {
                    ScanResult scanResult = scanResults.get(realPosition);
                    Log.i("AiWizard", "Connecting to " + scanResult.SSID + "(" + scanResult.BSSID.toUpperCase() + ")");
                    AiWizardEngine dataEngine = AiWizardEngine.getInstance();
                    // Reset runs before qisInit, so the engine is initialised from this scan
                    // result on a reset state. clickNextButton(null) then advances the wizard. The
                    // host activity must be an AiWizardMainActivity, or the cast throws
                    // ClassCastException.
                    dataEngine.qisResetAllData();
                    dataEngine.qisInit(getActivity(), scanResult);
                    ((AiWizardMainActivity) getActivity()).clickNextButton(null);
                }
            }
            else if (types.get(realPosition).equalsIgnoreCase("Type3")) {
            }
            else if (types.get(realPosition).equalsIgnoreCase("Switch")) {
            }
            else if (types.get(realPosition).equalsIgnoreCase("Input1")) {
                AiWizardMainActivity activity = ((AiWizardMainActivity)getActivity());
                // Input1 rows open a dialog titled "Edit " plus the row title, with the subtitle
                // passed as the second argument.
                activity.showDemoDialog("Edit " + titles.get(realPosition), subtitles.get(realPosition));
            }
            else if (types.get(realPosition).equalsIgnoreCase("Input2")) {
                AiWizardMainActivity activity = ((AiWizardMainActivity)getActivity());
                // Input2 rows use the three-argument dialog: a fixed "Edit" title, then the row's
                // title and subtitle.
                activity.showDemoDialog("Edit", titles.get(realPosition), subtitles.get(realPosition));
            }
            else if (types.get(realPosition).equalsIgnoreCase("Selection")) {
                AiWizardMainActivity activity = ((AiWizardMainActivity)getActivity());
                // Selection rows pass the row's title and subtitle to the host's selection dialog.
                activity.showDemoSelectionDialog(titles.get(realPosition), subtitles.get(realPosition));
            }
            else if (types.get(realPosition).equalsIgnoreCase("Image")) {
            }
            else if (types.get(realPosition).equalsIgnoreCase("Progress1")) {
            }
            else if (types.get(realPosition).equalsIgnoreCase("Progress2")) {
            }
            else if (types.get(realPosition).equalsIgnoreCase("Button1")) {
            }
            else if (types.get(realPosition).equalsIgnoreCase("Button2")) {
            }
            else if (types.get(realPosition).equalsIgnoreCase("Title1")) {
            }
            else if (types.get(realPosition).equalsIgnoreCase("Title2")) {
            }
            else if (types.get(realPosition).equalsIgnoreCase("Title3")) {
            }
            else if (types.get(realPosition).equalsIgnoreCase("Step")) {
            }
            else {
                // Any type string not matched above opens the host's default demo dialog; every
                // listed type either does nothing or has its own branch.
                AiWizardMainActivity activity = ((AiWizardMainActivity)getActivity());
                activity.showDemoDialog();
            }
        }
    }

}
