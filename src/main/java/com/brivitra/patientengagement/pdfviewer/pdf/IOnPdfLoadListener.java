/*
 * Callback reporting that a PDF finished loading, or which of four error kinds stopped it.
 */
package com.brivitra.patientengagement.pdfviewer.pdf;

public interface IOnPdfLoadListener {
    enum PdfErrorCode {
        INVALID_FILE, VERSION_NOT_SUPPORTED, DOWNLOAD_FAILED, PASSWORD_PROTECTED
    }
    void onLoaded();
    void onError(PdfErrorCode error);
}
