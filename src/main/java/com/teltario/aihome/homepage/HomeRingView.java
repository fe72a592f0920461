/*
 * Draws four stacked ring bitmaps that spin and slide according to a rotation and a scale, which
 * updateRingState stores before asking for a redraw. The bitmaps, and the theme they were decoded
 * for, live in the engine's commitsById map. The constructor pulls them out of that map. onDraw
 * decodes a fresh set and writes it back when the view has no first ring or when the engine's
 * pendingCount differs from the stored theme. Each onDraw also recomputes the public layout fields
 * from the current view size, and HomeRtFragment reads canvasScale from here to size its own
 * views.
 */
package com.teltario.aihome.homepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.teltario.engine.AiHomeEngine;

public class HomeRingView extends View {
    private AiHomeEngine engine = null;
    /**
     * Theme value that the held bitmaps were decoded for; onDraw compares it with
     * engine.pendingCount.
     */
    private Integer currentTheme = 0;
    /**
     * Public so HomeRtFragment.onDestroyView can drop them; a null ring1 makes the next onDraw
     * decode all four again.
     */
    public Bitmap ring1 = null;
    public Bitmap ring2 = null;
    public Bitmap ring3 = null;
    public Bitmap ring4 = null;
    /**
     * Last value from updateRingState; onDraw divides it by 64 or 32 to get each ring's angle in
     * degrees.
     */
    private float rotation = 0.0f;
    /**
     * Vertical squash applied to every ring and the input of the slide distance; 1 leaves the
     * rings unsquashed at their base position.
     */
    private float scale = 1.0f;
    private float alpha = 0.0f;
    /**
     * getWidth and getHeight return 0 while the view is being constructed, so these hold 0 until
     * onDraw sets them from the laid-out size.
     */
    public float viewWidth = getWidth();
    public float viewHeight = getHeight();
    /**
     * Pixels per unit of the 720-unit square that onDraw fits into the view; the first onDraw
     * replaces the initial value, and HomeRtFragment.refreshContent compares it with its saved
     * scale to decide when to resize.
     */
    public float canvasScale = 0.123f;
    public float widthScale = 0.123f;
    public float heightScale = 0.123f;
    /**
     * Margins that centre that square along the longer side; at most one of the two is non-zero.
     */
    public float offsetX = 0;
    public float offsetY = 0;
    /**
     * ringScale = baseScale * canvasScale, where baseScale maps ring1's bitmap width onto 720
     * units.
     */
    public float ringScale = 1.0f;
    public float baseScale = 1.0f;

    public HomeRingView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public HomeRingView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        // If the map yields null for ring1, onDraw decodes the bitmaps on its first pass.
        engine = AiHomeEngine.getInstance();
        // Ring bitmaps are cached on the engine and reused across view instances
        currentTheme = (Integer) engine.commitsById.get("HomeRingView.currentTheme");
        ring1 = (Bitmap) engine.commitsById.get("HomeRingView.ring1");
        ring2 = (Bitmap) engine.commitsById.get("HomeRingView.ring2");
        ring3 = (Bitmap) engine.commitsById.get("HomeRingView.ring3");
        ring4 = (Bitmap) engine.commitsById.get("HomeRingView.ring4");
    }

    /**
     * HomeRtFragment calls this on each timer tick with its scroll offset and drag ratio;
     * invalidate only schedules onDraw, so several calls before a frame are drawn once with the
     * latest values.
     */
    public void updateRingState(float rotation, float scale) {
        this.rotation = rotation;
        this.scale = scale;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reload the ring bitmaps when none are cached or the theme has changed
        if (ring1 == null || currentTheme != engine.pendingCount) {
            currentTheme = engine.pendingCount;
            // pendingCount 2 picks one resource set; every other value picks the other.
            if (engine.pendingCount == 2) {
                ring1 = BitmapFactory.decodeResource(getContext().getResources(), 2131232058);
                ring2 = BitmapFactory.decodeResource(getContext().getResources(), 2131232060);
                ring3 = BitmapFactory.decodeResource(getContext().getResources(), 2131232062);
                ring4 = BitmapFactory.decodeResource(getContext().getResources(), 2131232064);
            }
            else {
                ring1 = BitmapFactory.decodeResource(getContext().getResources(), 2131232057);
                ring2 = BitmapFactory.decodeResource(getContext().getResources(), 2131232059);
                ring3 = BitmapFactory.decodeResource(getContext().getResources(), 2131232061);
                ring4 = BitmapFactory.decodeResource(getContext().getResources(), 2131232063);
            }
            // Writing the new set back lets later instances start from it in their constructor
            // instead of decoding again.
            engine.commitsById.put("HomeRingView.currentTheme", currentTheme);
            engine.commitsById.put("HomeRingView.ring1", ring1);
            engine.commitsById.put("HomeRingView.ring2", ring2);
            engine.commitsById.put("HomeRingView.ring3", ring3);
            engine.commitsById.put("HomeRingView.ring4", ring4);
        }

        viewWidth = (float)getWidth();
        viewHeight = (float)getHeight();
        // Example: a 1080 x 1920 view gives widthScale 1.5 and heightScale about 2.67, so
        // canvasScale is the smaller 1.5, offsetX is 0 and offsetY is (1920 - 1080) / 2 = 420,
        // which centres a 1080-pixel square.
        widthScale = (float)getWidth() / 720.0f;
        heightScale = (float)getHeight() / 720.0f;
        if (widthScale < heightScale)
            canvasScale = widthScale;
        else
            canvasScale = heightScale;
        offsetX = viewWidth > viewHeight ? (viewWidth - viewHeight) / 2.0f : 0.0f;
        offsetY = viewHeight > viewWidth ? (viewHeight - viewWidth) / 2.0f : 0.0f;
        // All four rings share this factor, taken from ring1's width, so ring2 to ring4 keep their
        // size relative to ring1; a 360-pixel ring1 gives baseScale 2 and, with canvasScale 1.5,
        // ringScale 3.
        baseScale = 720.0f / ring1.getWidth();
        ringScale = baseScale * canvasScale;

        Matrix matrix = new Matrix();
        float baseDistance = 280.0f * canvasScale;
        // distance = 560 * canvasScale * (1 - scale): scale 1 gives 0, scale 0.5 gives 280 *
        // canvasScale, and lower scales push further down; dividing by 1.03 and 1.06 places
        // ring2/ring4 and ring3 slightly above ring1 whenever distance is positive.
        float distance = baseDistance * (1.0f - scale) / 0.5f;
        float ringDistance = distance / 1.0f;
        float ring2Distance = distance / 1.03f;
        float ring3Distance = distance / 1.06f;
        float ring4Distance = ring2Distance;

        // Each ring's matrix first rotates about the bitmap's centre in its own pixels (integer
        // halves). It then scales by ringScale horizontally and by scale * ringScale vertically,
        // and finally moves down by the ring's distance plus the centring offsets.
        matrix.reset();
        // Ring1 and ring3 turn against the rotation value and ring2 and ring4 turn with it; the
        // 1/32 pair turns twice as fast as the 1/64 pair.
        matrix.postRotate((rotation * -1.0f) / 64.0f / 1.0f, ring1.getWidth() / 2, ring1.getHeight() / 2);
        matrix.postScale(ringScale, scale * ringScale);
        matrix.postTranslate(0 + offsetX, ringDistance + offsetY);
        canvas.drawBitmap(ring1, matrix, null);

        matrix.reset();
        matrix.postRotate(rotation / 64.0f / 1.0f, ring2.getWidth() / 2, ring2.getHeight() / 2);
        matrix.postScale(ringScale, scale * ringScale);
        matrix.postTranslate(0 + offsetX, ring2Distance + offsetY);
        canvas.drawBitmap(ring2, matrix, null);

        matrix.reset();
        matrix.postRotate((rotation * -1.0f) / 32.0f / 1.0f, ring3.getWidth() / 2, ring3.getHeight() / 2);
        matrix.postScale(ringScale, scale * ringScale);
        matrix.postTranslate(0 + offsetX, ring3Distance + offsetY);
        canvas.drawBitmap(ring3, matrix, null);

        matrix.reset();
        matrix.postRotate(rotation / 32.0f / 1.0f, ring4.getWidth() / 2, ring4.getHeight() / 2);
        matrix.postScale(ringScale, scale *  ringScale);
        matrix.postTranslate(0 + offsetX, ring4Distance + offsetY);
        // Later rings draw over earlier ones, so ring4 ends up on top.
        canvas.drawBitmap(ring4, matrix, null);
    }

    void setRingAlpha(float alpha) {
        this.alpha = alpha;
    }
}
