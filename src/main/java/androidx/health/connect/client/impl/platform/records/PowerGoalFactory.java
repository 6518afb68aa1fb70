/*
 * Builds a platform power goal directly from a minimum and a maximum Power and returns it ready,
 * with no builder step.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.ExercisePerformanceGoal;
import android.health.connect.datatypes.units.Power;

public final class PowerGoalFactory {
    public static ExercisePerformanceGoal.PowerGoal createPowerGoal(Power minPower, Power maxPower) {
        return new ExercisePerformanceGoal.PowerGoal(minPower, maxPower);
    }
}
