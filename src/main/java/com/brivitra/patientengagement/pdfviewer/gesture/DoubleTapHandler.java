/*
 * Forwards the x and y of each double tap to a DoubleTapListener. Single taps and the events
 * inside a double tap return false, so they are left unconsumed.
 */
package com.brivitra.patientengagement.pdfviewer.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

/**
 * Passes the point of a double tap on to its listener.
 */
public class DoubleTapHandler implements GestureDetector.OnDoubleTapListener {

    private final DoubleTapListener listener;

    public DoubleTapHandler(DoubleTapListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onSingleTapConfirmed(@NonNull MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap(@NonNull MotionEvent e) {
        listener.onDoubleTap(e.getX(), e.getY());
        // True reports the double tap as consumed.
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(@NonNull MotionEvent e) {
        return false;
    }
}
