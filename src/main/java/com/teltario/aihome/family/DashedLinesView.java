/*
 * Draws lineCount horizontal dashed lines across the view. The lines are either spread evenly over
 * its height or placed at a fixed start offset and spacing, given in dp through configure;
 * setEvenLines switches back to even spacing.
 */
package com.teltario.aihome.family;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.teltario.aihome.util.ThemeUtil;

public class DashedLinesView extends View {

    private final Paint paint;

    private int lineCount = 4;
    private float lineStart = 0;
    private float lineSpacing = 0;

    public DashedLinesView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Stroke width and dash lengths are given in dp and scaled by density, giving 1dp lines
        // with 6dp dashes and 4dp gaps.
        float density = getResources().getDisplayMetrics().density;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1 * density);
        paint.setColor(ThemeUtil.getThemeColor(context, 2130968988));
        paint.setPathEffect(new DashPathEffect(new float[]{6 * density, 4 * density}, 0));

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Arguments are in dp. Example at density 2: configure(3, 10, 20) gives lineStart 20px and
     * lineSpacing 40px, so lines fall at y = 60, 100 and 140; the first line sits one spacing
     * below lineStart. A spacing of 0 falls back to even placement.
     */
    public void configure(int lines, int lineStart, int lineSpacing) {
        float density = getResources().getDisplayMetrics().density;
        lineCount = lines;
        this.lineStart = lineStart * density;
        this.lineSpacing = lineSpacing * density;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float strokeWidth = paint.getStrokeWidth();
        // Each line is inset by one stroke width at both ends.
        float endX = getWidth() - strokeWidth;
        for (int i = 1; i <= lineCount; i++) {
            float y;
            if (lineSpacing > 0) {
                y = lineStart + i * lineSpacing;
            } else {
                // Even placement splits the height into lineCount + 1 gaps, so no line touches the
                // top or bottom edge; for a height of 100 and four lines, y = 20, 40, 60, 80.
                y = (float) (getHeight() * i) / (lineCount + 1);
            }
            canvas.drawLine(strokeWidth, y, endX, y, paint);
        }
    }

    public void setEvenLines(int lines) {
        lineCount = lines;
        lineSpacing = 0;
        lineStart = 0;
        invalidate();
    }
}
