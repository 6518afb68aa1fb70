/*
 * Wraps the platform constructor for a cycling pedaling cadence sample behind a static call, and
 * it keeps no state between calls.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.CyclingPedalingCadenceRecord;

import java.time.Instant;

public final class CyclingPedalingCadenceRecordSampleFactory {
    /**
     * Returns the finished sample rather than a builder, so no build step follows; both arguments
     * pass through unchanged and in the same order.
     */
    public static CyclingPedalingCadenceRecord.CyclingPedalingCadenceRecordSample createCyclingPedalingCadenceRecordSample(double revolutionsPerMinute, Instant time) {
        return new CyclingPedalingCadenceRecord.CyclingPedalingCadenceRecordSample(revolutionsPerMinute, time);
    }
}
