package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.ExerciseSegment;

import java.time.Instant;

public final class wp {
    /**
     * segmentType comes after the two instants, following the platform constructor's parameter
     * order.
     */
    public static ExerciseSegment.Builder a(Instant startTime, Instant endTime, int segmentType) {
        return new ExerciseSegment.Builder(startTime, endTime, segmentType);
    }
}
