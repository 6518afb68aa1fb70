package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.PlannedExerciseSessionRecord;

import java.time.Duration;
import java.time.LocalDate;

public final class wn {
    /**
     * This takes a LocalDate and Duration in place of start and end instants. Choosing it over the
     * PlannedExerciseSessionRecordFactory overload selects the platform constructor that takes a date and duration.
     */
    public static PlannedExerciseSessionRecord.Builder a(Metadata metadata, int exerciseType, LocalDate date, Duration duration) {
        return new PlannedExerciseSessionRecord.Builder(metadata, exerciseType, date, duration);
    }
}
