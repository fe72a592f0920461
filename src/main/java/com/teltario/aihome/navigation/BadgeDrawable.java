/*
 * Drawable that paints a filled badge circle centred near the top-right corner of its bounds and a
 * centred label over it. The circle colour starts red and can be replaced from a colour resource.
 * A label longer than two characters is drawn as "99+". Alpha and colour-filter calls have no
 * effect.
 */
package com.teltario.aihome.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class BadgeDrawable extends Drawable {
    private Rect textBounds = new Rect();
    /**
     * Starts as the empty string, so draw measures and paints an empty label until it is changed.
     */
    private String text = "";

    private Paint circlePaint = new Paint();
    private Paint textPaint;

    public BadgeDrawable(Context context) {
        circlePaint.setColor(Color.RED);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(getIntrinsicHeight() * 0.1f);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * c is a colour resource id, resolved through ContextCompat; invalidateSelf asks the host to
     * redraw with the new colour.
     */
    public void setBadgeColor(Context context, int c){
        circlePaint.setColor(ContextCompat.getColor(context, c));
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect res = getBounds();

        // Centre sits at 95% of the width and 5% of the height, with a radius of 10% of the width;
        // for 100x100 bounds that is a circle of radius 10 centred at (95, 5), which extends past
        // the top and right edges.
        float cx = res.width() * 0.95f;
        float cy = res.height() * 0.05f;

        canvas.drawCircle(cx, cy, res.width() * 0.1f, circlePaint);

        textPaint.getTextBounds(text, 0, text.length(), textBounds);

        // Moving the baseline down by half the measured text height centres the glyphs vertically
        // on cy.
        float textY = cy + (textBounds.height() / 2.0f);

        // For example "7" and "42" are drawn as they are, while "123" is drawn as "99+".
        if(text.length() > 2)  //Currently limit up to 2 digits
            canvas.drawText("99+", cx, textY, textPaint);
        else
            canvas.drawText(text, cx, textY, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        // 0 equals PixelFormat.UNKNOWN.
        return 0;
    }
}
