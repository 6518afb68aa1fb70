/*
 * Starts a platform StepsCadenceRecord builder from metadata, a start and end instant and a list
 * of samples, which is handed over as given.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.StepsCadenceRecord;

import java.time.Instant;
import java.util.List;

public final class StepsCadenceRecordFactory {
    /**
     * samples is a raw List, so the compiler does not check its element type here and only warns
     * about the unchecked conversion.
     */
    public static StepsCadenceRecord.Builder createStepsCadenceRecordBuilder(Metadata metadata, Instant startTime, Instant endTime, List samples) {
        return new StepsCadenceRecord.Builder(metadata, startTime, endTime, samples);
    }
}
