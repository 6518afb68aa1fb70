/*
 * Starts a platform PlannedExerciseSessionRecord builder from metadata, an int exercise type and a
 * start and end instant. The exercise type comes before the times. For a date and a duration, wn
 * offers the other overload.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.PlannedExerciseSessionRecord;

import java.time.Instant;

public final class PlannedExerciseSessionRecordFactory {
    public static PlannedExerciseSessionRecord.Builder createPlannedExerciseSessionRecordBuilder(Metadata metadata, int exerciseType, Instant startTime, Instant endTime) {
        return new PlannedExerciseSessionRecord.Builder(metadata, exerciseType, startTime, endTime);
    }
}
