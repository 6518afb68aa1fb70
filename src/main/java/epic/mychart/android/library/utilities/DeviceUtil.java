package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.AttachmentInfo;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.StoredFile;
import epic.mychart.android.library.custominterfaces.LoadListener;
import epic.mychart.android.library.prelogin.WebServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 *  Helpers for device capabilities, storage and saving files
 */

public final class DeviceUtil {

    // The bytes and callback of a save whose picker was opened without a launcher, kept until the
    // picker's result comes back.
    private static byte[] pendingFileBytes;
    private static FileSaveCallback pendingCallback;

    private DeviceUtil() {
    }

    /**
     * Whether or not the device being used is a tablet.
     *
     * @param ctx The context to check for "wp_is_tablet"
     * @return True if the device is a tablet, false if the device is a mobile phone.
     */
    public static boolean isTablet(Context ctx){
        return ctx.getResources().getBoolean(R.bool.wp_is_tablet);
    }

    /**
     * Whether or not the device being used is not a tablet.
     * @param ctx The context to check for "wp_is_tablet"
     * @return True if the device is not a tablet, false if the device is a tablet
     */
    public static boolean isNotTablet(Context ctx){
        return !isTablet(ctx);
    }

    /**
     * Whether the screen is of the large or extra-large size class.
     */
    public static boolean isLargeScreen(Context ctx) {
        int size = ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void hideKeyboard(Activity activity) {
        ViewUtil.hideKeyboard(activity);
    }

    /**
     * Clears the temporary file directories.
     * @param ctx The context to clear the temp files from.
     */
    public static void clearTempFiles(Context ctx) {
        FileUtil.clearTempDirectories(ctx);
    }

    /**
     * Whether or not the specified context has a camera available
     * @param ctx The context to check for a camera
     * @return true if a camera exists
     */
    public static boolean hasCamera(Context ctx) {
        return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Whether the specified context has a front facing camera available
     * @param ctx The context to check for a camera
     * @return true if a front facing camera exists
     */
    public static boolean hasFrontCamera(Context ctx) {
        return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    /**
     * Whether the specified context has a microphone available
     * @param ctx The context to check for a microphone
     * @return true if a microphone exists
     */
    public static boolean hasMicrophone(Context ctx) {
        return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    /**
     * Checks to see if the device's autorotation feature is disabled.
     * @param ctx The application context
     * @return True if disabled.
     */
    public static boolean isAutoRotateDisabled(Context ctx) {
        // A missing setting is read as 0, which counts as disabled.
        return Settings.System.getInt(ctx.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 0;
    }

    /**
     * Returns whether the external storage is available for read and write
     * @return True if available, false otherwise.
     */
    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();

        // Read-only media returns false because this checks for write access.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            return true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            return false;
        } else {
            // Something else is wrong. It may be one of many other states,
            // but all we need to know is we can neither read nor write
            return false;
        }
    }

    /**
     * Checks if the external storage is mounted.
     *
     * @return boolean True if external storage is mounted, false otherwise.
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns a cursor already moved to its first row, or null when the resolver rejects the uri
     * or gives no cursor. The caller owns the cursor and must close it. An empty result still
     * yields a cursor, positioned past the end.
     */
    public static Cursor queryFileCursor(Uri uri, Context context) {
        String[] proj = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.TITLE
        };

        Cursor cursor = null;
        try {
            // An IllegalArgumentException from the resolver is swallowed so the method returns
            // null instead of throwing; other exceptions still propagate.
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
        } catch (IllegalArgumentException ex) {
            // The query is rejected for this uri; a null cursor is returned
        }

        // Move cursor to first entry in file selected.
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Copies the attachment on a background thread. Exactly one of onLoaded or onError is posted
     * to the UI thread per run, and onUpdated follows onLoaded on success. A null listener is
     * allowed and only skips the notifications.
     */
    public static void loadStoredFileAsync(Activity activity, final AttachmentInfo info, FileUtil.FileType type, final LoadListener listener) {
        AsyncTask<AttachmentInfo, Void, AttachmentInfo> fileConvertTask = new AsyncTask<AttachmentInfo, Void, AttachmentInfo>() {
            @Override
            protected AttachmentInfo doInBackground(AttachmentInfo... infos) {
                Uri uri = infos[0].getUri();
                // The copy runs off the main thread because it reads the whole uri into storage; a
                // null or empty result counts as failure.
                StoredFile storedFile = StoredFile.copyFromUri(activity, type, uri);
                if (storedFile != null && storedFile.hasFile()) {
                    final AttachmentInfo out = new AttachmentInfo(activity, storedFile);
                    if (listener != null) {
                        // onLoaded is posted with runOnUiThread while the task is still running,
                        // so it normally reaches the listener before onPostExecute delivers
                        // onUpdated with the same info.
                        activity.runOnUiThread(() -> notifyLoaded(listener, out));
                    }
                    return out;
                } else {
                    if (listener != null) {
                        activity.runOnUiThread(() -> notifyError(listener));
                    }
                    return null;
                }
            }

            @Override
            protected void onPostExecute(AttachmentInfo attachmentInfo) {
                if (attachmentInfo != null && listener != null) {
                    listener.onUpdated(attachmentInfo);
                }
            }

            private void notifyLoaded(LoadListener listener, AttachmentInfo info) {
                listener.onLoaded(info);
            }

            private void notifyError(LoadListener listener) {
                // No exception object is available here, so listeners must accept a null
                // IOException.
                listener.onError((IOException) null);
            }
        };
        fileConvertTask.execute(info);
    }

    /**
     * Saves the contents of a local file (not a URI from DocumentsProvider)
     * @param activity The activity that owns the file save flow
     * @param fileName The name of the file
     * @param fileExtension The extension to save the file as (without the '.' period)
     * @param file The file to save
     * @param callback Callback to be notified of the status of the save operation
     */
    public static void saveLocalFile(
            final MyChartActivity activity,
            String fileName,
            String fileExtension,
            File file,
            FileSaveCallback callback) {

        // A read failure is reported through onFailure and nothing else happens, so no permission
        // prompt or dialog is shown.
        byte[] fileBytes;
        try {
            fileBytes = readFileBytes(file);
        } catch (IOException e) {
            callback.onFailure();
            return;
        }

        // A null launcher means the save falls back to startActivityForResult on the activity.
        saveFile(activity, null, fileName, fileExtension, fileBytes, callback);
    }

    /**
     * @param file The file to read the data from.
     * @return Creates a byte array from the data in the file.
     * @throws IOException
     */
    public static byte[] readFileBytes(File file) throws IOException {
        FileInputStream is = null;
        // The buffer is sized from file.length() cast to int, so this only suits files below 2 GB;
        // a file that length reports as 0 yields an empty array.
        byte[] data = new byte[(int) file.length()];

        try {
            is = new FileInputStream(file);
            // A single read call fills the buffer; bytes it does not fill stay zero.
            is.read(data);
        } catch (IOException ex) {
            throw ex;
        } finally {
            // The stream is closed on both the success and the rethrow path.
            TextViewUtil.closeQuietly(is);
        }

        return data;
    }

    /**
     * Save a file out. Will be dialog driven.
     * @param activity The activity that owns the file save flow
     * @param fileName The name of the file
     * @param fileExtension The extension to save the file as (without the '.' period)
     * @param callback Callback to be notified of the status of the save operation
     */
    public static void saveFile(MyChartActivity activity, ActivityResultLauncher launcher, String fileName, String fileExtension, byte[] fileBytes, FileSaveCallback callback) {
        // Always shows the download warning unless the user has already chosen not to be asked
        // again.
        checkStoragePermissionAndSave(activity, launcher, fileName, fileExtension, fileBytes, false, callback);
    }

    /**
     * Prompt for storage permission, if granted calls downloadFile to save.
     * @param activity The activity that owns the file save flow
     * @param fileName The name of the file
     * @param fileExtension The extension to save the file as (without the '.' period)
     * @param callback Callback to be notified of the status of the save operation
     */
    public static void checkStoragePermissionAndSave(
            MyChartActivity activity,
            ActivityResultLauncher launcher,
            String fileName,
            String fileExtension,
            byte[] fileBytes,
            boolean allowSkipDialog,
            FileSaveCallback callback) {
        // The save only continues from onPermissionsGranted. Proceed, cancel and dismiss are
        // no-ops, so the callback is never told about those outcomes.
        PermissionUtil.requestPermissionGroupWithError(activity, PermissionGroup.STORAGE, PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN, R.string.wp_storage_permission_error_title, R.string.wp_storage_permission_error_message, new PermissionUtil.PermissionResultCallback() {
            @Override
            public void onPermissionsGranted() {
                try {
                    // An IllegalStateException, such as one from showing a dialog after the
                    // activity state is saved, is reported to the callback as a failure.
                    downloadFile(activity, launcher, fileName, fileExtension, fileBytes, allowSkipDialog, callback);
                } catch (IllegalStateException e) {
                    callback.onFailure();
                }
            }

            @Override
            public void onProceed() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDismissed() {
            }
        });
    }

    /**
     * Shows the download warning if needed, then lets the user pick where to save the data
     * @param activity The activity that owns the file save flow
     * @param fileName The name of the file
     * @param fileExtension The extension to save the file as (without the '.' period)
     * @param callback Callback to be notified of the status of the save operation
     */
    public static void downloadFile(Activity activity, ActivityResultLauncher launcher, String fileName, String fileExtension, byte[] fileBytes, boolean allowSkipDialog, FileSaveCallback callback) {
        showDownloadWarningAndSave(activity, launcher, fileName, fileExtension, fileBytes, allowSkipDialog, callback);
    }

    private static void showDownloadWarningAndSave(Activity activity, ActivityResultLauncher launcher, String fileName, String fileExtension, byte[] fileBytes, boolean allowSkipDialog, FileSaveCallback callback) {
        // The warning is shown only when no earlier choice skipped it, the activity can host a
        // dialog fragment and the caller did not ask to skip. Otherwise the picker opens directly.
        if (!ThisDevice.isSubmittedFlagSet() && activity instanceof FragmentActivity && !allowSkipDialog) {
            String message = activity.getString(R.string.wp_file_download_warning_message, MyChartManager.getApplicationName(activity));
            // The empty string gives the dialog no title.
            AlertUtil.AlertDialogFragment alertDialog = AlertUtil.makeAlertFragment(activity, WebServer.getCurrentTheme(), "", message, true);
            alertDialog.addPositiveButton(activity.getString(R.string.wp_generic_yes), (dialog, which) -> saveFileFromDialog(activity, launcher, fileName, fileExtension, fileBytes, callback, dialog, which));
            alertDialog.addNegativeButton(activity.getString(R.string.wp_generic_no), (dialog, which) -> notifyNoClicked(callback, dialog, which));
            alertDialog.addNeutralButton(activity.getString(R.string.wp_file_download_warning_dont_ask_again), (dialog, which) -> saveFileAndSkipWarning(activity, launcher, fileName, fileExtension, fileBytes, callback, dialog, which));
            // Cancelling the dialog is reported the same way as tapping No.
            alertDialog.addCancelListener(dialog -> notifyCancelled(callback, dialog));
            alertDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), null);
        } else {
            launchCreateDocument(activity, launcher, fileName, fileExtension, fileBytes, callback);
        }
    }

    private static void saveFileFromDialog(Activity activity, ActivityResultLauncher launcher, String fileName, String fileExtension, byte[] fileBytes, FileSaveCallback callback, DialogInterface dialogInterface, int i) {
        launchCreateDocument(activity, launcher, fileName, fileExtension, fileBytes, callback);
    }

    private static void saveFileAndSkipWarning(Activity activity, ActivityResultLauncher launcher, String fileName, String fileExtension, byte[] fileBytes, FileSaveCallback callback, DialogInterface dialogInterface, int i) {
        // The flag is stored before the picker opens, so later saves skip the warning even if this
        // one is abandoned.
        ThisDevice.setSubmittedFlag(true);
        launchCreateDocument(activity, launcher, fileName, fileExtension, fileBytes, callback);
    }

    private static void notifyNoClicked(FileSaveCallback callback, DialogInterface dialogInterface, int i) {
        callback.onNoClicked();
    }

    private static void notifyCancelled(FileSaveCallback callback, DialogInterface dialog) {
        callback.onNoClicked();
    }

    public static void launchCreateDocument(Activity activity, ActivityResultLauncher launcher, String fileName, String fileExtension, byte[] fileBytes, FileSaveCallback callback) {
        // A null byte array or a blank extension fails before any intent is built.
        if (fileBytes == null || StringUtils.isNullOrWhiteSpace(fileExtension)) {
            callback.onFailure();
            return;
        }

        String formattedFileName = buildFileName(fileName, fileExtension);
        String mimeType = getMimeType(fileExtension);

        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_TITLE, formattedFileName);

        // With a launcher, its owner writes the bytes when the picker returns, and onSuccess is
        // reported once the picker is launched. Without one, the bytes and callback are kept until
        // the picker's result reaches onCreateDocumentResult, which writes them and reports.
        if (launcher != null) {
            launcher.launch(intent);
            callback.onSuccess();
        } else {
            pendingFileBytes = fileBytes;
            pendingCallback = callback;
            // 733 is the request code that the activity's result handling has to match.
            activity.startActivityForResult(intent, 733);
        }
    }

    /**
     * Writes the bytes kept by launchCreateDocument to the location picked (request code 733),
     * then reports success, or failure if it cannot be written. A cancelled picker reports nothing.
     */
    public static void onCreateDocumentResult(Context context, int requestCode, int resultCode, Intent data) {
        if (requestCode != 733 || pendingFileBytes == null) {
            return;
        }
        byte[] fileBytes = pendingFileBytes;
        FileSaveCallback callback = pendingCallback;
        pendingFileBytes = null;
        pendingCallback = null;
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            copyToFileDescriptor(context.getContentResolver().openFileDescriptor(data.getData(), "w"), fileBytes);
            callback.onSuccess();
        } catch (FileNotFoundException e) {
            callback.onFailure();
        }
    }

    /**
     * The extension is added unless the name already ends with it, ignoring case and one leading
     * dot. For example "Report.PDF" with "pdf" stays "Report.PDF", while "Report" with ".pdf"
     * becomes "Report.pdf". A blank name gives an empty title.
     */
    private static String buildFileName(String fileName, String fileExtension) {
        if (StringUtils.isNullOrWhiteSpace(fileName)) {
            return "";
        }

        if (StringUtils.isNullOrWhiteSpace(fileExtension)) {
            return fileName;
        }

        String normalizedExtension = fileExtension;
        if (normalizedExtension.charAt(0) == '.') {
            normalizedExtension = normalizedExtension.substring(1);
        }

        String fileNameLower = fileName.toLowerCase();
        String extensionSuffix = "." + normalizedExtension.toLowerCase();

        if (fileNameLower.endsWith(extensionSuffix)) {
            return fileName;
        }

        return fileName + "." + normalizedExtension;
    }

    private static String getMimeType(String fileExtension) {
        if (StringUtils.isNullOrWhiteSpace(fileExtension)) {
            return "*/*";
        }

        String extension = fileExtension;
        // Strips one leading dot so ".pdf" and "pdf" look up the same type.
        if (extension.charAt(0) == '.') {
            extension = extension.substring(1);
        }

        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                extension.toLowerCase()
        );

        // Unknown extensions fall back to the wildcard type so the picker still opens.
        return mimeType != null ? mimeType : "*/*";
    }

    public interface FileSaveCallback {
        void onSuccess();

        void onFailure();

        void onNoClicked();
    }

    /**
     * Available video chat hardware states
     */
    public enum VideoMissingHardware {
        ALL_HARDWARE_PRESENT,
        NO_CAMERA_OR_MICROPHONE,
        NO_CAMERA,
        NO_MICROPHONE
    }

    /**
     * Finds missing hardware for a video visit
     * @param appContext The current application context
     * @return Missing hardware type
     */
    public static VideoMissingHardware getVideoMissingHardware(Context appContext) {
        // Only the front camera counts, since video visits need a camera facing the user.
        boolean hasCamera = hasFrontCamera(appContext);
        boolean hasMicrophone = hasMicrophone(appContext);
        if (hasCamera && hasMicrophone) {
            return VideoMissingHardware.ALL_HARDWARE_PRESENT;
        }
        if (hasCamera) {
            return VideoMissingHardware.NO_MICROPHONE;
        }
        if (hasMicrophone) {
            return VideoMissingHardware.NO_CAMERA;
        }
        return VideoMissingHardware.NO_CAMERA_OR_MICROPHONE;
    }

    /**
     * Writes the bytes to the file the descriptor was opened on (for writing), and closes it. A
     * failed write is reported as the file not being found, as the callers handle only that.
     */
    public static void copyToFileDescriptor(ParcelFileDescriptor descriptor, byte[] data) throws FileNotFoundException {
        if (descriptor == null) {
            throw new FileNotFoundException();
        }
        try (FileOutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(descriptor)) {
            out.write(data);
        } catch (IOException e) {
            FileNotFoundException notFound = new FileNotFoundException(e.getMessage());
            notFound.initCause(e);
            throw notFound;
        }
    }
}
