/*
 * Creates a platform cycling pedaling cadence record builder from metadata, a start and end
 * instant and a raw list of samples, passing each argument unchanged to the builder's constructor.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.CyclingPedalingCadenceRecord;
import android.health.connect.datatypes.Metadata;

import java.time.Instant;
import java.util.List;

public final class CyclingPedalingCadenceRecordFactory {
    public static CyclingPedalingCadenceRecord.Builder createCyclingPedalingCadenceRecordBuilder(final Metadata metadata, final Instant startTime, final Instant endTime, final List samples) {
        return new CyclingPedalingCadenceRecord.Builder(metadata, startTime, endTime, samples);
    }
}
