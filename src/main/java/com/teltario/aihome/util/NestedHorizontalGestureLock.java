/*
 * Keeps parent views from taking over a horizontal drag that starts in a nested view. The view
 * passes each of its touch events in. Once a move is judged horizontal, it asks the parent chain
 * not to intercept for the rest of the gesture.
 */
package com.teltario.aihome.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

public class NestedHorizontalGestureLock {
    /**
     * Point where the finger landed. MOVE never updates it, so distances are measured from the
     * down point.
     */
    private float lastX, lastY;
    private final int touchSlop;
    private boolean isDragging = false;

    public NestedHorizontalGestureLock(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void handleTouchEvent(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                isDragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // Once locked, later moves skip this test until the next ACTION_DOWN resets
                // isDragging. With a slop of 8 px, a move of dx 10, dy 4 locks, and dx 10, dy 12
                // does not.
                if (!isDragging) {
                    float dx = Math.abs(event.getX() - lastX);
                    float dy = Math.abs(event.getY() - lastY);
                    // Lock once the move passes the touch slop and is more horizontal than vertical
                    if (dx > touchSlop && dx > dy) {
                        ViewParent parent = view.getParent();
                        if (parent != null) {
                            // The request travels up through every ancestor, so none of them
                            // intercepts the remaining events of this gesture.
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                        isDragging = true;
                    }
                }
                break;
        }
    }
}
