/*
 * Wraps the platform duration goal constructor in a static method that forwards the total duration
 * unchanged and returns the new goal.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.ExerciseCompletionGoal;

import java.time.Duration;

public final class DurationGoalFactory {
    public static ExerciseCompletionGoal.DurationGoal createDurationGoal(final Duration totalDuration) {
        return new ExerciseCompletionGoal.DurationGoal(totalDuration);
    }
}
