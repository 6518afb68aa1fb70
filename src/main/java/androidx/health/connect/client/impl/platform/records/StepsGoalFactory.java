/*
 * Wraps the platform steps goal constructor, passing the int step count through unchanged.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.ExerciseCompletionGoal;

public final class StepsGoalFactory {
    public static ExerciseCompletionGoal.StepsGoal createStepsGoal(final int steps) {
        return new ExerciseCompletionGoal.StepsGoal(steps);
    }
}
