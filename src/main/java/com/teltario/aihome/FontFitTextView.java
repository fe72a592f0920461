/*
 * Keeps the text size between 20 and 30 px at the largest value whose rendered width fits inside
 * the view's padded width. Measuring, a width change and a text change each rerun the fit. Trial
 * sizes are measured on a private Paint copied from the view's paint, so the view itself changes
 * only through the final setTextSize.
 */
package com.teltario.aihome;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class FontFitTextView extends TextView {
    private Paint paint;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = getMeasuredHeight();
        // Fits against the width given by the parent's spec, then keeps the height that super
        // measured, so the fit never changes the reported height.
        fitTextToWidth(this.getText().toString(), width);
        this.setMeasuredDimension(width, heightSize);
    }

    @Override
    protected void onSizeChanged(int wNew, int hNew, int wOld, int hOld) {
        if (wNew != wOld) {
            fitTextToWidth(this.getText().toString(), wNew);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start,
                                 int lengthBefore, int lengthAfter) {
        // Before layout getWidth() is 0, so the fit returns at its width guard, which also keeps
        // the still-null paint untouched during the super constructor; onSizeChanged then fits
        // once a real width exists.
        fitTextToWidth(text.toString(), this.getWidth());
    }

    public FontFitTextView(Context context) {
        super(context);
        initPaint();
    }

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.set(getPaint());
    }

    // Binary search for the largest text size between 20 and 30 px that fits the available width
    private void fitTextToWidth(String text, int width) {
        if (width <= 0)
            return;

        // If padding leaves no positive width, every trial is too big and the size falls to the 20
        // px floor.
        int targetWidth = width - this.getPaddingLeft() - this.getPaddingRight();
        float lo = 20.0f;
        float hi = 30.0f;

        paint.set(this.getPaint());
        // From a 10 px range, five halvings (5, 2.5, 1.25, 0.625, 0.3125) end the loop, so lo is
        // within about 0.31 px of the largest fitting size, reaching at most about 29.69.
        while (hi - lo > 0.5f) {
            float size = (hi + lo) / 2.0f;
            paint.setTextSize(size);
            if (paint.measureText(text) >= targetWidth)
                hi = size; // too big
            else
                lo = size; // too small
        }

        // lo only rises after a trial fits, so it is a tested fitting size, or 20 when none fit,
        // in which case the text may still overflow.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);
    }
}
