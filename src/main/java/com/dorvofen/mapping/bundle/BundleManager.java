package com.dorvofen.mapping.bundle;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.UUID;

/**
 * Base class for all bundles to manage their loaded bundles.
 *
 * @param <T> A subclass of Bundle
 */
public abstract class BundleManager<T extends Bundle> {

    /**
     * Logging tag.
     */
    public static final String TAG = "BundleManager";

    /**
     * Bundle.
     */
    public static final String BUNDLES = "bundles";

    /**
     * Temp.
     */
    public static final String TEMP = "temp";

    /**
     * The bundle base directory.
     */
    public final File mBaseDir;

    /**
     * The temp directory.
     */
    public final File mTempDir;

    /**
     * Constructor.
     *
     * @param baseDir Directory where bundles will be stored
     */
    public BundleManager(final String baseDir) {
        // Bundles live in baseDir/bundles and extraction happens in baseDir/temp, keeping partial
        // extractions out of the bundle directory.
        mBaseDir = new File(baseDir, BUNDLES);
        mTempDir = new File(baseDir, TEMP);
    }

    /**
     * Adds a bundle. A convenience method that calls
     * public String add(String, File, String, boolean, boolean) with
     * validate set to true.
     *
     * @param bundleName The name of the bundle to overwrite
     * @param file The zip file
     * @param password Password for the zip
     * @return Bundle name, or an empty string if the bundle could not be added
     * @throws Exception If the bundle can't be extracted
     */

    public String add(String bundleName, File file, String password, boolean replaceExisting)
        throws Exception {
        return add(bundleName, file, password, replaceExisting, true);
    }

    /**
     * Deletes a bundle.
     *
     * @param bundleName The name of the bundle to delete
     */

    public abstract void deleteBundle(String bundleName);

    /**
     * Returns a collection of bundles.
     *
     * @return A Collection of Bundle
     */
    public abstract Collection<T> getBundles();

    /**
     * Returns a bundle for the given bundleName.
     *
     * @param bundleName The name of the bundle to retrieve
     * @return A Bundle
     */
    public abstract T getBundle(String bundleName);

    /**
     * Returns a bundle for the given bundleName and bundleId.
     *
     * @param bundleName The name of the bundle to retrieve
     * @param bundleId The bundle ID fetched from the manifest
     * @return A Bundle
     */
    public abstract T getBundle(String bundleName, String bundleId);

    /**
     * The directory to which bundles are downloaded and extracted.
     *
     * @return A File for the base directory
     */
    public File getBaseDir() {
        return mBaseDir;
    }

    /**
     * Simple wrapper around recursively delete a directory.
     *
     * @param directory Directory to delete
     */
    public void cleanup(File directory) {
        BundleUtils.deleteRecursive(directory);
    }

    /**
     * Save a bundle to persistent storage.
     *
     * @param directoryName directoryName for bundle save
     */
    public abstract void saveBundle(String directoryName);

    /**
     * Adds a bundle.
     *
     * @param bundleName The name of the bundle to overwrite
     * @param file The zip file
     * @param password Password for the zip
     * @param doValidate If true, validate the bundle (validation checks that
     *        all files are present in the manifest and have the correct
     *        checksum)
     * @return Bundle name, or an empty string if the bundle could not be added
     * @throws Exception If the bundle can't be extracted
     */

    public String add(String bundleName, File file, String password,
                      boolean replaceExisting, boolean doValidate) throws Exception {
        // A random subdirectory per call keeps concurrent or failed adds from mixing files in the
        // shared temp directory.
        final File tempZipDir = new File(mTempDir, UUID.randomUUID().toString());

        Log.v(TAG, "temp zip dir: " + tempZipDir.getAbsolutePath(), null);

        Log.v(TAG, "Extracting file: " + file.getAbsolutePath(), null);
            // Clean up anything already in the temp directory
            /*
             * There's a decent chance that this is a separate directory than
             * baseDirectory, so the extracted bundle will need to be moved to
             * baseDirectory at the end of this function
             */
        BundleUtils.deleteRecursive(tempZipDir);
            // Ensure that the directory exists
        tempZipDir.mkdirs();

        Log.v(TAG, "extracting to temp dir : " + tempZipDir.getAbsolutePath(), null);

        // On extraction failure the temp directory is removed and the exception rethrown, so
        // callers see the cause and no partial files remain.
        try {
            ZipExtractorZip4J.extractZip4J(file.getPath(), password, tempZipDir.getPath());
        } catch (Exception e) {
            cleanup(tempZipDir);
            Log.e(TAG, e.getLocalizedMessage(), e);
            throw e;
        }

        // Validation runs on the temp copy, so a bad bundle never touches an existing bundle in
        // the destination.
        if (doValidate) {
            // Test to see if it's a valid bundle
            if (!BundleValidator.validate(tempZipDir)) {
                Log.e(TAG, "validate failed!", null);
                cleanup(tempZipDir);
                // An empty string signals failure without an exception, matching the documented
                // return value.
                return "";
            }
        }

        // Where we save this bundle
        File destDir = new File(mBaseDir, bundleName);

        // Only when replacing is the old bundle removed; otherwise new files are moved into the
        // existing directory, merging with it.
        if (destDir.exists() && replaceExisting) {
            Log.d(TAG, "dest exists; deleting", null);
            deleteRecursive(destDir);
        } else {
            Log.d(TAG, "dest does not exist; creating", null);
            // Ensure that the directory exists
            destDir.mkdirs();
        }

        logDirectory(tempZipDir);

        // Move the contents of tempZipDir to destDir
        try {
            // A failed move removes the temp files but may leave destDir partly filled, and
            // saveBundle is then skipped.
            BundleUtils.moveDirectoryRecursive(tempZipDir, destDir);
        } catch (IOException ioe) {
            Log.e(TAG, "moveDirectoryRecursive failed!", null);
            cleanup(tempZipDir);
            return "";
        }

        logDirectory(tempZipDir);
        logDirectory(destDir);

        // Persisting happens only after the files are in place, so a saved bundle always has its
        // content moved in.
        saveBundle(bundleName);

        return bundleName;
    }

    /**
     * Deletes the bundle from the file system.
     *
     * @param file Bundle folder on the file system
     */
    private void deleteRecursive(File file) {
        // Recursively delete the contents of this folder, if this is a folder
        if (file.isDirectory()) {
            // listFiles returns null if the directory cannot be read, which would throw here.
            for (File eachFile : file.listFiles()) {
                deleteRecursive(eachFile);
            }
        }

        // Delete the file
        file.delete();
    }

    /**
     * Prints each file in the directory to log.
     *
     * @param directory The directory
     */
    private void logDirectory(File directory) {
        Log.v(TAG, "------------", null);
        Log.v(TAG, "directory: " + directory.getAbsolutePath(), null);

        // After a successful move the temp directory may no longer exist; this check keeps the
        // second logging call from failing.
        if (!directory.exists()) {
            Log.v(TAG, "no files in directory: " + directory.getAbsolutePath(), null);
            return;
        }

        File[] files = directory.listFiles();
        Log.d(TAG, "Size: " + files.length, null);
        for (int i = 0; i < files.length; i++) {
            Log.v(TAG, "\tFileName:" + files[i].getName(), null);
        }
        Log.v(TAG, "------------", null);
    }

}
