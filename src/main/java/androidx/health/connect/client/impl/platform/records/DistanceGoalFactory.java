/*
 * Creates a platform exercise distance completion goal from a length through one static method.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.ExerciseCompletionGoal;
import android.health.connect.datatypes.units.Length;

/** Factory class for {@link ExerciseCompletionGoal.DistanceGoal}. */
public final class DistanceGoalFactory {
  /**
   * Returns the goal object itself rather than a builder.
   */
  public static ExerciseCompletionGoal.DistanceGoal createDistanceGoal(Length length) {
    return new ExerciseCompletionGoal.DistanceGoal(length);
  }
}
