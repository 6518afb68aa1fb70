package com.dorvofen.mapping.bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * File helpers of the bundle manager and validator.
 */
final class BundleUtils {

    private BundleUtils() {}

    /**
     * Deletes a file, or a directory with everything in it; a missing file is left as it is.
     */
    static void deleteRecursive(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    /**
     * Moves everything inside source into destination (created as needed), replacing files of the
     * same name, and then deletes source.
     */
    static void moveDirectoryRecursive(File source, File destination) throws IOException {
        if (!destination.isDirectory() && !destination.mkdirs()) {
            throw new IOException("Cannot create " + destination);
        }
        File[] children = source.listFiles();
        if (children == null) {
            throw new IOException("Cannot list " + source);
        }
        for (File child : children) {
            File target = new File(destination, child.getName());
            if (child.isDirectory()) {
                moveDirectoryRecursive(child, target);
            } else {
                deleteRecursive(target);
                if (!child.renameTo(target)) {
                    throw new IOException("Cannot move " + child + " to " + target);
                }
            }
        }
        deleteRecursive(source);
    }

    /**
     * True when the SHA-1 of the file's bytes, in hex, equals expected (ignoring case); a missing or
     * unreadable file gives false.
     */
    static boolean testSHA1(String expected, File file) {
        if (expected == null || file == null || !file.isFile()) {
            return false;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString().equalsIgnoreCase(expected.trim());
        } catch (IOException | NoSuchAlgorithmException e) {
            return false;
        }
    }
}
