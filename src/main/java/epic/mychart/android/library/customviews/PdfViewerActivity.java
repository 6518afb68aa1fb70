/*
 * Shows PDF bytes from its intent in a viewer fragment by first writing them to a temporary file
 * and pointing the fragment at that file's Uri. onCreate reads the extras, picks the file (the
 * path kept in the saved state after recreation, else a new temp file), rewrites the bytes and
 * adds the viewer once. The path travels through onSaveInstanceState, so the restored viewer and
 * the recreated activity share one file, and onDestroy deletes it only when the activity is really
 * finishing. The save menu item, when allowed, copies that same file out through DeviceUtil.
 */
package epic.mychart.android.library.customviews;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.brivitra.patientengagement.pdfviewer.PdfViewerFragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows a PDF handed over as bytes (a document, a scan, an after-visit summary), optionally
 * offering a save menu item like {@link VideoPlayerActivity}. The bytes are written to a temporary
 * file in the app's cache for the viewer.
 */
public class PdfViewerActivity extends MediaDownloadActivity {

    private static final String KEY_DATA = "epic.mychart.android.library.customviews.PdfViewerActivity#data";
    private static final String KEY_TITLE = "epic.mychart.android.library.customviews.PdfViewerActivity#title";
    private static final String KEY_ALLOW_DOWNLOAD = "epic.mychart.android.library.customviews.PdfViewerActivity#allowdownload";
    private static final String KEY_IS_PATIENT_DOCUMENT = "epic.mychart.android.library.customviews.PdfViewerActivity#ispatientdocument";
    private static final String KEY_DCS_ID = "epic.mychart.android.library.customviews.PdfViewerActivity#dcsid";
    private static final String KEY_WARNING_HEADER = "epic.mychart.android.library.customviews.PdfViewerActivity#warningheader";
    /**
     * Tag under which the viewer fragment is found again once the fragment manager has restored
     * it.
     */
    private static final String TAG_VIEWER = "PdfViewerActivity#viewer";
    private static final String KEY_PDF_PATH = "epic.mychart.android.library.customviews.PdfViewerActivity#pdfpath";

    /**
     * Copied from the intent in onCreate and read later by the menu and save handlers.
     */
    private String title;
    private boolean allowDownload;
    private boolean isPatientDocument;
    private String dcsId;
    private File pdfFile;

    public static Intent createIntent(Context context, byte[] data, String title, boolean allowDownload, boolean isPatientDocument, String dcsId) {
        return createIntent(context, data, title, allowDownload, isPatientDocument, dcsId, null);
    }

    /**
     * @param warningHeader Shown under the title (e.g. the organization's notice on after-visit
     *                      summaries); none when empty.
     */
    public static Intent createIntent(Context context, byte[] data, String title, boolean allowDownload, boolean isPatientDocument, String dcsId, @Nullable String warningHeader) {
        Intent intent = new Intent(context, PdfViewerActivity.class);
        intent.putExtra(KEY_DATA, data);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_ALLOW_DOWNLOAD, allowDownload);
        intent.putExtra(KEY_IS_PATIENT_DOCUMENT, isPatientDocument);
        intent.putExtra(KEY_DCS_ID, dcsId);
        intent.putExtra(KEY_WARNING_HEADER, warningHeader);
        return intent;
    }

    /**
     * A new empty PDF file in the app's internal cache, which is cleared with the temporary files.
     */
    @NonNull
    public static File createTempPdfFile(@NonNull Context context) throws IOException {
        // createTempFile puts a unique part between the prefix and the suffix, so each call gets a
        // file of its own and two open documents never overwrite each other.
        return File.createTempFile("document", ".pdf", FileUtil.getDirectory(context, FileUtil.FileType.MYCHART_INTERNAL_CACHE));
    }

    @Override
    public int getLayoutResource() {
        return R.layout.wp_fragment_container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        fileData = intent.getByteArrayExtra(KEY_DATA);
        title = intent.getStringExtra(KEY_TITLE);
        allowDownload = intent.getBooleanExtra(KEY_ALLOW_DOWNLOAD, false);
        isPatientDocument = intent.getBooleanExtra(KEY_IS_PATIENT_DOCUMENT, false);
        dcsId = intent.getStringExtra(KEY_DCS_ID);
        setTitle(title);
        String warningHeader = intent.getStringExtra(KEY_WARNING_HEADER);
        // A null, empty or blank header leaves the subtitle unset.
        if (!StringUtils.isNullOrWhiteSpace(warningHeader) && getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(warningHeader);
        }

        try {
            String savedPath = savedInstanceState == null ? null : savedInstanceState.getString(KEY_PDF_PATH);
            // After recreation the saved path is reused, so the file the restored viewer points at
            // is the one rewritten here.
            pdfFile = savedPath != null ? new File(savedPath) : createTempPdfFile(this);
            try (FileOutputStream out = new FileOutputStream(pdfFile)) {
                // A missing byte array is written as an empty file rather than failing the write.
                out.write(fileData == null ? new byte[0] : fileData);
            }
        } catch (IOException e) {
            // Failing to create or write the file ends the screen; the return keeps the viewer
            // from being added for a file that may not hold the document.
            ToastUtil.makeErrorText(this, R.string.wp_file_download_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // After recreation the fragment manager has already restored the viewer under this tag,
        // and adding another would stack a second one.
        if (getSupportFragmentManager().findFragmentByTag(TAG_VIEWER) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container_view, PdfViewerFragment.newInstance(Uri.fromFile(pdfFile)), TAG_VIEWER)
                    .commit();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pdfFile != null) {
            outState.putString(KEY_PDF_PATH, pdfFile.getAbsolutePath());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // On a configuration change the activity is destroyed without finishing, and the file must
        // survive for the recreated activity, which finds it through KEY_PDF_PATH.
        if (pdfFile != null && isFinishing()) {
            pdfFile.delete();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The check keeps a second save item from being inflated when the menu already holds one.
        if (allowDownload && menu.findItem(R.id.wp_menu_save) == null) {
            getMenuInflater().inflate(R.menu.wp_save_option, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.wp_menu_save) {
            savePdf();
        }
        // The base class still sees every selection, including the save item.
        return super.onOptionsItemSelected(item);
    }

    private void savePdf() {
        // A blank or missing title falls back to "document" as the saved file's name.
        String name = StringUtils.isNullOrWhiteSpace(title) ? "document" : title;
        DeviceUtil.saveLocalFile(this, name, "pdf", pdfFile, new DeviceUtil.FileSaveCallback() {
            @Override
            public void onSuccess() {
                // A download is reported only for a patient document, only after the save
                // succeeded, and under its dcsId.
                if (isPatientDocument) {
                    TextViewUtil.onPatientDocumentDownloaded(dcsId);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.makeErrorText(PdfViewerActivity.this, R.string.wp_file_download_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNoClicked() {
            }
        });
    }
}
