/*
 * Paints six ring images stacked on one another. Every ring is scaled by the one factor that fits
 * ring1's width to the view width, and each is rotated about ring1's centre by its own fraction of
 * a shared angle. The bitmaps come from the engine's shared bitmapCache when the view is built. On
 * the first draw where ring1 is still missing, all six are decoded from resources and written back
 * to that cache, so later views reuse them.
 */
package com.teltario.aihome;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.teltario.engine.AiHomeEngine;

public class CustomView extends View {
    private AiHomeEngine engine = null;

    public Bitmap ring1Bitmap = null;
    public Bitmap ring2Bitmap = null;
    public Bitmap ring3Bitmap = null;
    public Bitmap ring4Bitmap = null;
    public Bitmap ring5Bitmap = null;
    public Bitmap ring6Bitmap = null;

    private float rotation = 0f;

    private float bitmapAlpha = 0f;

    public CustomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public CustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        engine = AiHomeEngine.getInstance();
        // Any of these entries may be absent; only ring1 is checked later to decide whether to
        // decode.
        ring1Bitmap = (Bitmap) engine.bitmapCache.get("ring1");
        ring2Bitmap = (Bitmap) engine.bitmapCache.get("ring2");
        ring3Bitmap = (Bitmap) engine.bitmapCache.get("ring3");
        ring4Bitmap = (Bitmap) engine.bitmapCache.get("ring4");
        ring5Bitmap = (Bitmap) engine.bitmapCache.get("ring5");
        ring6Bitmap = (Bitmap) engine.bitmapCache.get("ring6");
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // The six slots are filled together, so a non-null ring1 is taken to mean the other five
        // are loaded too.
        if(ring1Bitmap == null)
        {
            // engine.pendingCount chooses between two sets of six resource images: exactly 2 picks
            // the first set, and any other value picks the second.
            if(engine.pendingCount == 2)
            {
                ring1Bitmap = BitmapFactory.decodeResource(this.getContext().getResources(), 2131231353);
                ring2Bitmap = BitmapFactory.decodeResource(this.getContext().getResources(), 2131231355);
                ring3Bitmap = BitmapFactory.decodeResource(this.getContext().getResources(), 2131231357);
                ring4Bitmap = BitmapFactory.decodeResource(this.getContext().getResources(), 2131231359);
                ring5Bitmap = BitmapFactory.decodeResource(this.getContext().getResources(), 2131231361);
                ring6Bitmap = BitmapFactory.decodeResource(this.getContext().getResources(), 2131231363);
            }
            else
            {
                ring1Bitmap = BitmapFactory.decodeResource(this.getContext().getResources(), 2131231352);
                ring2Bitmap = BitmapFactory.decodeResource(this.getContext().getResources(), 2131231354);
                ring3Bitmap = BitmapFactory.decodeResource(this.getContext().getResources(), 2131231356);
                ring4Bitmap = BitmapFactory.decodeResource(this.getContext().getResources(), 2131231358);
                ring5Bitmap = BitmapFactory.decodeResource(this.getContext().getResources(), 2131231360);
                ring6Bitmap = BitmapFactory.decodeResource(this.getContext().getResources(), 2131231362);
            }

            // Writing back to the shared cache lets the next CustomView constructor find the
            // images without decoding them again.
            engine.bitmapCache.put("ring1", ring1Bitmap);
            engine.bitmapCache.put("ring2", ring2Bitmap);
            engine.bitmapCache.put("ring3", ring3Bitmap);
            engine.bitmapCache.put("ring4", ring4Bitmap);
            engine.bitmapCache.put("ring5", ring5Bitmap);
            engine.bitmapCache.put("ring6", ring6Bitmap);

        }

        int viewWidth = this.getWidth();
        // A 1080 px wide view with a 540 px wide ring1 gives 2.0, and that uniform factor is
        // applied to both axes of every ring.
        float widthScale = (float) viewWidth / (float) ring1Bitmap.getWidth();

        Matrix matrix;

        matrix = new Matrix();
        matrix.reset();
        // Rotation comes first, about ring1's centre in bitmap pixels, and scaling then maps the
        // result into view coordinates. Rings alternate direction at rotation/64, /32 and /16
        // degrees, so a rotation of 640 gives -10, 10, -20, 20, -40 and 40 degrees for rings 1 to
        // 6.
        matrix.postRotate(rotation * -1.0f / 64.0f / 1.0f, ring1Bitmap.getWidth()/2, ring1Bitmap.getHeight()/2);
        matrix.postScale(widthScale, widthScale);
        canvas.drawBitmap(ring1Bitmap, matrix, null);

        // The one Matrix is reset before each ring so that the transforms do not compound.
        matrix.reset();
        matrix.postRotate(rotation / 64.0f / 1.0f, ring1Bitmap.getWidth()/2, ring1Bitmap.getHeight()/2);
        matrix.postScale(widthScale, widthScale);
        canvas.drawBitmap(ring2Bitmap, matrix, null);

        matrix.reset();
        matrix.postRotate(rotation * -1.0f / 32.0f / 1.0f, ring1Bitmap.getWidth()/2, ring1Bitmap.getHeight()/2);
        matrix.postScale(widthScale, widthScale);
        canvas.drawBitmap(ring3Bitmap, matrix, null);

        matrix.reset();
        matrix.postRotate(rotation / 32.0f / 1.0f, ring1Bitmap.getWidth()/2, ring1Bitmap.getHeight()/2);
        matrix.postScale(widthScale, widthScale);
        canvas.drawBitmap(ring4Bitmap, matrix, null);

        matrix.reset();
        matrix.postRotate(rotation * -1.0f / 16.0f / 1.0f, ring1Bitmap.getWidth()/2, ring1Bitmap.getHeight()/2);
        matrix.postScale(widthScale, widthScale);
        canvas.drawBitmap(ring5Bitmap, matrix, null);

        matrix.reset();
        matrix.postRotate(rotation / 16.0f / 1.0f, ring1Bitmap.getWidth()/2, ring1Bitmap.getHeight()/2);
        matrix.postScale(widthScale, widthScale);
        canvas.drawBitmap(ring6Bitmap, matrix, null);
    }

    void setBitmapAlpha(float alpha) {
        bitmapAlpha = alpha;
    }
}
