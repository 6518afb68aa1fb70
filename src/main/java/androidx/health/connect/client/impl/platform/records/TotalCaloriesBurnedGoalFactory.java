/*
 * Builds a platform total-calories completion goal from an Energy total in one static call.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.ExerciseCompletionGoal;
import android.health.connect.datatypes.units.Energy;

/**
 * Factory for creating TotalCaloriesBurnedGoal.
 */
public final class TotalCaloriesBurnedGoalFactory {

    /**
     * The Energy total is passed unchanged to the nested constructor; nothing is validated here.
     */
    public static ExerciseCompletionGoal.TotalCaloriesBurnedGoal createTotalCaloriesBurnedGoal(Energy total) {
        return new ExerciseCompletionGoal.TotalCaloriesBurnedGoal(total);
    }
}
