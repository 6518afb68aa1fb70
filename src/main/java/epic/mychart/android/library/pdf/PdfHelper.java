package epic.mychart.android.library.pdf;

import java.io.File;
import java.io.IOException;

/**
 * Helpers for screens that show a PDF written to a temporary file.
 */
public final class PdfHelper {

    /**
     * Receives the action of the screen showing the PDF.
     */
    public interface PdfListener {
        void onPdfAction();
    }

    private PdfHelper() { }

    /**
     * A new empty PDF file in the temporary directory, which on Android is the app's cache
     * directory. The caller deletes it when done.
     */
    public static File createPdfFile() throws IOException {
        return File.createTempFile("document", ".pdf");
    }
}
