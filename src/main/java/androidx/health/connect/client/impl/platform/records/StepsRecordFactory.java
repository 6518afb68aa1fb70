/*
 * Wraps the platform steps record builder constructor, which takes metadata, a start and an end
 * instant, and a long count.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.StepsRecord;

import java.time.Instant;

/** Factory class for {@link StepsRecord} builders. */
public final class StepsRecordFactory {
  /**
   * No check of the interval or count happens here, because the values go straight to the
   * constructor.
   */
  public static StepsRecord.Builder createStepsRecordBuilder(
      Metadata metadata, Instant startTime, Instant endTime, long count) {
    return new StepsRecord.Builder(metadata, startTime, endTime, count);
  }
}
