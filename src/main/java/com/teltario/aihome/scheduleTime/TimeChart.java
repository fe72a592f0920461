package com.teltario.aihome.scheduleTime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.teltario.aihome.R;
import com.teltario.aihome.family.FamilyUtil;
import com.teltario.engine.AiHomeEngine;

import java.util.List;

/**
 * Draws a 24-hour bar with ticks every four hours, plus colored segments for intervals whose start
 * and end are minutes since midnight.
 */
public class TimeChart extends View {
    private Context context;
    private Paint paint;
    private List scheduleData;
    private float density;
    private int marginLeft;
    private int viewWidth;
    private int offsetX;
    private int headerPadding;
    private int headerHeight;
    private int footerPadding;
    private int offsetY;
    private int columnWidth;
    private float pixelsPerMinute;


    public TimeChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        paint = new Paint();
    }

    private int centerTextX(String textSmall, int x) {
        int width = (int) paint.measureText(textSmall);
        return x - (width / 2);
    }

    /**
     * All sizes come from the view size. For width 1000 and height 300: marginLeft 60,
     * headerHeight 25, footerPadding 30, columnWidth (1000-120)/6 = 146, offsetY 125/2 = 62,
     * pixelsPerMinute 880/1440 ≈ 0.611.
     */
    private void computeLayout(int width, int height) {
        density = context.getResources().getDisplayMetrics().density;
        marginLeft = (int) (height / 5);
        viewWidth = width;
        offsetX = marginLeft;
        headerPadding = marginLeft;
        headerHeight = (int) (height / 12);
        footerPadding = (int) (height / 10);
        // Six four-hour columns span the bar, bounded by seven tick lines.
        columnWidth = (int) ((width - (offsetX * 2)) / 6);
        offsetY = (int) ((height - marginLeft - footerPadding - marginLeft - headerHeight) / 2);
        // 1440 minutes in a day
        pixelsPerMinute = (width - marginLeft * 2) / 1440.0F;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bar sits below the labels and tick lines, and its height equals marginLeft.
        int headerTop = offsetY + headerPadding + headerHeight + footerPadding;
        int headerBottom = headerTop + marginLeft;
        // The background color depends on themeType, and any value not listed falls to the last
        // branch.
        if (AiHomeEngine.getInstance().pendingCount == 2) {
            paint.setColor(context.getResources().getColor(R.color.blade_theme_new_AI_unit_bg));
        } else if (AiHomeEngine.getInstance().pendingCount == 3) {
            paint.setColor(context.getResources().getColor(R.color.blade_theme_haas_blue));
        } else if (AiHomeEngine.getInstance().pendingCount == 4) {
            paint.setColor(context.getResources().getColor(R.color.blade_theme_purpleColor_unit_bg));
        } else {
            paint.setColor(context.getResources().getColor(R.color.blade_theme_abcd_gray));
        }
        canvas.drawRect(offsetX, headerTop, viewWidth - offsetX, headerBottom, paint);
        //draw line
        int lineBottom = offsetY + headerPadding + headerHeight;
        for (int i = 0; i < 7; i = i + 1) {
            // One-pixel-wide ticks at hours 0, 4, …, 24.
            canvas.drawRect(columnWidth * i + offsetX, lineBottom, columnWidth * i + offsetX + 1, headerTop, paint);
        }
        //draw header text
        paint.setTextSize(30);
        for (int i = 0; i < 7; i = i + 1) {
            String number = Integer.toString(i * 4);
            canvas.drawText(number, centerTextX(number, columnWidth * i + offsetX), offsetY + headerPadding, paint);
        }
        //draw disabled intervals first, enabled ones over them
        if (scheduleData != null) {
            paint.setStrokeWidth(0);
            for (Object object : scheduleData) {
                if (AiHomeEngine.getInstance().pendingCount == 2) {
                    paint.setColor(context.getResources().getColor(R.color.blade_theme_new_AI_unit_bg_disable));
                } else if (AiHomeEngine.getInstance().pendingCount == 3) {
                    paint.setColor(context.getResources().getColor(R.color.blade_theme_nugget_disable_blue));
                } else if (AiHomeEngine.getInstance().pendingCount == 4) {
                    paint.setColor(context.getResources().getColor(R.color.blade_theme_new_AI_unit_bg_disable));
                } else {
                    paint.setColor(context.getResources().getColor(R.color.blade_theme_abcd_gray_disable));
                }
                TimeInterval interval = (TimeInterval) object;
                if (interval.enabled == false) {
                    // Segments narrower than one pixel are widened to 1 px so short intervals stay
                    // visible. At 0.611 px per minute, a 1-minute interval would be under a pixel.
                    if (interval.end * pixelsPerMinute - interval.start * pixelsPerMinute < 1) {
                        canvas.drawRect(offsetX + interval.start * pixelsPerMinute, headerTop,
                                offsetX + interval.start * pixelsPerMinute + 1, headerBottom, paint);
                    } else {
                        canvas.drawRect(offsetX + interval.start * pixelsPerMinute, headerTop,
                                offsetX + interval.end * pixelsPerMinute, headerBottom, paint);
                    }
                }
            }
            for (Object object : scheduleData) {
                // Enabled segments take their color from the interval's kind.
                int colorRes = FamilyUtil.getSideColor(getContext(), ((TimeInterval) object).kind);
                paint.setColor(colorRes);
                TimeInterval interval = (TimeInterval) object;
                if (interval.enabled == true) {
                    if (interval.end * pixelsPerMinute - interval.start * pixelsPerMinute < 1) {
                        canvas.drawRect(offsetX + interval.start * pixelsPerMinute, headerTop,
                                offsetX + interval.start * pixelsPerMinute + 1, headerBottom, paint);
                    } else {
                        canvas.drawRect(offsetX + interval.start * pixelsPerMinute, headerTop,
                                offsetX + interval.end * pixelsPerMinute, headerBottom, paint);
                    }
                }
            }
        }
    }

    /**
     * Layout is computed only here, so every measurement stays zero until the first size change.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeLayout(w, h);
    }

    /**
     * Only stores the list; invalidate is not called.
     */
    public void setScheudleData(List<TimeInterval> scheduleData) {
        this.scheduleData = scheduleData;
    }
}
