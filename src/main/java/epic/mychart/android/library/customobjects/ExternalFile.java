package epic.mychart.android.library.customobjects;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.UriUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copy of a file in app-specific external storage, with lazily built file and content URIs.
 */
public class ExternalFile implements Parcelable {
    public File file;
    public Uri uri;
    public Uri contentUri;

    public enum FileType {
        PERMANENT {
            @Override
            public String getChildPath() {
                return "mychartperm";
            }
        },
        TEMPORARY {
            @Override
            public String getChildPath() {
                return "mycharttemp";
            }
        };

        public abstract String getChildPath();
    }

    public static File getStorageDirectory(@NonNull Context context,
                                           @NonNull FileType fileType) {
        // mkdir's result is ignored; if the directory cannot be made, creating the file later
        // fails and leaves file null.
        File dir = new File(context.getExternalFilesDir(null), fileType.getChildPath());
        dir.mkdir();
        return dir;
    }

    /**
     * Returns a new ExternalFile instance from the file pointed to by the specified Uri and specifying the specified
     * permanence. JPEG and PNG images are recompressed; any other content is copied as is. If successful, a new
     * ExternalFile is returned with the file copied to the appropriate location in external storage. If an error
     * occurs, null is returned.
     *
     * @param context            The current context
     * @param fileType           The type of file to return. See FileType enum for details on different file types.
     * @param sourceTempImageUri A URI describing the location of the file to copy, such as the result of
     *                           Intent.getData.
     * @return A new ExternalFile instance representing the copied file in external storage, or null if some error
     * occurs while creating the file.
     */
    public static ExternalFile createFromUri(@NonNull Context context,
                                             @NonNull FileType fileType,
                                             @NonNull Uri sourceTempImageUri) {

        // Create the destination file to which to copy; exit if file may not be created.
        String extension = UriUtil.getFileExtension(context, sourceTempImageUri);
        // The file is created empty before any copying; the early returns that follow leave that
        // empty file on disk.
        ExternalFile imageFile = new ExternalFile(context, fileType, extension);
        if (!imageFile.hasFile()) {
            return null;
        }

        ContentResolver cr = context.getContentResolver();
        AssetFileDescriptor afd = null;
        FileOutputStream outStream = null;
        InputStream in = null;
        try {
            // Files managed by a content provider have a "raw" file descriptor, so we get the
            // descriptor from the content resolver.
            afd = cr.openAssetFileDescriptor(sourceTempImageUri, "r");

            // Don't bother continuing if the descriptor is null.
            if (afd == null) {
                return null;
            }

            // Create the InputStream from the descriptor so we can read its contents.
            in = afd.createInputStream();

            // Create the output stream to the destination file
            outStream = new FileOutputStream(imageFile.getFile());

            // Determine if the file is a JPEG or other format.
            boolean isJpeg =
                    extension.equalsIgnoreCase("jpeg") ||
                            extension.equalsIgnoreCase("jpg");

            boolean isPng = extension.equalsIgnoreCase("png");

            boolean foundCompactableImage = false;

            // Try to load the stream into a bitmap. Only JPEG and PNG formats are supported
            // right now. If it can't be translated into a bitmap, then decodeStream returns null
            // and we'll leave foundCompactableImage false.
            if (isJpeg || isPng) {
                // decodeStream consumes the stream, so the copy fallback reopens the source.
                Bitmap testBitmap = BitmapFactory.decodeStream(in);
                if (testBitmap != null) {
                    // If we get here, then we were able to load the input stream into a bitmap.
                    // Compress the image with the compress method and the configuration type.
                    Bitmap.CompressFormat compressFormat =
                            isJpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
                    // Quality 50 applies to JPEG; PNG output is lossless and ignores the quality
                    // value. A failed compress falls back to the raw copy.
                    foundCompactableImage = testBitmap.compress(compressFormat, 50, outStream);
                }
            }

            if (!foundCompactableImage) {
                // We didn't find a bitmap that we can compact, so just do a straight file copy.
                if (isJpeg || isPng) {
                    TextViewUtil.closeQuietly(in);
                    in = cr.openInputStream(sourceTempImageUri);
                    if (in == null) {
                        return null;
                    }
                    // A failed compress may have written part of the image; the copy replaces it.
                    TextViewUtil.closeQuietly(outStream);
                    outStream = new FileOutputStream(imageFile.getFile());
                }
                byte[] buffer = new byte[8192];
                int read;
                // Stops on the first read of 0 or fewer bytes, which includes end of stream (-1).
                while ((read = in.read(buffer)) > 0) {
                    outStream.write(buffer, 0, read);
                }
            }
        } catch (IOException ioe) {
            // An I/O error returns null but leaves the partly written destination file in place.
            return null;
        } finally {
            // Close our inputs and outputs and such.
            TextViewUtil.closeQuietly(outStream);
            TextViewUtil.closeQuietly(in);
            TextViewUtil.closeQuietly(afd);
        }
        return imageFile;
    }

    public ExternalFile(@NonNull Context context,
                        @NonNull FileType fileType,
                        String extension) {
        String postfix = "";

        // Build the postfix String for name with the trimmed, lower case extension of the file. Will ensure
        // i.e. a .jpeg file stays as a .jpeg file and does not get reloaded as a .jpg or vice versa.
        if (!TextUtil.isEmpty(extension)) {
            // Lower-casing keeps names such as ".JPG" consistent with how the extension is checked
            // elsewhere.
            postfix = "." + TextUtil.toLowerCaseUs(extension.trim());
        }

        // Create the file in external storage where we will save a copy of the source file.
        // Name it with the current timestamp; if that name is taken, the next free number is used.
        File directory = getStorageDirectory(context, fileType);
        long name = System.currentTimeMillis();
        File disk = new File(directory, name + postfix);

        // Try to create the file if it doesn't already exist. If it fails, set input file to null
        // so we know not to continue.
        try {
            while (!disk.createNewFile()) {
                disk = new File(directory, ++name + postfix);
            }
            file = disk;
        } catch (IOException e) {
            file = null;
        }
    }

    public File getFile() {
        return file;
    }

    public Uri getUri() {
        if (file == null) {
            return null;
        }
        if (uri == null) {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    public Uri getContentUri(@NonNull Context context) {
        if (file == null) {
            return null;
        }
        // Before Android N a plain file URI is returned; from N onward a FileProvider content URI
        // is built and cached.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return getUri();
        }
        if (contentUri == null) {
            contentUri = FileProvider.getUriForFile(context, FileUtil.getMyChartAuthority(context), file);
        }
        return contentUri;
    }

    public boolean hasFile() {
        return file != null;
    }

    public ExternalFile(Parcel parcel) {
        // File is carried as a Serializable; cached URIs are carried too, so they are not rebuilt
        // after unparcelling.
        file = (File) parcel.readSerializable();
        uri = parcel.readParcelable(Uri.class.getClassLoader());
        contentUri = parcel.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(file);
        dest.writeParcelable(uri, flags);
        dest.writeParcelable(contentUri, flags);
    }

    public static final Parcelable.Creator<ExternalFile> CREATOR =
            new Parcelable.Creator<ExternalFile>() {

                @Override
                public ExternalFile createFromParcel(Parcel source) {
                    return new ExternalFile(source);
                }

                @Override
                public ExternalFile[] newArray(int size) {
                    return new ExternalFile[size];
                }
            };

}
