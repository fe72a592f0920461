/*
 * Custom view that draws five layered ring bitmaps, all scaled and centred to fit the outer ring's
 * size, and turns them a little further on each draw to animate them. The bitmaps are decoded once
 * in the constructor and freed by recycleBitmaps. Each refresh call invalidates the view, and
 * onDraw advances a shared rotation angle before composing every layer with its own matrix. The
 * fourth ring turns the opposite way to the rest.
 */
package com.teltario.aihome.gamemode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

public class GameRingView extends View {
    private float baseSpeed = 18f;
    /**
     * Degrees added per draw: 18 / 30 = 0.6. The static framesPerRotation is initialised before
     * instance fields, so this sees 30.
     */
    private float rotationStep = baseSpeed/GameRingView.framesPerRotation;
    private Bitmap ringFirst = null;
    private Bitmap ringSecond = null;
    private Bitmap ringThird = null;
    private Bitmap ringFourth = null;
    private Bitmap ringOuter = null;

    private float rotationAngle = 0f;

    /**
     * Before layout, getWidth and getHeight return 0, so onDraw reads the real size on each draw.
     */
    private float viewWidth = getWidth();
    private float viewHeight = getHeight();

    protected static int  framesPerRotation = 30;

    public GameRingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameRingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringFirst = BitmapFactory.decodeResource(getContext().getResources(),
                2131231918);
        ringSecond = BitmapFactory.decodeResource(getContext().getResources(),
                2131231919);
        ringThird = BitmapFactory.decodeResource(getContext().getResources(),
                2131231920);
        ringFourth = BitmapFactory.decodeResource(getContext().getResources(),
                2131231921);
        ringOuter = BitmapFactory.decodeResource(getContext().getResources(),
                2131231922);
    }

    /**
     * onDraw reads all five fields without checks, so the view must not be drawn again after this
     * call. Setting the fields to null drops the references to the recycled bitmaps.
     */
    public void recycleBitmaps() {
        ringFirst.recycle();
        ringSecond.recycle();
        ringThird.recycle();
        ringFourth.recycle();
        ringOuter.recycle();

        ringFirst = null;
        ringSecond = null;
        ringThird = null;
        ringFourth = null;
        ringOuter = null;
    }

    /**
     * Each call schedules one onDraw, which moves the rings by one rotationStep. Animation speed
     * therefore follows how often the caller refreshes.
     */
    public void refresh() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        viewWidth = getWidth();
        viewHeight = getHeight();

        // Fit-inside scaling taken from the outer ring. A 600x400 view with a 300x300 bitmap gives
        // scale min(2, 1.33) = 1.33 and offsets dx = (600 - 400) / 2 = 100, dy = 0. The other
        // rings reuse this scale and offset, so they line up only if their bitmaps share the outer
        // ring's size.
        float viewScale = Math.min(viewWidth/ringOuter.getWidth(), viewHeight/ringOuter.getHeight());
        float dx = (viewWidth - viewScale*ringOuter.getWidth())/2;
        float dy = (viewHeight - viewScale*ringOuter.getHeight())/2;


        rotationAngle += rotationStep;
        Matrix matrix = new Matrix();

        matrix.reset();
        // Rotation is applied first so that the pivot is the bitmap's own centre in bitmap pixels
        // (integer-halved). Scaling and centring then move the result into view space.
        matrix.postRotate(rotationAngle, ringOuter.getWidth()/2, ringOuter.getHeight()/2);
        matrix.postScale(viewScale, viewScale);
        matrix.postTranslate(dx, dy);
        canvas.drawBitmap(ringOuter, matrix, null);

        matrix.reset();
        // The negated angle makes this ring counter-rotate against the others.
        matrix.postRotate(-rotationAngle, ringFourth.getWidth()/2, ringFourth.getHeight()/2);
        matrix.postScale(viewScale, viewScale);
        matrix.postTranslate(dx, dy);
        canvas.drawBitmap(ringFourth, matrix, null);

        matrix.reset();
        matrix.postRotate(rotationAngle, ringThird.getWidth()/2, ringThird.getHeight()/2);
        matrix.postScale(viewScale, viewScale);
        matrix.postTranslate(dx, dy);
        canvas.drawBitmap(ringThird, matrix, null);

        matrix.reset();
        matrix.postRotate(rotationAngle, ringSecond.getWidth()/2, ringSecond.getHeight()/2);
        matrix.postScale(viewScale, viewScale);
        matrix.postTranslate(dx, dy);
        canvas.drawBitmap(ringSecond, matrix, null);

        matrix.reset();
        matrix.postRotate(rotationAngle, ringFirst.getWidth()/2, ringFirst.getHeight()/2);
        matrix.postScale(viewScale, viewScale);
        matrix.postTranslate(dx, dy);
        // Layers are drawn starting with the outer ring, so the first ring, drawn last, ends up on
        // top of the others.
        canvas.drawBitmap(ringFirst, matrix, null);
    }
}
