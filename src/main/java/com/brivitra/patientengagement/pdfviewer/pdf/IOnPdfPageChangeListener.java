package com.brivitra.patientengagement.pdfviewer.pdf;

/**
 * Receives the zero-based page shown and the number of pages.
 */
public interface IOnPdfPageChangeListener {
    void atPage(int currentPage, int pageCount);
}
