/*
 * Forwards metadata, a time and a long beats-per-minute value unchanged to the platform resting
 * heart rate builder, then returns that builder.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.RestingHeartRateRecord;

import java.time.Instant;

public final class RestingHeartRateRecordFactory {
    /**
     * Creates a {@link RestingHeartRateRecord.Builder} instance.
     */
    public static RestingHeartRateRecord.Builder createRestingHeartRateRecordBuilder(
            Metadata metadata,
            Instant time,
            long bpm) {
        return new RestingHeartRateRecord.Builder(metadata, time, bpm);
    }
}
