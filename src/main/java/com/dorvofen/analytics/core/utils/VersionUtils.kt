package com.dorvofen.analytics.core.utils

import kotlin.jvm.JvmStatic

internal object VersionUtils {

    /**
     * Variable: [sdkVersion]
     *
     *
     * Variable representing the current Analytics SDK version.
     */
    internal val sdkVersion : String
        @JvmStatic
        get() {
            // Read fresh on each access, so the suffix check always runs against this literal.
            var sdkVersion = "4.0.1"

            // Remove "-SNAPSHOT" from version to avoid erroneous version numbers
            if (sdkVersion.endsWith("-SNAPSHOT")) {
                // Length of the "-SNAPSHOT" suffix.
                val SNAPSHOT_LENGTH = 9
                // With "4.0.1-SNAPSHOT" the length is 14, minus 9 gives index 5, leaving "4.0.1".
                val versionSnapshotIndex = sdkVersion.length - SNAPSHOT_LENGTH
                sdkVersion = sdkVersion.substring(0, versionSnapshotIndex)
            }
            return sdkVersion
        }
}
