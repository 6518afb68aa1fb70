package com.dorvofen.mapping.bundle;

import android.util.Log;

import com.squareup.moshi.Moshi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import okio.BufferedSource;
import okio.Okio;

/**
 * Used for validating bundle manifests.
 */
public final class BundleValidator {

    /**
     * The name of the manifest file we'll be looking for in bundles.
     */
    public static final String MANIFEST_FILENAME = "manifest.json";
    /**
     * Logging tag.
     */
    public static final String TAG = "BundleValidator";

    /**
     * A bundle is presumed valid if it contains a valid manifest.json file in
     * the root of the unzipped bundle directory and that all files listed in
     * the manifest exist and match the SHA1 signatures listed.
     *
     * @param location The location of the directory that contains the unzipped
     *        bundle contents
     * @return True or false based on whether the bundle is valid
     */
    public static boolean validate(final File location) {
        // The manifest is a JSON object mapping each relative file path to its expected SHA1 hash.
        final File manifestFile = new File(location, MANIFEST_FILENAME);
        final Moshi moshi = new Moshi.Builder().build();
        BufferedSource source = null;
        final Map<String, String> hashes;

        try {
            source = Okio.buffer(Okio.source(new FileInputStream(manifestFile)));
            // fromJson returns null for a literal JSON null, which is treated as an invalid
            // manifest below.
            hashes = moshi.<Map<String, String>>adapter(Map.class).fromJson(source);
        } catch (final FileNotFoundException e) {
            Log.e(TAG, "couldn't read manifest", e);
            return false;
        } catch (final IOException e) {
            Log.e(TAG, "general failure validating bundle", e);
            return false;
        } finally {
            if (source != null) {
                try {
                    source.close();
                } catch (IOException ioe) {
                    Log.e(TAG, "failure closing source", ioe);
                }
            }
        }

        if (hashes == null) {
            Log.e(TAG, "manifest contains no entries", null);
            return false;
        }

        // Validation stops at the first file whose hash does not match; files not listed in the
        // manifest are not checked.
        for (final Map.Entry<String, String> entry : hashes.entrySet()) {
            final File f = new File(location, entry.getKey());

            if (!BundleUtils.testSHA1(entry.getValue(), f)) {
                Log.e(TAG, "testSHA1 failed for file " + entry.getKey(), null);
                return false;
            }
        }

        // The manifest is deleted only on success, so it is not moved into the stored bundle; a
        // failed validation leaves it for cleanup.
        manifestFile.delete();
        Log.v(TAG, "Successfully validated bundle " + location.getName(), null);

        return true;
    }
}
