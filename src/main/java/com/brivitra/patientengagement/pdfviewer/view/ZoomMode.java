package com.brivitra.patientengagement.pdfviewer.view;

/**
 * How PdfView scales the pages when it lays them out.
 */
public enum ZoomMode {
    /** The pages' own size */
    ORIGINAL,
    /** The page width fills the view */
    FIT_WIDTH,
    /** The whole page fits in the view */
    FIT_WIDTH_AND_HEIGHT
}
