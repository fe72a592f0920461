package com.teltario.aihome.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * Shows a remaining time (days, hours, minutes, seconds) and counts it down once a second after
 * start(), stopping at zero or when the view leaves the window.
 */
public class CountDownTimerTextView extends AppCompatTextView {
    private long remainingSeconds;
    private boolean running;
    private final Runnable tick = this::onTick;

    public CountDownTimerTextView(Context context) {
        super(context);
    }

    public CountDownTimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTimerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * times is {days, hours, minutes, seconds}; the text shows it at once.
     */
    public void setTimes(long[] times) {
        remainingSeconds = ((times[0] * 24 + times[1]) * 60 + times[2]) * 60 + times[3];
        setText(format(remainingSeconds));
    }

    /** Starting again restarts the one-second tick, so a rebound row never ticks twice. */
    public void start() {
        removeCallbacks(tick);
        running = remainingSeconds > 0;
        if (running) {
            postDelayed(tick, 1000);
        }
    }

    public void stop() {
        running = false;
        removeCallbacks(tick);
    }

    private void onTick() {
        if (!running) {
            return;
        }
        remainingSeconds = Math.max(0, remainingSeconds - 1);
        setText(format(remainingSeconds));
        if (remainingSeconds > 0) {
            postDelayed(tick, 1000);
        } else {
            running = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    /** "1d 02:03:04", or "02:03:04" under a day. */
    static String format(long totalSeconds) {
        long days = totalSeconds / 86400;
        long hours = totalSeconds % 86400 / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        String clock = String.format(Locale.ROOT, "%02d:%02d:%02d", hours, minutes, seconds);
        return days > 0 ? days + "d " + clock : clock;
    }
}
