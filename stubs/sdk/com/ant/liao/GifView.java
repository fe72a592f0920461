// Stand-in for GifView (com.ant.liao), a GIF-playing view that no package registry serves. It shows
// the GIF resource it is given, animated through android.graphics.Movie, or its first frame as a
// still picture where Movie cannot decode it.
package com.ant.liao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {
    /** When the image shows while it is decoded; decoding here is done at once, so each shows it whole. */
    public enum GifImageType {
        COVER
    }

    private Movie movie;
    private Bitmap still;
    private long movieStart;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifImage(int resId) {
        movie = null;
        still = null;
        try (InputStream in = getResources().openRawResource(resId)) {
            movie = Movie.decodeStream(in);
        } catch (IOException | RuntimeException | LinkageError e) {
            movie = null;
        }
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            movie = null;
            still = BitmapFactory.decodeResource(getResources(), resId);
        }
        movieStart = 0;
        requestLayout();
        invalidate();
    }

    /** Decoding is done at once (setGifImage), so the type changes nothing. */
    public void setGifImageType(GifImageType type) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = movie != null ? movie.width() : still != null ? still.getWidth() : 0;
        int h = movie != null ? movie.height() : still != null ? still.getHeight() : 0;
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie != null) {
            long now = SystemClock.uptimeMillis();
            if (movieStart == 0) {
                movieStart = now;
            }
            int duration = movie.duration();
            movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
            movie.draw(canvas, getPaddingLeft(), getPaddingTop());
            if (duration > 0) {
                postInvalidateOnAnimation();
            }
        } else if (still != null) {
            canvas.drawBitmap(still, getPaddingLeft(), getPaddingTop(), null);
        }
    }
}
