/*
 * Creates a Builder for a platform heart rate record spanning an interval and carrying a list of
 * samples.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.HeartRateRecord;
import android.health.connect.datatypes.Metadata;

import java.time.Instant;
import java.util.List;

/**
 * Factory for creating HeartRateRecord Builder.
 */
public final class HeartRateRecordFactory {

    /**
     * The raw-typed samples list and both times are passed to the constructor unchanged.
     */
    public static HeartRateRecord.Builder createHeartRateRecordBuilder(Metadata metadata, Instant startTime, Instant endTime, List samples) {
        return new HeartRateRecord.Builder(metadata, startTime, endTime, samples);
    }
}
