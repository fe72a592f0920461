/*
 * Draws one data series as a smoothed line with a translucent area filled beneath it, scaled to
 * the view's measured size. setData stores the values and requests a redraw. setRange and
 * setColors only change fields that the next draw reads, so their effect appears once the view is
 * redrawn.
 */
package com.teltario.aihome;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;
import java.util.List;

public class CustomLineChart extends View {

	private final float dotRadius;
	private final float strokeWidth;
	private final float padding;

	private float[] data;

	private float minValue = 0.0f;
	private float maxValue = 100.0f;

	private int lineColor = 0;
	private int fillColor = 0;

	private final Paint paint;
	private final Path path;

	/**
	 * This is static, so every chart shares it; once any chart draws while the engine's
	 * pendingCount is 3, all charts use the speed_chart color as their default.
	 */
	private static int defaultColor = 0x66FFFFFF;

	public CustomLineChart(Context context) {
		this(context, null);
	}

	public CustomLineChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomLineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		final float density = context.getResources().getDisplayMetrics().density;
		dotRadius = 6.0f * density;
		strokeWidth = 1 * density;
		padding = 0;

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(strokeWidth);
		path = new Path();
		float[] data = new float[8];

		data[0] = 15;
		data[1] = 21;
		data[2] = 9;
		data[3] = 21;
		data[4] = 45;
		data[5] = 100;
		data[6] = 36;
		data[7] = 60;
		setData(data);
	}

	public void setRange(float min, float max)
	{
		this.minValue = min;
		this.maxValue = max;
	}

	public void setColors(int lineColor, int fillColor) {
		this.lineColor = lineColor;
		this.fillColor = fillColor;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		AiHomeEngine engine = AiHomeEngine.getInstance();
		if (engine.pendingCount == 3)
			defaultColor = getResources().getColor(R.color.speed_chart);

		if (data == null || data.length == 0)
		{
			return;
		}

		final int count = data.length;

		float h = getMeasuredHeight() - this.padding * 2;
		float w = getMeasuredWidth() - this.padding * 2;

		// Points are spaced evenly, for example 8 values across 700 px give 100 px steps; a single
		// value divides by 2 instead of 0.
		float segmentWidth = w / ((data.length > 1) ? (data.length - 1) : 2);
		// A range of zero or less falls back to 2 so the scaling stays finite.
		float yRange = (maxValue - minValue) > 0 ? (maxValue - minValue) : 2;

		path.reset();

		List<PointF> pointList = new ArrayList<PointF>(count);

		for (int i = 0; i < count; i++)
		{
			// Canvas y grows downward, so with min 0, max 100 and h 200 the value 45 lands at y
			// 110.
			float y = this.padding + h - (this.data[i] - this.minValue) * h / yRange;
			PointF currentPoint = new PointF(this.padding + (i * segmentWidth), y);
			pointList.add(currentPoint);
		}

		PointF previous;
		PointF current;
		PointF next;


		float smoothness = 0.35f;

		float controlX1 = 0;
		float controlY1 = 0;
		float controlX2 = 0;
		float controlY2 = 0;

		path.moveTo(pointList.get(0).x, pointList.get(0).y);
		for (int i = 1; i < count; i++){
			current = pointList.get(i);
			previous = pointList.get(i - 1);

			// The first control point continues the tangent offset carried over from the previous
			// point, which keeps adjacent segments aligned; for the first segment that offset is
			// 0.
			controlX1 = previous.x + controlX2;
			controlY1 = previous.y + controlY2;

			// The tangent is 35% of half the span between the neighbours; the last point has no
			// next neighbour and uses itself.
			next = i + 1 < count ? pointList.get(i + 1) : current;
			controlX2 = ((next.x - previous.x) / 2) * smoothness;
			controlY2 = ((next.y - previous.y) / 2) * smoothness;

			path.cubicTo(controlX1, controlY1,
					current.x - controlX2, current.y - controlY2,
					current.x, current.y);
		}

		this.paint.setColor((this.lineColor == 0) ? defaultColor : this.lineColor);
		this.paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, this.paint);

		if (count > 0)
		{
			this.paint.setStyle(Paint.Style.FILL);
			// Without a fill color, the default keeps its RGB and takes alpha 0x10, so 0x66FFFFFF
			// becomes 0x10FFFFFF.
			this.paint.setColor((this.fillColor == 0) ? ((defaultColor & 0xffffff) | 0x10000000) : this.fillColor);

			path.lineTo(pointList.get(count - 1).x, this.padding + h);
			path.lineTo(pointList.get(0).x, h + this.padding);

			path.close();
			canvas.drawPath(path, this.paint);
		}
	}

	public void setData(float[] data)
	{
		this.data = data;
		invalidate();
	}
	
}
