package epic.mychart.android.library.customobjects;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import epic.mychart.android.library.messages.Attachment;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.TextUtil;

import java.io.File;
import java.util.Locale;

/**
 *  A class used to get and store common information from MIME types for later use.
 *  Only use if MIME type is available or the URL exists on the local filesystem otherwise no information can be gathered.
 */
public class AttachmentInfo {
    /**
     * Empty strings and a size of -1 are the defaults left when the file cannot be queried or
     * parsed.
     */
    private String filePath = "";       // The path to the file on the filesystem
    private Attachment.AttachmentType attachmentType;
    private long size = -1;             // The size in KBs
    private String fileExtension = "";  // The file's extension in all caps
    private String displayName = "";    // The display name for the file
    private StoredFile storedFile;      // The StoredFile representation

    /**
     * Constructor creates a new AttachmentInfo object from a StoredFile
     * @param context The context used to resolve URIs.
     * @param sf The StoredFile to be added, must not be null or will cause NullPointerException
     */
    public AttachmentInfo(Context context, StoredFile sf) {
        // We need at a minimum the mime type in order to get the info we want
        setStoredFile(sf);
        // A cursor from the content resolver is preferred; the File fallback runs only when no
        // cursor is returned.
        Cursor c = DeviceUtil.queryFileCursor(sf.getFileUri(), context);
        if (c != null) {
            try {
                // A column missing from the cursor gives index -1, which the get calls below, other
                // than the one for DATA, do not guard against.
                int idx = c.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (idx >= 0) {
                    setFilePath(c.getString(idx));
                }

                idx = c.getColumnIndex(MediaStore.MediaColumns.SIZE);
                // Integer division truncates, so files under 1024 bytes report a size of 0 KB, for
                // example 1500 bytes gives 1.
                setSize(c.getLong(idx) / 1024L);

                idx = c.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
                String mime = c.getString(idx);
                String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
                // The display name is read only when the MIME type maps to an extension; otherwise it
                // stays empty.
                if (!TextUtil.isEmpty(ext)) {
                    setFileExtension(ext.toUpperCase(Locale.US));

                    idx = c.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                    String dispName = c.getString(idx);
                    setDisplayName(dispName);

                    // TITLE is used as a fallback only when DISPLAY_NAME is empty or null.
                    if (TextUtil.isEmpty(getDisplayName())) {
                        idx = c.getColumnIndex(MediaStore.MediaColumns.TITLE);
                        dispName = c.getString(idx);
                        setDisplayName(dispName);
                    }
                } // else doesn't matter if mime is missing or invalid

            } finally {
                c.close();
            }
        }
        else {
            // fall back to the file on the file system
            File file = sf.getFile();
            setFilePath(file.getPath());

            String displayName = file.getName();
            int index = displayName.lastIndexOf(".");
            setDisplayName(displayName);

            // For "report.pdf" the last dot is at 6, giving "PDF"; a name with no dot leaves the
            // extension empty, and a trailing dot gives an empty extension.
            if (index > -1 && index < displayName.length()) {
                setFileExtension(displayName.substring(index + 1).toUpperCase(Locale.US));
            }

            // File.length() returns 0 for a missing file, so the size becomes 0 rather than -1.
            setSize(file.length() / 1024L);
        }
    }

    /**
     * Returns the path to the file on the filesystem.
     * @return the path to the file on the filesystem.
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * Returns the size of the file in kilobytes.
     * @return The size of the file in kilobytes.
     */
    public long getSize() {
        return size;
    }

    /**
     * Returns the file URI of the internal StoredFile.
     * @return The file URI of the internal StoredFile.
     */
    public Uri getUri() { return storedFile.getFileUri(); }

    /**
     * Sets the internal StoredFile representation of this AttachmentInfo object.
     * @param sf the StoredFile object
     */
    private void setStoredFile(StoredFile sf) { this.storedFile = sf; }

    /**
     * Sets the size of the file in kilobytes.
     * @param size The size of the file in kilobytes.
     */
    private void setSize(long size) {
        this.size = size;
    }

    /**
     * Returns the extension of the file in all caps.
     * @return The extension of the file in all caps.
     */
    public String getFileExtension() {
        return fileExtension;
    }

    /**
     * Sets the extension of the file in all caps.
     * @param fileExtension The extension of the file in all caps.
     */
    private void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    /**
     * Sets the path to the file on the filesystem.
     * @param s The path to the file on the filesystem.
     */
    private void setFilePath(String s) { filePath = s; }

    /**
     * Returns the AttachmentType of the file.
     * @return The AttachmentType of the file.
     */
    public Attachment.AttachmentType getAttachmentType() { return attachmentType; }

    /**
     * Returns the display name of the file.
     * @return The display name of the file.
     */
    public String getDisplayName() { return displayName; }

    /**
     * Sets the display name of the file.
     * @param s The display name of the file.
     */
    private void setDisplayName(String s) { displayName = s; }

    /**
     * Sets the AttachmentType of the file.
     */
    public void setAttachmentType(Attachment.AttachmentType aType) { attachmentType = aType; }

    /**
     * Returns a content URI for the file in the given context.
     * @param context The context to create the URI for.
     * @return The content URI for this file given in the context.
     */
    public Uri getUriForContext(Context context) { return storedFile.getContentUri(context); }
}
