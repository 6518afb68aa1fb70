/*
 * Starts a platform ActiveCaloriesBurnedRecord by returning its Builder, preloaded with metadata,
 * a start and end instant and the energy burned.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.ActiveCaloriesBurnedRecord;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.units.Energy;

import java.time.Instant;

/**
 * Factory for creating ActiveCaloriesBurnedRecord Builder.
 */
public final class ActiveCaloriesBurnedRecordFactory {

    /**
     * Returns the builder unbuilt, with every argument passed through as given; the caller
     * finishes it with build().
     */
    public static ActiveCaloriesBurnedRecord.Builder createActiveCaloriesBurnedRecordBuilder(Metadata metadata, Instant startTime, Instant endTime,
            Energy energy) {
        return new ActiveCaloriesBurnedRecord.Builder(metadata, startTime, endTime, energy);
    }
}
