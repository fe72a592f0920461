/*
 * A Drawable that paints one line of text centred in its bounds, using an anti-aliased paint whose
 * color, alpha and color filter come from the caller. Both constructors take the starting text
 * size from a fixed dimension resource. The second one shrinks that size so the measured text fits
 * within maxWidth.
 */
package com.teltario.aihome.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class TextDrawable extends Drawable {
  private CharSequence text;
  private Paint paint;

  public TextDrawable(Context context, CharSequence text, int color) {
    this.text = text;
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // A color of 0 (fully transparent black) is replaced with white, so transparent text cannot be
    // requested through this argument.
    if (color == 0) {
      color = Color.WHITE;
    }
    paint.setColor(color);
    paint.setTextAlign(Paint.Align.CENTER);
    float defaultTextSize = context.getResources().getDimension(2131166278);
    paint.setTextSize(defaultTextSize);
  }

  public TextDrawable(Context context, CharSequence text, int color, float maxWidth) {
    this.text = text;
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    if (color == 0) {
      color = Color.WHITE;
    }
    paint.setColor(color);
    paint.setTextAlign(Paint.Align.CENTER);
    float defaultSize = context.getResources().getDimension(2131166278);
    paint.setTextSize(defaultSize);
    Rect bounds = new Rect();
    paint.getTextBounds(text.toString(), 0, text.length(), bounds);
    // The size scales by maxWidth over the measured width, so text measuring 200px with maxWidth
    // 150 is drawn at three quarters of the default size.
    if(bounds.width() >= maxWidth)
        paint.setTextSize(defaultSize * maxWidth / bounds.width());
  }


  @Override
  public void draw(Canvas canvas) {
    Rect bounds = getBounds();
    Rect textBounds = new Rect();
    paint.getTextBounds(text.toString(), 0, text.length(), textBounds);
    // Centre alignment places the text around centerX, and the baseline moves down by half the
    // measured text height (integer division) so the glyphs sit roughly centred vertically. The
    // height is measured again on every draw.
    canvas.drawText(
        text.toString(), bounds.centerX(), bounds.centerY() + (textBounds.bottom - textBounds.top) / 2, paint);
  }

  @Override
  public int getOpacity() {
    return PixelFormat.UNKNOWN;
  }

  @Override
  public void setAlpha(int alpha) {
    paint.setAlpha(alpha);
  }

  @Override
  public void setColorFilter (ColorFilter cf) {
    paint.setColorFilter(cf);
  }
}
