// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no package registry serves: a small
// chart library that keeps the data it is given and draws it plainly on a Canvas.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

/**
 * A chart on an x axis and two y axes: it works out the value ranges and the room the labels need,
 * draws the grid, the labels and the limit lines, and has its subclass draw the data. When zoomed in
 * (setScaleMinima) a drag scrolls it sideways.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<?>>> extends Chart<T> {
    private static final int LEFT = 0;
    private static final int TOP = 1;
    private static final int RIGHT = 2;
    private static final int BOTTOM = 3;

    protected final YAxis mAxisLeft = new YAxis();
    protected final YAxis mAxisRight = new YAxis();
    protected final Transformer mTransformer;
    private boolean mDrawGridBackground;
    private boolean mDragEnabled = true;
    private float[] mCustomViewPortOffsets;
    private final Paint mGridBackgroundPaint = new Paint();
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mLastTouchX;

    public BarLineChartBase(Context context) {
        super(context);
        mTransformer = new Transformer(mViewPortHandler, isHorizontal());
        init();
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTransformer = new Transformer(mViewPortHandler, isHorizontal());
        init();
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTransformer = new Transformer(mViewPortHandler, isHorizontal());
        init();
    }

    private void init() {
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        mGridBackgroundPaint.setStyle(Paint.Style.FILL);
        mLinePaint.setStyle(Paint.Style.STROKE);
    }

    /** Whether x runs upwards and y to the right. */
    protected boolean isHorizontal() {
        return false;
    }

    /** Room added on either side of the x values, e.g. half a bar. */
    protected float getXPadding() {
        return 0f;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Transformer getTransformer() {
        return mTransformer;
    }

    /** Zooms in to at least these scales; the chart then shows part of its x range and scrolls sideways. */
    public void setScaleMinima(float scaleX, float scaleY) {
        // scaleY is ignored and only the minimum x scale is set, unlike MPAndroidChart, which also
        // sets the minimum y scale.
        mViewPortHandler.setMinimumScaleX(scaleX);
        invalidate();
    }

    /** Whether a pinch zooms x; this chart takes no pinch or double tap, so this and the three below change nothing. */
    public void setScaleXEnabled(boolean enabled) {
    }

    /**
     * Like setScaleXEnabled, this and the setters below have empty bodies, whereas in
     * MPAndroidChart they turn pinch zoom, per-axis zoom and double-tap zoom on or off.
     */
    public void setScaleYEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
        invalidate();
    }

    /** Fixed offsets of the content from the view's edges, in pixels, instead of worked-out ones. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mCustomViewPortOffsets = new float[] {left, top, right, bottom};
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a sideways drag of a chart zoomed in on x is handled, with no vertical scroll and
        // no fling afterwards, whereas MPAndroidChart drags on both axes and by default keeps
        // scrolling with deceleration.
        if (!mTouchEnabled || !mDragEnabled || mViewPortHandler.getScaleX() <= 1f) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                mViewPortHandler.translateX(mLastTouchX - event.getX());
                mLastTouchX = event.getX();
                invalidate();
                return true;
            default:
                return true;
        }
    }

    protected abstract void drawData(Canvas canvas);

    protected abstract void drawValues(Canvas canvas);

    @Override
    protected void drawChart(Canvas canvas) {
        float xMin = mXAxis.isAxisMinCustom() ? mXAxis.getAxisMinimum() : mData.getXMin() - getXPadding();
        float xMax = mXAxis.isAxisMaxCustom() ? mXAxis.getAxisMaximum() : mData.getXMax() + getXPadding();
        float dataYMin = mData.getYMin();
        float dataYMax = mData.getYMax();
        float space = (dataYMax - dataYMin) * 0.1f;
        if (space == 0f) {
            space = Math.max(1f, Math.abs(dataYMax) * 0.1f);
        }
        // Both y axes share this one range, from the left axis's custom bounds or from all the
        // data, unlike MPAndroidChart, where each y axis gets its own range from the data sets
        // that depend on it.
        float yMin = mAxisLeft.isAxisMinCustom() ? mAxisLeft.getAxisMinimum() : dataYMin - space;
        float yMax = mAxisLeft.isAxisMaxCustom() ? mAxisLeft.getAxisMaximum() : dataYMax + space;

        boolean horizontal = isHorizontal();
        int xSide = horizontal
                ? (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? LEFT : RIGHT)
                : (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? BOTTOM : TOP);
        int leftSide = horizontal ? TOP : LEFT;
        int rightSide = horizontal ? BOTTOM : RIGHT;

        float[] offsets;
        if (mCustomViewPortOffsets != null) {
            offsets = mCustomViewPortOffsets.clone();
        } else {
            float min = Utils.convertDpToPixel(10f);
            offsets = new float[] {min, min, min, min};
            offsets[xSide] += labelRoom(mXAxis, xMin, xMax, xSide);
            offsets[leftSide] += labelRoom(mAxisLeft, yMin, yMax, leftSide);
            offsets[rightSide] += labelRoom(mAxisRight, yMin, yMax, rightSide);
            float legend = legendHeight();
            if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
                offsets[TOP] += legend;
            } else if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) {
                offsets[BOTTOM] += legend;
            }
            for (int i = 0; i < 4; i++) {
                offsets[i] += mExtraOffsets[i];
            }
        }
        mViewPortHandler.restrainViewPort(offsets[LEFT], offsets[TOP], offsets[RIGHT], offsets[BOTTOM]);
        mTransformer.prepare(xMin, xMax, yMin, yMax);

        RectF content = mViewPortHandler.getContentRect();
        if (mDrawGridBackground) {
            canvas.drawRect(content, mGridBackgroundPaint);
        }
        drawAxis(canvas, mXAxis, xMin, xMax, true, xSide);
        drawAxis(canvas, mAxisLeft, yMin, yMax, false, leftSide);
        drawAxis(canvas, mAxisRight, yMin, yMax, false, rightSide);

        int save = canvas.save();
        canvas.clipRect(content);
        drawData(canvas);
        // Only the x axis's limit lines are drawn, so limit lines added to either y axis never
        // show here, though MPAndroidChart draws those as well.
        for (LimitLine line : mXAxis.getLimitLines()) {
            drawLimitLine(canvas, line, true);
        }
        canvas.restoreToCount(save);
        drawValues(canvas);
    }

    private float labelRoom(AxisBase axis, float min, float max, int side) {
        if (!axis.isEnabled()) {
            return 0f;
        }
        mTextPaint.setTextSize(axis.getTextSize());
        if (side == TOP || side == BOTTOM) {
            return axis.getTextSize() + axis.getYOffset();
        }
        float widest = 0f;
        for (float v : axis.computeEntries(min, max)) {
            widest = Math.max(widest, mTextPaint.measureText(axis.getFormattedLabel(v)));
        }
        return widest + axis.getXOffset();
    }

    /** The pixel, along its own direction, of an x value (valuesAreX) or a y value. */
    private float toPixel(float value, boolean valuesAreX) {
        float[] p = valuesAreX ? new float[] {value, 0f} : new float[] {0f, value};
        mTransformer.pointValuesToPixel(p);
        return alongHorizontal(valuesAreX) ? p[0] : p[1];
    }

    private boolean alongHorizontal(boolean valuesAreX) {
        return valuesAreX != isHorizontal();
    }

    private void drawAxis(Canvas canvas, AxisBase axis, float min, float max, boolean valuesAreX, int side) {
        if (!axis.isEnabled()) {
            return;
        }
        RectF r = mViewPortHandler.getContentRect();
        boolean across = alongHorizontal(valuesAreX);
        mLinePaint.setPathEffect(null);
        mTextPaint.setColor(axis.getTextColor());
        mTextPaint.setTextSize(axis.getTextSize());
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        for (float v : axis.computeEntries(min, max)) {
            float p = toPixel(v, valuesAreX);
            if (across ? (p < r.left - 1 || p > r.right + 1) : (p < r.top - 1 || p > r.bottom + 1)) {
                continue;
            }
            if (axis.isDrawGridLinesEnabled()) {
                mLinePaint.setColor(axis.getGridColor());
                mLinePaint.setStrokeWidth(axis.getGridLineWidth());
                if (across) {
                    canvas.drawLine(p, r.top, p, r.bottom, mLinePaint);
                } else {
                    canvas.drawLine(r.left, p, r.right, p, mLinePaint);
                }
            }
            String label = axis.getFormattedLabel(v);
            float middle = p - (fm.ascent + fm.descent) / 2f;
            switch (side) {
                case BOTTOM:
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(label, p, r.bottom + axis.getYOffset() - fm.ascent, mTextPaint);
                    break;
                case TOP:
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(label, p, r.top - axis.getYOffset() - fm.descent, mTextPaint);
                    break;
                case LEFT:
                    mTextPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(label, r.left - axis.getXOffset(), middle, mTextPaint);
                    break;
                default:
                    mTextPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(label, r.right + axis.getXOffset(), middle, mTextPaint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            // The axis line is always gray at width 1 here, whereas MPAndroidChart draws it in the
            // axis's own axis-line color and width.
            mLinePaint.setColor(Color.GRAY);
            mLinePaint.setStrokeWidth(1f);
            switch (side) {
                case BOTTOM:
                    canvas.drawLine(r.left, r.bottom, r.right, r.bottom, mLinePaint);
                    break;
                case TOP:
                    canvas.drawLine(r.left, r.top, r.right, r.top, mLinePaint);
                    break;
                case LEFT:
                    canvas.drawLine(r.left, r.top, r.left, r.bottom, mLinePaint);
                    break;
                default:
                    canvas.drawLine(r.right, r.top, r.right, r.bottom, mLinePaint);
            }
        }
    }

    private void drawLimitLine(Canvas canvas, LimitLine line, boolean valuesAreX) {
        if (!line.isEnabled()) {
            return;
        }
        RectF r = mViewPortHandler.getContentRect();
        float p = toPixel(line.getLimit(), valuesAreX);
        mLinePaint.setColor(line.getLineColor());
        mLinePaint.setStrokeWidth(line.getLineWidth());
        boolean across = alongHorizontal(valuesAreX);
        if (across) {
            canvas.drawLine(p, r.top, p, r.bottom, mLinePaint);
        } else {
            canvas.drawLine(r.left, p, r.right, p, mLinePaint);
        }
        String label = line.getLabel();
        if (label == null || label.isEmpty()) {
            return;
        }
        mTextPaint.setColor(line.getTextColor());
        mTextPaint.setTextSize(line.getTextSize());
        boolean right = line.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP;
        mTextPaint.setTextAlign(right ? Paint.Align.LEFT : Paint.Align.RIGHT);
        float gap = line.getLineWidth() + line.getXOffset();
        if (across) {
            canvas.drawText(label, right ? p + gap : p - gap, r.top + line.getYOffset() + line.getTextSize(), mTextPaint);
        } else {
            canvas.drawText(label, right ? r.right - line.getXOffset() : r.left + line.getXOffset(), p - gap, mTextPaint);
        }
    }
}
