/*
 * Shows per-device and per-app network traffic totals from a SQLite database that it first fetches
 * from a server into external storage. When the view is created, the two bar charts and the device
 * spinner are set up. A background task then compares the server's content length with the size
 * saved in shared preferences. It downloads only when the two differ, and then posts the local
 * path to the fragment's handler. The handler loads the database, saves its size, opens the helper
 * and fills the device chart and spinner; picking a device in the spinner then fills the app
 * chart. Both queries cover the last `days` days and share the device list and app-name array with
 * the axis label formatters.
 */
package com.teltario.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Random;

public class Fragment_TrafficAnalyzer extends Fragment {

    /**
     * Message codes for the handler's what field; the handler's switch matches them by the literal
     * values 1, 2 and 3, so renumbering them here alone would break that match.
     */
    private final int codeOne = 1;
    private final int codeTwo = 2;
	private final int codeThree = 3;
	
    private View rootView = null;
    private BarChart deviceChart = null;
    private BarChart appChart = null;
    private Spinner  deviceSpinner = null;
    private AppGlobalWifiManager wifiManager = AppGlobalWifiManager.getInstance();

    private boolean busy = false;

    private MyDBHelper dbHelper = null;
    /**
     * Devices from the latest device query, in chart order: position i is the bar at x = i + 0.5,
     * spinner item i and the label the device axis formatter looks up, so the three stay aligned
     * only while they are rebuilt together.
     */
    private ArrayList<TrafficAnalyzerDeviceInfo> devices = new ArrayList<TrafficAnalyzerDeviceInfo>();

    /**
     * Row caps for the two queries' LIMIT clauses; appNames is sized from appLimit when the field
     * initializers run, so changing appLimit later would not resize it.
     */
    private int deviceLimit = 5;
    private int appLimit = 5;
    private String[] appNames = new String[appLimit];
    
    /**
     * Length of the reporting window; each query covers timestamps from now minus days * 86400
     * seconds up to, but not including, now, and the interval label shows this value.
     */
    private int days = 7;

    private ProgressDialog progressDialog = null;
    /**
     * Set to the activity in onCreateView before the download starts; the background task and
     * loadDatabase read shared preferences through it, and the failure toast uses it.
     */
    private Context context = null;
    
    public Fragment_TrafficAnalyzer() {
        // Required empty public constructor
    }

    /**
     * Shows a non-cancelable spinner dialog that stays up until loadDatabase dismisses it, then
     * starts the download with the server URL and the target path under external storage as its
     * two parameters.
     */
    private void startDatabaseDownload() {

        String serverURL = "https://files.example/TrafficAnalyzer.db";
        String host = Environment.getExternalStorageDirectory().toString();
        String localPath = host +  "/TrafficAnalyzer.db";

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Update database...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        new DownloadFileFromURL().execute(serverURL, localPath);
    }

    /**
     * Reports its result only through handler messages, never through onPostExecute; the skip path
     * and the normal path each post the load message, and a caught failure falls through to the
     * same post so an earlier copy still gets loaded.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {

            int count;
            long fileSize = 0;
            long total = 0;
            // Parameters are positional: index 0 is the URL and index 1 the local database path.
            String localPath = f_url[1];

            try {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // getContentLength returns an int, which is -1 when the length is unknown, widened
                // here to long for the comparison below.
                fileSize = connection.getContentLength();
                connection.getLastModified();

                long recordSize = context.getSharedPreferences(AppConstant.preferencesName, Context.MODE_PRIVATE).
                                           getLong("traffic_analyzer_db_file_size", 0);

                // the local copy already has the server's size, so skip the download
                if (recordSize == fileSize) {
                    Message msg = new Message();
                    msg.what = codeThree;
                    msg.obj = new String(localPath);
                    handler.sendMessage(msg);
                    // Returning here keeps the load message from being sent a second time further
                    // down.
                    return null;
                }

                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // written beside the database and moved over it once complete, so a download that
                // fails midway leaves the last whole database (and its recorded size) in place
                OutputStream output = new FileOutputStream (localPath + ".part");

                byte data[] = new byte[1024];

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Percent done, e.g. 524288 of 1048576 bytes gives 50; onProgressUpdate
                    // ignores it, so the dialog stays indeterminate.
                    publishProgress(""+(int)((total*100)/fileSize));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
                new File(localPath + ".part").renameTo(new File(localPath));

            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                // The toast goes through the handler because Toast needs a looper thread and
                // doInBackground runs on a worker; execution then continues to the load message
                // below.
                handler.post(() -> Toast.makeText(context,"Fail to update database!("+e.getMessage()+")", Toast.LENGTH_SHORT).show());
            }

            Message msg = new Message();
            msg.what = codeThree;
            msg.obj = new String(localPath);
            handler.sendMessage(msg);

            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            
        }

        @Override
        protected void onPostExecute(String file_url) {
        }
    }
    
    /**
     * Runs on the handler's thread for each code-3 message. A missing file only dismisses the
     * dialog, and the charts stay empty. Otherwise the file's current length is committed as the
     * recorded size, which the next download compares with the server's content length, before the
     * helper opens and the device chart loads.
     */
    private void loadDatabase(String path) {
        try {
            File dbFile = new File(path);
            long fileSize = dbFile.length();

            if (dbFile.exists() == false) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                return;
            }

            SharedPreferences.Editor editor = context.getSharedPreferences(AppConstant.preferencesName, Context.MODE_PRIVATE).edit();

            editor.putLong("traffic_analyzer_db_file_size", fileSize);
            editor.commit();

            // Only the first load creates the helper; later messages reuse it even if they carry
            // another path.
            if (dbHelper == null) {
                dbHelper = MyDBHelper.getInstance(getActivity(), path);
            }
            loadDeviceChart(days);


            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Factory taking no arguments and setting no bundle, so it yields the same fragment as the
     * constructor.
     */
    public static Fragment_TrafficAnalyzer newInstance() {
        Fragment_TrafficAnalyzer fragment = new Fragment_TrafficAnalyzer();
        return fragment;
    }

    /**
     * Rebuilds the device list, device chart and spinner from one query that ranks devices by tx
     * plus rx over the window. Each device becomes its own single-bar data set so it can have its
     * own color. It returns at once until loadDatabase has created the helper.
     */
    private void loadDeviceChart(int days) {

        if (dbHelper == null) {
            return;
        }

        try {
            devices.clear();
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            String SQLQuery = "";
            long now = System.currentTimeMillis()/1000;
            // With days = 7 the window starts 604800 seconds before now. The product is int
            // arithmetic, which stays in range for days up to 24855.
            long lastNDays = now - 86400 * days;


            // Timestamps are compared as seconds since the epoch because now was divided by 1000;
            // traffic is summed per mac, highest total first, for at most deviceLimit rows.
            SQLQuery = "SELECT mac, SUM(tx) AS tx, SUM(rx) AS rx, (SUM(tx) + SUM(rx)) AS total " +
                       "FROM traffic " +
                       "WHERE timestamp >= " + lastNDays + " AND timestamp < " + now + " " +
                       "GROUP BY mac " +
                       "ORDER BY total DESC " +
                       "LIMIT " + deviceLimit;


            deviceChart.clear();
            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            Cursor c = db.rawQuery(SQLQuery, null);

            // On an empty result, isAfterLast is already true, so the loop never runs and the
            // chart stays cleared.
            c.moveToFirst();
            int index = 0;

            while ( !c.isAfterLast() ) {
                String mac = c.getString(0);
                long tx = c.getLong(1);
                long rx = c.getLong(2);
                long total = c.getLong(3);
                Log.e("SQLiteDBTestingActivity", mac + ", tx=" + String.valueOf(tx) + ", rx=" + String.valueOf(rx) + ", total=" + String.valueOf(total));
                TrafficAnalyzerDeviceInfo dInfo = new TrafficAnalyzerDeviceInfo();
                // The query yields only the mac, so it fills both address fields, and the spinner
                // and axis labels show it.
                dInfo.ipAddress = mac;
                dInfo.macAddress = mac;
                devices.add(dInfo);

                ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
                // Device i's bar sits at x = i + 0.5, e.g. device 2 at 2.5; the axis formatter
                // truncates that back to 2.
                yVals.add(new BarEntry(index+0.5f, total));

                // A fresh random opaque color per device, so the colors change on every reload.
                Random rnd = new Random();

                BarDataSet set = new BarDataSet(yVals, "Total");
                int redColor = rnd.nextInt(256);
                int greenColor = rnd.nextInt(256);
                int blueColor = rnd.nextInt(256);

                set.setColor(Color.argb(255, redColor, greenColor, blueColor));
                set.setDrawValues(true);
                dataSets.add(set);


                c.moveToNext();
                index++;

            }


            c.close();
            // The database is closed after each query, so every chart load reopens it through the
            // helper.
            db.close();

            if (dataSets.size() > 0) {
                BarData barData = new BarData(dataSets);
                barData.setValueFormatter(new FileSizeValueFormatter());
                deviceChart.setData(barData);
                deviceChart.getBarData().setBarWidth(0.5f);
            }


            String[] sItems = new String[devices.size()];

            for (int i = 0 ; i < devices.size() ; i++) {
                sItems[i] = devices.get(i).ipAddress;
            }



            Activity activity = getActivity();
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                    android.R.layout.simple_spinner_item, sItems);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // The adapter lists each device's mac in the same order as devices, which keeps
            // spinner positions valid as indexes into that list.
            deviceSpinner.setAdapter(adapter); // Set the custom adapter to the spinner
            // You can create an anonymous listener to handle the event when is selected an spinner item
            deviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(
                        AdapterView<?> parent, View view, int position, long id) {

                    TrafficAnalyzerDeviceInfo device = devices.get(position);

                    if (device == null) {
                        return;
                    }

                    // Selecting an item loads the app chart for the device at the same position in
                    // devices.
                    loadAppChart(device.macAddress, Fragment_TrafficAnalyzer.this.days);

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }

            });

        }
        catch (Exception e) {
        }
    }

    /**
     * Fills the app chart for one device with a TX bar and an RX bar per app, ranked by the app's
     * total over the same window; the mac is passed as a bound query argument. Result row r puts
     * its TX bar at x = 2r + 0.5 and its RX bar at 2r + 1.5, and its name into appNames[r] for the
     * labels.
     */
    private void loadAppChart(String mac, int days) {

        if (dbHelper == null) {
            return;
        }

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            String SQLQuery = "";
            long now = System.currentTimeMillis()/1000;
            long lastNDays = now - 86400 * days;


            SQLQuery = "SELECT SUM(tx) AS tx, SUM(rx) AS rx, (SUM(tx) + SUM(rx)) AS total, app_name " +
                       "FROM traffic " +
                       "WHERE mac=? AND ( timestamp >= " + lastNDays + " AND timestamp < " + now + " ) " +
                       "GROUP BY app_name " +
                       "ORDER BY total DESC " +
                       "LIMIT " + appLimit;


            Cursor c = db.rawQuery(SQLQuery, new String[] { String.valueOf(mac) });
            c.moveToFirst();
            appChart.clear();
            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            int index = 0;

            while ( !c.isAfterLast() ) {

                long tx = c.getLong(0);
                long rx = c.getLong(1);
                long total = c.getLong(2);
                String appName = c.getString(3);

                Log.e("SQLiteDBTestingActivity", appName + ", tx=" + String.valueOf(tx) + ", rx=" + String.valueOf(rx));


                ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
                yVals.add(new BarEntry(index + 0.5f, tx));
                BarDataSet set = new BarDataSet(yVals, "TX");
                set.setColor(Color.argb(255, 14, 123, 234));
                set.setDrawValues(true);
                dataSets.add(set);

                yVals = new ArrayList<BarEntry>();
                yVals.add(new BarEntry((float)index + 1.5f, rx));
                set = new BarDataSet(yVals, "RX");
                set.setColor(Color.argb(255, 234, 14, 76));
                set.setDrawValues(true);
                dataSets.add(set);

                // index grows by two per row, so index/2 is the row number: the third row has
                // index 4 and writes appNames[2]. LIMIT appLimit keeps this within the array.
                appNames[index/2] = appName;
                c.moveToNext();
                index += 2;

            }


            c.close();
            db.close();

            if (dataSets.size() > 0) {
                BarData barData = new BarData(dataSets);
                barData.setValueFormatter(new FileSizeValueFormatter());
                appChart.setData(barData);
                appChart.getBarData().setBarWidth(0.5f);
            }
            else {
                // Shown when the chosen device has no rows in the window.
                appChart.setNoDataText("No data!");
            }

        }
        catch (Exception e) {
            Log.e("SQLiteDBTestingActivity", e.getMessage());
        }
    }
    
    /**
     * Uses the no-argument Handler constructor, so it is bound to the looper of the thread that
     * constructs the fragment; the download's code-3 message therefore runs loadDatabase and all
     * chart work there instead of on the worker thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Code 1 makes the app chart pick up changes to its existing data.
                    appChart.getData().notifyDataChanged();
                    appChart.notifyDataSetChanged();
                    
                    break;
                case 2:
                    break;
                    
                case 3:
                    // Code 3 carries the database path in obj; without one, nothing is loaded.
                    if (msg.obj != null) {
                        String path = (String) msg.obj;
                        loadDatabase(path);
                    }
                    
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }; 
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must be set before the download starts, since the background task reads preferences
        // through it.
        context = getActivity();
        
        rootView = inflater.inflate(R.layout.k, container, false);
        deviceChart = rootView.findViewById(R.id.k);
        appChart = rootView.findViewById(R.id.j);
        deviceSpinner = rootView.findViewById(R.id.h0);
        TextView interval = rootView.findViewById(R.id.r0);

        interval.setText(String.valueOf(days) + " " + getString(R.string.r));
        
        // Both charts get the same setup: values start at zero, horizontal zoom is off, legend and
        // description are hidden, and values are drawn above the bars; "Loading..." shows until
        // data arrives.
        deviceChart.setScaleMinima(2f, 1f);
        deviceChart.setScaleXEnabled(false);
        deviceChart.setScaleYEnabled(true);
        deviceChart.getAxisLeft().setStartAtZero(false);
        deviceChart.setNoDataText("");
        deviceChart.getAxisLeft().setAxisMinimum(0f);
        deviceChart.getAxisLeft().setGranularityEnabled(false);
        deviceChart.getAxisRight().setAxisMinimum(0f);
        deviceChart.getAxisRight().setGranularityEnabled(false);
        deviceChart.getXAxis().setGranularityEnabled(true);
        deviceChart.getLegend().setEnabled(false);
        deviceChart.setDrawGridBackground(true);
        Description des = new Description();
        des.setText("");
        deviceChart.setDescription(des);
        deviceChart.setNoDataText("Loading...");
        deviceChart.setMaxVisibleValueCount(50);
        deviceChart.setDrawBarShadow(false);
        deviceChart.setDrawValueAboveBar(true);
        AxisBase a = deviceChart.getXAxis();
        a.setDrawGridLines(true);
        a.setGranularity(1);
        a.setCenterAxisLabels(true);
        a.setAxisMaximum(appLimit);
        a.setAxisMinimum(0f);
        // Centered labels fall at slot centers such as 2.5, which truncate to index 2; slots with
        // no device get an empty label.
        a.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int index = (int)value;
                if (index < 0 || index > devices.size() - 1) {
                    return "";
                }

                return devices.get(index).ipAddress;
            }
        });

        //Application Chart
        appChart.setScaleMinima(2f, 1f);
        appChart.setScaleXEnabled(false);
        appChart.setScaleYEnabled(true);
        appChart.getAxisLeft().setStartAtZero(false);
        appChart.setNoDataText("");
        appChart.getAxisLeft().setAxisMinimum(0f);
        appChart.getAxisLeft().setGranularityEnabled(false);
        appChart.getAxisRight().setAxisMinimum(0f);
        appChart.getAxisRight().setGranularityEnabled(false);
        appChart.getXAxis().setGranularityEnabled(true);
        appChart.getLegend().setEnabled(false);
        appChart.setDrawGridBackground(true);
        Description des1 = new Description();
        des1.setText("");
        appChart.setDescription(des1);
        appChart.setNoDataText("Loading...");
        appChart.setMaxVisibleValueCount(50);
        appChart.setDrawBarShadow(false);
        appChart.setDrawValueAboveBar(true);
        AxisBase b = appChart.getXAxis();
        b.setDrawGridLines(true);
        // Each app takes two x units, one for its TX bar and one for its RX bar, so the axis spans
        // appLimit * 2 = 10 units.
        b.setGranularity(2);
        b.setCenterAxisLabels(true);
        b.setAxisMaximum(appLimit*2);
        b.setAxisMinimum(0f);
        b.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The cast applies before the division, so integer division maps both of an app's
                // bars to one name: values 2.0 to 3.9 give index 1.
                int index = (int)value/2;
                if (index < 0 || index > appNames.length - 1) {
                    return "";
                }

                return appNames[index];
            }
        });

        //
        // Get the database from the server
        //

        startDatabaseDownload();

        // The download started just above only after both charts and the spinner were set up,
        // because its load message fills them.
        return rootView;
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
    }


    public interface OnFragmentInteractionListener {

    }

}
