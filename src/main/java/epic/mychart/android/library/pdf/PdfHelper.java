package epic.mychart.android.library.pdf;

import com.brivitra.patientengagement.core.component.util.ComponentAPIGlobalsKt;

import epic.mychart.android.library.customviews.PdfViewerActivity;

import java.io.File;
import java.io.IOException;

/**
 * Shared pieces of the screens that show a PDF from a temporary file.
 */
public final class PdfHelper {

    /**
     * Implemented by the screens that host a PDF.
     */
    public interface PdfListener {
        void onPdfAction();
    }

    private PdfHelper() {
    }

    /**
     * A new empty PDF file in the app's internal cache, where PdfViewerActivity keeps its temporary
     * files.
     */
    public static File createPdfFile() throws IOException {
        return PdfViewerActivity.createTempPdfFile(ComponentAPIGlobalsKt.getApplicationApi().getAppContext());
    }
}
