/*
 * Produces a platform repetitions completion goal from a plain int count.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.ExerciseCompletionGoal;

/**
 * Factory for creating RepetitionsGoal.
 */
public final class RepetitionsGoalFactory {

    /**
     * The count is forwarded as given; zero or negative values are not filtered here.
     */
    public static ExerciseCompletionGoal.RepetitionsGoal createRepetitionsGoal(int repetitions) {
        return new ExerciseCompletionGoal.RepetitionsGoal(repetitions);
    }
}
