/*
 * Displays an image file whose path arrives in intent extras, decoding it straight from disk into
 * the layout's image view, and also reads the file's bytes into the inherited fileData field.
 * createIntent packs the path, flags, ID and names into extras, and onCreate unpacks them into
 * fields that the menu and save code read later. The save item appears only when downloading is
 * allowed. Choosing it splits the file name into a base and an extension and hands the file to
 * DeviceUtil.saveLocalFile. On success a patient document is reported by its ID, and on failure an
 * error toast is shown.
 */
package epic.mychart.android.library.customviews;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.io.File;
import java.io.IOException;

/**
 * Shows a photo already on the device (an attachment, a scan) by its path, optionally offering a
 * save menu item like {@link VideoPlayerActivity}.
 */
public class PhotoViewerActivity extends MediaDownloadActivity {

    private static final String KEY_PATH = "epic.mychart.android.library.customviews.PhotoViewerActivity#path";
    private static final String KEY_ALLOW_DOWNLOAD = "epic.mychart.android.library.customviews.PhotoViewerActivity#allowdownload";
    private static final String KEY_IS_PATIENT_DOCUMENT = "epic.mychart.android.library.customviews.PhotoViewerActivity#ispatientdocument";
    private static final String KEY_DCS_ID = "epic.mychart.android.library.customviews.PhotoViewerActivity#dcsid";
    private static final String KEY_FILE_NAME = "epic.mychart.android.library.customviews.PhotoViewerActivity#filename";
    private static final String KEY_DISPLAY_NAME = "epic.mychart.android.library.customviews.PhotoViewerActivity#displayname";

    private String path;
    private String fileName;
    private boolean allowDownload;
    private boolean isPatientDocument;
    private String dcsId;

    public static Intent createIntent(Context context, String path, boolean allowDownload, boolean isPatientDocument, String dcsId, String fileName) {
        // Passes a null display name, so onCreate falls back to the file name for the title.
        return createIntent(context, path, allowDownload, isPatientDocument, dcsId, fileName, null);
    }

    /**
     * @param displayName The title shown; the file name when empty.
     */
    public static Intent createIntent(Context context, String path, boolean allowDownload, boolean isPatientDocument, String dcsId, String fileName, @Nullable String displayName) {
        Intent intent = new Intent(context, PhotoViewerActivity.class);
        intent.putExtra(KEY_PATH, path);
        intent.putExtra(KEY_ALLOW_DOWNLOAD, allowDownload);
        intent.putExtra(KEY_IS_PATIENT_DOCUMENT, isPatientDocument);
        intent.putExtra(KEY_DCS_ID, dcsId);
        intent.putExtra(KEY_FILE_NAME, fileName);
        intent.putExtra(KEY_DISPLAY_NAME, displayName);
        return intent;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.wp_photo_viewer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        path = intent.getStringExtra(KEY_PATH);
        fileName = intent.getStringExtra(KEY_FILE_NAME);
        allowDownload = intent.getBooleanExtra(KEY_ALLOW_DOWNLOAD, false);
        isPatientDocument = intent.getBooleanExtra(KEY_IS_PATIENT_DOCUMENT, false);
        dcsId = intent.getStringExtra(KEY_DCS_ID);
        String displayName = intent.getStringExtra(KEY_DISPLAY_NAME);
        // A blank display name also counts as missing, e.g. "  " makes the title the file name.
        setTitle(StringUtils.isNullOrWhiteSpace(displayName) ? fileName : displayName);

        File file = new File(path);
        try {
            // A read failure only leaves fileData as it was. The image below is still decoded
            // separately from the same path.
            fileData = DeviceUtil.readFileBytes(file);
        } catch (IOException e) {
            // The file data is left unset if the file cannot be read.
        }
        ImageView imageView = findViewById(R.id.wp_photo_viewer_image);
        // BitmapFactory.decodeFile returns null when the file can't be decoded, which leaves the
        // view empty.
        imageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The findItem check keeps the save item from being added a second time if the menu is
        // rebuilt while it is already present.
        if (allowDownload && menu.findItem(R.id.wp_menu_save) == null) {
            getMenuInflater().inflate(R.menu.wp_save_option, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.wp_menu_save) {
            savePhoto();
        }
        // The superclass still gets the selection after saving, so its own handling of items keeps
        // working.
        return super.onOptionsItemSelected(item);
    }

    private void savePhoto() {
        // The name and extension come from the file name, e.g. "scan.jpg" gives "scan" and "jpg".
        String name = StringUtils.isNullOrWhiteSpace(fileName) ? new File(path).getName() : fileName;
        // Only the last dot splits, e.g. "scan.v2.jpg" gives "scan.v2" and "jpg". With no dot the
        // name stays whole and the extension is empty. A trailing dot, as in "scan.", gives "scan"
        // and "".
        int dot = name.lastIndexOf('.');
        String extension = dot < 0 ? "" : name.substring(dot + 1);
        if (dot >= 0) {
            name = name.substring(0, dot);
        }
        // The file at path is handed over, not the fileData bytes read in onCreate. Results arrive
        // through the callback.
        DeviceUtil.saveLocalFile(this, name, extension, new File(path), new DeviceUtil.FileSaveCallback() {
            @Override
            public void onSuccess() {
                // Only files flagged as patient documents are reported, keyed by the dcsId taken
                // from the intent.
                if (isPatientDocument) {
                    TextViewUtil.onPatientDocumentDownloaded(dcsId);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.makeErrorText(PhotoViewerActivity.this, R.string.wp_file_download_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNoClicked() {
            }
        });
    }
}
