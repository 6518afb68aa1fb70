/*
 * Callback that receives a scale factor and the focal point of the scale.
 */
package com.brivitra.patientengagement.pdfviewer.gesture;

public interface ScaleListener {
    void onScale(float scaleFactor, float focusX, float focusY);
}
