/*
 * Forwards each pinch step's scale factor and focus point to a ScaleListener. Every gesture start
 * is accepted, and the end needs no work.
 */
package com.brivitra.patientengagement.pdfviewer.gesture;

import android.view.ScaleGestureDetector;

import androidx.annotation.NonNull;

/**
 * Passes each step of a pinch zoom on to its listener.
 */
public class ScaleGestureHandler implements ScaleGestureDetector.OnScaleGestureListener {

    private final ScaleListener listener;

    public ScaleGestureHandler(ScaleListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onScale(@NonNull ScaleGestureDetector detector) {
        listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        // True makes the detector measure the next factor from this event, so a factor of 1.1
        // means 10% larger than the previous step.
        return true;
    }

    @Override
    public boolean onScaleBegin(@NonNull ScaleGestureDetector detector) {
        // True lets the detector keep sending onScale for this gesture.
        return true;
    }

    @Override
    public void onScaleEnd(@NonNull ScaleGestureDetector detector) {
    }
}
