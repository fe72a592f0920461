/*
 * Drawer-arrow icon that draws the normal arrow or hamburger and then, while badgeVisible is true,
 * a filled dot in the top-right area in the app's error_red colour. setBadgeVisible switches the
 * dot and redraws only on a real change.
 */
package com.teltario.aihome.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

import com.teltario.aihome.R;

public class BadgeDrawerArrowDrawable extends DrawerArrowDrawable {
    /**
     * Starts true, so the dot shows until setBadgeVisible(false) is called.
     */
    private boolean badgeVisible = true;

    private Paint circlePaint = new Paint();
    private Paint textPaint;

    public BadgeDrawerArrowDrawable(Context context) {
        super(context);

        circlePaint.setColor(context.getResources().getColor(R.color.error_red));
        circlePaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(getIntrinsicHeight() * 0.1f);
    }

    @Override
    public void draw(Canvas canvas) {
        // The arrow is drawn first so the dot paints over it.
        super.draw(canvas);

        if (!badgeVisible)
            return;

        // draw badge
        Rect res = getBounds();

        // Same geometry as BadgeDrawable: for 48-wide bounds the dot has radius 4.8 and is centred
        // at 45.6 across.
        float cx = res.width() * 0.95f;
        float cy = res.height() * 0.05f;

        canvas.drawCircle(cx, cy, res.width() * 0.1f, circlePaint);
    }

    public void setBadgeVisible(boolean visible) {
        // Calling with the current value does nothing, which avoids redundant invalidations.
        if (badgeVisible != visible) {
            badgeVisible = visible;
            invalidateSelf();
        }
    }
}
