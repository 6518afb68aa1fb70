/*
 * Forwards touches that land in a larger area to a smaller target view, and setBounds can change
 * both areas after construction. A gesture is captured only if its down event falls inside bounds.
 * While the gesture is captured, later moves and the up event go to the target, and a cancel is
 * forwarded and ends the capture. Coordinates are shifted by the top-left corner of
 * delegateBounds, except when the touch is still within slop but outside the target, where it is
 * placed at the target's centre.
 */
package edu.alrizo.alrizo.control;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * This is a modified version of {@link TouchDelegate} to apply a touch region to a child view that
 * can be updated as needed. {@link TouchDelegate} itself cannot be updated, so if the delegate region
 * needs to be adjusted at a later time, it will not work.
 */
public class UpdatableTouchDelegate extends TouchDelegate {

    public final Rect bounds;
    public final Rect slopBounds;
    public final int touchSlop;
    public final Rect delegateBounds;
    public final View targetView;
    public boolean touchStarted;

    /**
     * touchSlop is read before setBounds because setBounds uses it to grow slopBounds; setBounds
     * does not need targetView, so that is assigned afterwards.
     */
    public UpdatableTouchDelegate(Rect touchBounds, Rect targetBounds, View view) {
        super(touchBounds, view);
        touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        this.bounds = new Rect();
        slopBounds = new Rect();
        this.delegateBounds = new Rect();
        setBounds(touchBounds, targetBounds);
        this.targetView = view;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        boolean hit = true;

        boolean sendToDelegate = false;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (bounds.contains(x, y)) {
                    touchStarted = true;
                    sendToDelegate = true;
                    break;
                }
                touchStarted = false;
                hit = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                sendToDelegate = touchStarted;
                // Once a captured touch leaves slopBounds it is marked a miss, so its coordinates
                // are passed on relative to the target and can fall outside it.
                if (sendToDelegate && !slopBounds.contains(x, y)) {
                    hit = false;
                    break;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                sendToDelegate = touchStarted;
                touchStarted = false;
                break;
            // Actions are compared without masking, so pointer and other events fall here and are
            // not forwarded.
            default:
                hit = false;
                break;
        }
        if (sendToDelegate) {
            if ((!hit || delegateBounds.contains(x, y))) {
                motionEvent.setLocation((float) (x - delegateBounds.left), (float) (y - delegateBounds.top));
            } else {
                motionEvent.setLocation((float) (targetView.getWidth() / 2), (float) (targetView.getHeight() / 2));
            }
            return targetView.dispatchTouchEvent(motionEvent);
        }
        return false;
    }

    /**
     * slopBounds is touchBounds grown by touchSlop on every side; with bounds (0, 0, 100, 100) and
     * a slop of 8 it becomes (-8, -8, 108, 108).
     */
    public void setBounds(Rect touchBounds, Rect targetBounds) {
        bounds.set(touchBounds);
        slopBounds.set(touchBounds);
        Rect slopRect = slopBounds;
        int slop = touchSlop;
        slopRect.inset(-slop, -slop);
        delegateBounds.set(targetBounds);
    }
}
