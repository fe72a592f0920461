/*
 * Works out how far a router's clock is from the phone's and shows the router's time and uptime in
 * the UI. calculateTimeDiff parses the router's time string once and caches a rounded minute
 * offset, which getAdjustedTime and hasTimeDiff share through the calculated flag. parseRouterTime
 * stores the router's uptime in seconds and the moment it was read, and buildUptimeText later
 * counts on from those two values. showTimeDiffDialog offers to open the time zone settings
 * screen.
 */
package com.teltario.aihome.family;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.teltario.aihome.R;
import com.teltario.aihome.settings.TimeZoneFragment;
import com.teltario.aihome.util.AppUtil;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FuncRouterTime {

    private AppCompatActivity activity;
    /**
     * Captured once in the constructor, while parseRouterTime reads currentDevice again on each
     * call.
     */
    private ASDevice device;

    /**
     * Router clock minus phone clock, rounded to a multiple of 5 minutes.
     */
    private int diffMinutes = 0;

    // set by parseRouterTime()
    private long routerSeconds = -1;
    private long syncMillis = -1;

    public boolean calculated = false;  // calculated device time difference
    // current position in the weekly schedule (minutes or hours of the week)
    public int scheduleOffset;


    public FuncRouterTime(AppCompatActivity activity) {
        this.activity = activity;
        this.device = AiHomeEngine.getInstance().currentDevice;
    }

    /**
     * Reads only the first 25 characters of routerTime, so that string must be at least that long
     * and parseable by the Date(String) constructor.
     */
    private void calculateTimeDiff() {

        String strTime = device.routerTime.substring(0, 25 );
        Date date = new Date(strTime);
        long routerTimestamp = date.getTime() / 1000; // unit,second

        long localtimestamp = System.currentTimeMillis() / 1000;  // unit,second

        // The difference is cast to int before dividing, so it is truncated to whole minutes.
        int diffMinute = (int)(routerTimestamp - localtimestamp) / 60; // unit,min

        // round the difference to the nearest 5 min

        // the smaller multiples of diffMinute
        int small = diffMinute / 5;
        int min2 = (small + 1) * 5;
        int min1 = small * 5;
        // The two distances always add up to 5, so they can never be equal. For diffMinute 7: min1
        // 5, min2 10, 3 > 2, so the result is 5. For 8: 2 > 3 is false, so the result is 10.
        if(min2 - diffMinute > diffMinute - min1){
            // min1 is closer
            diffMinutes = min1;
        }
        else{
            diffMinutes = min2;
        }

        Log.d("AiHome", "calculateTimeDiff routerTime:"+ routerTimestamp);
        Log.d("AiHome", "calculateTimeDiff diffMinute:"+ diffMinute);
        Log.d("AiHome", "calculateTimeDiff modify mDiffMinute:"+ diffMinutes);
    }

    /**
     * Swaps the fragment in R.id.settings_content, so the hosting activity's layout must contain
     * that container. The back stack entry lets Back return to the previous screen.
     */
    private void openTimeZoneSettings(DialogInterface dialog, int id) {
        // open time settings
        activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.settings_content,
                        TimeZoneFragment.newInstance(), TimeZoneFragment.class.getName())
                        .addToBackStack(TimeZoneFragment.class.getName()).commitAllowingStateLoss();
    }



    /**
     * Takes the number between the first '(' and " secs". For "(90061 secs)" that is 90061. If
     * either marker is missing or out of order, or the number does not parse, both fields keep
     * their previous values.
     */
    public void parseRouterTime(){
        String repString = AiHomeEngine.getInstance().currentDevice.routerTime;

        int lparenthese = repString.indexOf('(');
        int secs = repString.indexOf(" secs");

        if(lparenthese==-1 ||
                secs == -1 || secs <= lparenthese){
            return;
        }

        String timeString = repString.substring(lparenthese+1, secs ).trim();
        try{
            routerSeconds = Long.parseLong(timeString);
            // Records when the count was read so buildUptimeText can add the seconds elapsed since
            // then.
            syncMillis = System.currentTimeMillis();
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Expects a successful parseRouterTime first. Example: routerSeconds 90061 with no elapsed
     * time gives 1 day, 1 hour, 1 min, 1 sec.
     */
    public SpannableStringBuilder buildUptimeText() {
        long elapsedTime = System.currentTimeMillis() - syncMillis;

        long totalSeconds = routerSeconds + (elapsedTime/1000);

        long days = totalSeconds / 86400;
        long hours = (totalSeconds % 86400)/3600;
        long mins = (totalSeconds % 3600)/60;
        long secs = totalSeconds % 60;

        String daysString = String.valueOf(days);
        String hoursString = String.valueOf(hours);
        String minsString = String.valueOf(mins);
        String secsString = String.valueOf(secs);

        // add spans to highlight the numbers
        int color = ThemeUtil.getThemeAttributeValue(activity, R.attr.colorOnSurface);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        int start, end;
        start = ssb.length();
        ssb.append(daysString);
        end = ssb.length();
        ssb.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(" ").append(activity.getString(R.string.str_time_unit_days)).append(" ");
        start = ssb.length();
        ssb.append(hoursString);
        end = ssb.length();
        ssb.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(" ").append(activity.getString(R.string.str_time_unit_hours)).append(" ");
        start = ssb.length();
        ssb.append(minsString);
        end = ssb.length();
        ssb.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(" ").append(activity.getString(R.string.str_time_unit_mins)).append(" ");
        start = ssb.length();
        ssb.append(secsString);
        end = ssb.length();
        ssb.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(" ").append(activity.getString(R.string.str_time_unit_secs));
        return ssb;
    }

    /**
     * Returns an empty string if formatting throws. It also refreshes FamilyUtil.cachedDate and
     * scheduleOffset as side effects.
     */
    public String getAdjustedTime() {
        if(!calculated) {
            calculateTimeDiff();
            calculated = true;
        }
        String timezoneString = "";
        try {
            Date date = new Date();
            Calendar next = Calendar.getInstance();
            next.setTime(date);
            // Shifts the phone's current time by the cached offset to get the router's local time.
            next.add(Calendar.MINUTE, diffMinutes);


            java.text.DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, AppUtil.getSavedLocale(activity));
            timezoneString = dateFormat.format(next.getTime());
            String dayWeek = new SimpleDateFormat("EEE", AppUtil.getSavedLocale(activity)).format(next.getTime());
            timezoneString = dayWeek + ", " + timezoneString;

            FamilyUtil.cachedDate = next.getTime();

            if(device.familyTimeVersion>=1) {
                // DAY_OF_WEEK counts Sunday as 1, so the week starts on Sunday. Monday 13:30 gives
                // 1440 + 780 + 30 = 2250 minutes.
                scheduleOffset = ((next.get(Calendar.DAY_OF_WEEK) - 1) * 24 * 60) + next.get(Calendar.HOUR_OF_DAY) * 60 + next.get(Calendar.MINUTE);
            }
            else {
                // Older devices count hours instead, so Monday 13:30 gives 24 + 13 = 37.
                scheduleOffset = ((next.get(Calendar.DAY_OF_WEEK) - 1) * 24) + next.get(Calendar.HOUR_OF_DAY);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return timezoneString;
    }

    /**
     * Shares the lazy calculation with getAdjustedTime. Setting calculated to false forces a fresh
     * comparison on the next call.
     */
    public boolean hasTimeDiff() {
        if(!calculated){
            calculateTimeDiff();
            calculated = true;
        }

        return diffMinutes != 0;
    }


    public void showTimeDiffDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String msg = activity.getString(R.string.str_ntp_timezone_msg2);
        builder.setTitle(R.string.str_ntp_msg_header2);
        builder.setMessage(msg);
        // A null listener just closes the dialog.
        builder.setNegativeButton(2132017613, null);
        builder.setPositiveButton(R.string.str_ntp_time_settings, this::openTimeZoneSettings);
        builder.show();
    }

}
