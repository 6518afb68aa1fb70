/*
 * Interface a fling gesture drives: it applies drag deltas and fling positions, and supplies the
 * start point and bounds for each new fling.
 */
package com.brivitra.patientengagement.pdfviewer.gesture;

public interface FlingCallback {
    void onDrag(float dx, float dy);
    void onFling(float x, float y, float finalX, float finalY);
    void onFlingPaused();
    int getFlingStartX();
    int getFlingStartY();
    int getFlingMinX();
    int getFlingMinY();
    int getFlingMaxX();
    int getFlingMaxY();
}
