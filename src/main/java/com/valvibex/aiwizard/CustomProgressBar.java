package com.valvibex.aiwizard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.teltario.aihome.R;

/**
 * Progress bar drawn as four circles at the start, a third, two thirds and the end of the bar.
 */
public class CustomProgressBar extends ProgressBar {
    private String mExampleString;
    private int mExampleColor = Color.BLUE;
    private int mExampleBackgroundColor = Color.BLUE;
    private float mExampleDimension = 0;
    private Drawable mExampleDrawable;

    private TextPaint mTextPaint;
    private float mTextWidth;
    private float mTextHeight;

    private Paint mCirclePaint1;
    private Paint mCirclePaint2;

    public CustomProgressBar(Context context) {
        super(context);
        init(null, 0);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Color, background color and dimension fall back to the fields' initial values. String and
     * drawable stay null when their attributes are absent.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray attributes = getContext().obtainStyledAttributes(
                attrs, R.styleable.CustomProgressBar, defStyle, 0);

        mExampleString = attributes.getString(R.styleable.CustomProgressBar_exampleString);
        mExampleColor = attributes.getColor(R.styleable.CustomProgressBar_exampleColor,
                mExampleColor);
        mExampleBackgroundColor = attributes.getColor(R.styleable.CustomProgressBar_exampleBackgroundColor,
                mExampleBackgroundColor);
        mExampleDimension = attributes.getDimension(
                R.styleable.CustomProgressBar_exampleDimension,
                mExampleDimension);

        if (attributes.hasValue(R.styleable.CustomProgressBar_exampleDrawable)) {
            mExampleDrawable = attributes.getDrawable(
                    R.styleable.CustomProgressBar_exampleDrawable);
            // Lets the drawable's invalidations redraw this view.
            mExampleDrawable.setCallback(this);
        }

        // The TypedArray must not be read after this.
        attributes.recycle();

        // Set up a default TextPaint object
        mTextPaint = new TextPaint();
        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.LEFT);

        // Circle colors are taken once here. Paint 1 marks reached steps and paint 2 the rest.
        mCirclePaint1 = new Paint();
        mCirclePaint1.setColor(mExampleColor);

        mCirclePaint2 = new Paint();
        mCirclePaint2.setColor(mExampleBackgroundColor);

        // Update TextPaint and text measurements from attributes
        invalidateTextPaintAndMeasurements();
    }

    /**
     * Call after changing text size, color or string, since the measured width depends on all
     * three.
     */
    private void invalidateTextPaintAndMeasurements() {
        mTextPaint.setTextSize(mExampleDimension);
        mTextPaint.setColor(mExampleColor);
        mTextWidth = mTextPaint.measureText(mExampleString);

        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        // This holds only the font's extent below the baseline, not the full line height.
        mTextHeight = fontMetrics.bottom;
    }

    /**
     * Gets the example color attribute value.
     *
     * @return The example color attribute value.
     */
    public int getExampleColor() {
        return mExampleColor;
    }

    /**
     * Gets the example dimension attribute value.
     *
     * @return The example dimension attribute value.
     */
    public float getExampleDimension() {
        return mExampleDimension;
    }

    /**
     * Gets the example drawable attribute value.
     *
     * @return The example drawable attribute value.
     */
    public Drawable getExampleDrawable() {
        return mExampleDrawable;
    }

    /**
     * Gets the example string attribute value.
     *
     * @return The example string attribute value.
     */
    public String getExampleString() {
        return mExampleString;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stock progress bar is drawn first and the circles over it.
        super.onDraw(canvas);

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        // Circles sit on the vertical middle of the content. With a width of 340 and padding 20 on
        // each side, contentWidth is 300 and the centers fall at x 20, 120, 220 and 320.
        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;

        // Thresholds use integer division. With max 100 the first circle fills for progress above
        // 0, the second above 33, the third above 66, and the last only at 100 or more.
        int progress = getProgress();
        int max = getMax();

        if (progress > max / 3 * 0) {
            // Radius 24 px, centered on the content edge. Half of each end circle lies in the
            // padding, so with padding under 24 px it reaches past the view's edge.
            canvas.drawCircle(paddingLeft + contentWidth / 3 * 0, paddingTop + contentHeight / 2, 24, mCirclePaint1);
        } else {
            canvas.drawCircle(paddingLeft + contentWidth / 3 * 0, paddingTop + contentHeight / 2, 24, mCirclePaint2);
        }

        if (progress > max / 3 * 1) {
            canvas.drawCircle(paddingLeft + contentWidth / 3 * 1, paddingTop + contentHeight / 2, 24, mCirclePaint1);
        } else {
            canvas.drawCircle(paddingLeft + contentWidth / 3 * 1, paddingTop + contentHeight / 2, 24, mCirclePaint2);
        }

        // Multiplying before dividing changes the rounding: with max 5 this gives 3, where max / 3
        // * 2 would give 2.
        if (progress > max * 2 / 3) {
            canvas.drawCircle(paddingLeft + contentWidth * 2 / 3, paddingTop + contentHeight / 2, 24, mCirclePaint1);
        } else {
            canvas.drawCircle(paddingLeft + contentWidth * 2 / 3, paddingTop + contentHeight / 2, 24, mCirclePaint2);
        }

        // The last circle uses >=, so it fills exactly when progress reaches max.
        if (progress >= max * 3 / 3) {
            canvas.drawCircle(paddingLeft + contentWidth * 3 / 3, paddingTop + contentHeight / 2, 24, mCirclePaint1);
        } else {
            canvas.drawCircle(paddingLeft + contentWidth * 3 / 3, paddingTop + contentHeight / 2, 24, mCirclePaint2);
        }

        // Draw the example drawable on top of each circle.
        if (mExampleDrawable != null) {
            int drawableCenterX = paddingLeft + contentWidth / 3 * 0;
            int drawableCenterY = paddingTop + contentHeight / 2;

            // The drawable is fitted into a 40 by 40 box centered on each circle, inside the 48 px
            // circle.
            mExampleDrawable.setBounds(drawableCenterX - 20,
                    drawableCenterY - 20,
                    drawableCenterX + 20,
                    drawableCenterY + 20);

            mExampleDrawable.draw(canvas);


            drawableCenterX = paddingLeft + contentWidth / 3 * 1;
            drawableCenterY = paddingTop + contentHeight / 2;

            mExampleDrawable.setBounds(drawableCenterX - 20,
                    drawableCenterY - 20,
                    drawableCenterX + 20,
                    drawableCenterY + 20);

            mExampleDrawable.draw(canvas);


            drawableCenterX = paddingLeft + contentWidth * 2 / 3;
            drawableCenterY = paddingTop + contentHeight / 2;

            mExampleDrawable.setBounds(drawableCenterX - 20,
                    drawableCenterY - 20,
                    drawableCenterX + 20,
                    drawableCenterY + 20);

            mExampleDrawable.draw(canvas);


            drawableCenterX = paddingLeft + contentWidth * 3 / 3;
            drawableCenterY = paddingTop + contentHeight / 2;

            mExampleDrawable.setBounds(drawableCenterX - 20,
                    drawableCenterY - 20,
                    drawableCenterX + 20,
                    drawableCenterY + 20);

            mExampleDrawable.draw(canvas);
        }
    }

    /**
     * Sets the view's example color attribute value.
     *
     * @param exampleColor The example color attribute value to use.
     */
    public void setExampleColor(int exampleColor) {
        mExampleColor = exampleColor;
        invalidateTextPaintAndMeasurements();
    }

    /**
     * Sets the view's example dimension attribute value.
     *
     * @param exampleDimension The example dimension attribute value to use.
     */
    public void setExampleDimension(float exampleDimension) {
        mExampleDimension = exampleDimension;
        invalidateTextPaintAndMeasurements();
    }

    /**
     * Sets the view's example drawable attribute value.
     *
     * @param exampleDrawable The example drawable attribute value to use.
     */
    public void setExampleDrawable(Drawable exampleDrawable) {
        // Takes effect on the next draw; no redraw is requested here.
        mExampleDrawable = exampleDrawable;
    }

    /**
     * Sets the view's example string attribute value.
     *
     * @param exampleString The example string attribute value to use.
     */
    public void setExampleString(String exampleString) {
        mExampleString = exampleString;
        invalidateTextPaintAndMeasurements();
    }
}
