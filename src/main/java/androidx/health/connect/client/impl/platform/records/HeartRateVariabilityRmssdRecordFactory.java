/*
 * Forwards metadata, a time and a double RMSSD value in milliseconds unchanged to the platform
 * heart rate variability builder, then returns that builder.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.HeartRateVariabilityRmssdRecord;
import android.health.connect.datatypes.Metadata;

import java.time.Instant;

public final class HeartRateVariabilityRmssdRecordFactory {
    /**
     * Creates a {@link HeartRateVariabilityRmssdRecord.Builder} instance.
     */
    public static HeartRateVariabilityRmssdRecord.Builder createHeartRateVariabilityRmssdRecordBuilder(
            Metadata metadata,
            Instant time,
            double heartRateVariabilityMillis) {
        return new HeartRateVariabilityRmssdRecord.Builder(metadata, time, heartRateVariabilityMillis);
    }
}
