/*
 * Turns gesture detector events into drag and fling calls on a FlingCallback, and animates flings
 * with an OverScroller. A down event stops any running fling and tells the callback that it
 * paused. A fling restarts the scroller from the callback's start point, within its bounds. The
 * position only advances when continueFling is called again, so the caller has to keep calling it
 * while the fling runs.
 */
package com.brivitra.patientengagement.pdfviewer.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.OverScroller;

public class FlingGestureListener implements GestureDetector.OnGestureListener {

    private OverScroller scroller;
    private FlingCallback listener;

    public FlingGestureListener(Context context, FlingCallback listener) {
        this.scroller = new OverScroller(context);
        this.listener = listener;
    }

    /**
     * Advances the scroller to the current time and reports the current and final positions. Once
     * the animation has finished, it reports nothing.
     */
    public void continueFling() {
        if (scroller.computeScrollOffset()) {
            listener.onFling(scroller.getCurrX(), scroller.getCurrY(), scroller.getFinalX(), scroller.getFinalY());
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
            listener.onFlingPaused();
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Stops any fling in progress, so the new one starts from the callback's current start
        // point.
        scroller.forceFinished(true);
        int startX = listener.getFlingStartX(),
                startY = listener.getFlingStartY(),
                minX = listener.getFlingMinX(),
                maxX = listener.getFlingMaxX(),
                minY = listener.getFlingMinY(),
                maxY = listener.getFlingMaxY();
        // Velocities are negated, so the reported position moves opposite to the finger, like a
        // scroll offset.
        scroller.fling(startX, startY, (int)-velocityX, (int)-velocityY, minX, maxX, minY, maxY);
        continueFling();
        return true;
    }

    @Override public void onLongPress(MotionEvent e) { }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The distances are the previous position minus the current one, so they are positive when
        // the finger moves left or up.
        listener.onDrag(distanceX, distanceY);
        return true;
    }

    @Override public void onShowPress(MotionEvent e) { }

    @Override public boolean onSingleTapUp(MotionEvent e) { return true; }
}
