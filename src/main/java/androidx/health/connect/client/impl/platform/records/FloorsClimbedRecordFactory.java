/*
 * Passes metadata, a start and an end Instant, and a double floor count to the platform
 * FloorsClimbedRecord builder in the same order, then returns that builder.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.FloorsClimbedRecord;
import android.health.connect.datatypes.Metadata;

import java.time.Instant;

public final class FloorsClimbedRecordFactory {
    /**
     * Creates a {@link FloorsClimbedRecord.Builder} instance.
     */
    public static FloorsClimbedRecord.Builder createFloorsClimbedRecordBuilder(
            Metadata metadata,
            Instant startTime,
            Instant endTime,
            double floors) {
        return new FloorsClimbedRecord.Builder(metadata, startTime, endTime, floors);
    }
}
