/*
 * Builds a platform active-calories completion goal from an Energy amount in one static call.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.ExerciseCompletionGoal;
import android.health.connect.datatypes.units.Energy;

/**
 * Factory for creating ActiveCaloriesBurnedGoal.
 */
public final class ActiveCaloriesBurnedGoalFactory {

    /**
     * Forwards energy unchanged to the nested goal constructor; no checks of its own happen here.
     */
    public static ExerciseCompletionGoal.ActiveCaloriesBurnedGoal createActiveCaloriesBurnedGoal(Energy energy) {
        return new ExerciseCompletionGoal.ActiveCaloriesBurnedGoal(energy);
    }
}
