/*
 * Returns a new platform DataOrigin builder, made with no arguments, on every call.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.DataOrigin;

public final class DataOriginFactory {
    /**
     * Creates a {@link DataOrigin.Builder} instance.
     */
    public static DataOrigin.Builder createDataOriginBuilder() {
        return new DataOrigin.Builder();
    }
}
