/*
 * Creates a Builder for a platform elevation-gained record covering a start-to-end interval with a
 * Length of elevation.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.ElevationGainedRecord;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.units.Length;

import java.time.Instant;

/**
 * Factory for creating ElevationGainedRecord Builder.
 */
public final class ElevationGainedRecordFactory {

    /**
     * Passes all four arguments through as given; the interval is not checked here.
     */
    public static ElevationGainedRecord.Builder createElevationGainedRecordBuilder(Metadata metadata, Instant startTime, Instant endTime, Length elevation) {
        return new ElevationGainedRecord.Builder(metadata, startTime, endTime, elevation);
    }
}
