/*
 * Creates a platform performance goal that holds a rate-of-perceived-exertion score given as an
 * int.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.ExercisePerformanceGoal;

/** Factory class for {@link ExercisePerformanceGoal.RateOfPerceivedExertionGoal}. */
public final class RateOfPerceivedExertionGoalFactory {
  /**
   * The score is passed straight to the constructor, and no range check happens here.
   */
  public static ExercisePerformanceGoal.RateOfPerceivedExertionGoal createRateOfPerceivedExertionGoal(int rateOfPerceivedExertionScore) {
    return new ExercisePerformanceGoal.RateOfPerceivedExertionGoal(
      rateOfPerceivedExertionScore);
  }
}
