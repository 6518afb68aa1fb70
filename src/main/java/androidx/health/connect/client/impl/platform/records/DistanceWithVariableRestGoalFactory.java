/*
 * Builds a distance goal with variable rest by passing a length and a total rest duration
 * unchanged to the platform constructor, through the class's one declared static method.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.ExerciseCompletionGoal;
import android.health.connect.datatypes.units.Length;

import java.time.Duration;

public final class DistanceWithVariableRestGoalFactory {
    public static ExerciseCompletionGoal.DistanceWithVariableRestGoal createDistanceWithVariableRestGoal(final Length length, final Duration sessionGoalTotalRest) {
        return new ExerciseCompletionGoal.DistanceWithVariableRestGoal(length, sessionGoalTotalRest);
    }
}
