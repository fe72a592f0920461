/*
 * Draws up to six straight connector segments on top of the view: three optional solid lines and
 * three optional dashed lines, all light grey with an 8 px stroke. setConnections stores which
 * segments are on and calls invalidate. Each draw pass then rebuilds both paths from the measured
 * size, so the six flags are what carries the chosen layout from one frame to the next.
 */
package com.teltario.aihome;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

// 繪製機器狀態線
public class CustomTopologyChart extends View {
    Paint solidPaint;
    Path solidPath;

    Paint dashPaint;
    Path dashPath;
    PathEffect dashEffect;

    private boolean upLink = false;
    private boolean rightLink = false;
    private boolean leftLink = false;

    private boolean downLink = false;
    private boolean verticalLink = false;
    private boolean diagonalLink = false;

    public CustomTopologyChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public CustomTopologyChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        solidPaint = new Paint();
        solidPaint.setStyle(Paint.Style.STROKE);
        solidPaint.setStrokeWidth(8.0f);
        solidPaint.setColor(0xFFCCCCCC);
        solidPath = new Path();

        // The dash pattern is 20 px of line then a 10 px gap, starting at phase 0, so a 100 px
        // segment shows three full dashes plus a 10 px partial one.
        float dash[] = {20.0f, 10.0f};
        dashEffect = new DashPathEffect(dash, 0);

        dashPaint = new Paint();
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(8.0f);
        dashPaint.setColor(0xFFCCCCCC);
        dashPaint.setPathEffect(dashEffect);
        dashPath = new Path();
    }

    public void drawConnectors(Canvas canvas)
    {
        int height = this.getMeasuredHeight();
        int width = this.getMeasuredWidth();

        // Both paths are reused across frames and are cleared first; without this, segments from
        // earlier frames would build up.
        solidPath.reset();
        dashPath.reset();

        // Coordinates use integer halves of the measured size, so a 101×51 view has its centre at
        // (50, 25). The solid segments run from the centre to the top edge, from top-centre to the
        // middle of the right edge, and from the centre to the middle of the right edge.
        if(upLink)
        {
            solidPaint.setPathEffect(null);
            solidPath.moveTo(width/2, height/2);
            solidPath.lineTo(width/2, 0);
        }
        if(rightLink)
        {
            solidPaint.setPathEffect(null);
            solidPath.moveTo(width/2, 0);
            solidPath.lineTo(width, height/2);
        }
        if(leftLink)
        {
            solidPaint.setPathEffect(null);
            solidPath.moveTo(width/2, height/2);
            solidPath.lineTo(width, height/2);
        }
        canvas.drawPath(solidPath, solidPaint);

        // The dashed segments run from the centre to the middle of the right edge, from the centre
        // to the bottom edge, and from bottom-centre to the middle of the right edge.
        if(downLink)
        {
            dashPath.moveTo(width/2, height/2);
            dashPath.lineTo(width, height/2);
        }
        if(verticalLink)
        {
            dashPath.moveTo(width/2, height/2);
            dashPath.lineTo(width/2, height);
        }
        if(diagonalLink)
        {
            dashPath.moveTo(width/2, height);
            dashPath.lineTo(width, height/2);
        }
        canvas.drawPath(dashPath, dashPaint);
    }

    public void setConnections(boolean up, boolean right, boolean left, boolean down, boolean vertical, boolean diagonal) {
        upLink = up;
        rightLink = right;
        leftLink = left;

        downLink = down;
        verticalLink = vertical;
        diagonalLink = diagonal;

        invalidate();
    }

    /**
     * Connectors are painted after super.draw, so they sit above the background and anything the
     * base view draws.
     */
    public void draw(Canvas canvas)
    {
        super.draw(canvas);
        drawConnectors(canvas);
    }

}
