/*
 * Creates a Builder for a platform skin temperature record from metadata and a start and end
 * instant only.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.SkinTemperatureRecord;

import java.time.Instant;

/**
 * Factory for creating SkinTemperatureRecord Builder.
 */
public final class SkinTemperatureRecordFactory {

    /**
     * No temperature values are taken here; anything beyond the interval must be set on the
     * returned builder.
     */
    public static SkinTemperatureRecord.Builder createSkinTemperatureRecordBuilder(Metadata metadata, Instant startTime, Instant endTime) {
        return new SkinTemperatureRecord.Builder(metadata, startTime, endTime);
    }
}
