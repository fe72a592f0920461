/*
 * Draws a moving white highlight over a standard ProgressBar, visible only over the filled part. A
 * repeating ValueAnimator sweeps glowPosition from 0 to 1, and each frame invalidates the view.
 * onDraw then rebuilds a horizontal gradient centred at that fraction of the width and paints it
 * through a clip limited to the current progress.
 */
package com.teltario.aihome.commonui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

public class GlowProgressBar extends ProgressBar {

    private Paint paint;
    private ValueAnimator animator;
    /**
     * Fraction of the width, from 0 to 1, where the gradient's opaque centre sits.
     */
    private float glowPosition = 0.0f;
    private int glowColor = Color.parseColor("#FFFFFFFF");

    public GlowProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        startAnimation();
    }

    private void updatePhase(ValueAnimator animation) {
        glowPosition = (float) animation.getAnimatedValue();
        invalidate();
    }

    private void startAnimation() {
        // One sweep takes 1500 ms at constant speed and repeats indefinitely, starting from the
        // constructor.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());

        animator.addUpdateListener(animation -> {
            updatePhase(animation);
        });
        animator.start();
    }

    private void updateShader(int width) {
        // Example: width 400 and glowPosition 0.5 give a band from 180 to 220 px with the opaque
        // centre at 200. CLAMP extends the transparent end colours outside the band, so the rest
        // of the bar is untouched.
        float glowRange = width * 0.05f; // 光效範圍為進度條的10%
        int transparentColor = 0;
        LinearGradient gradient = new LinearGradient(
                width * glowPosition - glowRange, 0, width * glowPosition + glowRange, 0,
                new int[]{transparentColor,
                        Color.parseColor("#80FFFFFF"), // 50% 透明度的亮區
                        glowColor,                    // 100% 不透明的中心亮區
                        Color.parseColor("#80FFFFFF"), // 50% 透明度的亮區
                        transparentColor},
                new float[]{0, 0.3f, 0.5f, 0.7f, 1}, // 過渡位置
                Shader.TileMode.CLAMP);
        paint.setShader(gradient);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the per-frame update callbacks once the view leaves the window.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        updateShader(width);

        // 繪製光效
        float progressWidth = (float) getProgress() / getMax() * width;
        // Example: progress 30 of max 100 on a 400 px bar clips to 120 px, so the glow shows only
        // while its band overlaps the first 120 px.
        canvas.save();
        canvas.clipRect(0, 0, progressWidth, height);
        canvas.drawRect(0, 0, width, height, paint);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilds the gradient for the new width; onDraw also rebuilds it before every draw.
        updateShader(w);
    }
}
