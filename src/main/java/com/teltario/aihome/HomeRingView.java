/*
 * Draws four ring bitmaps over a square design space 720 units wide, centred in the view, each
 * spun about its own centre at its own rate and direction and squashed vertically by the zoom
 * given to setRingTransform. The engine's pendingCount chooses the bitmap set, with 2 selecting
 * the _rog drawables. Decoded bitmaps and the value they were chosen for are stored in
 * engine.commitsById, and each new instance reads them back in its constructor, so decoding
 * happens again only when none are cached or pendingCount has changed.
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

public class HomeRingView extends View {
    private AiHomeEngine engine = null;
    private Integer currentTheme = 0;
    public Bitmap ring1 = null;
    public Bitmap ring2 = null;
    public Bitmap ring3 = null;
    public Bitmap ring4 = null;
    private float ringRotation = 0;
    private float ringZoom = 1.0f;
    /**
     * getWidth() and getHeight() are 0 while fields initialise, before any layout; onDraw
     * refreshes these fields on every draw.
     */
    public float gw = getWidth();
    public float gh = getHeight();
    public float gwp = 0.123f;
    public float ghp = 0.123f;
    public float rw = 0.123f;
    public float RX = 0.0f;
    public float RY = 0.0f;
    public float rScale = 1.0f;
    public float rrScale = 1.0f;

    public void setRingTransform(float rotation, float zoom) {
        this.ringRotation = rotation;
        this.ringZoom = zoom;
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Reload the ring bitmaps when the theme changed and share them through the engine cache
        if (ring1 == null || currentTheme != engine.pendingCount) {
            currentTheme = engine.pendingCount;
            if (engine.pendingCount == 2) {
                ring1 = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.home_ring01_rog);
                ring2 = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.home_ring02_rog);
                ring3 = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.home_ring03_rog);
                ring4 = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.home_ring04_rog);
            } else {
                ring1 = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.home_ring01);
                ring2 = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.home_ring02);
                ring3 = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.home_ring03);
                ring4 = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.home_ring04);
            }
            
            // Caching here lets later instances start with these bitmaps instead of decoding
            // again.
            engine.commitsById.put("HomeRingView.currentTheme", currentTheme);
            engine.commitsById.put("HomeRingView.ring1", ring1);
            engine.commitsById.put("HomeRingView.ring2", ring2);
            engine.commitsById.put("HomeRingView.ring3", ring3);
            engine.commitsById.put("HomeRingView.ring4", ring4);
        }

        gw = getWidth();
        gh = getHeight();
        // Example: a 1080x1440 view gives gwp 1.5 and ghp 2.0, so rw is 1.5, RX is 0 and RY is
        // 180, centring a 1080 px square vertically.
        gwp = gw / 720.0f;
        ghp = gh / 720.0f;
        rw = gwp < ghp ? gwp : ghp;
        RX = gw>gh ? (gw-gh)/2.0f : 0.0f;
        RY = gh>gw ? (gh-gw)/2.0f : 0.0f;
        // rScale maps the bitmap to the 720-unit width, so a 360 px wide ring gives rScale 2 and,
        // in the example above, rrScale 3, drawing it 1080 px wide. All four rings use ring1's
        // scale.
        rScale = 720.0f / ring1.getWidth();
        rrScale = rScale * rw;
        
        Matrix iconMatrix = new Matrix();
        float startY = 280;

        float v1 = 64f;
        float v2 = 32f;
        float v3 = 0.5f;

        // At zoom 1 y is 0; at zoom 0.5 with rw 1.5 it is 280*1.5*0.5/0.5 = 420 px, pushing the
        // flattened rings down. Dividing y by 1.03 or 1.06 below drops ring2, ring3 and ring4
        // slightly less.
        float y = (startY * rw * (1-ringZoom)/v3);
            iconMatrix.reset();
            // The steps apply in order: rotate about the bitmap's own centre, scale from the
            // origin with the y scale reduced by ringZoom, then move into the centred square.
            // ring1 and ring2 turn at 1/64 of ringRotation in opposite directions, ring3 and ring4
            // twice as fast at 1/32.
            iconMatrix.postRotate( ringRotation * (-1.0f) / v1 / 1f, ring1.getWidth() / 2, ring1.getHeight() / 2 );
            iconMatrix.postScale(rrScale*1f, rrScale*ringZoom );
            iconMatrix.postTranslate(0.0f + RX, y / 1f + RY);
        canvas.drawBitmap(ring1, iconMatrix, null);

            iconMatrix.reset();
            iconMatrix.postRotate( ringRotation / v1 / 1f, ring2.getWidth() / 2, ring2.getHeight() / 2 );
            iconMatrix.postScale(rrScale*1f, rrScale*ringZoom );
            iconMatrix.postTranslate( 0.0f + RX, y/1.03f + RY );
        canvas.drawBitmap(ring2, iconMatrix, null);

            iconMatrix.reset();
            iconMatrix.postRotate( ringRotation * (-1.0f) /v2/ 1f, ring3.getWidth() / 2, ring3.getHeight() / 2);
            iconMatrix.postScale(rrScale*1f, rrScale*ringZoom );
            iconMatrix.postTranslate(0.0f + RX, y/1.06f + RY);
        canvas.drawBitmap(ring3, iconMatrix, null);

            iconMatrix.reset();
            iconMatrix.postRotate(ringRotation / v2 / 1f, ring4.getWidth() / 2, ring4.getHeight() / 2);
            iconMatrix.postScale(rrScale*1f, rrScale*ringZoom );
            iconMatrix.postTranslate(0.0f + RX, y/1.03f + RY);
        canvas.drawBitmap(ring4, iconMatrix, null);

    }

    void setRingAlpha(float alpha) {
    }

    public HomeRingView(Context context) {
        this(context, null, 0);
    }

    public HomeRingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public HomeRingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        engine = AiHomeEngine.getInstance();
        // On first use these entries may be absent; a null ring1 makes onDraw decode and cache the
        // bitmaps.
        currentTheme = (Integer)engine.commitsById.get("HomeRingView.currentTheme");
        ring1 = (Bitmap)engine.commitsById.get("HomeRingView.ring1");
        ring2 = (Bitmap)engine.commitsById.get("HomeRingView.ring2");
        ring3 = (Bitmap)engine.commitsById.get("HomeRingView.ring3");
        ring4 = (Bitmap)engine.commitsById.get("HomeRingView.ring4");
    }

}
