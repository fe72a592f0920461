package com.teltario.aihome.family;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltario.aihome.R;
import com.teltario.aihome.util.DeviceIconUtils;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASClientGroup;
import com.teltario.engine.ASDBHelper;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.network.utils.NetUtility;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class TrafficStatistic {

    private Context context;
    private ASDevice device;
    private ASClientGroup clientGroup;
    private ASDBHelper dbHelper;

    private float lastValue = -1;

    /**
     * Shared by all instances and filled by loadTopAppsChart. Its length must stay at least
     * topAppCount, or the fill goes out of bounds and the chart load returns null.
     */
    private static String[] appNames = new String[5];

    public static int topAppCount = 5;

    static class MyAppValueFormatter extends ValueFormatter {
        public MyAppValueFormatter() {

        }

        @Override
        public String getBarLabel(BarEntry barEntry) {
            // The cast to long drops any fractional part before formatting.
            String str = NetUtility.formatBytes((long) barEntry.getY());
            Object data = barEntry.getData();
            // A non-null getData() result is printed ahead of the byte text in parentheses. Otherwise
            // only the bytes are shown.
            if(data != null){
                return data+" ("+str+")";
            }else{
                return str;
            }
        }

        @Override
        public String getFormattedValue(float value) {
            return NetUtility.formatBytes((long) value);

        }
    }

    public static class MyAppValueFormatter3 extends ValueFormatter {
        @Override
        public String getFormattedValue(float value) {
            return NetUtility.formatBytes((long) value);

        }
    }
    TrafficStatistic(Context context, ASClientGroup clientGroup){
        this.context = context;
        this.clientGroup = clientGroup;

        // The device is captured once, so later changes to the engine's current device do not
        // affect this instance.
        device = AiHomeEngine.getInstance().currentDevice;

        dbHelper = new ASDBHelper(context);
    }

    /**
     * Formatting with minutes and seconds fixed at 00 and parsing back truncates to the start of
     * the hour in local time, for example 14:37:12 to 14:00:00. The result is in seconds and is 0
     * if parsing fails.
     */
    private long getCurrentHourTimestamp(){
        long currentHourTimestamp = 0;

        try{
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd H:00:00");

            Calendar calendar = Calendar.getInstance();
            String formattedDate = df.format(calendar.getTime());
            currentHourTimestamp = df.parse(formattedDate).getTime();
            currentHourTimestamp = (currentHourTimestamp/1000);

        }catch(Exception e){

        }
        return currentHourTimestamp;
    }

    /**
     * Integer math truncates, for example 65 dp at 480 dpi gives 65*480/160 = 195 px.
     */
    private int dpToPx(int dp, DisplayMetrics displayMetrics) {
        return dp * displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    /**
     * One argument per client uuid, in the same order as the "mac=?" placeholders built from
     * clientGroup.items, followed by the router mac for the trailing "network_mac=?". Changing the
     * order or count breaks the binding.
     */
    private String[] macSelectionArgs(){
        ArrayList<String> args = new ArrayList<String>();
        for(ASClient client: clientGroup.items){
            args.add(String.valueOf(client.uuid));
        }
        args.add(String.valueOf(device.macAddress));
        return args.toArray(new String[0]);
    }

    /**
     * Local midnight of today in seconds, or 0 if parsing fails.
     */
    private long getTodayStartTimestamp(){
        long currentHourTimestamp = 0;

        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd 00:00:00");

            Calendar calendar = Calendar.getInstance();
            String formattedDate = df.format(calendar.getTime());
            currentHourTimestamp = df.parse(formattedDate).getTime();
            currentHourTimestamp = (currentHourTimestamp/1000);

        }catch(Exception e) {

        }

        return currentHourTimestamp;
    }

    private void saveTimestamp(long timestamp){

        String tag = device.macAddress+"_"+clientGroup.groupName+"_timestamp";

        SharedPreferences sharedPreferences = context.getSharedPreferences("FamilyMembers", context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        mEditor.putLong(tag, timestamp);
        mEditor.commit();

    }

    /**
     * Stored per router mac and group name, so renaming the group starts from the default again.
     * An unset value means 24 hours before the current hour, and an exception gives 0.
     */
    public long getLastTimestamp(){

        long timestamp = 0;


        try{
            String tag = device.macAddress+"_"+clientGroup.groupName+"_timestamp";

            SharedPreferences sharedPreferences = context.getSharedPreferences("FamilyMembers", context.MODE_PRIVATE);
            timestamp = sharedPreferences.getLong(tag, 0);

            if(timestamp == 0){
                timestamp = getCurrentHourTimestamp()-(24*60*60);
            }

        }catch(Exception e){
            timestamp = 0;
        }

        return timestamp;

    }

    public String buildAppUsageSummary(ArrayList<IBarDataSet> set){

        // A null or empty list gives the localized empty-traffic message rather than an empty
        // string.
        if(set == null || set.size() == 0){
            return context.getString(R.string.family_traffic_empty);
        }

        String summary = "";

        for(int i=0; i<set.size();i++){
            IBarDataSet iPieDataSet = set.get(i);
            // The label is taken by position from the last loadTopAppsChart call, so this is only
            // meaningful for a list produced by that method.
            String label = appNames[i];

            for(int j=0; j<iPieDataSet.getEntryCount(); j++){
                String usage = NetUtility.formatBytes((long)iPieDataSet.getEntryForIndex(j).getY());

                summary += label+":"+usage+"\n";

            }

        }

        return summary;
    }

    public String buildDataSetSummary(ArrayList<IBarDataSet> set){

        if(set == null || set.size() == 0){
            return context.getString(R.string.family_traffic_empty);
        }

        String summary = "";

        // Emits one "label:bytes" line per entry across all data sets.
        for(int i=0; i<set.size();i++){
            IBarDataSet iPieDataSet = set.get(i);
            String label = iPieDataSet.getLabel();

            for(int j=0; j<iPieDataSet.getEntryCount(); j++){
                String usage = NetUtility.formatBytes((long)iPieDataSet.getEntryForIndex(j).getY());

                summary += label+":"+usage+"\n";

            }

        }

        return summary;
    }


    public ArrayList<IBarDataSet> loadTopAppsChart(LinearLayout appListView){

        if(clientGroup == null) return null;

        if(dbHelper == null) return null;

        String macs = "";

        // An empty group yields an empty "()" condition, which the query cannot parse, so the
        // catch returns null.
        for(ASClient client: clientGroup.items){

            if(!macs.equals("")){
                macs += " OR ";
            }

            macs += "mac=?";
        }

        try{
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            long currentTime = getCurrentHourTimestamp();
            long filterTime = currentTime-(24*60*60);

            String sqlSelect = String.format("SELECT SUM(tx) AS tx, SUM(rx) AS rx, (SUM(tx) + SUM(rx)) AS total, app_name FROM traffic WHERE (%1$s) AND ( timestamp >= %2$s AND timestamp <= %3$s )  AND network_mac=? GROUP BY app_name ORDER BY total DESC LIMIT %4$s",
                    macs, filterTime, currentTime, topAppCount);

            Cursor c = db.rawQuery(sqlSelect, macSelectionArgs());

            // With no rows, the cursor is already after the last row, and an empty list is
            // returned.
            c.moveToFirst();

            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();

            int i = 0;

            while(!c.isAfterLast()){

                long total = c.getLong(2);
                String app_name = c.getString(3);

                ArrayList<BarEntry> values = new ArrayList<>();
                // Ranks are stored in reverse, so the largest total gets x = topAppCount-1 (4 with
                // 5 apps) and the smallest gets 0.
                BarEntry entry = new BarEntry(topAppCount-1-i, total, app_name);
                values.add(entry);

                BarDataSet set1 = new BarDataSet(values, "Total");
                set1.setColor(ThemeUtil.getThemeAttributeValue(context, R.attr.family_category_total_color));
                set1.setValueTextColor(ThemeUtil.getThemeAttributeValue(context,R.attr.General_BodyText_Color));

                set1.setDrawValues(true);
                set1.setValueTextSize(14);

                set1.setHighlightEnabled(false);
                dataSets.add(set1);

                appNames[i] = app_name;

                i++;
                c.moveToNext();

                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(65, metrics));
                ImageView imageView = new ImageView(context);
                // An empty or null app name throws here, and the whole load then returns null.
                String display_text = app_name.subSequence(0, 1).toString().toUpperCase();
                int themeColor = ThemeUtil.getThemeAttributeValue(context, R.attr.family_category_total_color);
                int textColor = Color.WHITE;
                imageView.setImageBitmap(DeviceIconUtils.createLetterIcon(context, display_text, 80, themeColor, textColor, 40f));
                if(appListView != null) {
                    appListView.addView(imageView, lParam);
                }

            }

            c.close();

            db.close();

            return dataSets;

        }catch(Exception e){
            Log.d("AiHome", "refresh_chart_apps exception!" , e);

            Log.d("AiHome", "refresh_chart_apps exception in : "+device.deviceName);

            return null;
        }

    }


    public ArrayList<IBarDataSet> loadUsageTimeChart(){

        if(clientGroup == null) return null;

        if(dbHelper == null) return null;

        long sumMorning = 0;
        long sumEvening = 0;
        long sumNight = 0;

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            int themeValueTxtplaceholder = ThemeUtil.getThemeAttributeValue(context, R.attr.General_BodyText_Color);
            String[] macArgs = macSelectionArgs();
            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            long todayStartTimestamp = getTodayStartTimestamp();
            // Periods: night 00:00-08:00, morning 08:00-16:00, evening 16:00-24:00.
            // Today's traffic is summed first, then the part of yesterday that lies within the last 24 hours.
            long morningStatTimestamp = todayStartTimestamp + (8*60*60);
            long eveningStatTimestamp = todayStartTimestamp + (16*60*60);

            String macsMorning = "";
            for(ASClient c: clientGroup.items){
                if(!macsMorning.equals("")){
                    macsMorning += " OR ";
                }

                macsMorning += "(mac=?";

                macsMorning += String.format(" AND ( timestamp >= %1$s AND timestamp < %2$s ) ", morningStatTimestamp, eveningStatTimestamp);

                macsMorning += ")";
            }

            String sqlSelectMorning = String.format("SELECT SUM(tx) AS tx, SUM(rx) AS rx, (SUM(tx) + SUM(rx)) AS total FROM traffic WHERE %1$s", macsMorning);
            Cursor cMorning = db.rawQuery(sqlSelectMorning+" AND network_mac=?", macArgs);

            cMorning.moveToFirst();
            // An aggregate without GROUP BY always returns exactly one row, so moveToFirst always
            // lands on a row here.
            sumMorning = cMorning.getLong(2);
            cMorning.close();


            long nightStatTimestamp = todayStartTimestamp + (24*60*60);
            String macsEvening = "";
            for(ASClient c: clientGroup.items){
                if(!macsEvening.equals("")){
                    macsEvening += " OR ";
                }

                macsEvening += "(mac=?";

                macsEvening += String.format(" AND ( timestamp >= %1$s AND timestamp < %2$s ) ", eveningStatTimestamp, nightStatTimestamp);

                macsEvening += ")";
            }

            String sqlSelectEvening = String.format("SELECT SUM(tx) AS tx, SUM(rx) AS rx, (SUM(tx) + SUM(rx)) AS total FROM traffic WHERE %1$s", macsEvening);
            Cursor cEvening = db.rawQuery(sqlSelectEvening+" AND network_mac=?", macArgs);

            cEvening.moveToFirst();
            sumEvening = cEvening.getLong(2);
            cEvening.close();


            String macsNight = "";
            for(ASClient c: clientGroup.items){
                if(!macsNight.equals("")){
                    macsNight += " OR ";
                }

                macsNight += "(mac=?";

                macsNight += String.format(" AND ( timestamp >= %1$s AND timestamp < %2$s ) ", todayStartTimestamp, morningStatTimestamp);

                macsNight += ")";
            }

            String sqlSelectNight = String.format("SELECT SUM(tx) AS tx, SUM(rx) AS rx, (SUM(tx) + SUM(rx)) AS total FROM traffic WHERE %1$s", macsNight);
            Cursor cNight = db.rawQuery(sqlSelectNight+" AND network_mac=?", macArgs);

            cNight.moveToFirst();
            sumNight = cNight.getLong(2);
            cNight.close();

            long currentHourTimestamp = getCurrentHourTimestamp();
            long oneDayBefore = currentHourTimestamp-(24*60*60);

            // The yesterday windows are clipped to start no earlier than 24 hours before the
            // current hour. Yesterday 16:00-24:00 counts toward the evening total, 08:00-16:00
            // toward morning, and 00:00-08:00 toward night. For example, at 10:00 this adds
            // yesterday 16:00-24:00 to evening and 10:00-16:00 to morning, and the night window is
            // empty and skipped.
            long minMorningStamp = Math.max(todayStartTimestamp - 8*60*60, oneDayBefore);

            if(minMorningStamp < todayStartTimestamp){
                String macs24HBeforeMorning = "";
                for(ASClient c: clientGroup.items){
                    if(!macs24HBeforeMorning.equals("")){
                        macs24HBeforeMorning += " OR ";
                    }

                    macs24HBeforeMorning += "(mac=?";

                    macs24HBeforeMorning += String.format(" AND ( timestamp >= %1$s AND timestamp < %2$s ) ", minMorningStamp, todayStartTimestamp);

                    macs24HBeforeMorning += ")";
                }

                String sqlSelect24HBeforeMorning = String.format("SELECT SUM(tx) AS tx, SUM(rx) AS rx, (SUM(tx) + SUM(rx)) AS total FROM traffic WHERE %1$s", macs24HBeforeMorning);
                Cursor cEveningMorning = db.rawQuery(sqlSelect24HBeforeMorning+" AND network_mac=?", macArgs);

                cEveningMorning.moveToFirst();
                sumEvening += cEveningMorning.getLong(2);
                cEveningMorning.close();

            }

            long minEveningStamp = Math.max(todayStartTimestamp - 16*60*60, oneDayBefore);

            long maxEveningStamp = Math.max(todayStartTimestamp - 8*60*60, oneDayBefore);

            if(minEveningStamp < maxEveningStamp){
                String macs24HBeforeEvening = "";
                for(ASClient c: clientGroup.items){
                    if(!macs24HBeforeEvening.equals("")){
                        macs24HBeforeEvening += " OR ";
                    }

                    macs24HBeforeEvening += "(mac=?";

                    macs24HBeforeEvening += String.format(" AND ( timestamp >= %1$s AND timestamp < %2$s ) ", minEveningStamp, maxEveningStamp);

                    macs24HBeforeEvening += ")";
                }

                String sqlSelect24HBeforeEvening = String.format("SELECT SUM(tx) AS tx, SUM(rx) AS rx, (SUM(tx) + SUM(rx)) AS total FROM traffic WHERE %1$s", macs24HBeforeEvening);
                Cursor cEvening24HBefore = db.rawQuery(sqlSelect24HBeforeEvening+" AND network_mac=?", macArgs);

                cEvening24HBefore.moveToFirst();
                sumMorning += cEvening24HBefore.getLong(2);
                cEvening24HBefore.close();

            }

            long minNightStamp = Math.max(todayStartTimestamp - 24*60*60, oneDayBefore);

            // This reuses the clipped lower bound of the morning window, so the night range never
            // overlaps it and is empty once that bound has moved past yesterday 08:00.
            long maxNightStamp = minEveningStamp;

            if(minNightStamp < maxNightStamp){
                String macs24HBeforeNight = "";
                for(ASClient c: clientGroup.items){
                    if(!macs24HBeforeNight.equals("")){
                        macs24HBeforeNight += " OR ";
                    }

                    macs24HBeforeNight += "(mac=?";

                    macs24HBeforeNight += String.format(" AND ( timestamp >= %1$s AND timestamp < %2$s ) ", minNightStamp, maxNightStamp);

                    macs24HBeforeNight += ")";
                }

                String sqlSelect24HBeforeNight = String.format("SELECT SUM(tx) AS tx, SUM(rx) AS rx, (SUM(tx) + SUM(rx)) AS total FROM traffic WHERE %1$s", macs24HBeforeNight);
                Cursor cNight24HBefore = db.rawQuery(sqlSelect24HBeforeNight+" AND network_mac=?", macArgs);

                cNight24HBefore.moveToFirst();
                sumNight += cNight24HBefore.getLong(2);
                cNight24HBefore.close();

            }

            db.close();


            ArrayList<BarEntry> valuesMorning = new ArrayList<>();
            // The morning, evening and night bars use the fixed x positions 1, 3 and 5, leaving a
            // gap between bars.
            BarEntry entryMorning = new BarEntry(1, sumMorning);
            valuesMorning.add(entryMorning);

            BarDataSet set1 = new BarDataSet(valuesMorning, context.getString(R.string.morning));
            set1.setColor(Color.argb(255,  37, 218, 183));
            set1.setBarBorderColor((Color.argb(255,  37, 218, 183)));
            set1.setBarBorderWidth(1);

            set1.setDrawValues(true);
            set1.setValueTextSize(14);
            set1.setValueTextColor(themeValueTxtplaceholder);

            set1.setHighlightEnabled(false);
            dataSets.add(set1);

            ArrayList<BarEntry> valuesEvening = new ArrayList<>();
            BarEntry entryEvening = new BarEntry(3, sumEvening);
            valuesEvening.add(entryEvening);

            BarDataSet set2 = new BarDataSet(valuesEvening, context.getString(R.string.evening));
            set2.setColor(Color.argb(255,  255, 204, 123));
            set2.setBarBorderColor((Color.argb(255,  255, 204, 123)));
            set2.setBarBorderWidth(1);

            set2.setDrawValues(true);
            set2.setValueTextSize(14);
            set2.setValueTextColor(themeValueTxtplaceholder);

            set2.setHighlightEnabled(false);
            dataSets.add(set2);

            ArrayList<BarEntry> valuesNight = new ArrayList<>();
            BarEntry entryNight = new BarEntry(5, sumNight);
            valuesNight.add(entryNight);

            BarDataSet set3 = new BarDataSet(valuesNight, context.getString(R.string.night));
            set3.setColor(Color.argb(255,  94, 213, 244));
            set3.setBarBorderColor((Color.argb(255,  94, 213, 244)));
            set3.setBarBorderWidth(1);

            set3.setDrawValues(true);
            set3.setValueTextSize(14);
            set3.setValueTextColor(themeValueTxtplaceholder);

            set3.setHighlightEnabled(false);
            dataSets.add(set3);
            return dataSets;

        }catch(Exception e){
            Log.d("AiHome", "refresh_chart_usetime_v1 exception!" , e);

            Log.d("AiHome", "refresh_chart_usetime_v1 exception in : "+device.deviceName);

            return null;
        }

    }

    // Requests at most 8 hours of missing traffic history per call (returns 0);
    // when up to date, removes records older than a week (returns 1).
    public int updateTraffic(){
        long oneWeekDuration = 7*24*60*60;
        long filterTime = -1;

        long lastTimestamp = this.getLastTimestamp();
        long currentHour = getCurrentHourTimestamp();

        // For example, last saved 02:00 and now 14:00 gives 12 hours. That is capped to 8 below,
        // so 10:00 is saved and the next call requests the remaining 4.
        int hourCount = (int) ((currentHour-lastTimestamp) / (60*60));

        // A gap over a day, including a missing or failed stored timestamp, restarts the history
        // at 24 hours before the current hour.
        if(hourCount > 24){
            hourCount = 24;
            lastTimestamp = getCurrentHourTimestamp()-24*60*60;
        }

        if(hourCount > 0){

            if(hourCount > 8){
                hourCount = 8;
            }

            ArrayList<String> macs = new ArrayList<String>();

            lastTimestamp += (hourCount*60*60);
            for(ASClient c: clientGroup.items){
                macs.add(c.uuid);
            }

            // The new timestamp is stored before the request is made, so the next call starts
            // after these hours whatever the request does.
            saveTimestamp(lastTimestamp);
            this.device.updateTrafficDatabase(dbHelper, macs, hourCount, (int)lastTimestamp);

            return 0;
        }else{

            long todayStart = getTodayStartTimestamp();
            filterTime = todayStart - oneWeekDuration;

            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // Keeps rows from midnight a week ago onward, and only for the current router's
            // network_mac.
            db.delete("traffic", "timestamp<"+filterTime+" AND network_mac=?", new String[]{String.valueOf(device.macAddress)});

            db.close();

        }

        return 1;
    }
}
