/*
 * Returns a planned exercise step builder from an int exercise type, an int phase and a completion
 * goal, such as one made by the goal factories in this package.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.ExerciseCompletionGoal;
import android.health.connect.datatypes.PlannedExerciseStep;

public final class PlannedExerciseStepFactory {
    public static PlannedExerciseStep.Builder createPlannedExerciseStepBuilder(final int exerciseType, final int exercisePhase, final ExerciseCompletionGoal exerciseCompletionGoal) {
        return new PlannedExerciseStep.Builder(exerciseType, exercisePhase, exerciseCompletionGoal);
    }
}
