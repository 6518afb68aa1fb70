/*
 * Starts a platform HydrationRecord builder from metadata, a start and end instant and a Volume.
 * Each call returns a new builder, which the caller must build.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.HydrationRecord;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.units.Volume;

import java.time.Instant;

public final class HydrationRecordFactory {
    public static HydrationRecord.Builder createHydrationRecordBuilder(Metadata metadata, Instant startTime, Instant endTime, Volume volume) {
        return new HydrationRecord.Builder(metadata, startTime, endTime, volume);
    }
}
