/*
 * Creates a Builder for a platform oxygen saturation record from metadata, one instant and a
 * Percentage.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.OxygenSaturationRecord;
import android.health.connect.datatypes.units.Percentage;

import java.time.Instant;

/**
 * Factory for creating OxygenSaturationRecord Builder.
 */
public final class OxygenSaturationRecordFactory {

    /**
     * The saturation and time go through unchanged; the caller completes the record with build().
     */
    public static OxygenSaturationRecord.Builder createOxygenSaturationRecordBuilder(Metadata metadata, Instant time, Percentage saturation) {
        return new OxygenSaturationRecord.Builder(metadata, time, saturation);
    }
}
