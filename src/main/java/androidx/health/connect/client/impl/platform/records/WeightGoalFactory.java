/*
 * Creates a platform exercise performance weight goal from a mass through one static method.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.ExercisePerformanceGoal;
import android.health.connect.datatypes.units.Mass;

/** Factory class for {@link ExercisePerformanceGoal.WeightGoal}. */
public final class WeightGoalFactory {
  /**
   * Returns the goal itself rather than a builder.
   */
  public static ExercisePerformanceGoal.WeightGoal createWeightGoal(Mass mass) {
    return new ExercisePerformanceGoal.WeightGoal(mass);
  }
}
