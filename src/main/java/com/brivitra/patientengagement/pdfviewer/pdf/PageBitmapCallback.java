package com.brivitra.patientengagement.pdfviewer.pdf;

import android.graphics.Bitmap;

/**
 * Receives the bitmaps of the pages that PdfFile rendered, in page order.
 */
public interface PageBitmapCallback {
    void onPagesRendered(Bitmap... bitmaps);
}
