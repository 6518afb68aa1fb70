/*
 * Callback interface that receives the screen coordinates of a double tap.
 */
package com.brivitra.patientengagement.pdfviewer.gesture;

public interface DoubleTapListener {
    void onDoubleTap(float x, float y);
}
