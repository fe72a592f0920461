/*
 * Plots up to four data series as smoothed, filled lines on one shared vertical scale. setSeries
 * stores the arrays, derives the top of the scale from their largest values and requests a redraw.
 * draw hands each non-null series to drawSeries in a fixed order, so later series paint over
 * earlier ones. Every series reuses the same Paint and Path, and the path is reset each time.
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

public class CustomSpeedLineChart extends View {

	private final float cornerRadius;
	private final float strokeWidth;
	private final float padding;
	
	private float[] primarySeries;
	private float[] secondarySeries;
	private float[] thirdSeries;  
	private float[] fourthSeries;
	
	private int defaultColor = 0x66FFFFFF;
	
	private float minY = 0.0f;
	private float maxY = 100.0f;

	private float primaryMax = 0.0f;
	private float secondaryMax = 0.0f;
	private float thirdMax = 0.0f;
	private float fourthMax = 0.0f;

	private final Paint paint;
	private final Path path;
	
	private boolean fixedMaxYEnabled = false;
	private float fixedMaxYValue = 0;

	public CustomSpeedLineChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomSpeedLineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		final float density = context.getResources().getDisplayMetrics().density;
		this.cornerRadius = 6.0f * density;
		this.strokeWidth = 1*density;
		// Padding is in raw pixels and is not scaled by density the way the stroke width is.
		this.padding = 3;
		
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
		// The same sample array feeds the first two series, so both lines coincide until setSeries
		// is called again.
		setSeries(data,data,null,null);
	}
	
	public void drawSeries(Canvas canvas,float[] data,int lineColor,int fillColor)
	{
		if(data == null || data.length == 0)
			return;
			
		final int count = data.length;
	    float h = getMeasuredHeight()-this.padding*2;
	    float w = getMeasuredWidth()-this.padding*2;

	    float segmentWidth = w / ((data.length > 1) ? (data.length - 1) : 2) ;
	    // minY is never reassigned in this class, so the scale always starts at 0.
	    float yRange = (maxY - minY) > 0 ? (maxY - minY) : 2;

	    path.reset();
	    
	    //Build point list
	    List<PointF> pointList = new ArrayList<PointF>(count);
	    
	    for (int i = 0; i < count; i++){
	        // With padding 3, h 200 and maxY 100, the value 100 maps to y 3 and the value 0 maps
	        // to y 203.
	        float y = this.padding + h - (data[i] - this.minY) * h / yRange;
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
	    
	    path.moveTo(pointList.get(0).x,pointList.get(0).y);
	    for(int i = 1 ;i < count;i++){
	    	current = pointList.get(i);
	    	previous = pointList.get(i-1);


	    	controlX1 = previous.x + controlX2;
	    	controlY1 = previous.y + controlY2;

	    	// The tangent is updated even for straight segments, so the curve that follows still
	    	// starts aligned.
	    	next = i + 1 < count ? pointList.get(i + 1) : current;

			controlX2 = ((next.x - previous.x) / 2) * smoothness;
	        controlY2 = ((next.y - previous.y) / 2) * smoothness;


			// Points close to the top or bottom edge are joined with straight lines
			if (current.y < this.padding+15 || current.y > this.padding+h-15) {
				// The band lies 15 px inside the padded area; with the figures above, values over
				// 92.5 or under 7.5 are joined straight.
				path.lineTo(current.x, current.y);
			} else {
				path.cubicTo(controlX1, controlY1,
						current.x - controlX2, current.y - controlY2,
						current.x, current.y);
			}
	    }
	    
	    this.paint.setColor(lineColor);
	    this.paint.setStyle(Paint.Style.STROKE);
	    canvas.drawPath(path, this.paint);
	    
	    if(count > 0)
	    {
	    	this.paint.setStyle(Paint.Style.FILL);
	    	this.paint.setColor(fillColor);
		    
		    // The path runs down from the last point to the bottom, back under the first point,
		    // and closing returns it to the start.
		    path.lineTo(pointList.get(count-1).x, this.padding + h);
		    path.lineTo(pointList.get(0).x, h + this.padding);
		    
		    path.close();
		    canvas.drawPath(path, this.paint);
	    }
	}
	
	/**
	 * Each non-empty array sets its own maximum; a null or empty array keeps its earlier maximum,
	 * and that value still counts toward maxY.
	 */
	public void setSeries(float[] datas1, float[] datas2, float[] datas3, float[] datas4){
		float max;

		primarySeries = datas1;
		if(primarySeries != null && primarySeries.length>0)
		{
			primaryMax = primarySeries[0];
			for(float value:primarySeries)
			{
				if(value > primaryMax )
					primaryMax = value;
			}
		}

		secondarySeries = datas2;
		if(secondarySeries != null && secondarySeries.length>0)
		{
			secondaryMax = secondarySeries[0];
			for(float value:secondarySeries)
			{
				if(value > secondaryMax )
					secondaryMax = value;
			}
		}

		thirdSeries = datas3;
		if(thirdSeries != null && thirdSeries.length>0)
		{
			thirdMax = thirdSeries[0];
			for(float value:thirdSeries)
			{
				if(value > thirdMax )
					thirdMax = value;
			}
		}

		fourthSeries = datas4;
		if(fourthSeries != null && fourthSeries.length>0)
		{
			fourthMax = fourthSeries[0];
			for(float value:fourthSeries)
			{
				if(value > fourthMax )
					fourthMax = value;
			}
		}
		
		// max only holds the running largest value for each comparison.
		maxY = (max = primaryMax) > secondaryMax?  max : secondaryMax;
		maxY = (max = maxY) > thirdMax? max : thirdMax;
		maxY = (max = maxY) > fourthMax? max : fourthMax;
		
		if(fixedMaxYEnabled)
		{
			maxY = fixedMaxYValue;
		}
		invalidate();
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		
		// The primary series is passed even when it is null, and drawSeries then returns without
		// drawing.
		drawSeries(canvas,primarySeries,getResources().getColor(R.color.speed_chart),getResources().getColor(R.color.speed_chart_fill));
		if(secondarySeries != null)
		{
			AiHomeEngine engine = AiHomeEngine.getInstance();
			// Only the secondary series' fill depends on engine state: pendingCount 3 selects
			// speed_chart_fill2.
			if( engine.pendingCount == 3)
			{
				drawSeries(canvas,secondarySeries,getResources().getColor(R.color.speed_chart2),getResources().getColor(R.color.speed_chart_fill2));
			}
			else
			{
				drawSeries(canvas,secondarySeries,getResources().getColor(R.color.speed_chart2),getResources().getColor(R.color.speed_chart_fill_default));
			}

		}
		if(thirdSeries != null)
		{
			// The fills are the line colors at alpha 0x66.
			drawSeries(canvas,thirdSeries,0xFFFFCC00,0x66FFCC00);
		}
		
		if(fourthSeries != null)
		{
			drawSeries(canvas,fourthSeries,0xFFFF44FF,0x66FF44FF);
		}
	}
	
	/**
	 * This neither rescales nor redraws; it takes effect at the next setSeries call, and nothing
	 * in the class turns it off.
	 */
	public void setFixedMaxY(float maxYValue)
	{
		fixedMaxYEnabled = true;
		fixedMaxYValue=maxYValue;
	}
	
}
