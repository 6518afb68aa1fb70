/*
 * Hands out a fresh platform ExerciseLap builder from a start and end instant, which the caller
 * then completes and builds.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.ExerciseLap;

import java.time.Instant;

public final class ExerciseLapFactory {
    public static ExerciseLap.Builder createExerciseLapBuilder(Instant startTime, Instant endTime) {
        return new ExerciseLap.Builder(startTime, endTime);
    }
}
