/*
 * Returns a platform menstruation period builder made from metadata and a start and an end
 * Instant, passed in the same order they arrive.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.MenstruationPeriodRecord;
import android.health.connect.datatypes.Metadata;

import java.time.Instant;

public final class MenstruationPeriodRecordFactory {
    /**
     * Creates a {@link MenstruationPeriodRecord.Builder} instance.
     */
    public static MenstruationPeriodRecord.Builder createMenstruationPeriodRecordBuilder(
            Metadata metadata,
            Instant startTime,
            Instant endTime) {
        return new MenstruationPeriodRecord.Builder(metadata, startTime, endTime);
    }
}
