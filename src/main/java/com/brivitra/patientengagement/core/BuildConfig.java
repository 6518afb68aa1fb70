package com.brivitra.patientengagement.core;

import java.nio.charset.StandardCharsets;

/**
 * Build settings of the core library.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.brivitra.patientengagement.core";
    public static final String BUILD_TYPE = "release";

    /**
     * Seeds of the AES keys with which EncryptionUtil scrambles values: the standard one in app
     * review mode, the other otherwise. The stand-in servers use the same settings.
     */
    public static final byte[] WP_SCRAMBLE_KEY = "brivitra.core.scramble".getBytes(StandardCharsets.UTF_8);
    public static final byte[] WP_STANDARD_SCRAMBLE_KEY = "brivitra.core.scramble.standard".getBytes(StandardCharsets.UTF_8);

    private BuildConfig() {
    }
}
