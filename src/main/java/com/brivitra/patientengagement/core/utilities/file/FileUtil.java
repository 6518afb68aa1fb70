package com.brivitra.patientengagement.core.utilities.file;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AlertUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Utility for storing data in the files directory.
 */
public class FileUtil
{
    /**
     * Lowercase extensions without a dot; inputs are lowercased and have dots stripped before
     * lookup. Mutable public sets, so any change here alters every later check.
     */
    public static Set<String> _imageExtensionSet = new HashSet<>(Arrays.asList(
            "jpg", "jpeg", "png", "bmp", "tif", "tiff"));

    public static Set<String> _videoExtensionSet = new HashSet<>(Arrays.asList(
            "mov", "mp4", "3gp", "3gpp"));

    public static Set<String> _docExtensionSet = new HashSet<>(Arrays.asList(
            "doc", "docx", "pdf"));

    /**
     * Represents a file that can be stored
     */
    public enum FileType
    {
        /**
         * A file stored in the permanent external directory
         */
        MYCHART_EXTERNAL_PERMANENT
                {
                    // A folder name under the app's external files directory, used by
                    // getDirectory.
                    @Override
                    public String getChildPath() { return "mychartperm"; }
                },

        /**
         * A file stored in the temporary external directory
         */
        MYCHART_EXTERNAL_TEMPORARY
                {
                    // Must stay the same as the folder name written out in makeTempImageFile, or
                    // temporary camera files would land outside what deleteExternalFiles clears
                    // for this type.
                    @Override
                    public String getChildPath() { return "mycharttemp"; }
                },

        /**
         * A file stored in the app's internal files directory
         */
        MYCHART_INTERNAL_PERMANENT
                {
                    @Override
                    public String getChildPath() { return "mychartperm"; }

                    @Override
                    File getRootDirectory(@NonNull Context context) { return context.getFilesDir(); }
                },

        /**
         * A file stored in the app's internal cache directory
         */
        MYCHART_INTERNAL_CACHE
                {
                    @Override
                    public String getChildPath() { return "mychartcache"; }

                    @Override
                    File getRootDirectory(@NonNull Context context) { return context.getCacheDir(); }
                },

        /**
         * A file stored in the app's internal cache directory that is shared with other apps
         */
        MYCHART_INTERNAL_CACHE_SHARED
                {
                    @Override
                    public String getChildPath() { return "mychartshared"; }

                    @Override
                    File getRootDirectory(@NonNull Context context) { return context.getCacheDir(); }
                };

        /**
         * @return the relative path of the File. It is relative to the folder that this app uses to store files.
         */
        public abstract String getChildPath();

        /**
         * @return the folder that this app uses to store files of this type
         */
        File getRootDirectory(@NonNull Context context) {
            return context.getExternalFilesDir(null);
        }

        /**
         * @return the directory of files of this type
         */
        @NonNull
        public File getPath(@NonNull Context context) {
            return new File(getRootDirectory(context), getChildPath());
        }
    }

    /**
     * Defines functionality necessary for listening for MyChart-supported types that were selected by the user from
     * the {@link FileChooserTypeSelectionDialogFragment}
     */
    public interface FileChooserTypeSelectionListener
    {
        /**
         * Called when the user performed a selection
         * @param fileChooserType The type that was selected
         */
        void onUserChoseType(FileChooserType fileChooserType);

        /**
         * Called when the user cancels a selection
         */
        void onUserCanceledTypeSelection();
    }

    /**
     * Called to deal with the permissions that have been set for a given activity.
     * <p> If no permissions are needed, then the fileChooserType will be automatically used. Else, a permissions
     * dialog will be shown, with a resulting call to
     * {@link #onRequestPermissionsResultForActivity(int, String[], int[], FragmentActivity, UserContext)}
     * @param activity The acting {@link FragmentActivity}
     * @param fileChooserType The {@link FileChooserType} that the end user selected (and wants a permission check for).
     * @param <T> The type of the activity that requires the checks. This activity must also implement
     *           {@link com.brivitra.patientengagement.core.utilities.file.FileUtil.FileChooserTypeSelectionListener}
     */
    public static <T extends FragmentActivity & FileChooserTypeSelectionListener> void checkForPermissionsForActivity(@NonNull T activity, @NonNull FileChooserType fileChooserType) {
        // The enum's value doubles as the permission request code, so the result callback can map
        // it back with FileChooserType.fromValue.
        String[] missingPermissions = fileChooserType.getMissingPermissions(activity);
        // If we already have permissions, use fileInput
        if (missingPermissions.length == 0) {
            // Already granted: the listener is called synchronously and no permission result
            // callback follows.
            activity.onUserChoseType(fileChooserType);
        }
        else {
            // Otherwise, we have to request permissions
            ActivityCompat.requestPermissions(activity, missingPermissions, fileChooserType.getValue());
        }
    }

    /**
     * Called to deal with the permissions that have been set for a given Fragment.
     * <p> If no permissions are needed, then the fileChooserType will be automatically used. Else, a permissions
     * dialog will be shown, with a resulting call to
     * {@link #onRequestPermissionsResultForFragment(int, String[], int[], Fragment, UserContext)}
     * @param fragment The acting {@link Fragment}
     * @param fileChooserType The {@link FileChooserType} that the end user selected (and wants a permission check for).
     * @param <T> The type of the fragment that requires the checks. This fragment must also implement
     *           {@link com.brivitra.patientengagement.core.utilities.file.FileUtil.FileChooserTypeSelectionListener}
     */
    public static <T extends Fragment & FileChooserTypeSelectionListener> void checkForPermissionsForFragment(@NonNull T fragment, @NonNull FileChooserType fileChooserType) {
        // getContext() may be null for a detached fragment; what happens then depends on
        // getMissingPermissions.
        String[] missingPermissions = fileChooserType.getMissingPermissions(fragment.getContext());
        // If we already have permissions, use fileInput
        if (missingPermissions.length == 0) {
            fragment.onUserChoseType(fileChooserType);
        }
        else {
            // Otherwise, we have to request permissions
            fragment.requestPermissions(missingPermissions, fileChooserType.getValue());
        }
    }

    /**
     * Helper method to determine whether a set of MIME type Strings
     * contains any MIME types supported by the app, when it comes to
     * file (non-video and non-image) MIME types specifically.
     * @param mimeTypes The MIME types to check.
     * @return a boolean flag indicating whether the MIME types
     * contains any app-supported file MIME types.
     */
    public static boolean containsFileTypes(String[] mimeTypes) {
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        for (String mimeType : mimeTypes) {
            // Known MIME types such as "application/pdf" are mapped to their extension first.
            for (String part : mimeType.split(",")) {
                String mappedExtension = mimeTypeMap.getExtensionFromMimeType(part.trim().toLowerCase());
                if (mappedExtension != null && _docExtensionSet.contains(mappedExtension.toLowerCase())) {
                    return true;
                }
            }
            // Dots are removed and commas split, so ".pdf,.docx" becomes "pdf" and "docx".
            String[] extensions = mimeType.replaceAll("\\.", "")
                    .split(",");
            for (String extension : extensions) {
                if (_docExtensionSet.contains(extension.toLowerCase()
                        .trim())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Deletes the files of every temporary directory: the external temporary one and both internal caches.
     */
    public static void clearTempDirectories(Context context) {
        deleteExternalFiles(context, FileType.MYCHART_EXTERNAL_TEMPORARY);
        deleteExternalFiles(context, FileType.MYCHART_INTERNAL_CACHE);
        deleteExternalFiles(context, FileType.MYCHART_INTERNAL_CACHE_SHARED);
    }

    /**
     * Deletes the temporary files (named *.tmp) left directly in the app's cache directory, such as
     * those made by File.createTempFile without a directory, which no file type's folder holds.
     */
    public static void clearOrphanedTempFiles(Context context) {
        File[] files = context.getCacheDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".tmp")) {
                file.delete();
            }
        }
    }

    /**
     * Delete all files stored directly in the directory for the given file type.
     * @param context the Context in which to delete the files
     * @param fileType the type of file to delete
     */
    public static void deleteExternalFiles(Context context, FileType fileType) {
        // Get the root directory
        File folder = getDirectory(context, fileType);

        // Check to make sure it exists.
        if (folder != null) {
            // Get a list of all files
            File[] fileList = folder.listFiles();

            // Check to make sure they aren't null, then loop through the files and delete them.
            if (fileList != null) {
                // Only direct children are deleted; a subdirectory that still has files fails
                // silently because delete's result is ignored.
                for (File file : fileList) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Determines which {@link FileChooserType} types are relevant
     * for an array of allowed MIME type Strings. This could have
     * any number between 0 and 5 items, depending on how many
     * supported MIME types are given.
     * @param allowedMimeTypes The MIME types to check.
     * @return a {@link Set} of supported {@link FileChooserType} types,
     * given the supported MIME types.
     */
    public static Set<FileChooserType> fileChooserTypesForAllowedMIMETypes(
            @NonNull String[] allowedMimeTypes) {
        Set<FileChooserType> fileTypes = new HashSet<>();

        // Empty array yields an empty set
        if (allowedMimeTypes.length == 0) {
            // An empty array gives no types here, even though the chooser intents treat an empty
            // array as allowing everything.
            return fileTypes;
        }

        // We have at least one specified preference.
        // Check what types it contains.

        // Check for the presence of image types
        if (getImageTypes(allowedMimeTypes).length > 0) {
            // Both camera and gallery are offered whenever any image type is allowed; the hardware
            // check later removes the camera if there is none.
            fileTypes.add(FileChooserType.ImageTaker);
            fileTypes.add(FileChooserType.ImageChooser);
        }

        // Check for the presence of video types
        if (getVideoTypes(allowedMimeTypes).length > 0) {
            fileTypes.add(FileChooserType.VideoTaker);
            fileTypes.add(FileChooserType.VideoChooser);
        }

        // Check for the presence of file types
        if (containsFileTypes(allowedMimeTypes)) {
            fileTypes.add(FileChooserType.FileChooser);
        }

        return fileTypes;
    }

    /**
     * Gets the directory where this app stores files. All files we store outside of the cache belong here
     * @param context The acting context
     * @param fileType the FileType that the directory will be for
     * @return A {@link File} representing the directory
     */
    public static File getDirectory(@NonNull Context context, @NonNull FileType fileType)
    {
        // A null external files dir, such as when storage is unavailable, makes the directory
        // relative to the null parent; mkdir's result is ignored and the folder may not exist.
        File directory = fileType.getPath(context);
        directory.mkdir();
        return directory;
    }

    /**
     * @return The file of the given name in the directory for the given file type
     */
    public static File getFilePath(@NonNull Context context, @NonNull FileType fileType, @NonNull String fileName) {
        return new File(getDirectory(context, fileType), fileName);
    }

    /**
     * @return The {@link Intent} that will allow the user to select a general file.
     */
    @NonNull
    public static Intent getFileChooserIntent() {
        Intent fileInput = new Intent(Intent.ACTION_GET_CONTENT);
        // Overwritten by the setFlags call below, which replaces rather than adds flags, so only
        // the URI grant flags stay set.
        fileInput.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        fileInput.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        fileInput.addCategory(Intent.CATEGORY_OPENABLE);
        fileInput.setType("*/*"); // Any file will work
        fileInput.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return fileInput;
    }

    /**
     * Displays a {@link FileChooserTypeSelectionDialogFragment} for the given activity. This method will determine right
     * before showing. This function only supports {@link FragmentActivity}.
     * <p>If there is only one type that can be chosen, the callback will be
     * {@link FileChooserTypeSelectionListener#onUserChoseType(FileChooserType)}
     * @param activity The acting activity
     * @param fileChooserTypes The types for which permissions and hardware presence needs to be checked
     * @param <T> The type of the acting activity. This must also support {@link FileChooserTypeSelectionListener}
     */
    public static <T extends FragmentActivity & FileChooserTypeSelectionListener> void getFileChooserTypeSelectionForActivity(@NonNull T activity, @NonNull Set<FileChooserType> fileChooserTypes) {
        // Filter so we only have types that have the necessary hardware
        Iterator<FileChooserType> iterator = fileChooserTypes.iterator();
        // Removes entries from the caller's set in place, so the caller sees the filtered set
        // afterwards.
        while (iterator.hasNext()) {
            if (!iterator.next().hasNecessaryHardware(activity)) {
                iterator.remove();
            }
        }

        // Nothing is usable, so it returns with no callback at all; the listener gets neither
        // chose nor canceled.
        if (fileChooserTypes.size() < 1) {
            return;
        }

        if (fileChooserTypes.size() == 1) {
            // A single option skips the dialog and goes straight to the permission check.
            FileUtil.checkForPermissionsForActivity(activity, (FileChooserType)fileChooserTypes.toArray(new FileChooserType[]{})[0]);
        }
        else {
            FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
            // The show call passes a null tag, so nothing stops a second dialog if this runs
            // again.
            if (supportFragmentManager != null) {
                FileChooserTypeSelectionDialogFragment dialog = FileChooserTypeSelectionDialogFragment.newInstance(fileChooserTypes);
                dialog.show(supportFragmentManager, null);
            }
        }
    }

    /**
     * Displays a {@link FileChooserTypeSelectionDialogFragment} for the given Fragment. This method will determine right
     * before showing. This function only supports {@link Fragment}.
     * <p>If there is only one type that can be chosen, the callback will be
     * {@link FileChooserTypeSelectionListener#onUserChoseType(FileChooserType)}
     * @param fragment The acting Fragment
     * @param fileChooserTypes The types for which permissions and hardware presence needs to be checked
     * @param <T> The type of the acting fragment. This must also support {@link FileChooserTypeSelectionListener}
     */
    public static <T extends Fragment & FileChooserTypeSelectionListener> void getFileChooserTypeSelectionForFragment(@NonNull T fragment, @NonNull Set<FileChooserType> fileChooserTypes) {
        // A detached fragment cannot check hardware or show dialogs, so it returns without any
        // callback.
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }

        // Filter so we only have types that have the necessary hardware
        Iterator<FileChooserType> iterator = fileChooserTypes.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().hasNecessaryHardware(context)) {
                iterator.remove();
            }
        }

        if (fileChooserTypes.size() < 1) {
            return;
        }

        if (fileChooserTypes.size() == 1) {
            FileUtil.checkForPermissionsForFragment(fragment, (FileChooserType)fileChooserTypes.toArray(new FileChooserType[]{})[0]);
        }
        else {
            FragmentManager fragmentManager = fragment.getFragmentManager();
            if (fragmentManager != null) {
                // The fragment is passed so the dialog can report back to it rather than to the
                // activity.
                FileChooserTypeSelectionDialogFragment dialog = FileChooserTypeSelectionDialogFragment.newInstance(fileChooserTypes, fragment);
                dialog.show(fragmentManager, null);
            }
        }
    }

    /**
     * Builds the {@link Intent} that will allow the user to select an image.
     * @param allowedTypes The allowed MIME types. If empty, any image type is allowed.
     * @return The {@link Intent}, or null if none of the allowed types is an image type.
     */
    @Nullable
    public static Intent getImageChooserIntent(@NonNull String[] allowedTypes) {
        String[] imageTypes = getImageTypes(allowedTypes);
        // An empty allowedTypes means no filter; a non-empty list with no images means images are
        // not allowed, so null is returned.
        if (allowedTypes.length > 0 && imageTypes.length == 0) {
            return null;
        }

        Intent imageInput = new Intent(Intent.ACTION_GET_CONTENT);
        imageInput.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        imageInput.addCategory(Intent.CATEGORY_OPENABLE);
        if (imageTypes.length > 0) {
            imageInput.putExtra(Intent.EXTRA_MIME_TYPES, imageTypes);
        }
        imageInput.setType("image/*");
        imageInput.putExtra(Intent.EXTRA_LOCAL_ONLY, false);
        // Replaces the NEW_DOCUMENT flag set above, since setFlags overwrites.
        imageInput.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return imageInput;
    }

    /**
     * Builds the {@link Intent} that will allow the user to take a photo with the camera.
     * @param outputUri The {@link Uri} where the photo will be stored
     * @return The image capture {@link Intent}
     */
    public static Intent getImageTakerIntent(@NonNull Uri outputUri) {
        Intent imageCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imageCapture.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        return imageCapture;
    }

    /**
     * Determines what kind of image traces are present in the array of supported MIME type Strings,
     * and returns an array specifically containing only the image MIME types within the given array.
     * @param allowedTypes The array of supported MIME types to evaluate.
     * @return an array specifically containing only the image MIME types within the given array.
     */
    public static String[] getImageTypes(String[] allowedTypes) {
        ArrayList<String> imageTypes = new ArrayList<>();
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

        for (String type : allowedTypes) {
            String[] extensions = type.replaceAll("\\.", "")
                    .split(",");
            for (String extension : extensions) {
                // A value that is a known MIME type is mapped to its extension;
                // any other value is treated as an extension itself.
                String normalizedExtension = extension;
                // Lets entries be either MIME types or extensions; "image/png" maps to "png",
                // while "png" is left as it is.
                if (mimeTypeMap.hasMimeType(extension)) {
                    normalizedExtension = mimeTypeMap.getExtensionFromMimeType(extension);
                }

                // getExtensionFromMimeType can return null; a null key is then just not found in
                // the set.
                if (normalizedExtension != null) {
                    normalizedExtension = normalizedExtension.toLowerCase().trim();
                }

                // Keep the MIME type of every supported image extension
                if (_imageExtensionSet.contains(normalizedExtension)) {
                    // Maps back to the canonical MIME type, so "jpg" and "image/jpeg" both add
                    // "image/jpeg"; duplicates are not removed.
                    imageTypes.add(mimeTypeMap.getMimeTypeFromExtension(normalizedExtension));
                }
            }
        }

        return imageTypes.toArray(new String[]{});
    }

    /**
     * @param Context used to get the app's package name for use
     * in the MyChart authority.
     * @return the expected String authority for the supported
     * provider for this version of the app.
     */
    public static String getMyChartAuthority(Context Context) {
        // Must match the authority of the FileProvider declared for the app, or getUriForFile in
        // makeTempImageFile throws.
        return Context.getPackageName()
                + ".epic.mychart.android.library.fileprovider";
    }

    /**
     * Generates the settings dialog fragment to enable the given permissions if they have been permanently denied.
     * @param context The acting context
     * @param userContext The current {@link UserContext}
     * @param neededStorageType The {@link FileChooserType} for which the permissions are needed
     * @return A {@link DialogFragment} representing the setting warning
     */
    @NonNull
    public static DialogFragment getSettingsDialog(@NonNull Context context, @NonNull UserContext userContext, @NonNull FileChooserType neededStorageType) {
        String title = context.getString(neededStorageType.getPermissionErrorTitle());
        String message = context.getString(neededStorageType.getPermissionErrorMessage());
        String positiveButtonText = context.getString(R.string.wp_core_permissions_set_permissions_button);
        String negativeButtonText = context.getString(R.string.wp_core_permissions_nevermind_button);

        // Button listeners are added after creation; the positive button opens this app's settings
        // page, where permanently denied permissions can be changed.
        final AlertUtil.AlertDialogFragment fragment = AlertUtil.makeAlertFragment(context, userContext, title, message, true);

        fragment.addPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                launchSettingsApp(context);
            }
        });
        fragment.addNegativeButton(negativeButtonText, null);

        return fragment;
    }

    /**
     * Builds the {@link Intent} that will allow the user to select a video.
     * @param allowedTypes The allowed MIME types. If empty, any video type is allowed.
     * @return The {@link Intent}, or null if none of the allowed types is a video type.
     */
    @Nullable
    public static Intent getVideoChooserIntent(@NonNull String[] allowedTypes) {
        String[] videoTypes = getVideoTypes(allowedTypes);
        // Same rule as getImageChooserIntent: empty means any video, no video match means null.
        if (allowedTypes.length > 0 && videoTypes.length == 0) {
            return null;
        }

        Intent videoInput = new Intent(Intent.ACTION_GET_CONTENT);
        videoInput.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        videoInput.addCategory(Intent.CATEGORY_OPENABLE);
        if (videoTypes.length > 0) {
            videoInput.putExtra(Intent.EXTRA_MIME_TYPES, videoTypes);
        }
        videoInput.setType("video/*");
        videoInput.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        videoInput.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return videoInput;
    }

    /**
     * @param outputUri The {@link Uri} where the video will be stored
     * @return The {@link Intent} that will allow the user to record a video with the camera.
     */
    @NonNull
    public static Intent getVideoTakerIntent(@NonNull Uri outputUri) {
        Intent videoCapture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        videoCapture.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // Quality 0 asks the camera app for low quality video.
        videoCapture.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        videoCapture.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        // This second setFlags drops the NEW_DOCUMENT flag set on the line before.
        videoCapture.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return videoCapture;
    }

    /**
     * Determines what kind of video traces are present in the array of supported MIME type Strings,
     * and returns an array specifically containing only the video MIME types within the given array.
     * @param allowedTypes The array of supported MIME types to evaluate.
     * @return an array specifically containing only the video MIME types within the given array.
     */
    public static String[] getVideoTypes(String[] allowedTypes) {
        ArrayList<String> videoTypes = new ArrayList<>();

        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

        for (String type : allowedTypes) {
            String[] extensions = type.replaceAll("\\.", "")
                    .split(",");
            for (String extension : extensions) {
                // A value that is a known MIME type is mapped to its extension;
                // any other value is treated as an extension itself.
                String normalizedExtension = extension;
                if (mimeTypeMap.hasMimeType(extension)) {
                    normalizedExtension = mimeTypeMap.getExtensionFromMimeType(extension);
                }

                if (normalizedExtension != null) {
                    normalizedExtension = normalizedExtension.toLowerCase().trim();
                }

                // Keep the MIME type of every supported video extension
                if (_videoExtensionSet.contains(normalizedExtension)) {
                    videoTypes.add(mimeTypeMap.getMimeTypeFromExtension(normalizedExtension));
                }
            }
        }

        return videoTypes.toArray(new String[]{});
    }

    /**
     * Launches the settings app to the details page of this app
     * @param context The acting context
     */
    public static void launchSettingsApp(@NonNull Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri myChartUri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(myChartUri);
        context.startActivity(intent);
    }

    /**
     * Creates a new file in the temp directory, which is valid for photos/videos recorded via the camera.
     * <p> On Android N+ (24+), this will return a content uri, on below versions, it will return a file uri
     * @param context The acting context
     * @return A {@link Uri} that represents a location w/permissions to store a recorded photo/video
     */
    @Nullable
    public static Uri makeTempImageFile(@NonNull Context context) {
        // Used only as a prefix; createTempFile adds its own random part, so two calls in the same
        // millisecond still get different names.
        String uniqueFileName = String.valueOf(System.currentTimeMillis());

        // Same folder name as MYCHART_EXTERNAL_TEMPORARY, so deleteExternalFiles for that type
        // clears these files.
        File imageFileDirectory = new File(context.getExternalFilesDir(null), "mycharttemp");

        if (!imageFileDirectory.exists()) {
            if (!imageFileDirectory.mkdirs()) {
                return null;
            }
        }

        File imageFileLocation;
        try {
            imageFileLocation = File.createTempFile(uniqueFileName, ".jpg", imageFileDirectory);
            // Deletion happens only when the VM exits normally, which an Android process kill
            // usually skips.
            imageFileLocation.deleteOnExit();
        }
        catch (IOException e) {
            return null;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(imageFileLocation);
        }

        return FileProvider.getUriForFile(context, getMyChartAuthority(context), imageFileLocation);
    }

    /**
     * Creates a new file in the temp directory for a video recorded via the camera, like
     * {@link #makeTempImageFile(Context)} does for photos.
     * @param context The acting context
     * @return A {@link Uri} that represents a location w/permissions to store a recorded video
     */
    @Nullable
    public static Uri makeTempVideoFile(@NonNull Context context) {
        File videoFileDirectory = FileType.MYCHART_EXTERNAL_TEMPORARY.getPath(context);
        if (!videoFileDirectory.exists() && !videoFileDirectory.mkdirs()) {
            return null;
        }
        File videoFileLocation;
        try {
            videoFileLocation = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".mp4", videoFileDirectory);
            videoFileLocation.deleteOnExit();
        }
        catch (IOException e) {
            return null;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(videoFileLocation);
        }
        return FileProvider.getUriForFile(context, getMyChartAuthority(context), videoFileLocation);
    }

    /**
     * Handles all overrides for onRequestPermissionsResult. Here, the {@link FileChooserType} should be an index for an {@link FileChooserType}
     * <p> Calls all correct overrides in {@link FileChooserTypeSelectionListener}.
     *
     * @param requestCode The request code passed to the activity
     * @param permissions The passed to the activity
     * @param grantResults The passed to the activity
     * @param currentActivity The activity that receives this call
     * @param userContext The current context of the user
     * @param <T> The type of the activity that receives this call
     */
    public static <T extends FragmentActivity & FileChooserTypeSelectionListener> void onRequestPermissionsResultForActivity(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, @NonNull T currentActivity, @NonNull UserContext userContext) {
        // Request codes not made from a FileChooserType, such as those from other permission
        // requests, give null and are ignored.
        final FileChooserType fileChooserType = FileChooserType.fromValue(requestCode);

        if (fileChooserType == null) {
            return;
        }

        // An empty result means the request was interrupted; this counts as a cancel.
        if (grantResults.length > 0) {
            boolean granted = true;
            boolean showSettings = false;

            for (int i = 0; i < grantResults.length; ++i) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    // Denied with no rationale to show usually means "don't ask again", so only
                    // the settings screen can grant it.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(currentActivity, permissions[i])) {
                        showSettings = true;
                    }
                }
            }

            if (showSettings) {
                FragmentManager supportFragmentManager = currentActivity.getSupportFragmentManager();
                DialogFragment settingsDialog = getSettingsDialog(currentActivity, userContext, fileChooserType);
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                transaction.add(settingsDialog, null);
                // Allows state loss because results can arrive around state saving, where a plain
                // commit would throw.
                transaction.commitAllowingStateLoss();

                // The listener is told of a cancel even while the settings dialog is up; it is not
                // called again after the user returns from settings.
                currentActivity.onUserCanceledTypeSelection();
            }
            else if (granted) {
                currentActivity.onUserChoseType(fileChooserType);
            }
            else {
                currentActivity.onUserCanceledTypeSelection();
            }
        }
        else {
            currentActivity.onUserCanceledTypeSelection();
        }
    }

    /**
     * Handles all overrides for onRequestPermissionsResult. Here, the {@link FileChooserType} should be an index for an {@link FileChooserType}
     * <p> Calls all correct overrides in {@link FileChooserTypeSelectionListener}.
     *
     * @param requestCode The request code passed to the fragment
     * @param permissions The passed to the fragment
     * @param grantResults The passed to the fragment
     * @param currentFragment The fragment that receives this call
     * @param userContext The current context of the user
     * @param <T> The type of the fragment that receives this call
     */
    public static <T extends Fragment & FileChooserTypeSelectionListener> void onRequestPermissionsResultForFragment(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, @NonNull T currentFragment, @NonNull UserContext userContext) {
        final FileChooserType fileChooserType = FileChooserType.fromValue(requestCode);

        if (fileChooserType == null) {
            return;
        }

        if (grantResults.length > 0) {
            boolean granted = true;
            boolean showSettings = false;

            for (int i = 0; i < grantResults.length; ++i) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    if (!currentFragment.shouldShowRequestPermissionRationale(permissions[i])) {
                        showSettings = true;
                    }
                }
            }

            if (showSettings) {
                Context context = currentFragment.getContext();
                FragmentManager fragmentManager = currentFragment.getFragmentManager();
                // Without a context or manager the settings dialog is skipped, but the cancel
                // callback below still runs.
                if (context != null && fragmentManager != null) {
                    DialogFragment settingsDialog = getSettingsDialog(context, userContext, fileChooserType);
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(settingsDialog, null);
                    transaction.commitAllowingStateLoss();
                }
                currentFragment.onUserCanceledTypeSelection();
            }
            else if (granted) {
                currentFragment.onUserChoseType(fileChooserType);
            }
            else {
                currentFragment.onUserCanceledTypeSelection();
            }
        }
        else {
            currentFragment.onUserCanceledTypeSelection();
        }
    }

    /**
     * Writes the data to a file opened for writing, e.g. a document the user picked, and closes it.
     * @throws FileNotFoundException when there is no file or it cannot be written
     */
    public static void writeDataToFile(@Nullable ParcelFileDescriptor fileDescriptor, @NonNull byte[] data) throws FileNotFoundException {
        if (fileDescriptor == null) {
            throw new FileNotFoundException("No file to write to");
        }
        try (FileOutputStream stream = new FileOutputStream(fileDescriptor.getFileDescriptor());
             ParcelFileDescriptor ignored = fileDescriptor) {
            stream.write(data);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }
}
