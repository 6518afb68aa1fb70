/*
 * Builds a platform speed goal directly from a minimum and a maximum Velocity, taken in that
 * order, and returns it without a builder.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.ExercisePerformanceGoal;
import android.health.connect.datatypes.units.Velocity;

public final class SpeedGoalFactory {
    public static ExercisePerformanceGoal.SpeedGoal createSpeedGoal(Velocity minVelocity, Velocity maxVelocity) {
        return new ExercisePerformanceGoal.SpeedGoal(minVelocity, maxVelocity);
    }
}
