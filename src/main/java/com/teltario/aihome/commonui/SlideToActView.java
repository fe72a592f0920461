/*
 * A pill-shaped slider with a track that fills the view and a round thumb whose left edge sits at
 * progress times (width minus height). A drag begins only if the touch starts within the leftmost
 * height pixels, the thumb's resting area. Each move shifts progress by the finger's horizontal
 * travel, scaled to the track length and clamped to 0..1. On release or cancel, the listener fires
 * if progress reached 0.99; otherwise the thumb animates back to 0.
 */
package com.teltario.aihome.commonui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class SlideToActView extends View {

    public interface OnSlideCompleteListener {
        void onSlideComplete();
    }

    /**
     * Fraction of travel: 0 puts the thumb at the left end and 1 at the right end.
     */
    private float progress = 0f; // 0 ~ 1
    private boolean dragging = false;
    /**
     * X of the previous event, so each move adds only the delta since the last one.
     */
    private float downX;

    private Paint trackPaint;
    private Paint thumbPaint;
    private RectF trackRect = new RectF();
    private OnSlideCompleteListener listener;

    public SlideToActView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setShadowLayer(8f, 0, 4, Color.parseColor("#40000000"));
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        trackPaint.setColor(Color.parseColor("#E53E3E"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();

        // 背景
        trackRect.set(0, 0, width, height);
        // A corner radius of half the height makes both ends fully round.
        canvas.drawRoundRect(trackRect, height / 2f, height / 2f, trackPaint);


        // 拖曳按鈕
        float thumbX = progress * (width - height);
        float thumbCenter = thumbX + height / 2f;

        // The radius is 8 px less than half the height, which leaves an 8 px margin to the track
        // edge.
        canvas.drawCircle(thumbCenter, height / 2f, height / 2f - 8f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // This tests the resting position, not where the thumb currently is, so a drag can
                // only start from the left end.
                if (event.getX() <= getHeight()) {
                    dragging = true;
                    downX = event.getX();
                    return true;
                }
                return false;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float deltaX = event.getX() - downX;
                    downX = event.getX();
                    // Example: with width 500 and height 100, a 40 px move adds 40/400 = 0.1 to
                    // progress.
                    progress = Math.max(0f, Math.min(1f, progress + deltaX / (getWidth() - getHeight())));
                    invalidate();
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // When the listener fires, progress stays at the end. If progress is complete
                    // but no listener is set, control falls through and the thumb still springs
                    // back.
                    if (progress >= 0.99f) {
                        if (listener != null) {
                            listener.onSlideComplete();
                            return true;
                        }
                    }
                    // 未完成拖曳，自動回彈
                    animateToStart();
                    return true;
                }
                break;
        }
        return false;
    }

    private void animateToStart() {
        // Animates from the current progress to 0 over 200 ms, and each frame goes through
        // updateProgress.
        ValueAnimator animator = ValueAnimator.ofFloat(progress, 0f);
        animator.setDuration(200);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(this::updateProgress);
        animator.start();
    }

    private void updateProgress(ValueAnimator v) {
        progress = (float) v.getAnimatedValue();
        invalidate();
    }

    public void setOnSlideCompleteListener(OnSlideCompleteListener listener) {
        this.listener = listener;
    }

}
