/*
 * Returns a new platform Metadata builder, made with no arguments, on every call.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.Metadata;

public final class MetadataFactory {
    /**
     * Creates a {@link Metadata.Builder} instance.
     */
    public static Metadata.Builder createMetadataBuilder() {
        return new Metadata.Builder();
    }
}
