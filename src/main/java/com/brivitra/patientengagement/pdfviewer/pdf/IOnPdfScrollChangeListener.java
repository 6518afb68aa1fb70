/*
 * Callback notified with a single integer scroll position when scrolling changes.
 */
package com.brivitra.patientengagement.pdfviewer.pdf;

public interface IOnPdfScrollChangeListener {
    void onScrollChanged(int x);
}
