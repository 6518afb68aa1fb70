/*
 * Builds one platform heart rate sample from a long beats-per-minute value and an Instant, keeping
 * the argument order unchanged.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.HeartRateRecord;

import java.time.Instant;

public final class HeartRateSampleFactory {
    /**
     * Creates a {@link HeartRateRecord.HeartRateSample} instance.
     */
    public static HeartRateRecord.HeartRateSample createHeartRateSample(
            long beatsPerMinute,
            Instant time) {
        return new HeartRateRecord.HeartRateSample(beatsPerMinute, time);
    }
}
