/*
 * Creates a new platform ExerciseSegment builder from a start instant, an end instant and an int
 * segment type, all passed through unchanged.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.ExerciseSegment;

import java.time.Instant;

public final class ExerciseSegmentFactory {
    public static ExerciseSegment.Builder createExerciseSegmentBuilder(Instant startTime, Instant endTime, int segmentType) {
        return new ExerciseSegment.Builder(startTime, endTime, segmentType);
    }
}
