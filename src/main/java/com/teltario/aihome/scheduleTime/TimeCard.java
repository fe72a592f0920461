/*
 * Inflates a day card that holds a day button and a TimeChart, and turns a tap anywhere on the
 * card into onCardClick on the card's own listener. setScheduleData hands intervals to the chart,
 * and refresh invalidates the chart so that it redraws.
 */
package com.teltario.aihome.scheduleTime;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.teltario.aihome.R;

import java.util.List;

public class TimeCard extends LinearLayout implements View.OnClickListener {
    private View contentView;
    private Button dayButton;
    private OnClickListener listener;
    private TimeChart chart;

    public TimeCard(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        contentView = View.inflate(context, R.layout.time_schedule_time, this);
        dayButton = contentView.findViewById(R.id.text);
        chart = contentView.findViewById(R.id.timetable);
        Button button = contentView.findViewById(R.id.text);
        // Here this resolves to View.setOnClickListener, because TimeCard implements
        // View.OnClickListener and not its own nested interface; the public overload only stores
        // the card listener.
        setOnClickListener(this);
    }

    public void setArrowVisible(boolean visible) {
        contentView.findViewById(R.id.arrow).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setDay(String day) {
        dayButton.setText(day);
    }

    public void setDaySelected(boolean selected) {
        dayButton.setSelected(selected);
    }

    @Override
    public void onClick(View view) {
        // With no listener set, taps are ignored.
        if (listener != null) {
            listener.onCardClick();
        }
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public void setScheduleData(List<TimeInterval> scheduleData) {
        chart.setScheudleData(scheduleData);
    }

    public void refresh() {
        chart.invalidate();
    }

    public interface OnClickListener {
        void onCardClick();
    }
}
