/*
 * Wraps the platform exercise session record builder constructor, which takes metadata, a start
 * and an end instant, and an int exercise type.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.ExerciseSessionRecord;
import android.health.connect.datatypes.Metadata;

import java.time.Instant;

/** Factory class for {@link ExerciseSessionRecord} builders. */
public final class ExerciseSessionRecordFactory {
  /**
   * The exercise type int is passed on as is, with no mapping done here.
   */
  public static ExerciseSessionRecord.Builder createExerciseSessionRecordBuilder(
      Metadata metadata, Instant startTime, Instant endTime, int exerciseType) {
    return new ExerciseSessionRecord.Builder(metadata, startTime, endTime, exerciseType);
  }
}
