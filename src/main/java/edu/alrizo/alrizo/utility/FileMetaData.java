package edu.alrizo.alrizo.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.format.Formatter;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;

/**
 * Provides meta data information about a file along with comparison and equality support.
 * When provided a context and uri, an instance of this object will be populated with
 * all of its constituent data through resolving the various information of the data provided by
 * the given Uri.
 */
public class FileMetaData implements Parcelable {

    /**
     * These stay null, and size stays 0, when the instance comes from the empty constructor or
     * from a null context or uri.
     */
    private String fileName;
    private String extension;
    private String filePath;
    private String mimeType;
    private long size;
    private String formattedSize;
    private String displaySize;
    /**
     * sizeText is not written to the parcel; an instance read back from one makes it from size.
     */
    private String sizeText;

    /**
     * Parcelable requires this public static field to be named CREATOR.
     */
    public static final Creator<FileMetaData> CREATOR = new Creator<FileMetaData>() {
        @Override
        public FileMetaData createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public FileMetaData[] newArray(int size) {
            return createArray(size);
        }

        public FileMetaData readFromParcel(Parcel in) {
            return new FileMetaData(in);
        }

        public FileMetaData[] createArray(int size) {
            return new FileMetaData[size];
        }
    };

    /**
     * Creates a new empty instance of this object.
     */
    @SuppressWarnings("unused")
    public FileMetaData() {
    }

    /**
     * Creates a new instance of this object with the values populated from the data provided
     * by its Uri reference.
     *
     * @param context {@link Context} for the request
     * @param uri     {@link Uri} of the data to be examined
     */
    public FileMetaData(Context context, Uri uri) {
        // A null context or uri leaves every field unset instead of throwing.
        if (context == null || uri == null) return;

        this.filePath = resolveFilePath(context, uri);
        // The File is only used for its name, which is the fallback when the provider gives no
        // display name.
        File file = new File(this.filePath);
        this.fileName = queryDisplayName(context, uri);
        if (this.fileName == null || this.fileName.isEmpty()) {
            this.fileName = file.getName();
        }

        this.extension = getFileExtension(this.filePath);
        this.size = querySize(context, uri);
        this.formattedSize = formatSize(this.size);
        this.mimeType = mimeTypeOf(context, this.filePath);
        // displaySize uses the platform Formatter's own unit choice, while formattedSize is always
        // plain megabytes. getFormattedSize returns displaySize.
        this.displaySize = formatFileSize(context, uri);
        this.sizeText = sizeToString(this.size);
    }

    public String getSizeText() {
        return this.sizeText;
    }

    /**
     * The name of the file
     *
     * @return {@link String}
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * The extension portion of the file name
     *
     * @return {@link String}
     */
    public String getExtension() {
        return extension;
    }

    /**
     * The mime type of the file
     *
     * @return {@link String}
     */
    public String getMimeType() {
        return mimeType;
    }

    /**
     * The byte-size of the file
     *
     * @return {@link long}
     */
    public long getSize() {
        return size;
    }

    /**
     * The size of the file in Mb
     *
     * @return {@link double}
     */
    public double getSizeMegabytes() {
        // Uses decimal megabytes, so 2,500,000 bytes gives 2.5.
        return bytesToMegabytes(size);
    }

    /**
     * A formatted byte-size of the file / displayable in the UI
     *
     * @return {@link String}
     */
    public String getFormattedSize() {
        // Returns displaySize, not the formattedSize field.
        return displaySize;
    }

    /**
     * Gets the name of the data provided by the given Uri
     *
     * @param context {@link Context} for the request
     * @param uri     {@link Uri} reference of the data to be examined
     * @return {@link String}
     */
    public static String queryDisplayName(Context context, Uri uri) {
        String displayName = "";
        // Only the first row is read. With no row or no DISPLAY_NAME column the name falls back to
        // the path below.
        if (context != null && context.getContentResolver() != null && uri != null) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

            if (cursor != null) {
                try {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (nameIndex != -1 && cursor.moveToFirst()) {
                        displayName = cursor.getString(nameIndex);
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        // Fall back to the last part of the path when no display name was found
        String path;
        // For a path such as "/document/image:42" this yields "42", the part after the last colon.
        if ((displayName == null || displayName.isEmpty()) && uri != null && (path = uri.getPath()) != null) {
            displayName = getDocumentId(path);
        }

        return displayName;
    }

    /**
     * Gets the size of the data provided by the given Uri
     *
     * @param context {@link Context} for the request
     * @param uri     {@link Uri} reference of the data to be examined
     * @return {@link long}
     */
    public static long querySize(Context context, Uri uri) {
        // Returns 0 when the context or its resolver is null, or when the query gives no cursor.
        // Only the first row's SIZE is read.
        long length = 0L;
        if (context == null || context.getContentResolver() == null) return length;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        if (cursor != null) {
            try {
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (sizeIndex != -1 && cursor.moveToFirst()) {
                    length = cursor.getLong(sizeIndex);
                }
            } finally {
                cursor.close();
            }
        }

        return length;
    }

    /**
     * Converts the raw size data to a String
     *
     * @param sizeData raw size data as a long
     * @return {@link String}
     */
    public static String sizeToString(long sizeData) {
        return String.valueOf(sizeData);
    }

    /**
     * Converts a raw byte-size value to human readable data
     *
     * @param rawSize in bytes
     * @return Size in Mb
     */
    public static String formatSize(long rawSize) {
        // The pattern keeps up to four decimals and drops trailing zeros, so 1,234,567 bytes gives
        // "1.2346" and 2,000,000 gives "2". The decimal separator follows the default locale.
        double sizeInMegabytes = bytesToMegabytes(rawSize);
        return new DecimalFormat("##.####").format(sizeInMegabytes);
    }

    /**
     * Returns the mime type of the given file passed by reference
     *
     * @param context    {@link Context} for the request
     * @param engineUrl, {@link String} reference to the file
     * @return {@link String} mime type
     */
    public static String mimeTypeOf(Context context, String engineUrl) {
        String mimeType = "";
        String encodedUrl = engineUrl;
        try {
            // UTF-8 is always supported by the JVM, so the catch branch leaves the path unencoded
            // only in theory.
            encodedUrl = URLEncoder.encode(engineUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(encodedUrl);

        if (extension == null || extension.isEmpty()) {
            // Through this method may not always return a very meaningful extension,
            // it will return something which we can use to help get a mime type
            extension = getFileExtension(engineUrl);
        }

        MimeTypeMap mime = MimeTypeMap.getSingleton();
        // An extension the map does not know leaves the result as "" rather than null.
        if (mime.hasExtension(extension)) {
            mimeType = mime.getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }

    /**
     * Parses the file name for a given file path and returns its extension
     *
     * @param filePath location of the file
     * @return {@link String} extension
     */
    public static String getFileExtension(String filePath) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
        if (extension == null || extension.isEmpty()) {
            extension = "";
            // The text after the last dot in the file name is the extension, so "archive.tar.gz"
            // gives "gz". A dot only at index 0, as in ".profile", or only in a folder name, gives "".
            if (filePath != null && !filePath.isEmpty() && filePath.lastIndexOf(".") != -1 && filePath.lastIndexOf(".") != 0
                    && filePath.lastIndexOf(".") > filePath.lastIndexOf("/")) {
                extension = filePath.substring(filePath.lastIndexOf('.') + 1);
            }
        }
        return extension;
    }

    /**
     * Given a valid document id this method will return a file name; else an empty string is returned
     *
     * @param documentId a document id String with type and prefix
     * @return file name
     */
    public static String getDocumentId(String documentId) {
        String file = "";
        // Returns the text after the last colon, so "primary:Download/a.pdf" gives
        // "Download/a.pdf". No colon, or a single leading colon, gives "".
        if (documentId != null && !documentId.isEmpty() && documentId.lastIndexOf(":") != -1 && documentId.lastIndexOf(":") != 0) {
            file = documentId.substring(documentId.lastIndexOf(':') + 1);
        }
        return file;
    }

    /**
     * Formats the given size (in bytes) to a human readable data
     *
     * @param context {@link Context} for the request
     * @param uri     {@link Uri} reference of the data to be examined
     * @return {@link String}
     */
    public static String formatFileSize(Context context, Uri uri) {
        return Formatter.formatFileSize(context, querySize(context, uri));
    }

    /**
     * Returns the file path to the data given the Uri reference
     *
     * @param context {@link Context} for the request
     * @param uri     {@link Uri} reference of the data to be examined
     * @return {@link String} file path
     */
    public static String resolveFilePath(Context context, Uri uri) {
        // Starts from uri.getPath() and replaces it only when the MediaStore images table has a
        // row whose _id matches the document id.
        if (context == null || uri == null) return null;
        String filePath = uri.getPath();
        try {
            final String docId = DocumentsContract.getDocumentId(uri);
            // Document ids are expected as "type:id", and split[1] is used as the row _id. A
            // non-document uri, or an id with no colon, throws here, and the catch keeps the plain
            // path.
            final String[] split = docId.split(":");
            final String type = split[1];

            final Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            final String selection = "_id=?";
            final String selectionArgs[] = new String[]{type};
            String[] projection = new String[]{MediaStore.Images.ImageColumns.DATA};
            ContentResolver contentResolver = context.getContentResolver();

            Cursor cursor = contentResolver.query(contentUri, projection, selection, selectionArgs, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndex(projection[0]);
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(column_index);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FileMetaData)) return false;

        FileMetaData that = (FileMetaData) o;

        // Identity is the file path alone, so instances with the same path but different names or
        // sizes are equal. hashCode follows the same rule.
        return filePath != null ? filePath.equals(that.filePath) : that.filePath == null;

    }

    @Override
    public int hashCode() {
        return filePath != null ? filePath.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in FileMetaData(Parcel) field by field.
        dest.writeString(this.fileName);
        dest.writeString(this.filePath);
        dest.writeString(this.extension);
        dest.writeString(this.mimeType);
        dest.writeLong(this.size);
        dest.writeString(this.displaySize);
        dest.writeString(this.formattedSize);
    }

    protected FileMetaData(Parcel in) {
        this.fileName = in.readString();
        this.filePath = in.readString();
        this.extension = in.readString();
        this.mimeType = in.readString();
        this.size = in.readLong();
        this.displaySize = in.readString();
        this.formattedSize = in.readString();
        this.sizeText = sizeToString(this.size);
    }

    public static double bytesToMegabytes(long sizeInBytes) {
        // Divides by 10^6, not 2^20, so 1,048,576 bytes gives 1.048576.
        return ((double) sizeInBytes) * 0.000001;
    }
}
