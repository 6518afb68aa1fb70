/*
 * Keeps app data in the app's private files directory: PDFs under "Pdf", images under "Images",
 * and one serialized ExistingUser in existinguser.data. Exceptions are caught and printed rather
 * than thrown, so callers learn of a failure only from a null or "" result or from a missing file.
 * The path getters create their folder as a side effect but never create the file. getExistingUser
 * and saveExistingUser pair up through Java serialization, and updateExistingUsername reads,
 * rebuilds and writes the user back through them.
 */
package edu.alrizo.alrizo.utility;

import android.content.Context;

import edu.alrizo.alrizo.model.ExistingUser;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class InternalStorage {
    /**
     * The name is relative to the files directory; saving, reading and deleting the user all go
     * through it.
     */
    public final String existingUserFileName = "existinguser.data";

    private void closeQuietly(Closeable closeable) {
        // Null is ignored and a failing close is only printed, so this can run inside a catch
        // block without hiding the first error.
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void clearPdfDirectory(Context context) {
        try {
            File path = new File(context.getFilesDir().getAbsolutePath(), "Pdf");

            // Runs only when Pdf exists as a directory. Files directly inside it are deleted, and
            // the delete results are ignored.
            if (path.isDirectory()) {
                File[] files = path.listFiles();

                for (File file : files) {
                    file.delete();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void deleteExistingUser(Context context) {
        try {
            context.deleteFile(existingUserFileName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void savePdf(Context context, byte[] file, String fileName) {
        try {
            File directoryPath = new File(context.getFilesDir().getAbsolutePath(), "Pdf");
            // mkdir creates just the Pdf folder under the files directory and does nothing when it
            // already exists; a file with the same name is overwritten.
            directoryPath.mkdir();
            File path = new File(directoryPath.getAbsolutePath(), fileName);
            FileOutputStream writer = new FileOutputStream(path);
            try {
                writer.write(file);
            } finally {
                writer.close();
            }
            writer.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null when the file is missing or can't be read; the stream is closed in either
     * case.
     */
    public ExistingUser getExistingUser(Context context) {
        FileInputStream fis = null;
        ExistingUser eu = null;

        try {
            fis = context.openFileInput(existingUserFileName);
            BufferedInputStream bis = new BufferedInputStream(fis);
            ObjectInputStream ois = new ObjectInputStream(bis);
            // If the file holds some other object type, a ClassCastException is thrown here, and
            // the catch turns it into a null result.
            eu = (ExistingUser) ois.readUnshared();
        } catch (Exception | OutOfMemoryError ex) {
            ex.printStackTrace();
            closeQuietly(fis);
            // eu is always null at this point, because the read is the last step of the try block.
            return eu;
        }

        try {
            // Reaching this point means the object was read; failures while closing are printed,
            // but the object is still returned.
            fis.getFD().sync();
            fis.close();
        } catch (Exception | OutOfMemoryError ex) {
            ex.printStackTrace();
        }

        return eu;
    }

    /**
     * Returns the absolute path where an image with this name would be stored, creating the Images
     * folder if needed. The file itself may not exist, and "" is returned on failure.
     */
    public String getImageUri(Context context, String fileName) {
        String photoPath = "";

        try {
            File directoryPath = new File(context.getFilesDir().getAbsolutePath(), "Images");
            directoryPath.mkdir();
            File path = new File(directoryPath.getAbsolutePath(), fileName);
            photoPath = path.getAbsolutePath();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return photoPath;
    }

    /**
     * Uses the same folder logic as savePdf. It returns the File even when nothing is stored under
     * that name, or null on failure.
     */
    public File getPdfFile(Context context, String fileName) {
        File path = null;

        try {
            File directoryPath = new File(context.getFilesDir().getAbsolutePath(), "Pdf");
            directoryPath.mkdir();
            path = new File(directoryPath.getAbsolutePath(), fileName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return path;
    }

    public String getPdfUri(Context context, String fileName) {
        String photoPath = "";

        try {
            File directoryPath = new File(context.getFilesDir().getAbsolutePath(), "Pdf");
            directoryPath.mkdir();
            File path = new File(directoryPath.getAbsolutePath(), fileName);
            photoPath = path.getAbsolutePath();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return photoPath;
    }

    public void saveExistingUser(Context context, ExistingUser eu) {
        FileOutputStream fout = null;

        try {
            // MODE_PRIVATE replaces any previous content of the file, and sync pushes the bytes to
            // disk before the stream is closed.
            fout = context.openFileOutput(existingUserFileName, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fout);
            oos.writeUnshared(eu);
            oos.flush();

            fout.getFD().sync();

            fout.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            closeQuietly(fout);
        }
    }

    public void saveImage(Context context, byte[] file, String fileName) {
        try {
            File directoryPath = new File(context.getFilesDir().getAbsolutePath(), "Images");
            directoryPath.mkdir();
            File path = new File(directoryPath.getAbsolutePath(), fileName);
            FileOutputStream writer = new FileOutputStream(path);
            try {
                writer.write(file);
            } finally {
                writer.close();
            }
            writer.flush();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void updateExistingUsername(Context context, String username, boolean hasVerifiedEmail) {
        ExistingUser eu = getExistingUser(context);

        // Without a saved user nothing is written. Otherwise the name, initials and photo are
        // kept, and only the username and the email flag change.
        if (eu != null) {
            ExistingUser updatedExistingUser = new ExistingUser(eu.getName(), eu.getInitials(), username, eu.getPhoto(), hasVerifiedEmail);
            saveExistingUser(context, updatedExistingUser);
        }
    }
}
