/*
 * Draws a 24-hour Wi-Fi schedule as a horizontal bar with seven hour ticks and labels above it,
 * then paints the schedule's time blocks onto the bar. Blocks are drawn in two passes: disabled
 * blocks first, then enabled blocks. onSizeChanged computes all geometry through layoutChart, and
 * onDraw only reads those fields. setScheudleData stores the list without requesting a redraw.
 * Colors switch on the engine's pendingCount value.
 */
package com.teltario.aihome.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.teltario.aihome.R;
import com.teltario.engine.AiHomeEngine;

import java.util.List;

public class WifiScheduleChart extends View {
	private Paint paint;
	private List<WifiSchedule.TimeBlock> scheduleData;

	private int topMargin;
	private int sideMargin;
	private int lowerMargin;
	private int labelMargin;
	private int labelGap;
	private int viewWidth;
	private int cellWidth;
	private int chartTop;
	private float minuteWidth;

	private Context context;

	public WifiScheduleChart(Context context) {
		this(context, null, 0);
	}

	public WifiScheduleChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WifiScheduleChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		paint = new Paint();
	}

	/**
	 * Every margin is a fraction of the height, and the bar spans the width minus two side
	 * margins. For w=700, h=100: padding=20, labelMargin=8, labelGap=10, cellWidth=(700-40)/6=110,
	 * chartTop=(100-20-10-20-8)/2=21, and minuteWidth=660/1440≈0.458 px per minute of the day.
	 */
	private void layoutChart(int w, int h) {
		float density = context.getResources().getDisplayMetrics().density;
		int padding = h / 5;
		topMargin = padding;
		viewWidth = w;
		sideMargin = padding;
		lowerMargin = padding;
		labelMargin = h / 12;
		labelGap = h / 10;

		cellWidth = (w - (sideMargin * 2)) / 6;
		chartTop = (h - topMargin - labelGap - lowerMargin - labelMargin) / 2;
		minuteWidth = (float) (w - (sideMargin * 2)) / (1440.0f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// With the example above, dashTop=21+20+8=49, the local chartTop (which shadows the field)
		// is 49+10=59, and chartBottom is 79. Ticks run from 49 down to the bar's top at 59.
		int dashTop = chartTop + lowerMargin + labelMargin;
		int chartTop = this.chartTop + lowerMargin
				+ labelMargin + labelGap;
		int chartBottom = chartTop + topMargin;

		if (AiHomeEngine.getInstance().pendingCount == 2) {
			paint.setColor(context.getResources().getColor(R.color.wifi_schedule_chart_rog));
		} else if (AiHomeEngine.getInstance().pendingCount == 3) {
			paint.setColor(context.getResources().getColor(R.color.white_theme_dark_gray));
		} else {
			paint.setColor(context.getResources().getColor(R.color.wifi_schedule_chart));
		}
		canvas.drawRect(sideMargin, chartTop, viewWidth - sideMargin,
				chartBottom, paint);
		// Seven 1-pixel ticks sit at sideMargin+cellWidth*i for i=0..6. Because cellWidth is
		// truncated, the last tick can fall short of the bar's right end by up to five pixels.
		for (int i = 0; i < 7; i++) {
			canvas.drawRect(cellWidth * i + sideMargin, dashTop, cellWidth * i
					+ sideMargin + 1, chartTop, paint);
		}
		paint.setTextSize(30);
		for (int i = 0; i < 7; i++) {
			// The labels read 0, 4, …, 24 hours. They are centered on each tick, with the baseline
			// at the field chartTop+lowerMargin (41 in the example), above the ticks.
			String titleString = Integer.toString(i * 4);
			canvas.drawText(titleString,
					centerX(titleString, cellWidth * i + sideMargin),
					this.chartTop + lowerMargin, paint);
		}

		// Without data, only the ticks, labels and empty bar are shown.
		if (scheduleData == null)
			return;

		paint.setStrokeWidth(0);
		for (WifiSchedule.TimeBlock block : scheduleData) {
			if (AiHomeEngine.getInstance().pendingCount == 2) {
				paint.setColor(context.getResources().getColor(R.color.wifi_schedule_block_time_disable_rog));
			} else if (AiHomeEngine.getInstance().pendingCount == 3) {
				paint.setColor(context.getResources().getColor(R.color.white_theme_line));
			} else {
				paint.setColor(context.getResources().getColor(R.color.wifi_schedule_block_time_disable));
			}

			// A block narrower than one pixel is still drawn 1 pixel wide so it stays visible. For
			// example, a one-minute block is 0.458 px wide and is drawn as a 1 px sliver.
			if (!block.enabled
					&& ((minuteWidth * block.endMinute) - (minuteWidth * block.startMinute) < 1)) {
				canvas.drawRect(sideMargin + block.startMinute * minuteWidth, chartTop,
						sideMargin + block.startMinute * minuteWidth + 1, chartBottom, paint);
			} else if (!block.enabled) {
				canvas.drawRect(sideMargin + block.startMinute * minuteWidth, chartTop,
						sideMargin + block.endMinute * minuteWidth, chartBottom, paint);
			}
		}

		// The enabled pass runs second, so enabled blocks paint over any disabled blocks they
		// overlap. Only pendingCount 2 has its own enabled color.
		for (WifiSchedule.TimeBlock block : scheduleData) {
			if (AiHomeEngine.getInstance().pendingCount == 2) {
				paint.setColor(context.getResources().getColor(R.color.wifi_schedule_block_time_enable_rog));
			} else {
				paint.setColor(context.getResources().getColor(R.color.wifi_schedule_block_time_enable));
			}

			if (block.enabled
					&& ((minuteWidth * block.endMinute) - (minuteWidth * block.startMinute) < 1)) {
				canvas.drawRect(sideMargin + block.startMinute * minuteWidth, chartTop,
						sideMargin + block.startMinute * minuteWidth + 1, chartBottom, paint);
			} else if (block.enabled) {
				canvas.drawRect(sideMargin + block.startMinute * minuteWidth, chartTop,
						sideMargin + block.endMinute * minuteWidth, chartBottom, paint);
			}
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutChart(w, h);
	}

	/**
	 * Returns the left x that centers the text on x, using the paint's current text size. It is
	 * called after setTextSize(30).
	 */
	private int centerX(String s, int x) {
		float textWidth = paint.measureText(s);
		return x - (int) (textWidth / 2);
	}

	public void setScheudleData(List<WifiSchedule.TimeBlock> data) {
		scheduleData = data;
	}
}
